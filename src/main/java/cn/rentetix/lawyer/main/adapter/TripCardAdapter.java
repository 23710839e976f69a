/*
 * Shows Trip objects in a RecyclerView, one TripItemView row for each element of the list.
 * onCreateViewHolder builds each row in code with no layout inflation. onBindViewHolder hands the
 * Trip at that position to the row, and getItemCount gives the list's current size.
 */
package cn.rentetix.lawyer.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.lawyer.main.view.TripItemView;
import cn.rentetix.lawyer.net.bean.Trip;

import java.util.ArrayList;

/**
 * 已完成行程列表
 */
public class TripCardAdapter extends RecyclerView.Adapter<TripCardAdapter.TripCardViewHolder> {

    private Context context;
    private final ArrayList<Trip> list;

    /**
     * The list is kept by reference, so the caller refills it and calls notifyDataSetChanged.
     */
    public TripCardAdapter(Context context, ArrayList<Trip> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public TripCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TripItemView itemView = new TripItemView(context);
        // The view is created without a parent, so it gets RecyclerView params here: full width,
        // and a height that wraps each row's content.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TripCardViewHolder(itemView);
    }

    /**
     * The cast holds because onCreateViewHolder ignores viewType and only creates TripItemView
     * rows.
     */
    @Override
    public void onBindViewHolder(TripCardViewHolder holder, int position) {
        ((TripItemView) holder.itemView).bindTrip(list.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return list.size();
    }

    /**
     * A bare holder; all binding happens in the row view itself.
     */
    class TripCardViewHolder extends RecyclerView.ViewHolder {

        public TripCardViewHolder(View itemView) {
            super(itemView);
        }
    }

}
