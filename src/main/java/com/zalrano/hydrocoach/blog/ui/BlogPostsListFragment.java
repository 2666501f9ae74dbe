/*
 * Shows the blog post list under a header that collapses into the toolbar as the list scrolls, and
 * merges partner blog recommendations into the same adapter. onCreate registers a local finish
 * broadcast receiver and may start a first blog sync. onCreateView measures the header, builds the
 * adapter from cached recommendations and then queues a network refresh whose result reaches
 * onResponse or onErrorResponse. The static updateHeader and hideLoading take the fragment
 * explicitly and work on its package-visible header fields. requestTag and languageCode tie
 * loadRecommendations to its callbacks and to cancelRequests in onStop.
 */
package com.zalrano.hydrocoach.blog.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.blog.adapter.BlogPostsAdapter;
import com.zalrano.hydrocoach.blog.network.BlogRequestManager;
import com.zalrano.hydrocoach.blog.util.BlogGtmConsts;
import com.zalrano.hydrocoach.blog.util.BlogItemPositions;
import com.zalrano.hydrocoach.blog.util.BlogUtils;
import com.zalrano.hydrocoach.partners.data.PartnerDataCache;
import com.zalrano.hydrocoach.partners.data.PartnerPreferences;
import com.zalrano.hydrocoach.partners.data.PartnerRequest;
import com.zalrano.hydrocoach.partners.data.PartnerUrls;
import com.zalrano.hydrocoach.partners.data.PartnerVersionStore;
import com.zalrano.hydrocoach.partners.model.PartnerBlogResponse;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.NavigationDrawerFragment;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.NetworkUtils;
import com.zalrano.hydrocoach.util.UIUtils;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * Blog post list with a parallax header that collapses into the toolbar, plus an optional
 * recommendations row. onErrorResponse and onResponse receive the result of the request queued in
 * loadRecommendations.
 */
public class BlogPostsListFragment extends Fragment
    implements Response.ErrorListener, Response.Listener {
    protected BlogLayoutManagerType layoutManagerType;
    protected BlogPostsAdapter postsAdapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Tracker tracker;
    private NavigationDrawerFragment navigationDrawer;
    private BroadcastReceiver finishReceiver;
    private TextView noConnectionView;
    private ProgressBar fetchProgress;
    private CallbackManager facebookCallbackManager;

    ViewGroup headerContainer;
    ImageView headerLogo;
    TextView headerSubtitle;
    View headerOverlapBackground;
    View blogDropShadow;
    /**
     * The overlap background and drop shadow move this many pixels per scrolled pixel, so they
     * slide away faster than the header container, which moves one to one.
     */
    float parallaxFactor = 1.35f;
    /**
     * Ratio of toolbar height to full logo height, computed in onCreateView; it is the smallest
     * scale the logo shrinks to.
     */
    float logoScale;
    /**
     * Horizontal distance the logo travels left when fully collapsed, so that it ends at the
     * toolbar's text margin.
     */
    float logoCenterX;
    /**
     * Half the height difference between logo and toolbar, used to centre the shrunken logo
     * vertically in the toolbar.
     */
    float logoVerticalOffset;
    int headerHeight;
    int headerOverlapHeight;
    int headerLogoHeight;
    private int headerLogoWidth;
    private int screenWidth;
    private int toolbarLeftTextMargin;
    private float scaledLogoWidth;
    private View rootView;
    private Toolbar toolbar;
    int toolbarHeight;

    private boolean blogRecommendationsEnabled;
    private PartnerDataCache<PartnerBlogResponse> recommendationsCache;
    /**
     * Every recommendations request carries this tag so that cancelRequests can drop it with a
     * single cancelAll call.
     */
    public final String requestTag = "request.blogrecommendations";
    private PartnerRequest recommendationsRequest = null;
    private RequestQueue requestQueue = null;
    /**
     * Language of the last request; onErrorResponse reads it to decide whether to retry in
     * English, so it must be set before a request is queued.
     */
    private String languageCode = null;

    public static BlogPostsListFragment newInstance() {
        return new BlogPostsListFragment();
    }

    public BlogPostsListFragment() {
    }

    /**
     * Static entry point that shows the list and header again after loading, for callers that hold
     * only the fragment reference.
     */
    static void hideLoading(BlogPostsListFragment fragment) {
        fragment.setLoading(false);
    }

    // moves, fades and scales the header views for the given scroll offset
    static void updateHeader(BlogPostsListFragment fragment, int scrollY) {
        // The overlap background follows the scroll at parallaxFactor speed but stops once its
        // bottom reaches the toolbar. With toolbarHeight 56 and headerOverlapHeight 200, scrollY
        // 100 gives max(-144, -135) = -135, and scrollY 120 would give -162, which is clamped to
        // -144.
        fragment.headerOverlapBackground.setTranslationY(Math.max(
                -(fragment.headerOverlapHeight - fragment.toolbarHeight),
                -scrollY * fragment.parallaxFactor));
        fragment.blogDropShadow.setTranslationY(Math.max(
                -(fragment.headerOverlapHeight - fragment.toolbarHeight),
                -scrollY * fragment.parallaxFactor));
        // The header container moves one to one with the scroll and stops after headerHeight -
        // toolbarHeight pixels, leaving a toolbar-high strip visible.
        fragment.headerContainer.setTranslationY(Math.max(
                -(fragment.headerHeight - fragment.toolbarHeight), -scrollY));
        // Pushes the logo back down against the container's upward move once scrollY passes
        // toolbarHeight + logoVerticalOffset, so the logo stays pinned in the toolbar. The push is
        // capped at toolbarHeight + logoVerticalOffset.
        fragment.headerLogo.setTranslationY(Math.min(
                Math.max(0.0F, scrollY - fragment.toolbarHeight - fragment.logoVerticalOffset),
                fragment.toolbarHeight + fragment.logoVerticalOffset));

        // The subtitle fades out over the first toolbarHeight pixels of scroll; the clamp keeps
        // the alpha within 0..1 for any scrollY.
        float subtitleProgress = Math.min(Math.max(
                DeviceUtils.getProgress(scrollY, 0, fragment.toolbarHeight), 0.0F), 1.0F);
        fragment.headerSubtitle.setAlpha(1.0F - subtitleProgress);

        // Uses the same parallax-scaled offset as the shadow's translation, so the shadow is fully
        // opaque exactly when that translation hits its clamp.
        float shadowProgress = Math.min(Math.max(
                DeviceUtils.getProgress((int) (scrollY * fragment.parallaxFactor), 0,
                        fragment.headerOverlapHeight - fragment.toolbarHeight), 0.0F), 1.0F);
        fragment.blogDropShadow.setAlpha(shadowProgress);
        // Elevation is applied only at full progress, so the shadow lifts above the list only once
        // the header is fully collapsed.
        if (shadowProgress == 1.0F) {
            ViewCompat.setElevation(fragment.blogDropShadow, 40.0F);
        } else {
            ViewCompat.setElevation(fragment.blogDropShadow, 0.0F);
        }

        // The logo moves and shrinks only between scrollY = toolbarHeight and headerHeight -
        // headerLogoHeight, after the subtitle has faded.
        float logoProgress = Math.min(Math.max(
                DeviceUtils.getProgress(scrollY, fragment.toolbarHeight,
                        fragment.headerHeight - fragment.headerLogoHeight), 0.0F), 1.0F);
        fragment.headerLogo.setTranslationX(-(fragment.logoCenterX * logoProgress));
        // The scale never drops below logoScale. With logoScale 0.5, progress 0.3 gives 0.7, and
        // progress 0.8 gives 0.2, which is raised to 0.5.
        float scale = Math.max(fragment.logoScale, 1.0F - logoProgress);
        ViewCompat.setScaleX(fragment.headerLogo, scale);
        ViewCompat.setScaleY(fragment.headerLogo, scale);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer is looked up from the fragment manager and is dereferenced in onCreateView
        // and onCreateOptionsMenu, so it must be present in the host layout.
        navigationDrawer = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        // The null check keeps the receiver from being registered twice; onDestroy unregisters it
        // and resets the field.
        if (finishReceiver == null) {
            IntentFilter intf = new IntentFilter("com.zalrano.hydrocoach.BROADCAST_ACTION_RSSREADER_FINISH");
            finishReceiver = new RssReaderFinishReceiver(this);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(finishReceiver, intf);
        }

        // Requests posts from the web only when the stored last sync time equals this fixed value;
        // onCreateView shows the loading state under the same condition.
        if (AppSettings.getInstance(getActivity()).getLastBlogSyncTime() == -5364666000000L) {
            BlogUtils.startRequestingNewBlogPostsFromWeb(getActivity(), true);
        }

        com.facebook.FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // Facebook results are routed through this manager from onActivityResult.
        facebookCallbackManager = new CallbackManagerImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rssreader, container, false);

        rootView = view.findViewById(R.id.blog_root);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        fetchProgress = (ProgressBar) view.findViewById(R.id.progress_fetch);
        headerOverlapBackground = view.findViewById(R.id.header_overlap_background);
        blogDropShadow = view.findViewById(R.id.blog_dropshadow);
        headerContainer = (ViewGroup) view.findViewById(R.id.header_container);
        headerLogo = (ImageView) view.findViewById(R.id.header_logo);
        headerSubtitle = (TextView) view.findViewById(R.id.header_subtitle);
        toolbar = (Toolbar) getActivity().findViewById(R.id.my_toolbar);
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        headerOverlapHeight = getResources()
                .getDimensionPixelSize(R.dimen.blog_header_background_overlap_height);
        headerLogoHeight = getResources().getDimensionPixelSize(R.dimen.blog_header_logo_height);
        headerLogoWidth = getResources().getDimensionPixelSize(R.dimen.blog_header_logo_width);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.blog_header_height);
        screenWidth = DeviceUtils.getScreenSize(getActivity()).x;
        toolbarLeftTextMargin = getResources()
                .getDimensionPixelSize(R.dimen.toolbar_left_text_margin);
        // Example: toolbarHeight 56 and headerLogoHeight 112 give logoScale 0.5; with
        // headerLogoWidth 400 the scaled width is 200.
        logoScale = (float) toolbarHeight / headerLogoHeight;
        scaledLogoWidth = logoScale * headerLogoWidth;
        // Example: screenWidth 1080, scaled width 200 and margin 72 give (1080 - 200) / 2 - 72 =
        // 368 pixels of leftward travel. The logo starts centred and ends at the margin.
        logoCenterX = (screenWidth - scaledLogoWidth)/2 - toolbarLeftTextMargin;
        // The 2f divisor makes this a float division, so an odd height difference keeps its half
        // pixel.
        logoVerticalOffset = (headerLogoHeight - toolbarHeight) / 2f;

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManagerType = BlogLayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // The restored value is kept only in layoutManagerType and is written back in
        // onSaveInstanceState; the linear layout manager above is used either way.
        if (savedInstanceState != null) {
            //restore layout manager type
            layoutManagerType = (BlogLayoutManagerType) savedInstanceState
                    .getSerializable("layoutManager");
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        blogRecommendationsEnabled = BlogGtmConsts.isRecommendationsEnabled();
        if (blogRecommendationsEnabled) {
            recommendationsCache = new PartnerDataCache<>(getActivity(),
                    "blogrecommendations", PartnerBlogResponse.class);
            // Cached recommendations are shown at once so the row is filled before the network
            // refresh queued at the end of this method returns.
            postsAdapter = new BlogPostsAdapter(getActivity(), recommendationsCache.read().recommendations);
        } else {
            postsAdapter = new BlogPostsAdapter(getActivity(), null);
        }
        recyclerView.setAdapter(postsAdapter);
        // Redraws the social call item at its configured position once the adapter is attached.
        postsAdapter.notifyItemChanged(BlogGtmConsts.getSocialCallListPosition());

        if (AppSettings.getInstance(getActivity()).getLastBlogSyncTime() == -5364666000000L) {
            setLoading(true);
        }

        if (navigationDrawer.selectedPosition != 3) {
            navigationDrawer.selectItem(3);
        }

        // The listener gets the fragment itself, which lets it call the static header helpers
        // while the list scrolls.
        recyclerView.setOnScrollListener(new BlogScrollListener(this, layoutManager,
                BlogGtmConsts.getVisibleThreshold()));

        AppSettings settings = AppSettings.getInstance(getActivity());
        // Stores the visit time both in the in-memory settings field and in preferences. The new
        // post count and drawer badge are then reset, because the user is now viewing the posts.
        long currentTimeMillis = System.currentTimeMillis();
        settings.lastTimeUserVisitedBlogPosts = currentTimeMillis;
        settings.preferences.edit()
                .putLong("RssReaderLastTimeUserVisitedBlogPosts", currentTimeMillis).apply();
        AppSettings.getInstance(getActivity()).setNewBlogPostsCount(0);
        navigationDrawer.setBlogBadgeCount(0);

        setHasOptionsMenu(true);
        if (UIUtils.isTablet(getActivity())) {
            // On tablets, posting to the main looper runs the header layout step after
            // onCreateView returns, rather than during inflation.
            new Handler().post(new HeaderLayoutRunnable(this));
        }

        tracker = ((MainApplication)getActivity().getApplication()).getTracker(
                TrackerName.APP_TRACKER);

        if (blogRecommendationsEnabled) {
            // Requested with the device language; onErrorResponse retries once in English if this
            // fails.
            loadRecommendations(Locale.getDefault().getLanguage());
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("layoutManager", layoutManagerType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName(BlogPostsListFragment.class.getSimpleName());
        tracker.send(new HitBuilders.AppViewBuilder().build());

        ((MainActivity)getActivity()).setCurrentSection(3);

        // The notice view comes from a ViewStub and is inflated on the first offline resume only.
        // After inflation the stub leaves the hierarchy, so the cached field is the only way to
        // reach the notice again.
        if(NetworkUtil.isConnected(getActivity())) {
            if(noConnectionView !=null) {
                noConnectionView.setVisibility(View.GONE);
            }
        } else {
            if(noConnectionView ==null) {
                // Returns early when the fragment has no view yet, because there is no stub to
                // inflate.
                if(getView() ==null) {
                    return;
                }

                View inflateView = getView().findViewById(R.id.no_connection_view_stub);

                if(inflateView !=null) {
                    ViewStub viewStub = (ViewStub)inflateView;
                    noConnectionView = (TextView)viewStub.inflate();
                }
            }
            if(noConnectionView !=null) {
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is added only while the drawer is closed.
        if (!navigationDrawer.isDrawerOpen()) {
            inflater.inflate(R.menu.rssreader, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = true;

        switch (item.getItemId()) {
            case R.id.action_go_to_blog_post:
                DeviceUtils.openUrl(getActivity(), BlogUtils.getBlogsBaseUrlByLanguage());
                break;

            default:
                r = super.onOptionsItemSelected(item);
        }

        return r;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code, when the social call position holds view type 2, refreshes that
        // item. Every other result goes to the Facebook callback manager.
        if (requestCode == 1006 &&
                postsAdapter.getItemViewType(BlogGtmConsts.getSocialCallListPosition()) == 2) {
            postsAdapter.notifyItemChanged(BlogGtmConsts.getSocialCallListPosition());
        } else {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setLoading(boolean loading) {
        fetchProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // INVISIBLE instead of GONE keeps the list and header sized while the progress bar shows.
        recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        headerContainer.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        headerOverlapBackground.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }


    private void loadRecommendations(String language) {
        // Cancels any tagged request still in flight, so only the newest language's response can
        // arrive.
        cancelRequests();
        languageCode = language;

        // When offline nothing is queued, and the cached recommendations loaded in onCreateView
        // stay in place.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            requestQueue = BlogRequestManager.getInstance(getActivity()).getRequestQueue();

            // The language code fills the %s in the URL template, and this fragment is both the
            // success and the error listener.
            recommendationsRequest = new PartnerRequest<>(PartnerUrls.getUrl(
                    "https://storage.example/partners/blogrecommendations/%s/blogrecommendations.json",
                    language),
                    PartnerBlogResponse.class,
                    this,
                    this);
            recommendationsRequest.setTag(requestTag);
            BlogRequestManager.getInstance(getActivity()).enqueue(recommendationsRequest);
        }
    }

    private void cancelRequests() {
        if (requestQueue != null) {
            BlogRequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(requestTag);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending recommendation requests when the fragment stops, so their callbacks do not
        // fire later.
        cancelRequests();
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Retries only when the failed request was not already English, so a failed English
        // request ends the chain with no further retry.
        if (!languageCode.equals("en")) {
            loadRecommendations("en");
        }
    }

    @Override
    public final void onResponse(Object o) {
        PartnerBlogResponse response = (PartnerBlogResponse) o;
        // The response can arrive after the fragment is detached, when getActivity() would be
        // null. In that case the response is dropped.
        if (isAdded()) {
            // Cache, stored version and adapter row are updated only when the version number
            // differs. The last update time is stamped on every response while the fragment is
            // attached.
            if (PartnerVersionStore.getCurrentVersion(getActivity()) != response.version) {
                PartnerPreferences.setCurrentVersion(getActivity(), response.version);
                recommendationsCache.write(response);
                postsAdapter.setRecommendations(response.recommendations);
                postsAdapter.notifyItemChanged(BlogItemPositions.getRecommendationsPosition());
            }
            PartnerPreferences.setLastUpdateTime(getActivity(), System.currentTimeMillis());
        }
    }
}
