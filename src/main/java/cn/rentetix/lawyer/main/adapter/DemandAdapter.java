/*
 * Shows Demand objects in a RecyclerView, one DemandItemView row for each element of the list.
 * onCreateViewHolder builds each row in code with no layout inflation. onBindViewHolder hands the
 * Demand at that position to the row, and getItemCount gives the list's current size.
 */
package cn.rentetix.lawyer.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.lawyer.main.view.DemandItemView;
import cn.rentetix.lawyer.net.bean.Demand;

import java.util.ArrayList;

/**
 * 需求列表
 */
public class DemandAdapter extends RecyclerView.Adapter<DemandAdapter.DemandViewHolder> {

    private Context context;
    private final ArrayList<Demand> list;

    /**
     * The list is kept by reference, so the caller refills it and calls notifyDataSetChanged.
     */
    public DemandAdapter(Context context, ArrayList<Demand> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public DemandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DemandItemView itemView = new DemandItemView(context);
        // The view is created without a parent, so it gets RecyclerView params here: full width,
        // and a height that wraps each row's content.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DemandViewHolder(itemView);
    }

    /**
     * The cast holds because onCreateViewHolder ignores viewType and only creates DemandItemView
     * rows.
     */
    @Override
    public void onBindViewHolder(DemandViewHolder holder, int position) {
        ((DemandItemView) holder.itemView).bindDemand(list.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return list.size();
    }

    /**
     * A bare holder; all binding happens in the row view itself.
     */
    class DemandViewHolder extends RecyclerView.ViewHolder {

        public DemandViewHolder(View itemView) {
            super(itemView);
        }
    }

}
