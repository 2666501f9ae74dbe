/*
 * Extends BlogAdapter with one extra view type for partner recommendations. getItemViewType
 * switches the social call row (Facebook fan page or plus one) to that type, but only at the
 * recommendations position and only while partners exist. onCreateViewHolder builds an empty
 * vertical container for it, and onBindViewHolder fills it with one two-line row per partner that
 * opens the partner's url. Every other view type goes to BlogAdapter unchanged.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.blog.util.BlogItemPositions;
import com.zalrano.hydrocoach.partners.model.PartnerItem;

/**
 * The blog list with the partner recommendations: while there are any, they fill the social call row
 * (BlogItemPositions.getRecommendationsPosition()), a line per partner (name and description) that opens its page.
 */
public class BlogPostsAdapter extends BlogAdapter {

    /**
     * Must differ from every view type BlogAdapter returns, otherwise RecyclerView would hand
     * holders of one type to the other.
     */
    static final int RECOMMENDATIONS = 4;

    private PartnerItem[] recommendations;

    public BlogPostsAdapter(Activity context, PartnerItem[] recommendations) {
        super(context);
        this.recommendations = recommendations;
    }

    /**
     * Replacing the array does not notify the list, so rows show the new partners only once they
     * are bound again.
     */
    public void setRecommendations(PartnerItem[] recommendations) {
        this.recommendations = recommendations;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        boolean socialCall = type == ViewTypes.LIKE_FACEBOOK_FANPAGE || type == ViewTypes.PLUS_ONE_HYDRO_COACH;
        // All three conditions must hold: a social call type, a non-empty array, and the one
        // recommendations position. For example, with two partners and the social row at that
        // position, type 4 is returned. With an empty array, the social row stays as it is.
        if (socialCall && recommendations != null && recommendations.length > 0
                && position == BlogItemPositions.getRecommendationsPosition()) {
            type = RECOMMENDATIONS;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != RECOMMENDATIONS) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // The container is built in code with no children; the partner rows are added at bind
        // time.
        LinearLayout rows = new LinearLayout(parent.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(rows) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != RECOMMENDATIONS) {
            super.onBindViewHolder(holder, position);
            return;
        }
        LinearLayout rows = (LinearLayout) holder.itemView;
        // A recycled container still holds the rows of its last bind, so they are removed first;
        // otherwise the partners would appear twice.
        rows.removeAllViews();
        for (final PartnerItem item : recommendations) {
            // Inflating against the container with attachToRoot false gives the row LinearLayout
            // params, and addView attaches it below.
            View row = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, rows, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(item.name);
            ((TextView) row.findViewById(android.R.id.text2)).setText(item.description);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // item is final, so each listener keeps the url of its own partner.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
                }
            });
            rows.addView(row);
        }
    }
}
