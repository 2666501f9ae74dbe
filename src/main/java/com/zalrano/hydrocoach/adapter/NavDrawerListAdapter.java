/*
 * Renders the navigation drawer rows from an array of integer ids. The id at each position, not
 * the position itself, chooses the layout and content. Ids 1, 2, 4 and 5 are plain entries, 3 is
 * the blog posts entry with a count badge, 6 and 7 are upsell entries that turn into dividers, 8
 * is a footer, and 9 and 10 are section titles. Account state (premium, no ads, invite promo) is
 * read once in the constructor and fixes those choices for the adapter's lifetime. The unread blog
 * count is cached in mNewBlogItemsCount: it is loaded from preferences when first needed and
 * replaced through setNewBlogItemsCount, which redraws the list.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.InvitationUtils;

public class NavDrawerListAdapter extends ArrayAdapter<Integer> {
    private final Context context;
    /**
     * Ids[position] is the drawer id of that row; the same array is given to ArrayAdapter as its
     * items, so the row count follows its length.
     */
    private final Integer[] Ids;
    private final int    rowResourceId;
    /**
     * Premium flag read once here; it decides whether id 7 is an upgrade entry or a divider until
     * a new adapter is built.
     */
    private final boolean isPro;
    /**
     * No-ads flag read once here; it decides whether id 6 is a remove-ads entry or a divider until
     * a new adapter is built.
     */
    private final boolean isNoAds;
    /**
     * Read once here; it chooses between the invite promo and the affiliate entry for id 5.
     */
    private final boolean canDoInvitePromo;
    /**
     * Unread blog post count. -1 means not loaded yet, and the first bind of id 3 then fetches it
     * from preferences.
     */
    private int mNewBlogItemsCount;
  
    public NavDrawerListAdapter(Context context, int rowResourceId, Integer[] Ids) {
        super(context, rowResourceId, Ids);
        this.context = context;
        this.rowResourceId = rowResourceId;
        this.Ids = Ids;
        isPro = AccountPreferences.getInstance(context).getIsPremium();
        isNoAds = AccountPreferences.getInstance(context).getNoAds();
        canDoInvitePromo = InvitationUtils.canDoInvitePromo(context);
        mNewBlogItemsCount = -1;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        // the footer item (id 8) is not clickable
        return (Ids[position] != 8);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and every call inflates a new row, because a view built for one
        // id's layout (footer, title, divider, blog row or plain row) cannot be reused for another
        // id.
        View rowView = null;
        ImageView iconView;
        TextView textView;
        StateListDrawable iconDrawable;

        int tabId = Ids[position];
        // The switch is on the row's id, not its position, so reordering the Ids array reorders
        // the drawer without any change here.
        switch (tabId) {
            case 8: // footer
                rowView = inflater.inflate(R.layout.navdrawer_footer_item, parent, false);
                break;
            case 9:
            case 10: // section titles
                rowView = inflater.inflate(R.layout.navdrawer_title_item, parent, false);
                TextView titleText = (TextView)rowView.findViewById(R.id.listitem_title);
                // Ids 9 and 10 share the title layout and differ only in their text.
                if (tabId == 9) {
                    titleText.setText(R.string.developers);
                } else {
                    titleText.setText(R.string.translators);
                }
                break;
            case 6:
                // replaced by a divider once ads have been removed
                if (isNoAds) {
                    rowView = inflater.inflate(R.layout.navdrawer_title_item_divider, parent, false);
                } else {
                    rowView = inflater.inflate(rowResourceId, parent, false);
                    textView = (TextView)rowView.findViewById(R.id.listitem_title);
                    textView.setText(R.string.general_settings_remove_ads_name);
                    iconDrawable = new StateListDrawable();
                    // The checked entry must come before the empty state set: StateListDrawable
                    // takes the first match, and an empty set matches every state.
                    iconDrawable.addState(new int[] {android.R.attr.state_checked},  parent.getResources().getDrawable(R.drawable.ic_remove_ads_on));
                    iconDrawable.addState(new int[] {}, parent.getResources().getDrawable(R.drawable.ic_remove_ads));
                    iconView = (ImageView)rowView.findViewById(R.id.listitem_icon);
                    iconView.setImageDrawable(iconDrawable);
                }
                break;
            case 7:
                // replaced by a divider for premium users
                if (isPro) {
                    rowView = inflater.inflate(R.layout.navdrawer_title_item_divider, parent, false);
                } else {
                    rowView = inflater.inflate(rowResourceId, parent, false);
                    textView = (TextView)rowView.findViewById(R.id.listitem_title);
                    textView.setText(R.string.general_settings_upgrade_to_pro_name);
                    iconDrawable = new StateListDrawable();
                    iconDrawable.addState(new int[] {android.R.attr.state_checked},  parent.getResources().getDrawable(R.drawable.ic_upgrade_to_pro_on));
                    iconDrawable.addState(new int[] {}, parent.getResources().getDrawable(R.drawable.ic_upgrade_to_pro));
                    iconView = (ImageView)rowView.findViewById(R.id.listitem_icon);
                    iconView.setImageDrawable(iconDrawable);
                }
                break;
            case 3: // blog posts
                rowView = inflater.inflate(R.layout.navdrawer_blogposts_item, parent, false);
                iconView = (ImageView)rowView.findViewById(R.id.listitem_icon);
                textView = (TextView)rowView.findViewById(R.id.listitem_title);
                iconDrawable = new StateListDrawable();
                iconDrawable.addState(new int[] {android.R.attr.state_checked},  parent.getResources().getDrawable(R.drawable.ic_nav_drawer_blogposts_on));
                iconDrawable.addState(new int[] {}, parent.getResources().getDrawable(R.drawable.ic_nav_drawer_blogposts));
                iconView.setImageDrawable(iconDrawable);
                textView.setText(R.string.general_settings_blogposts_name);
                TextView newBlogPostsCount = (TextView)rowView.findViewById(R.id.listitem_rightexta);
                int visibility;
                // blog posts have never been visited
                if (AccountPreferences.getInstance(context).getRssReaderLastTimeUserVisitedBlogPosts() == -5364666000000L){
                    // Until the first visit, the badge shows a short message instead of a number.
                    newBlogPostsCount.setText(context.getString(R.string.general_settings_enable_rssreader_switch_message_short));
                    visibility = 0;// View.VISIBLE
                } else {
                    // New Blog Posts
                    if (mNewBlogItemsCount == -1){
                        mNewBlogItemsCount = AccountPreferences.getInstance(context).getRssReaderActualUnreadNewPostCount();
                    }
                    newBlogPostsCount.setText(String.valueOf(mNewBlogItemsCount));
                    // Example: a count of 3 shows "3". A count of 0 still sets the text "0" but
                    // hides the badge while it keeps its space in the row.
                    visibility = mNewBlogItemsCount> 0 ? 0 : 4;// View.VISIBLE : View.INVISIBLE
                }
                newBlogPostsCount.setVisibility(visibility);
                break;
            default:
                // Ids 1, 2, 4 and 5 share the plain row layout and differ only in text and icon
                // pair; id 3 is handled above and never reaches the inner switch.
                if (tabId <= 5) {
                    rowView = inflater.inflate(rowResourceId, parent, false);
                    iconView = (ImageView)rowView.findViewById(R.id.listitem_icon);
                    textView = (TextView)rowView.findViewById(R.id.listitem_title);
                    iconDrawable = new StateListDrawable();
                    switch (tabId) {
                        case 1:
                            textView.setText(R.string.action_settings);
                            iconDrawable.addState(new int[] {android.R.attr.state_checked},  parent.getResources().getDrawable(R.drawable.ic_preferences_on));
                            iconDrawable.addState(new int[] {}, parent.getResources().getDrawable(R.drawable.ic_preferences));
                            iconView.setImageDrawable(iconDrawable);
                            break;
                        case 2:
                            textView.setText(R.string.updates_text_title);
                            iconDrawable.addState(new int[] {android.R.attr.state_checked},  parent.getResources().getDrawable(R.drawable.ic_updates_on));
                            iconDrawable.addState(new int[] {}, parent.getResources().getDrawable(R.drawable.ic_updates));
                            iconView.setImageDrawable(iconDrawable);
                            break;
                        case 4:
                            textView.setText(R.string.general_settings_pro_features_name);
                            iconDrawable.addState(new int[] {android.R.attr.state_checked},  parent.getResources().getDrawable(R.drawable.ic_pro_features_on));
                            iconDrawable.addState(new int[] {}, parent.getResources().getDrawable(R.drawable.ic_pro_features_normal));
                            iconView.setImageDrawable(iconDrawable);
                            break;
                        case 5:
                            // The promo variant uses the same drawable for checked and unchecked,
                            // so its icon does not change when the row is selected.
                            textView.setText(canDoInvitePromo ? R.string.invitation_promo_header_text : R.string.become_affiliate_name);
                            if (canDoInvitePromo){
                                iconDrawable.addState(new int[] {android.R.attr.state_checked},  parent.getResources().getDrawable(R.drawable.ic_releasenotes_on));
                                iconDrawable.addState(new int[] {}, parent.getResources().getDrawable(R.drawable.ic_releasenotes_on));
                            } else {
                                iconDrawable.addState(new int[] {android.R.attr.state_checked},  parent.getResources().getDrawable(R.drawable.ic_become_affiliate_on));
                                iconDrawable.addState(new int[] {}, parent.getResources().getDrawable(R.drawable.ic_become_affiliate));
                            }
                            iconView.setImageDrawable(iconDrawable);
                            break;
                    }
                }
                break;
        }
        return rowView;
    }

    /**
     * Returns -1 until the count has been loaded in getView or set through setNewBlogItemsCount.
     */
    public int getNewBlogItemsCount(){
        return mNewBlogItemsCount;
    }

    /**
     * Stores the count and calls notifyDataSetChanged so the list rebinds and the blog row shows
     * the new badge; getView then uses this value without reading preferences.
     */
    public void setNewBlogItemsCount(int count){
        mNewBlogItemsCount = count;
        this.notifyDataSetChanged();
    }
}
