/*
 * Shows Trip objects in a RecyclerView, one TripNotStartedItemView row for each element of the
 * list. onCreateViewHolder builds each row in code with no layout inflation. onBindViewHolder
 * hands the Trip at that position to the row, and getItemCount gives the list's current size.
 */
package cn.rentetix.lawyer.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.lawyer.main.view.TripNotStartedItemView;
import cn.rentetix.lawyer.net.bean.Trip;

import java.util.ArrayList;

/**
 * 待出行行程列表
 */
public class TripItemAdapter extends RecyclerView.Adapter<TripItemAdapter.TripItemViewHolder> {

    private Context context;
    private final ArrayList<Trip> list;

    /**
     * The list is kept by reference, so the caller refills it and calls notifyDataSetChanged.
     */
    public TripItemAdapter(Context context, ArrayList<Trip> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public TripItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TripNotStartedItemView itemView = new TripNotStartedItemView(context);
        // The view is created without a parent, so it gets RecyclerView params here: full width,
        // and a height that wraps each row's content.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TripItemViewHolder(itemView);
    }

    /**
     * The cast holds because onCreateViewHolder ignores viewType and only creates
     * TripNotStartedItemView rows.
     */
    @Override
    public void onBindViewHolder(TripItemViewHolder holder, int position) {
        ((TripNotStartedItemView) holder.itemView).bindTrip(list.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return list.size();
    }

    /**
     * A bare holder; all binding happens in the row view itself.
     */
    class TripItemViewHolder extends RecyclerView.ViewHolder {

        public TripItemViewHolder(View itemView) {
            super(itemView);
        }
    }

}
