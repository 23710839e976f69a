/*
 * Shows a list of Community items in a RecyclerView. Each row is a new CommunityItemView built
 * from the adapter's context, and binding passes the item at that position to the view's bind
 * method. The adapter holds the list it was given, so later changes to that list appear once the
 * adapter is notified.
 */
package cn.rentetix.lawyer.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.lawyer.account.view.CommunityItemView;
import cn.rentetix.lawyer.net.json.Community;

import java.util.List;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.CommunityViewHolder> {

    private Context context;
    private final List<Community> list;

    public CommunityAdapter(Context context, List<Community> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * parent and viewType are not used; every row gets the same kind of view.
     */
    public CommunityViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return new CommunityViewHolder(new CommunityItemView(context));
    }

    @Override
    public void onBindViewHolder(CommunityViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(CommunityViewHolder holder, int position) {
        // The cast holds because buildViewHolder only ever creates CommunityItemView rows.
        Community community = list.get(position);
        ((CommunityItemView) holder.itemView).bind(community);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CommunityViewHolder extends RecyclerView.ViewHolder {

        public CommunityViewHolder(View itemView) {
            super(itemView);
        }
    }

}
