/*
 * Feeds a RecyclerView of achievement rows from a list of pairs. Each pair's first value picks one
 * of five row layouts, and its second value carries the number that row shows, such as a level, an
 * achievement id or a running total. getItemViewType reads the type from the pair, and
 * onCreateViewHolder inflates the matching layout and wires its click handling. onBindViewHolder
 * then fills the views from the pair's number and the shared baseCount field. Each row holder
 * reaches this adapter and its host fragment through the RowListener it receives, and it reads its
 * own pair from items when tapped.
 */
package app.achievements2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DiaryAchievement;
import com.google.common.util.concurrent.ThemeHelpers;

import achievement.AchievementTable;

import app.achievements.AchievementsFragment;
import android.util.Pair;

import java.util.ArrayList;

public final class AchievementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The four listeners are built with identical arguments and differ only in which row type
     * receives them: levelListener goes to header rows, footerListener to milestone rows,
     * shareListener to achievement rows and unlockListener to level rows. Each holder casts the
     * listener's owner back to this adapter.
     */
    public final RowListener levelListener;
    public final RowListener footerListener;
    public final RowListener shareListener;
    public final RowListener unlockListener;

    /**
     * Fragment that row taps use to start activities; the holders check it for null before acting.
     */
    public final AchievementsFragment host;
    public final LayoutInflater inflater;

    /**
     * Running total that binding compares with each row's number: header rows show their value
     * minus baseCount, and level rows show baseCount itself and the gap to the next threshold. Set
     * it before rows bind, or those texts will be off.
     */
    public int baseCount = 0;
    /**
     * Raw list of android.util.Pair entries, holding the view type first and an int payload
     * second, both read back by unboxing casts. RecyclerView's position indexes it directly, so
     * any change to it must be followed by the matching notify call before the next layout.
     */
    public final ArrayList items = new ArrayList<>();

    /**
     * Keeps the fragment and one inflater built from the given context; every row layout is
     * inflated with that inflater.
     */
    public AchievementAdapter(Context context, AchievementsFragment fragment) {
        this.host = fragment;
        this.inflater = LayoutInflater.from(context);
        Math.round(TypedValue.applyDimension(1, 40.0f, context.getResources().getDisplayMetrics()));
        this.shareListener = new RowListener(this, 21);
        this.levelListener = new RowListener(this, 21);
        this.footerListener = new RowListener(this, 21);
        this.unlockListener = new RowListener(this, 21);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns the pair's first value as the type, or 0 when the entry, its first value or its
     * second value is null. For example, Pair(5, 3) gives 5, while Pair(5, null) gives 0, which
     * onCreateViewHolder turns into an achievement row.
     */
    @Override
    public final int getItemViewType(int position) {
        Pair item = (Pair) this.items.get(position);
        if (item != null) {
            Object first = item.first;
            if (first != null) {
                Object second = item.second;
                if (second != null) {
                    return (int) first;
                }
            }
        }
        return 0;
    }

    /**
     * Binds types 1, 3, 4 and 5 from the pair's second value. A null entry, a half-null pair, type
     * 6 and any other type leave the inflated views as they are. The holder casts rely on
     * onCreateViewHolder having built the holder for the same type.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int i;
        Pair item = (Pair) this.items.get(position);
        if (item != null) {
            Object first = item.first;
            if (first != null) {
                Object second = item.second;
                if (second != null) {
                    int viewType = (int) first;
                    final int milestoneId = (int) second;
                    Context context = holder.itemView.getContext();
                    if (viewType == 6) {
                        SocialShareViewHolder socialViewHolder = (SocialShareViewHolder) holder;
                    } else if (viewType == 3) {
                        HeaderViewHolder groupViewHolder = (HeaderViewHolder) holder;
                        groupViewHolder.title.setText(R.string.achievement_updates_title);
                        // The count line shows how far the row's value lies above baseCount. With
                        // value 7 and baseCount 4, i2 is 3 and the plural text receives "3"; a
                        // difference of exactly 1 picks the singular text.
                        int i2 = milestoneId - this.baseCount;
                        TextView secondaryTextView = groupViewHolder.count;
                        if (i2 == 1) {
                            secondaryTextView.setText(context.getString(R.string.achievement_updates_singular));
                            return;
                        } else {
                            secondaryTextView.setText(context.getString(R.string.achievement_updates_plural, String.valueOf(i2)));
                            return;
                        }
                    } else if (viewType == 4) {
                        AchievementViewHolder achievementViewHolder = (AchievementViewHolder) holder;
                        // A DiaryAchievement made from just the id supplies the title resource and
                        // the badge drawable, while the description string is formatted with the
                        // raw id.
                        DiaryAchievement diaryAchievement = new DiaryAchievement(null, milestoneId);
                        ImageView imageView = achievementViewHolder.icon;
                        int titleResId = diaryAchievement.getTitle();
                        achievementViewHolder.title.setText(titleResId);
                        String desc = context.getString(R.string.achievement_description_v2, String.valueOf(milestoneId));
                        achievementViewHolder.description.setText(desc);
                        // Loading the badge image can run out of memory. The catch falls back to a
                        // fixed badge, with the variant picked by ThemeHelpers.isDarkTheme(context).
                        try {
                            imageView.setImageResource(diaryAchievement.getImageDrawableRes());
                        } catch (OutOfMemoryError unused) {
                            if (ThemeHelpers.isDarkTheme(context)) {
                                i = R.drawable.anim_badge_hydration_master_masked;
                            } else {
                                i = R.drawable.anim_badge_hydration_master_masked_pixels;
                            }
                            imageView.setImageResource(i);
                        }
                    } else if (viewType == 5) {
                        MilestoneViewHolder milestoneViewHolder = (MilestoneViewHolder) holder;
                        milestoneViewHolder.label.setText("LEVEL " + milestoneId);
                        int dividerVisibility = 0;
                        // Values 0 and 4 are View.VISIBLE and View.INVISIBLE. The divider under a
                        // row at AchievementTable.maxLevel or above is hidden but still takes its
                        // space, so the last milestone row keeps the same height as the others.
                        if (milestoneId >= AchievementTable.maxLevel) {
                            dividerVisibility = 4;
                        }
                        milestoneViewHolder.divider.setVisibility(dividerVisibility);
                    } else if (viewType == 1) {
                        LevelViewHolder levelViewHolder = (LevelViewHolder) holder;
                        levelViewHolder.title.setText("LEVEL " + milestoneId);
                        // Once baseCount reaches AchievementTable.maxAchievements, the row shows
                        // the fixed top-tier texts and returns before the icon load and the
                        // threshold lookup.
                        int completions = this.baseCount;
                        if (completions >= AchievementTable.maxAchievements) {
                            levelViewHolder.subtitle.setText(R.string.achievement_level_transcendent_seconary);
                            levelViewHolder.description.setText(R.string.achievement_level_transcendent_motiv_plural);
                            return;
                        }
                        levelViewHolder.subtitle.setText(context.getString(R.string.achievement_description_v2, String.valueOf(completions)));
                        // No image request is made when UserAndUiHelpers.getPhotoUri() returns null.
                        Uri iconUri = com.bumptech.glide.UserAndUiHelpers.getPhotoUri();
                        if (iconUri != null) {
                            RequestManager requestManager = Glide.with(context);
                            RequestBuilder<Drawable> requestBuilder = requestManager.load(iconUri);
                            // Glide loads the photo centre-cropped into the level icon with
                            // automatic disk caching, and shows the green oval drawable until the
                            // image arrives.
                            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.shape_green_oval);
                            requestBuilder.apply(requestOptions.centerCrop()).into(levelViewHolder.icon);
                        }
                        // levelThresholds is indexed by the row's level number, so milestoneId
                        // must be a valid index into it. With a threshold of 10 and baseCount 9
                        // the gap is 1 and the singular text shows; with baseCount 7 the plural
                        // text receives "3".
                        int nextRequirement = AchievementTable.levelThresholds[milestoneId] - this.baseCount;
                        if (nextRequirement == 1) {
                            levelViewHolder.description.setText(context.getString(R.string.achievement_level_next_singular));
                        } else {
                            levelViewHolder.description.setText(context.getString(R.string.achievement_level_next_plural, String.valueOf(nextRequirement)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates one layout per type without attaching it to parent, since RecyclerView attaches the
     * view itself. It then looks up the child views once and stores them on the holder, so binding
     * needs no further lookups. Level, header and milestone rows and the fallback row make their
     * holder the click listener of the container view, while the social row sets it on each of its
     * five network buttons.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View shareButton;
        LayoutInflater layoutInflater = this.inflater;
        if (viewType == 1) {
            View levelView = layoutInflater.inflate(R.layout.activity_achievement_group_v2_level, parent, false);
            LevelViewHolder levelViewHolder = new LevelViewHolder(levelView);
            levelViewHolder.listener = this.unlockListener;
            View root = levelView.findViewById(R.id.container);
            levelViewHolder.container = root;
            levelViewHolder.icon = (ImageView) levelView.findViewById(R.id.activity_achievement_icon);
            levelViewHolder.title = (TextView) levelView.findViewById(R.id.activity_achievement_group_title);
            levelViewHolder.subtitle = (TextView) levelView.findViewById(R.id.activity_achievement_group_subtitle);
            levelViewHolder.description = (TextView) levelView.findViewById(R.id.achievement_description);
            root.setOnClickListener(levelViewHolder);
            return levelViewHolder;
        } else if (viewType == 3) {
            View levelView = layoutInflater.inflate(R.layout.achievement_item_group_header, parent, false);
            HeaderViewHolder groupViewHolder = new HeaderViewHolder(levelView);
            groupViewHolder.listener = this.levelListener;
            ImageView shareIcon = (ImageView) levelView.findViewById(R.id.activity_achievement_icon);
            shareButton = groupViewHolder.container = levelView.findViewById(R.id.container);
            groupViewHolder.title = (TextView) levelView.findViewById(R.id.activity_achievement_group_title);
            groupViewHolder.count = (TextView) levelView.findViewById(R.id.achievement_description);
            shareButton.setOnClickListener(groupViewHolder);
            return groupViewHolder;
        } else if (viewType == 5) {
            View levelView = layoutInflater.inflate(R.layout.achievement_item_milestone, parent, false);
            MilestoneViewHolder milestoneViewHolder = new MilestoneViewHolder(levelView);
            milestoneViewHolder.listener = this.footerListener;
            shareButton = milestoneViewHolder.container = levelView.findViewById(R.id.container);
            milestoneViewHolder.label = (TextView) levelView.findViewById(R.id.activity_achievement_group_title);
            milestoneViewHolder.divider = levelView.findViewById(R.id.view_divider_bottom);
            shareButton.setOnClickListener(milestoneViewHolder);
            return milestoneViewHolder;
        } else {
            if (viewType == 6) {
                View levelView = layoutInflater.inflate(R.layout.achievement_item_social_share_v2, parent, false);
                SocialShareViewHolder socialViewHolder = new SocialShareViewHolder(levelView);
                // All five buttons share the one holder as listener, and its onClick tells them
                // apart by view id, so these ids must stay the same as the ones it checks.
                levelView.findViewById(R.id.onboarding_social_facebook_button).setOnClickListener(socialViewHolder);
                levelView.findViewById(R.id.onboarding_social_instagram_button).setOnClickListener(socialViewHolder);
                levelView.findViewById(R.id.onboarding_social_twitter_button).setOnClickListener(socialViewHolder);
                levelView.findViewById(R.id.onboarding_social_pinterest_button).setOnClickListener(socialViewHolder);
                levelView.findViewById(R.id.onboarding_social_tiktok_button).setOnClickListener(socialViewHolder);
                return socialViewHolder;
            }
            // Type 4 and every value not handled above, including 0 from getItemViewType, fall
            // through to the achievement layout.
            View levelView = layoutInflater.inflate(R.layout.item_achievements, parent, false);
            AchievementViewHolder achievementViewHolder = new AchievementViewHolder(levelView);
            achievementViewHolder.listener = this.shareListener;
            achievementViewHolder.icon = (ImageView) levelView.findViewById(R.id.activity_achievement_icon);
            shareButton = achievementViewHolder.container = levelView.findViewById(R.id.container);
            achievementViewHolder.title = (TextView) levelView.findViewById(R.id.activity_achievement_group_title);
            achievementViewHolder.description = (TextView) levelView.findViewById(R.id.achievement_description);
            achievementViewHolder.footer = levelView.findViewById(R.id.view_divider_bottom);
            achievementViewHolder.badge = levelView.findViewById(R.id.container_share);
            shareButton.setOnClickListener(achievementViewHolder);
            return achievementViewHolder;
        }
    }
}
