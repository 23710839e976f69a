/*
 * Shows Place search results in a RecyclerView, one LocationItemView row for each element of the
 * list. onCreateViewHolder builds each row in code with no layout inflation. onBindViewHolder
 * hands the Place at that position to the row, and getItemCount gives the list's current size.
 */
package cn.rentetix.lawyer.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.lawyer.main.item.Place;
import cn.rentetix.lawyer.main.view.LocationItemView;

import java.util.ArrayList;

/**
 * 地址搜索结果列表
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    private Context context;
    private final ArrayList<Place> list;

    /**
     * The list is kept by reference, so the caller refills it and calls notifyDataSetChanged.
     */
    public ItemAdapter(Context context, ArrayList<Place> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocationItemView itemView = new LocationItemView(context);
        // The view is created without a parent, so it gets RecyclerView params here: full width,
        // and a height that wraps each row's content.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(itemView);
    }

    /**
     * The cast holds because onCreateViewHolder ignores viewType and only creates LocationItemView
     * rows.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ((LocationItemView) holder.itemView).bindLocation(list.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return list.size();
    }

    /**
     * A bare holder; all binding happens in the row view itself.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

}
