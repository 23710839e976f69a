/*
 * Shows the communities listed in a person-info response body in a RecyclerView. Each row is a new
 * PersonCommunityItemView built from the adapter's context, and binding hands the community at
 * that position to the view's bind method. The list passed to the constructor is kept, so later
 * changes to it appear once the adapter is notified.
 */
package cn.rentetix.lawyer.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.lawyer.account.view.PersonCommunityItemView;
import cn.rentetix.lawyer.net.json.PersonInfoResponseJson;

import java.util.List;

public class PersonCommunityAdapter
        extends RecyclerView.Adapter<PersonCommunityAdapter.PersonCommunityViewHolder> {

    private Context context;
    private final List<PersonInfoResponseJson.Body.Community> list;

    public PersonCommunityAdapter(Context context, List<PersonInfoResponseJson.Body.Community> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public PersonCommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public PersonCommunityViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // parent and viewType are ignored, so every row is the same kind of view.
        return new PersonCommunityViewHolder(new PersonCommunityItemView(context));
    }

    @Override
    public void onBindViewHolder(PersonCommunityViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(PersonCommunityViewHolder holder, int position) {
        // The cast holds because buildViewHolder only creates PersonCommunityItemView rows; the
        // position must lie within the list.
        PersonInfoResponseJson.Body.Community community = list.get(position);
        ((PersonCommunityItemView) holder.itemView).bind(community);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the held list, so it must match the list at the moment
        // the adapter is notified.
        return list.size();
    }

    class PersonCommunityViewHolder extends RecyclerView.ViewHolder {

        public PersonCommunityViewHolder(View itemView) {
            super(itemView);
        }
    }

}
