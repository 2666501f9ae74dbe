/*
 * Displays a paged list of blog posts in a RecyclerView, with one social call row (Facebook like
 * or Google +1) inserted at a fixed list position and a footer row as the last item. The
 * constructor reads the first page of posts and the stored post count from the local database, and
 * it picks the social row type. When the host calls loadMoreDataFromWebOrDb, further posts are
 * read from the database until the list holds every stored post, and after that a web request for
 * the next RSS page is started. Results come back through addItems, which appends posts, advances
 * the stored count, or marks the end of the web feed. The footer shows a progress bar while more
 * posts may still come, and social links once the feed is exhausted.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.blog.model.RssItem;
import com.zalrano.hydrocoach.blog.util.BlogConsts;
import com.zalrano.hydrocoach.blog.util.BlogGtmConsts;
import com.zalrano.hydrocoach.blog.util.BlogUtils;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.sync.SyncHelper;
import com.zalrano.hydrocoach.util.UIUtils;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;
import static com.zalrano.hydrocoach.util.LogUtils.makeLogTag;

/**
 * Maps recycler positions to posts with the social row counted in, and keeps the paging state that
 * decides whether the next page comes from the database or the web.
 */
@SuppressWarnings({"StringBufferReplaceableByString", "NullableProblems"})
public class BlogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final String TAG = makeLogTag(BlogAdapter.class);
    protected final Activity mContext;
    // True while a web request started by loadMoreDataFromWebOrDb is outstanding, so that a second
    // request is not started; it is cleared by addItems when a server result arrives.
    private boolean mIsFetchingFromWeb = false;
    // Number of posts stored locally. The list size is compared against it to decide whether the
    // next page comes from the database, and it grows by the size of each non-empty server batch.
    private int mTotalBlogPostsInDb = 0;
    // Set once the server returns an empty or null batch. After that no more web requests start,
    // and the footer switches from the progress bar to the social links.
    private boolean mEndOfWebPostsIsReached = false;
    // View type shown at the social call row, either LIKE_FACEBOOK_FANPAGE or
    // PLUS_ONE_HYDRO_COACH; doShowSocialCalls treats -1 as no social row.
    private int mCurrentSocialCallViewType = 1;

    private List<RssItem> mBlogPosts;

    // These ints are returned by getItemViewType and switched on in onCreateViewHolder and
    // onBindViewHolder, so a new type must be handled in all three.
    public interface ViewTypes {

        // 0
        int BLOG_POST = 0;
        // 1
        int LIKE_FACEBOOK_FANPAGE = 1;
        // 2
        int PLUS_ONE_HYDRO_COACH = 2;
        // 3
        int LOAD_MORE = 3;
    }

    // The initial page size comes from BlogGtmConsts, and a null result is replaced with an empty
    // list so that every later size check can run without a null test. Each construction also
    // counts one more showing of the reader through setupSocialCallViewType.
    public BlogAdapter(Activity context) {
        mContext = context;
        mTotalBlogPostsInDb = BlogUtils.getTotalBlogPostCountFromDb(mContext);
        mBlogPosts = BlogUtils.getBlogPostsFromDb(mContext, 0, BlogGtmConsts.getInitialLoadCountFromDb());
        if (mBlogPosts == null) mBlogPosts = new ArrayList<>();
        setupSocialCallViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any viewType besides the four constants fails fast here, because a holder of the wrong
        // class would break the casts in onBindViewHolder.
        switch (viewType) {
            case ViewTypes.BLOG_POST:
                vh = createBlogPostViewHolder(parent);
                break;
            case ViewTypes.LIKE_FACEBOOK_FANPAGE:
                vh = createLikeFacebookFanpageViewHolder(parent);
                break;
            case ViewTypes.PLUS_ONE_HYDRO_COACH:
                vh = createPlusOneViewHolder(parent);
                break;
            case ViewTypes.LOAD_MORE:
                vh = createLoadMoreViewHolder(parent);
                break;
            default:
                throw new RuntimeException("not such a viewtype for view type: " + viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The switch uses the holder's own type, not a fresh position lookup, so each cast matches
        // the class that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case ViewTypes.BLOG_POST:
                bindBlogPostViewHolder((BlogPostViewHolder) holder, getItemFromRecyclerPosition(position));
                break;
            case ViewTypes.LIKE_FACEBOOK_FANPAGE:
                bindLikeFacebookFanpage((LikeFanpageViewHolder) holder);
                break;
            case ViewTypes.PLUS_ONE_HYDRO_COACH:
                bindPlusOneViewHolder((PlusOneViewHolder) holder);
                break;
            case ViewTypes.LOAD_MORE:
                bindLoadMoreViewHolder((LoadMoreViewHolder) holder);
                break;
            default:
                throw new RuntimeException("not such a viewtype at position " + position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = ViewTypes.BLOG_POST;
        if (doShowSocialCalls() && position == BlogGtmConsts.getSocialCallListPosition()) {
            type = mCurrentSocialCallViewType;
        } else {
            int totalCount = mBlogPosts.size() + (doShowSocialCalls() ? 1 : 0);
            if (position == totalCount)
                type = ViewTypes.LOAD_MORE;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // An empty list yields 0 rows, which hides both the social row and the footer. Otherwise
        // the count is posts + 1 social row + 1 footer; 10 posts gives 12.
        if (mBlogPosts.size() != 0) {
            count = mBlogPosts.size() + (doShowSocialCalls() ? 1 : 0) + 1;
        }
        return count;
    }


// Plus One Hydro coach (view type: PLUS_ONE_HYDRO_COACH)
//====================================

    private PlusOneViewHolder createPlusOneViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_plus_one_blog, parent, false);

        return new PlusOneViewHolder(itemView    , new PlusOneViewHolder.PlusOneClicks() {
            @Override
            public void onPlusOneClicked(View v, int position, PlusOneViewHolder viewHolder) {
            }
        });
    }

    private void bindPlusOneViewHolder(final PlusOneViewHolder holder) {
        // The click intent is started for a result with request code 1006, so the outcome arrives
        // in the host activity's onActivityResult under that code.
        holder.getPlusOneButton().initialize(
                "https://play.google.com/store/apps/details?id=com.zalrano.hydrocoach",
                new PlusOneButton.OnPlusOneClickListener() {

                    @Override
                    public void onPlusOneClick(Intent intent) {
                        LOGD(TAG, "Plus One clicked!");
                        mContext.startActivityForResult(intent, 1006);
                    }
                }
        );
    }

// Like Facebook Fanpage (view type: LIKE_FACEBOOK_FANPAGE)
//====================================
    private LikeFanpageViewHolder createLikeFacebookFanpageViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_like_facebook_fanpage, parent, false);

        return new LikeFanpageViewHolder(
                itemView
                , new LikeFanpageViewHolder.LikeFanpageClicks() {
                    @Override
                    public void onLikeFanpageClicked(View v, int position, LikeFanpageViewHolder viewHolder) {
                    }
                }
        );
    }

    private void bindLikeFacebookFanpage(LikeFanpageViewHolder holder) {
        LikeView likeView = holder.getLikeView();
        // BOX_COUNT style shows the like count next to the button. The object is set as a PAGE
        // type so that the like targets the fan page rather than a URL share.
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setObjectIdAndType("https://www.facebook.com/hydrocoach", LikeView.ObjectType.PAGE);
    }

// Blog Post (view type: BLOG_POST)
//====================================
    private RecyclerView.ViewHolder createBlogPostViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_blog_post, parent, false);

        return new BlogPostViewHolder(
                itemView
                , new BlogPostViewHolder.BlogPostClicks() {
                    @Override
                    public void onClicked(View v, int position, BlogPostViewHolder viewHolder) {
                        // The holder position is mapped back to a post index, which skips the
                        // social row. The title image is passed along so the detail screen can use
                        // it for a shared element transition.
                        BlogUtils.startBlogPostDetailActivity(mContext, getItemFromRecyclerPosition(position),
                                viewHolder.getImgTitle(), true);
                    }
                }
        );
    }

    private void bindBlogPostViewHolder(BlogPostViewHolder holder, RssItem item) {
        if (item != null) {
            // The transition name is made unique per post by appending the item id, so the detail
            // screen can match this exact image view.
            ViewCompat.setTransitionName(holder.getImgTitle(),
                    mContext.getString(R.string.transition_blog_post_image) + "_" + item.id);

            if (!TextUtils.isEmpty(item.title)) {
                holder.getTxtTitle().setText(item.title.trim());
            } else {
                // Clearing the text matters because holders are recycled; without it, a post with
                // no title would show the previous post's title.
                holder.getTxtTitle().setText(null);
            }

            // this timestamp marks posts without a known publishing date; show the author instead
            if (item.postedAt != -5364666000000L) {
                // With the final argument set to true, the time is shown as an abbreviated
                // relative span, such as a number of minutes ago.
                holder.getTxtSubtitle().setText(DateUtils.getRelativeTimeSpanString(mContext, item.postedAt, true));
            } else if (!TextUtils.isEmpty(item.author)) {
                holder.getTxtSubtitle().setText(item.author);
            } else {
                holder.getTxtSubtitle().setText(null);
            }

            if (!TextUtils.isEmpty(item.content)) {
                holder.getTxtContent().setText(item.content);
            }

            if (TextUtils.isEmpty(item.imageLink)) {
                holder.getImgTitle().setVisibility(View.GONE);
            } else {
                holder.getImgTitle().setVisibility(View.VISIBLE);
                // The thumbnail(0.1f) call first shows a copy at one tenth of the size, then the
                // full image fades in and is center-cropped to fill the view.
                Glide.with(mContext)
                        .load(item.imageLink)
                        .diskCacheStrategy(BlogConsts.IMAGE_CACHE_STRATEGY)
                        .thumbnail(0.1f)
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .centerCrop()
                        .into(holder.getImgTitle());
            }
        }
    }

// Load More Items (view type: LOAD_MORE)
//====================================
    private LoadMoreViewHolder createLoadMoreViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_blog_progress_footer, parent, false);

        return new LoadMoreViewHolder(
                itemView
                , new LoadMoreViewHolder.LoadMoreClicks() {
                    @Override
                    public void onFacebookClicked(View v, int position, LoadMoreViewHolder viewHolder) {
                        UIUtils.navigateToFacebookFanpage(mContext);
                    }

                    @Override
                    public void onGooglePlusClicked(View v, int position, LoadMoreViewHolder viewHolder) {
                        UIUtils.navigateToGooglePlusPage(mContext);
                    }

                    @Override
                    public void onTwitterClicked(View v, int position, LoadMoreViewHolder viewHolder) {
                    }
                }
        );
    }

    private void bindLoadMoreViewHolder(LoadMoreViewHolder holder) {
        // The social footer appears only when no web request is running and the feed end is
        // reached. In every other state the progress bar stays visible, signalling that more posts
        // may load.
        boolean showSocialCalls = !mIsFetchingFromWeb && mEndOfWebPostsIsReached;
        holder.hideProgress(showSocialCalls);
    }

// HELPERS
//====================================

    /**
     * Picks the RSS reader social call view type (like facebook fan page or plus one hydro coach).
     * The social call view types that may still be shown get rotated by the number of times the
     * RSS reader has been shown.
     */
    private void setupSocialCallViewType() {
        // The count is read before it is increased, so the first showing rotates by 0 and the next
        // by 1. With both types allowed, the list [1, 2] rotated by 1 becomes [2, 1], so the two
        // types alternate between showings. With a single allowed type, rotation leaves it first
        // every time.
        int rssReaderTimesShown = AccountPreferences.getInstance(mContext).getRssReaderTimesShown();
        AccountPreferences.getInstance(mContext).increaseRssReaderTimesShown();

        List<Integer> showRssItems = new ArrayList<>();

        if (AccountPreferences.getInstance(mContext).getShowRssPlaceholderItemAgain("LikeFacebookFanpage")) {
            showRssItems.add(ViewTypes.LIKE_FACEBOOK_FANPAGE);
        }

        if (AccountPreferences.getInstance(mContext).getShowRssPlaceholderItemAgain("PlusOneForHydroCoach")) {
            showRssItems.add(ViewTypes.PLUS_ONE_HYDRO_COACH);
        }

        // set default
        if (showRssItems.size() == 0) {
            // When neither placeholder may be shown again, the Facebook row is still used, because
            // this method never sets the -1 value that would hide the social row.
            mCurrentSocialCallViewType = ViewTypes.LIKE_FACEBOOK_FANPAGE;
        } else {
            Collections.rotate(showRssItems, rssReaderTimesShown);
            mCurrentSocialCallViewType = showRssItems.get(0);
        }
    }

    private boolean doShowSocialCalls() {
        return mCurrentSocialCallViewType != -1;
    }

    private int convertRecyclerPositionToItemPosition(int recyclerPosition) {
        // Indices past the social row shift down by one to skip it. For example, with a social
        // position of 3, index 4 maps to post 3. The bounds check runs only for indices at or
        // before the social row.
        if (doShowSocialCalls() && recyclerPosition > BlogGtmConsts.getSocialCallListPosition()) {
            recyclerPosition -= 1;
        } else if (recyclerPosition < 0 || recyclerPosition >= mBlogPosts.size()) {
            throw new RuntimeException("requested blog post position " + recyclerPosition + ". But this position does not exist.");
        }
        return recyclerPosition;
    }

    final RssItem getItemFromRecyclerPosition(int recyclerPosition) {
        return mBlogPosts.get(convertRecyclerPositionToItemPosition(recyclerPosition));
    }

// Blog Post List
//====================================

    public void setIsFetchingPostsFromWeb(boolean isLoading) {
        // The footer is rebound only on a real change. It is the last row, so notifying
        // getItemCount() - 1 refreshes just its progress and social visibility.
        if (isLoading != mIsFetchingFromWeb) {
            mIsFetchingFromWeb = isLoading;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void loadMoreDataFromWebOrDb() {
        List<RssItem> newItems;
        // The database is read first while the list holds fewer posts than are stored, at an
        // offset equal to the current list size. Otherwise one web request is started, only when
        // none is running, the end is not reached, and the device is online.
        if (mBlogPosts.size() < mTotalBlogPostsInDb) {
            newItems = BlogUtils.getBlogPostsFromDb(mContext, mBlogPosts.size(),
                    BlogGtmConsts.getMoreLoadCountFromDb());
            addItems(newItems, false, true);
        } else if (!mIsFetchingFromWeb && !mEndOfWebPostsIsReached) {
            if (SyncHelper.isOnline(mContext)) {
                setIsFetchingPostsFromWeb(true);
                // The page number uses integer division of the stored count by the RSS page size,
                // plus one. For example, 25 stored posts with a page size of 10 request page 3.
                BlogUtils.startRequestingBlogPostsFromWeb(mContext,
                        mTotalBlogPostsInDb / BlogGtmConsts.getRssPageSize() + 1);
            }
        }
    }

    // When a server batch arrives with addItemsBelow false, the list is left unchanged but the
    // stored count grows. The next loadMoreDataFromWebOrDb call then sees size < total and reads
    // those posts from the database.
    public void addItems(List<RssItem> items, boolean fromServer, boolean addItemsBelow) {
        LOGD(TAG, "[ADD POSTS] count: " + (items == null ? 0 : items.size()) + " fetchedFromWeb: " + fromServer + " addItemsBelow: " + addItemsBelow);
        if (items != null && items.size() != 0) {
            int currentSize = mBlogPosts.size();

            // append the items below the current list
            if (addItemsBelow) {
                mBlogPosts.addAll(currentSize, items);
                // A full refresh is issued rather than a range insert, because the footer index
                // and the social row shift along with the appended posts.
                notifyDataSetChanged();
            }
            if (fromServer) {
                mTotalBlogPostsInDb += items.size();
                setIsFetchingPostsFromWeb(false);
            }
        } else if (fromServer) {
            mEndOfWebPostsIsReached = true;
            setIsFetchingPostsFromWeb(false);
        }
    }

// VIEW HOLDERS
//====================================

    public static class BlogPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public interface BlogPostClicks {
            void onClicked(View view, int position, BlogPostViewHolder holder);
        }

        private final TextView txtTitle;
        private final TextView txtSubTitle;
        private final TextView txtContent;
        private final ImageView imgTitle;
        public BlogPostClicks mListener;

        public BlogPostViewHolder(View view, BlogPostClicks clickHandler) {
            super(view);
            mListener = clickHandler;
            imgTitle = (ImageView) view.findViewById(R.id.item_img_title);
            txtTitle = (TextView) view.findViewById(R.id.item_txt_title);
            txtSubTitle = (TextView) view.findViewById(R.id.item_txt_subtitle);
            txtContent = (TextView) view.findViewById(R.id.item_txt_content);
            view.setOnClickListener(this);
        }

        public TextView getTxtContent() {
            return txtContent;
        }

        public TextView getTxtSubtitle() {
            return txtSubTitle;
        }

        public TextView getTxtTitle() {
            return txtTitle;
        }

        public ImageView getImgTitle() {
            return imgTitle;
        }

        @Override
        public void onClick(View v) {
            // The position is the adapter position, which still counts the social row; the
            // listener converts it through getItemFromRecyclerPosition.
            if (mListener != null) mListener.onClicked(v, getPosition(), this);
        }
    }

    public static class LikeFanpageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public interface LikeFanpageClicks {
            void onLikeFanpageClicked(View view, int position, LikeFanpageViewHolder holder);
        }

        private final LikeView likeView;
        public LikeFanpageClicks mListener;

        public LikeFanpageViewHolder(View view, LikeFanpageClicks clickHandler) {
            super(view);
            mListener = clickHandler;
            likeView = (LikeView) view.findViewById(R.id.facebook_likeview);
            likeView.setOnClickListener(this);
        }

        public LikeView getLikeView() {
            return likeView;
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the like view itself are forwarded, and the id check guards against
            // the listener being attached to another view.
            if (mListener != null && v != null && v.getId() == R.id.facebook_likeview) {
                mListener.onLikeFanpageClicked(v, getPosition(), this);
            }
        }
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public interface LoadMoreClicks {
            void onFacebookClicked(View view, int position, LoadMoreViewHolder holder);

            void onGooglePlusClicked(View view, int position, LoadMoreViewHolder holder);

            void onTwitterClicked(View view, int position, LoadMoreViewHolder holder);
        }

        private final ProgressBar progressBar;
        private final TextView txtFooter;
        private final ViewGroup socialFooterContainer;
        public LoadMoreClicks mListener;

        public LoadMoreViewHolder(View view, LoadMoreClicks clickHandler) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            txtFooter = (TextView) view.findViewById(R.id.txt_footer);
            socialFooterContainer = (ViewGroup) view.findViewById(R.id.social_footer_container);
            mListener = clickHandler;
            // Both buttons and the row itself report to onClick, but only the two button ids
            // dispatch; clicks on the rest of the row match neither id.
            view.findViewById(R.id.btn_facebook).setOnClickListener(this);
            view.findViewById(R.id.btn_gplus).setOnClickListener(this);
            view.setOnClickListener(this);
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getTxtFooter() {
            return txtFooter;
        }

        /**
         * Hidden views become INVISIBLE rather than GONE, so the footer keeps its height when it
         * switches between the progress bar and the social links.
         */
        public void hideProgress(boolean hide) {
            progressBar.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
            txtFooter.setVisibility(hide ? View.VISIBLE : View.INVISIBLE);
            socialFooterContainer.setVisibility(hide ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null && v != null) {
                if (v.getId() == R.id.btn_gplus) {
                    mListener.onGooglePlusClicked(v, getPosition(), this);
                } else if (v.getId() == R.id.btn_facebook) {
                    mListener.onFacebookClicked(v, getPosition(), this);
                }
            }
        }
    }

    public static class PlusOneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public interface PlusOneClicks {
            void onPlusOneClicked(View view, int position, PlusOneViewHolder holder);
        }

        private final PlusOneButton plusOneButton;
        public PlusOneClicks mListener;

        public PlusOneViewHolder(View view, PlusOneClicks clickHandler) {
            super(view);
            mListener = clickHandler;
            plusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);
            plusOneButton.setOnClickListener(this);
        }

        public PlusOneButton getPlusOneButton() {
            return plusOneButton;
        }

        @Override
        public void onClick(View v) {
            // The listener is called only for the +1 button's own id, passing the adapter position
            // of this row.
            if (mListener != null && v != null && v.getId() == R.id.plus_one_button) {
                mListener.onPlusOneClicked(v, getPosition(), this);
            }
        }
    }

}
