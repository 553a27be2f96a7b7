/*
 * Runs the home screen: a search header that collapses as the feed below it scrolls, the search
 * panel with recent searches and suggestions, the location picker, and login, permission and
 * tooltip prompts. One of two layouts is chosen once from the home feed A/B test and cached; many
 * branches below then differ by that result. Each feed scroll goes through scrollListener, which
 * turns the first child's offset into a ratio and passes it through four RangeInterpolators that
 * set header height, alpha and visibility. Gaining window focus loads the feed, compares the saved
 * location ids and GPS flag with the current ones, and then runs the welcome, permission and
 * tooltip steps. EventBus is registered in onStart and unregistered in onStop, so the @Subscribe
 * handlers only run while the activity is started.
 */
package com.ebay.app.home.activities;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.abTesting.DisabledStickyBannerAbTest;
import com.ebay.app.abTesting.DominantCategoryAbTest;
import com.ebay.app.abTesting.HomeFeedAbTest;
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.common.activities.LocationSuggestionActivity;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.apptentive.ApptentiveEventState;
import com.ebay.app.common.apptentive.ApptentiveStateStore;
import com.ebay.app.common.apptentive.SessionTimeoutEvent;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.MoveXPromoConfig;
import com.ebay.app.common.events.LocationEvent;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.fragments.dialogs.LocationFilterDialog;
import com.ebay.app.common.glide.GlideHelper;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.event.LocationListsHolder;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.networking.AuthorizationHeaderProvider;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.tooltip.ToolTip.HomeAreaToolTip;
import com.ebay.app.common.tooltip.ToolTip.HomeLocationToolTip;
import com.ebay.app.common.utils.AnimationUtils;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.Callback;
import com.ebay.app.common.utils.KeyboardListener;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.RangeInterpolator;
import com.ebay.app.common.utils.SpeechUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.StatusBarHeightUtil;
import com.ebay.app.common.utils.ViewTracker;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.views.ExpandableFab;
import com.ebay.app.common.views.MaxHeightLinearLayout;
import com.ebay.app.common.views.TooltipView;
import com.ebay.app.common.views.tooltip.ToolTipDialog;
import com.ebay.app.home.adapters.HomeWidgetAdapter;
import com.ebay.app.home.events.AdsLoadedEvent;
import com.ebay.app.home.events.AdsRefreshEvent;
import com.ebay.app.home.events.HomeFeedErrorEvent;
import com.ebay.app.home.events.HomeFeedEvent;
import com.ebay.app.home.events.HomeFeedHeaderClickedEvent;
import com.ebay.app.home.events.HomeFeedLoadMoreEvent;
import com.ebay.app.home.events.HomeFeedRetryEvent;
import com.ebay.app.home.events.HomeFeedScrollEvent;
import com.ebay.app.home.layouts.HomeScreenConfig;
import com.ebay.app.home.repositories.ApiErrorListener;
import com.ebay.app.home.views.HomepageFeedCategoryView;
import com.ebay.app.home.views.LocationCtaBottomSheet;
import com.ebay.app.home.views.NotificationBadgeView;
import com.ebay.app.home.views.TextCta;
import com.ebay.app.home.views.cta.HomeFeedNoAdsPresenter;
import com.ebay.app.home.welcome.WelcomeDialog;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.notificationCenter.utils.NotificationCenterUtils;
import com.ebay.app.permissions.PermissionsChecker;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.search.SaveSearchReminder;
import com.ebay.app.search.SearchTermFilter;
import com.ebay.app.search.activities.LocationSearchActivity;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.browse.activities.CategoryLandingScreenActivity;
import com.ebay.app.search.cache.SearchHistogramCache;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.recentSearch.ui.RecentSearchFragment;
import com.ebay.app.search.results.SearchSuggestionsFragment;
import com.ebay.app.search.savedSearch.events.SavedSearchChangedEvent;
import com.ebay.app.search.views.SearchSuggestionsView;
import com.ebay.app.sponsoredAd.config.SponsoredAdHooks;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.EcgAuthenticationManager;
import com.ebay.app.userAccount.login.activities.LoginActivity;
import com.ebay.app.userAccount.login.smartlock.SmartLockCallback;
import com.ebay.app.userAccount.login.smartlock.SmartLockHelper;
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider;
import com.ebay.app.xpromo.XPromoFragmentProvider;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen with a collapsing search header above the home feed.
 * <p/>
 * The scroll ratio of the feed recycler view is fed into range interpolators which drive the
 * cta alpha, the product image alpha, the location/drawer indicator alpha and the height of
 * the collapsing header container.
 */
public class HomeActivity extends NavigationDrawerActivity
        implements TextWatcher,
        TextView.OnEditorActionListener,
        SwipeRefreshLayout.OnRefreshListener,
        BaseDialogFragment.ButtonClickListener,
        Callback,
        KeyboardListener,
        ApiErrorListener,
        HomeFeedNoAdsPresenter.HomeFeedNoAdsView,
        PermissionsChecker.PermissionListener,
        RecentSearchFragment.SearchSelectionListener,
        SearchSuggestionsView.KeywordListener {

    private Button refreshButton;
    private TextView noAdsTitle;
    private TextView noAdsText;
    private ConstraintLayout noAdsView;
    private HomeFeedNoAdsPresenter noAdsPresenter;
    private TooltipView notificationTooltip;
    private NotificationBadgeView notificationBadge;
    private TooltipView homeTooltip;

    private RecyclerView feedRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextCta ctaView;

    // location/distance container
    private LinearLayout locationContainer;
    private TextView locationText;
    private TextView locationCountText;

    private HomeWidgetAdapter feedAdapter;

    private CardView feedCategoryContainer;
    private HomepageFeedCategoryView feedCategoryWidget;
    private boolean lastLoginState = false;
    private ImageView productImage;

    private RelativeLayout collapsingContentContainer;

    private float scrollOffset = 0;
    private int toolbarCollapsedHeight;
    private int topInsetHeight;

    // animation interpolators
    private RangeInterpolator ctaInterpolator = new RangeInterpolator(0.0f, 0.05f, 1.0f, 0.0f, AnimationUtils.FADE_INTERPOLATOR);
    /**
     * Fades the product image by scroll ratio. Its range is fixed here; scrollListener never
     * changes it.
     */
    private RangeInterpolator productInterpolator = new RangeInterpolator(0.2f, 0.25f, 1.0f, 0.0f, AnimationUtils.IMAGE_FADE_INTERPOLATOR);
    /**
     * Fades the location container and drawer indicator. scrollListener overwrites its input range
     * on the first scroll so the fade ends just before the header finishes collapsing.
     */
    private RangeInterpolator feedInterpolator = new RangeInterpolator(0.65f, 0.9f, 1.0f, 0.0f, AnimationUtils.FADE_INTERPOLATOR);
    /**
     * Maps scroll ratio to the collapsing container's height in pixels. Its output range, and in
     * home feed mode its input range, are replaced on the first scroll.
     */
    private RangeInterpolator collapseInterpolator = new RangeInterpolator(0.2f, 1.0f, 1.0f, 0.0f, AnimationUtils.COLLAPSE_INTERPOLATOR);

    private SmartLockHelper smartLockHelper;

    /**
     * Smart Lock results are handed to runOnUiThread before anything runs, so handleLoginHint can
     * start activities or request permissions from the main thread.
     */
    private SmartLockCallback smartLockCallback = new SmartLockCallback() {
        @Override
        public void onCancelled() {
            runOnUiThread(() -> Logger.logDebug(TAG, "Smart lock auto login completed"));
        }

        @Override
        public void onCredentialsRetrieved(String usernameHint, SocialLoginProvider provider) {
            runOnUiThread(() -> handleLoginHint(usernameHint, provider));
        }
    };

    /**
     * Null means the A/B test has not been read yet. useHomeFeed fills this in and adsConfig on
     * its first call, so the layout choice stays the same for the whole activity.
     */
    private Boolean homeFeedEnabled = null;
    /**
     * Set once computeFeedPadding has used the measured category header. Until then every scroll
     * recomputes the feed's top padding.
     */
    private boolean headerMeasured = false;

    private FrameLayout drawerIndicator;

    private HomeFeedAbTest adsConfig;

    private ExpandableFab postAdFab;
    private ImageView voiceIcon;
    private EditText searchEditText;

    private MaxHeightLinearLayout expandedSearchContainer;
    /**
     * True while a scrim show or hide animation runs. showSearchPanel, hideSearchPanel and
     * afterTextChanged all check it, so animations do not overlap and typing during an animation
     * does not swap fragments.
     */
    private boolean animating = false;
    private View expandedSearchScrim;
    private ImageView searchIcon;
    private View searchToolbarBadge;

    /**
     * The GPS flag and location ids last used to load the feed. onWindowFocusChanged and
     * refreshLocationState compare them with the current state to decide whether to reload.
     */
    private boolean lastLocationFlag = false;
    private ArrayList<String> lastLocations = new ArrayList<>();

    private CardView searchContainerCard;
    /**
     * Cached suggestions fragment. It is set back to null whenever the expanded fragment is
     * replaced or removed, so a later search builds a fresh one.
     */
    private SearchSuggestionsFragment searchSuggestionsFragment;

    /**
     * Non-null while a location bottom sheet has been shown. This stops checkLocationPermission
     * from opening another; an AdsRefreshEvent sets it back to null.
     */
    private LocationCtaBottomSheet welcomeDialog;

    private ViewTracker viewTracker;

    /**
     * For a Google hint, when Google login is supported but contacts permission is missing, the
     * permission is requested first. onPermissionGranted then starts the login with the
     * "googleLogin" hint, so the retrieved username hint is not passed on in that case.
     */
    private void handleLoginHint(String usernameHint, SocialLoginProvider provider) {
        if (provider == SocialLoginProvider.GOOGLE && shouldSmartLockContacts()) {
            requestContactsPermission();
        } else {
            startLoginActivity(usernameHint, provider);
        }
    }

    /**
     * LoginActivity reads its arguments from the nested "args" bundle. The provider is added only
     * when it is non-null, and "activity" carries this class name.
     */
    private void startLoginActivity(String usernameHint, SocialLoginProvider provider) {
        Intent intent = new Intent(this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("UsernameHint", usernameHint);
        if (provider != null) {
            bundle.putSerializable("SocialLoginProviderForHint", provider);
        }
        intent.putExtra("args", bundle);
        intent.putExtra("activity", HomeActivity.class.getName());
        startActivity(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleRepostUrl, on the next focus gain, sees the extras
        // of the newest launch and not those of the first one.
        setIntent(intent);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Home);
    }

    @Override
    protected int getActivityLayoutResId() {
        // Calling useHomeFeed here also fixes the cached layout choice, so the layout picked and
        // every later useHomeFeed branch agree.
        if (useHomeFeed()) {
            return R.layout.home_feed_activity;
        }
        return R.layout.home_activity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The primary and secondary onCreate analytics dispatches bracket the setup work in
        // between.
        new AnalyticsBuilder()
                .dispatchPrimary("homeScreen_onCreate");
        // Stores the login state at creation. shouldRefreshForLogin compares against it to detect
        // a login or logout while the screen was away.
        lastLoginState = UserAccountManager.getInstance().isLoggedIn();

        mFirstPass = false;

        StateUtils stateUtils = new StateUtils();
        // Seeds lastLocations from the saved home search ids when there are any. Otherwise it uses
        // the current selection and saves it, so the first focus gain sees no location change and
        // does not reload the feed.
        lastLocationFlag = stateUtils.isUseGpsLocationOnHomeFeed();
        if (!stateUtils.getHomeSearchLocationIds().isEmpty()) {
            lastLocations.clear();
            lastLocations.addAll(stateUtils.getHomeSearchLocationIds());
        }

        if (lastLocations.isEmpty()) {
            lastLocations.addAll(LocationManager.getInstance().getSelectedLocationIds());
            stateUtils.setHomeSearchLocationIds(lastLocations);
        }

        // The super call comes after the location state is seeded, but before any findViewById,
        // because the content layout is only in place after it.
        super.onCreate(savedInstanceState);

        smartLockHelper = new SmartLockHelper(this);
        setupDrawerIndicator();
        setupBackdrop();
        // setupSearchBar must run before setupFeed. The scroll listener that setupFeed triggers
        // writes the height of collapsingContentContainer and reads searchContainerCard, which are
        // found here.
        setupSearchBar();

        if (useHomeFeed()) {
            postAdFab = findViewById(R.id.postAdFab);
            postAdFab.setOnClickListener(this::onPostAdClicked);
            bindNoAdsViews();
            feedCategoryContainer = findViewById(R.id.homepage_feed_category_container);
            feedCategoryWidget = findViewById(R.id.homepage_feed_category_widget);
            CardView feedSearchBackground = findViewById(R.id.feedSearchBackground);
            // The search card background takes the current home screen config's primary dark
            // color.
            feedSearchBackground.setCardBackgroundColor(HomeScreenConfig.getCurrentConfig().getPrimaryDarkColor(this));

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measures the category header at full screen width with unbounded height before any
            // layout pass. computeFeedPadding, called from setupFeed just below, then has a real
            // measured height for the feed's top padding.
            feedCategoryContainer.measure(widthMeasureSpec, heightMeasureSpec);
            // adsConfig is non-null here because useHomeFeed on the enclosing branch has already
            // created it.
            if (adsConfig.isNativeAdShown()) {
                SponsoredAdHooks.Companion.getInstance().onAppSettingsLoaded(AppSettingsManager.getInstance());
            }

            // Each Firebase config load re-runs the sponsored ad setup. Errors go to a no-op
            // handler, and the subscription is added to the activity's Rx disposables.
            addRxDisposable(FirebaseRemoteConfigManager.getConfig()
                    .listenForFirebaseConfigLoad()
                    .subscribe(this::refreshSponsoredAds, HomeActivity::ignoreError));
        }
        ctaView = findViewById(R.id.textCtaContainer);
        refreshLayout = findViewById(R.id.homeSwipeRefreshLayout);
        setupFeed();
        // Only layouts that contain the swipe refresh view get pull-to-refresh.
        if (refreshLayout != null) {
            setupSwipeRefresh();
        }

        viewTracker = new ViewTracker(this);

        // The home feed layout always uses the tinted status bar spacer. The older layout uses the
        // immersive status bar only when the experiment flag is on.
        if (useHomeFeed()) {
            adjustStatusBarTint();
        } else if (AppConfig.instanceOf().isExperimentEnabled()) {
            applyImmersiveStatusBar();
        } else {
            adjustStatusBarTint();
        }

        checkPostedAd();

        notificationBadge = findViewById(R.id.notification_badge);
        homeTooltip = findViewById(R.id.home_tooltip);
        notificationTooltip = findViewById(R.id.notification_tooltip);

        new AnalyticsBuilder()
                .dispatchSecondary("homeScreen_onCreate");

        // The older layout moves several views below the status bar. The feed layout only pushes
        // the notification badge down by the status bar height.
        if (!useHomeFeed()) {
            applyTopMargins();
        } else {
            if (notificationBadge != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) notificationBadge.getLayoutParams();
                layoutParams.topMargin += StatusBarHeightUtil.getInstance().getStatusBarHeight(getResources().getConfiguration());
            }
        }

        // When the active session has an authorization header, its bearer token is synced to the
        // authentication manager. An empty or null header skips the sync.
        final String authToken = new AuthorizationHeaderProvider().getAuthorizationHeaderForActiveSession();

        if (!TextUtils.isEmpty(authToken)) {
            EcgAuthenticationManager.Companion.getInstance().syncBearerToken(authToken);
        }

    }

    private void onPostAdClicked(View view) {
        gotoPostAd();
    }

    private void refreshSponsoredAds(Boolean hasActivatedListener) {
        // Re-applies the app settings to the sponsored ad hooks only when native ads are shown and
        // the hooks are not suppressed. The Boolean from the config stream is not used.
        if (adsConfig.isNativeAdShown()) {
            SponsoredAdHooks sponsoredAdHooks = SponsoredAdHooks.Companion.getInstance();
            if (!sponsoredAdHooks.isSuppressed()) {
                sponsoredAdHooks.onAppSettingsLoaded(AppSettingsManager.getInstance());
            }

        }
    }

    private void showXPromoBanner() {
        MoveXPromoConfig xPromoConfig = MoveXPromoConfig.getSharedInstance();
        XPromoFragmentProvider crossPromoManager = xPromoConfig.getCrossPromoManager();

        // Shows the cross-promo banner only when the config allows it, a provider exists, and no
        // fragment with this tag is already attached. This stops a second banner on repeated focus
        // gains. The config is then marked so it can record the banner as shown.
        if (xPromoConfig.shouldShowHomeScreenPromo() && crossPromoManager != null && getSupportFragmentManager()
                .findFragmentByTag("MoveXPromoBanner") == null) {

            crossPromoManager.getFragment().show(getSupportFragmentManager(), "MoveXPromoBanner");

            xPromoConfig.markHomeScreenPromoShown();
        }
    }

    private void gotoPostAd() {
        UserAccountManager.getInstance().isLoggedIn();
        // The extra login-choice event is sent only for logged-out users on the home feed layout.
        // The post-CTA event is sent for every click.
        if (!UserAccountManager.getInstance().isLoggedIn() && useHomeFeed()) {
            new AnalyticsBuilder()
                    .setCategoryName("PostAdCategory")
                    .setLabel("HPF")
                    .trackSecondaryAction("LoginRegChoice");
        }
        new AnalyticsBuilder()
                .setCategoryName("Homepage")
                .setLabel("PostCTA")
                .trackSecondaryAction("PostAdCTAClicked");
        gotoActivity(PostActivity.class);
    }

    private void applyTopMargins() {
        // Gradient and fake toolbar are pushed down by exactly the status bar height; the CTA gets
        // another 8dp. For example, with a 24px status bar and 8dp at density 2 the CTA margin is
        // 16 + 24 = 40px.
        ViewGroup.MarginLayoutParams gradientParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.home_page_top_gradient).getLayoutParams();
        gradientParams.topMargin = StatusBarHeightUtil.getInstance().getStatusBarHeight(getResources().getConfiguration());
        PercentRelativeLayout fauxToolbar = findViewById(R.id.faux_transparent_toolbar);
        ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) fauxToolbar.getLayoutParams();
        toolbarParams.topMargin = StatusBarHeightUtil.getInstance().getStatusBarHeight(getResources().getConfiguration());
        ViewGroup.MarginLayoutParams ctaParams = (ViewGroup.MarginLayoutParams) ctaView.getLayoutParams();
        ctaParams.topMargin = ViewUtils.dpToPx(8, getResources())
                + StatusBarHeightUtil.getInstance().getStatusBarHeight(getResources().getConfiguration());
    }

    private void scheduleNotificationTooltip() {
        StateUtils stateUtils = new StateUtils();
        // The tooltip is marked as shown as soon as it is scheduled, so it is scheduled at most
        // once even if the screen loses focus before the one-second delay ends.
        if (NotificationCenterUtils.getInstance().isNotificationCenterEnabled() && !stateUtils.isNotificationTooltipShown()) {
            new Handler().postDelayed(this::showNotificationTooltip, 1000);
            stateUtils.setNotificationTooltipShown(true);
        }
    }

    private void showNotificationTooltip() {
        int[] location = new int[2];
        // Reads the badge's position and measured size in window coordinates so the tooltip can be
        // anchored over it.
        notificationBadge.getLocationInWindow(location);
        notificationTooltip.showAt(location[0], location[1], notificationBadge.getMeasuredWidth(), notificationBadge.getMeasuredHeight());
    }

    private void bindNoAdsViews() {
        noAdsView = findViewById(R.id.no_ads_view);
        noAdsTitle = findViewById(R.id.home_feed_no_ads_title);
        noAdsText = findViewById(R.id.home_feed_no_ads_text);
        refreshButton = findViewById(R.id.home_feed_refresh_button);
        refreshButton.setOnClickListener(this::onRefreshClicked);
        // The presenter gets this activity as its view and later calls showNoInternet,
        // showLoadFailed, hideNoAdsView, collapseFeed, expandFeed and the post ad button methods.
        noAdsPresenter = new HomeFeedNoAdsPresenter(this);
    }

    private void onRefreshClicked(View view) {
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeaderInfoClicked(HomeFeedHeaderClickedEvent event) {
        homeTooltip.showAt(event.getX(), event.getY(), event.getWidth(), event.getHeight());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeaderLocationClicked(HomeFeedRetryEvent event) {
        // A retry event from the feed header opens the same location options as tapping the
        // location container.
        showLocationOptions(LocationManager.getInstance().getSelectedLocationIds());
    }

    @Override
    public void onApiError(ApiError error) {
        showNoNetworkSnackBar();
    }

    private void setupSwipeRefresh() {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // The spinner is placed between 24dp above and 24dp below the card's top margin, so it
        // appears near the top of the feed card and not at the top of the screen.
        refreshLayout.setProgressViewOffset(false, getCardTopMargin() - ViewUtils.dpToPx(24, getResources()), getCardTopMargin() + ViewUtils.dpToPx(24, getResources()));
    }

    /**
     * Apply the "hard way" immersive status bar changes
     */
    private void applyImmersiveStatusBar() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View drawerHost = findViewById(R.id.drawer_layout);
            // Laying out behind the status bar and turning off fitsSystemWindows lets the content
            // draw under the now transparent status bar.
            drawerHost.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            drawerHost.setFitsSystemWindows(false);

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    private void checkPostedAd() {
        SharedPreferences postedAdData = AppInstance.getInstance().getSharedPreferences("PostedAdData", Context.MODE_PRIVATE);
        String postedAdId = postedAdData.getString("lastPostedPayableAdId", "");
        // An empty string means no ad is pending. The stored id is cleared before MyAds opens, so
        // the newly posted ad opens at most once.
        if (!TextUtils.isEmpty(postedAdId)) {
            clearPostedAdData();

            // Open newly posted ad on MyAds screen
            Intent intent = new Intent(this, MyAdsActivity.class);
            intent.putExtra("args", new Bundle());
            intent.putExtra("ParentActivity", HomeActivity.class.getName());
            intent.putExtra("adId", postedAdId);
            startActivity(intent);
        }
    }

    private void clearPostedAdData() {
        SharedPreferences sharedPreferences = AppInstance.getInstance().getSharedPreferences("PostedAdData", Context.MODE_PRIVATE);
        // Reads the id again and edits only when something is stored. apply writes asynchronously.
        String postedAdId = sharedPreferences.getString("lastPostedPayableAdId", "");

        if (!TextUtils.isEmpty(postedAdId)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("lastPostedPayableAdId");
            editor.apply();
        }
    }

    private void adjustStatusBarTint() {
        View tintView = findViewById(R.id.status_bar_adjust_tint);
        if (tintView != null) {
            tintView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tintView.getLayoutParams();
            // The spacer view's height is set to the status bar height, so content below it starts
            // under the status bar.
            lp.height = StatusBarHeightUtil.getInstance().getStatusBarHeight(getResources().getConfiguration());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Posted so it runs after the restored scroll position is laid out. The header height and
        // alphas are then recomputed from that position and not left at their defaults.
        feedRecyclerView.post(this::triggerScrollUpdate);
    }

    private void triggerScrollUpdate() {
        // Calls the listener directly with zero deltas. This recomputes every scroll-driven view
        // from the current first child without moving the list.
        scrollListener.onScrolled(feedRecyclerView, 0, 0);
    }

    private void setupDrawerIndicator() {
        drawerIndicator = findViewById(R.id.home_drawer_indicator);
        if (drawerIndicator != null) {
            drawerIndicator.setOnClickListener(this::onDrawerIndicatorClicked);
        }
    }

    private void onDrawerIndicatorClicked(View v) {
        openLeftDrawer();
    }

    private void showLocationOptions(List<String> list) {
        // Request code 22 is the one onActivityResult turns into a LocationEvent. Codes 22 and 15
        // here must stay in step with that method.
        if (AppConfig.instanceOf().isLocationSuggestionEnabled()) {
            Intent suggestionIntent = new Intent(getApplicationContext(), LocationSuggestionActivity.class);
            suggestionIntent.putExtra("nearbyLocation", true);
            startActivityForResult(suggestionIntent, 22);
        } else {
            // launch location selector
            if (new DisabledStickyBannerAbTest().isStickyBannerEnabled()) {
                new AnalyticsBuilder()
                        .setCategoryName("Homepage")
                        .setLabel("LocationButton")
                        .trackSecondaryAction("LocationBrowse");
                openLocationSearch();
            } else {
                new AnalyticsBuilder()
                        .setCategoryName("Homepage")
                        .setLabel("LocationButton")
                        .trackSecondaryAction("LocationBrowse");
                // Only the refine-search flag differs between the two dialogs. Both start at the
                // first selected id, so list must not be empty.
                if (new HomeFeedAbTest().isVariantOne()) {
                    LocationFilterDialog.newBuilder()
                            .setLocationId(list.get(0))
                            .setListenerTag(getClass().getName())
                            .setRefineSearch(true)
                            .build()
                            .show(this, getSupportFragmentManager(), LocationFilterDialog.class.getName());
                } else {
                    LocationFilterDialog.newBuilder()
                            .setLocationId(list.get(0))
                            .setListenerTag(getClass().getName())
                            .build()
                            .show(this, getSupportFragmentManager(), LocationFilterDialog.class.getName());
                }
            }
        }
    }

    private void openLocationSearch() {
        Intent openLocationSearchIntent = new Intent(getApplicationContext(), LocationSearchActivity.class);
        Bundle bundle = new Bundle();
        // The current selection is copied into a new ArrayList because the bundle needs an
        // ArrayList. The distance is added only when search distance is enabled.
        bundle.putStringArrayList("locationId", new ArrayList<>(LocationManager.getInstance().getSelectedLocationIds()));
        if (AppConfig.instanceOf().isSearchDistanceEnabled()) {
            bundle.putString("distance", new StateUtils().getSearchDistance());
        }
        openLocationSearchIntent.putExtra("args", bundle);
        startActivityForResult(openLocationSearchIntent, 15);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationSelected(LocationEvent event) {
        StateUtils stateUtils = new StateUtils();
        // Records the GPS flag before updating it. In variant one the flag becomes true only when
        // the event has a non-blank latitude, so a GPS pick makes the flag differ from
        // lastLocationFlag on the next focus gain.
        lastLocationFlag = stateUtils.isUseGpsLocationOnHomeFeed();
        lastLocations.clear();
        // lastLocations takes the event's ids at once, so the focus-gain check does not also see
        // this as a location change. The feed reload then depends on the flag check or on
        // onSearchLocationChangedEvent.
        lastLocations.addAll(event.getLocationIds());
        if (new HomeFeedAbTest().isVariantOne()) {
            stateUtils.setUseGpsLocationOnHomeFeed(!StringUtils.isBlank(event.getLatitude()));
        }
        LocationManager.getInstance().setSelectedLocationIds(event.getLocationIds());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSearchLocationChangedEvent(LocationListsHolder selectedLocations) {
        // Saves the location list that onLocationSelected just stored. Removing the sticky event
        // at the end stops it from being delivered again when the activity re-registers in
        // onStart.
        new StateUtils().setHomeSearchLocationIds(lastLocations);
        if (new HomeFeedAbTest().isVariantOne()) {
            // Variant one reloads the whole feed. Otherwise the location text and histogram are
            // updated on the next frame of the root view.
            onRefresh();
        } else {
            getRootView().post(() -> {
                onLocationChangedUi(selectedLocations);
            });
        }
        EventBus.getDefault().removeStickyEvent(selectedLocations);
    }

    private void onLocationChangedUi(LocationListsHolder selectedLocations) {
        updateLocationText(selectedLocations.getPrimaryLocations());
        updateSearchParameters();
        // Stops the adapter from loading more pages for the old location.
        getFeedAdapter().setMoreItemsAvailable(false);
    }

    private void updateLocationText(List<Location> primaryLocations) {
        if (locationContainer != null) {
            locationText.setText(MiscUtils.joinLocationNames(primaryLocations));
            if (primaryLocations.size() > 1) {
                // The count is shown only for more than one location; three locations show "(3)".
                locationCountText.setText(String.format("(%d)", primaryLocations.size()));
                locationCountText.setVisibility(View.VISIBLE);
            } else {
                locationCountText.setVisibility(View.GONE);
            }
            // Relayout is requested because the joined names and count can change the container's
            // width.
            locationContainer.requestLayout();
        }
    }

    private void setupLocationContainer() {
        // Runs on every focus gain, so listeners are attached only the first time the container is
        // found. The text views are looked up again each time.
        boolean firstSetup = locationContainer == null;
        locationContainer = findViewById(R.id.home_location_container);
        if (locationContainer != null) {
            if (firstSetup) {
                locationContainer.setOnClickListener(this::onLocationContainerClicked);
                // The Rx click stream lets through at most one click per 400 ms, so a double tap
                // does not open two location screens.
                addRxDisposable(RxView.clicks(locationContainer)
                        .throttleFirst(400, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> onLocationRelated(o)));
            }
            locationText = findViewById(R.id.home_location_text);
            locationCountText = findViewById(R.id.home_location_count_text);

            updateLocationText(LocationManager.getInstance().getSelectedLocations());

            updateSearchParameters();
        }
    }

    private void onLocationRelated(Object o) {
        List<String> location = LocationManager.getInstance().getSelectedLocationIds();
        showLocationOptions(location);
    }

    private void onLocationContainerClicked(View v) {
        List<String> location = LocationManager.getInstance().getSelectedLocationIds();
        showLocationOptions(location);
    }

    private void updateSearchParameters() {
        SearchParameters sp = new SearchParametersFactory.Builder()
                .setLocationIds(LocationManager.getInstance().getSelectedLocationIds())
                .setCategoryId(CategoryManager.getCurrentCategoryId())
                .build();
        // Asks the histogram cache for data matching the current location ids and category, with
        // no keyword.
        SearchHistogramCache.getInstance().requestHistogram(sp);
    }

    private void setupBackdrop() {
        // fill in the backdrop image
        ImageView backdrop = findViewById(R.id.home_backdrop_image);
        // The splash backdrop is used only when the experiment flag is off.
        if (backdrop != null && !AppConfig.instanceOf().isExperimentEnabled()) {
            backdrop.setImageResource(R.drawable.splash_full_background);
        }

        // set the product image visibility correctly
        productImage = findViewById(R.id.home_product_image);
        if (productImage != null) {
            // The product logo is shown only when the resource flag allows it and the home config
            // is collapsible. Otherwise the drawable is cleared, so the alpha that scrollListener
            // sets has no visible effect.
            if (getResources().getBoolean(R.bool.showProductLogoOnHome)
                    && AppConfig.instanceOf().getHomeConfig().isCollapsible()) {
                productImage.setImageResource(R.drawable.splash_product_logo);
            } else {
                productImage.setImageDrawable(null);
            }
        }
    }

    private void setupSearchBar() {
        collapsingContentContainer = findViewById(R.id.collapsing_content_container);
        assert collapsingContentContainer != null;
        ViewGroup.LayoutParams containerParams = collapsingContentContainer.getLayoutParams();
        // The collapsing container starts at the full top inset height. scrollListener later
        // overwrites this height on each scroll.
        containerParams.height = getTopInsetHeight();

        // set up the expanded search panel
        searchContainerCard = findViewById(R.id.home_search_container_card);
        ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) searchContainerCard.getLayoutParams();
        // The search card sits one status bar height down, plus a dimension that depends on the
        // layout in use.
        if (useHomeFeed()) {
            cardParams.topMargin = StatusBarHeightUtil.getInstance().getStatusBarHeight(getResources().getConfiguration())
                    + (int) getResources().getDimension(R.dimen.home_feed_search_container_card_margin_top);
        } else {
            cardParams.topMargin = StatusBarHeightUtil.getInstance().getStatusBarHeight(getResources().getConfiguration())
                    + (int) getResources().getDimension(R.dimen.negative_padded_toolbar_height);
        }

        expandedSearchContainer = findViewById(R.id.expanded_search_container);
        expandedSearchScrim = findViewById(R.id.expanded_search_scrim);
        expandedSearchScrim.setOnClickListener(this::onScrimClicked);

        // set up the edit text search bar
        searchEditText = findViewById(R.id.home_search_edittext);
        assert searchEditText != null;
        // The hint resource is a format string, filled in with the brand name.
        searchEditText.setHint(String.format(getString(R.string.gg_home_search_hint), getString(R.string.brand_name)));
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
        // Focusing the field is what opens the search panel. onSearchIconClicked opens it in the
        // search state by requesting focus.
        searchEditText.setOnFocusChangeListener(this::onSearchFocusChanged);

        voiceIcon = findViewById(R.id.home_voice_icon);
        assert voiceIcon != null;
        updateVoiceIcon();

        searchIcon = findViewById(R.id.home_search_icon);
        searchIcon.setOnClickListener(this::onSearchIconClicked);
        searchToolbarBadge = findViewById(R.id.search_toolbar_badge);
        updateSearchIcon();

        // delay the tracking so we get the correct scroll state
        searchEditText.post(HomeActivity::trackSearchVisible);
    }

    private void onScrimClicked(View v) {
        onComplete();
        hideSearchPanel();
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            prepareSearchPanel(v);

        }
    }

    private void onSearchIconClicked(View v) {
        // The icon's tag holds the drawable id set by updateSearchIcon. The click action follows
        // whichever icon is showing: back closes the panel, search focuses the field, menu toggles
        // the drawer. A null tag does nothing.
        Integer resId = (Integer) searchIcon.getTag();
        if (resId != null) {
            if (resId.equals(R.drawable.ic_back_arrow_24dp)) {
                onComplete();
                hideSearchPanel();

            } else if (resId.equals(R.drawable.ic_menu_search)) {
                searchEditText.requestFocus();
            } else if (resId.equals(R.drawable.ic_menu_24dp)) {
                toggleLeftDrawer();
            }
        }
    }

    private static void trackSearchVisible() {
        new AnalyticsBuilder()
                .dispatchSecondary("homeScreen_searchIsVisible");
    }

    private void updateVoiceIcon() {
        // With empty text the icon is a microphone when voice search is available and hidden when
        // it is not. With text it is a close button that clears it. The click listener is replaced
        // each time to match.
        if (getSearchText().isEmpty()) {
            if (SpeechUtils.isVoiceSearchAvailable()) {
                voiceIcon.setImageResource(R.drawable.ic_microphone_24dp);
                voiceIcon.setOnClickListener(this::onVoiceClicked);
            } else {
                voiceIcon.setVisibility(View.GONE);
            }
        } else {
            voiceIcon.setImageResource(R.drawable.ic_close_24dp_white);
            voiceIcon.setOnClickListener(this::onClearClicked);
        }
    }

    private void onVoiceClicked(View v) {
        new AnalyticsBuilder()
                .setCategoryName("Homepage")
                .trackSecondaryAction("SearchVoiceClicked");
        SpeechUtils.startVoiceSearch(this);
    }

    private void onClearClicked(View v) {
        new AnalyticsBuilder()
                .setCategoryName("Homepage")
                .trackSecondaryAction("SearchClearClicked");
        clearSearchText();
    }

    @Override
    protected void updateMenuBadge() {
        super.updateMenuBadge();
        // The search icon may show the menu badge, so a badge change also refreshes the icon.
        updateSearchIcon();
    }

    protected void prepareSearchPanel(final View view) {
        // The panel is shown only after the feed has had time to scroll. getScrollOffsetForSearch
        // both starts the scroll and returns the wait, 350 ms or 50 ms. The scrim becomes visible
        // at once so taps outside the panel are caught.
        if (!expandedSearchContainer.isShown()) {
            // scroll the feed up first if needed, then show the panel
            int delay = getScrollOffsetForSearch();
            view.postDelayed(() -> runShowSearchPanel(), delay);
            expandedSearchScrim.setVisibility(View.VISIBLE);
        }
    }

    private void runShowSearchPanel() {
        showSearchPanel();
    }

    private String getSearchText() {
        return searchEditText != null ? searchEditText.getText().toString() : "";
    }

    protected void showSearchPanel() {
        // The resumed check covers the delayed call from prepareSearchPanel arriving after the
        // activity paused. The animating check stops a second show while one is already running.
        if (isActivityResumed() && !expandedSearchContainer.isShown() && !animating) {
            new AnalyticsBuilder()
                    .setCategoryName("Homepage")
                    .trackSecondaryAction("SearchNewSearchClicked");
            updateSearchIcon();
            expandedSearchContainer.setVisibility(View.VISIBLE);
            expandedSearchScrim.animate()
                    .setInterpolator(AnimationUtils.SCRIM_INTERPOLATOR)
                    .setDuration(100)
                    .setListener(new AnimationUtils.EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                            // The recent-searches fragment is added only after the scrim finishes
                            // fading to half opacity, and only if the activity is still resumed.
                            // Otherwise the fragment transaction is skipped.
                            if (isActivityResumed()) {
                                showExpandedFragment(buildExpandedFragment(false));
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            animating = true;
                        }
                    })
                    .alpha(0.5f)
                    .start();
        }
    }

    protected void hideSearchPanel() {
        // The fragment is removed when the fade starts and the container is hidden when it ends.
        // The text is cleared only after the container is gone, so afterTextChanged does not
        // reopen suggestions.
        if (expandedSearchContainer.isShown() && !animating) {
            expandedSearchScrim.animate()
                    .setInterpolator(AnimationUtils.SCRIM_INTERPOLATOR)
                    .setDuration(50)
                    .alpha(.0f)
                    .setListener(new AnimationUtils.EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                            hideSearchAndReset();
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            animating = true;
                            removeExpandedFragment();
                        }
                    })
                    .start();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text changes are acted on only while the panel is open and idle. Clearing the text
        // during hideSearchAndReset therefore does not bring suggestions back.
        if (expandedSearchContainer.isShown() && !animating) {
            onSearchTextChanged(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Scrolls the feed so the first item sits just below the top when it is still below it.
     *
     * @return the delay to wait before showing the search panel
     */
    protected int getScrollOffsetForSearch() {
        // The cast assumes setupFeed installed a StaggeredGridLayoutManager.
        StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) feedRecyclerView.getLayoutManager();

        if (slm != null) {
            View topView = slm.findViewByPosition(0);
            // Only when item 0 is still laid out below the top edge does the feed scroll until
            // that item is 6dp from the top. For example, a top of 300px at density 2 scrolls 300
            // − 12 = 288px.
            if (topView != null && topView.getTop() > 0) {
                feedRecyclerView.smoothScrollBy(0, topView.getTop() - ViewUtils.dpToPx(HomeActivity.this, 6));
                return 350;
            }
        }

        return 50;
    }

    private void setupFeed() {
        feedRecyclerView = findViewById(R.id.homeRecyclerView);
        assert feedRecyclerView != null;

        // add the scroll listener
        registerScrollListener();

        feedRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // set the feedAdapter
        feedRecyclerView.setAdapter(getFeedAdapter());
        // The column count comes from a different integer resource for each layout.
        int columnSize = getResources().getInteger(useHomeFeed() ? R.integer.home_feed_columns : R.integer.gg_home_columns);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnSize, StaggeredGridLayoutManager.VERTICAL);
        feedRecyclerView.setLayoutManager(layoutManager);

        // set the padding
        updateFeedPadding();

        if (useHomeFeed()) {
            // In home feed mode the header state is computed once from the empty list. The
            // first-scroll setup of the interpolators therefore happens here and not on the user's
            // first scroll.
            scrollListener.onScrolled(feedRecyclerView, 0, 0);
        }
    }

    private void updateFeedPadding() {
        feedRecyclerView.setPadding(feedRecyclerView.getPaddingLeft(), computeFeedPadding(), feedRecyclerView.getPaddingRight(), feedRecyclerView.getPaddingBottom());
    }

    private HomeWidgetAdapter getFeedAdapter() {
        // Created lazily and kept for the activity's life. onDestroy checks the field directly so
        // that it does not build an adapter just to release it.
        if (feedAdapter == null) {
            feedAdapter = new HomeWidgetAdapter(this, useHomeFeed(), GlideHelper.with(this), this);
        }
        return feedAdapter;
    }

    public void registerScrollListener() {
        feedRecyclerView.addOnScrollListener(scrollListener);
    }

    private int computeFeedPadding() {
        if (useHomeFeed()) {
            // In home feed mode the top padding is the category header's measured height minus the
            // card's top margin. headerMeasured is set once this path has run, and scrolls then
            // stop recomputing. Without the header the padding stays as it is.
            if (feedCategoryContainer != null) {
                headerMeasured = true;
                return feedCategoryContainer.getMeasuredHeight() - getCardTopMargin();
            }
            return feedRecyclerView.getPaddingTop();
        }
        // The older layout scales the top inset by 1.36 when collapsible and by 1.55 otherwise.
        // For example, an inset of 300px, collapsible, a 16px card margin and a 24px status bar
        // give 408 − 16 + 24 = 416px.
        double ratio = AppConfig.instanceOf().getHomeConfig().isCollapsible() ? 1.36 : 1.55;
        return (int) (getTopInsetHeight() * ratio) - getCardTopMargin() + StatusBarHeightUtil.getInstance().getStatusBarHeight(getResources().getConfiguration());
    }

    private int getCardTopMargin() {
        if (useHomeFeed()) {
            // The home feed layout reads the margin from the swipe refresh layout; the older one
            // reads it from the recycler view. Both casts assume a RelativeLayout parent. Missing
            // params give 0.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            if (layoutParams != null) {
                return layoutParams.topMargin;
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) feedRecyclerView.getLayoutParams();
            if (layoutParams != null) {
                return layoutParams.topMargin;
            }
        }
        return 0;
    }

    /**
     * Every scroll, and each direct onScrolled call, recomputes the whole header from scratch, so
     * the result depends only on the current layout and not on how much was scrolled.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Scratch values shared across calls. Only scrollRatio is read outside onScrolled, by
        // computeHeaderHeight.
        float topOffset, paddingTop, scrollRatio;
        Rect tempRect = new Rect();
        Rect tempRect2 = new Rect();
        // Makes updateInterpolators run its setup only on the first call, once the padding and
        // heights are known.
        boolean firstScroll = true;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Uses the first attached child, which after scrolling is not necessarily adapter item
            // 0. An empty list falls back to the padding and gives a ratio of 0.
            View firstView = recyclerView.getLayoutManager().getChildAt(0);

            // get the top offset
            topOffset = firstView == null ? recyclerView.getPaddingTop() : firstView.getTop();
            paddingTop = recyclerView.getPaddingTop();
            // The ratio is 0 when the first child sits exactly at the top padding and 1 when its
            // top reaches the list's top edge. For example, with 400px padding and a child top of
            // 300px the ratio is 1 − 300/400 = 0.25; a top of −100px gives 1.25. A zero top
            // padding would divide by zero.
            scrollRatio = 1.0f - topOffset / paddingTop;
            updateInterpolators();
            // determine the collapse height
            collapsingContentContainer.getLayoutParams().height = computeHeaderHeight();
            collapsingContentContainer.requestLayout();

            // handle cta alpha and visibility
            if (ctaView != null) {
                float ctaAlpha = ctaInterpolator.getInterpolation(scrollRatio);
                ctaView.setAlpha(ctaAlpha);
                // The CTA is hidden entirely when its alpha reaches 0, so it stops taking touches.
                ctaView.setVisibility(ctaAlpha == 0.0f ? View.GONE : View.VISIBLE);
            }
            if (feedCategoryContainer != null) {
                // Only the home feed layout has the category container. Its translation, the FAB
                // text and the deferred padding update follow every scroll.
                updateFabText(dy, scrollRatio);
                if (!headerMeasured) {
                    updateFeedPadding();
                }
            }
            float feedAlpha = feedInterpolator.getInterpolation(scrollRatio);

            // update the alpha of the location container and drawer indicator
            if (locationContainer != null) {
                locationContainer.setAlpha(feedAlpha);
                // As with the CTA, reaching zero alpha also hides the view.
                locationContainer.setVisibility(feedAlpha == 0.0f ? View.GONE : View.VISIBLE);
            }

            if (drawerIndicator != null) {
                drawerIndicator.setAlpha(feedAlpha);
                drawerIndicator.setVisibility(feedAlpha == 0.0f ? View.GONE : View.VISIBLE);
            }

            // The drawer indicator's visibility feeds into the icon choice, so the icon is
            // refreshed after the alpha update above.
            updateSearchIcon();

            // update the product image alpha
            if (productImage != null) {
                productImage.setAlpha(productInterpolator.getInterpolation(scrollRatio));
            }

        }

        private void updateInterpolators() {
            if (firstScroll) {
                firstScroll = false;

                // In home feed mode the output start and end are both the collapsed toolbar
                // height, so the container stays that height at any ratio. The older layout
                // shrinks it from the full top inset to the collapsed height.
                if (useHomeFeed()) {
                    collapseInterpolator.setOutputStart(getToolbarCollapsedHeight());
                    collapseInterpolator.setOutputEnd(getToolbarCollapsedHeight());
                } else {
                    collapseInterpolator.setOutputStart(getTopInsetHeight());
                    collapseInterpolator.setOutputEnd(getToolbarCollapsedHeight());
                }

                // include the padding so we don't measure the bottom of the backdrop
                float collapseRatio = collapseInterpolator.getInputStart() + (getTopInsetHeight() - getToolbarCollapsedHeight()) / paddingTop;
                if (useHomeFeed()) {
                    // Home feed mode uses the full 0..1 input range. Because the output is
                    // constant there, this does not change the height.
                    collapseInterpolator.setInputStart(0f);
                    collapseInterpolator.setInputEnd(1f);
                } else {
                    collapseInterpolator.setInputEnd(collapseRatio);
                }

                // fade the feed controls out just before the header is fully collapsed
                feedInterpolator.setInputStart(collapseRatio - 0.2f);
                feedInterpolator.setInputEnd(collapseRatio - 0.1f);
            }
        }

        /**
         * @return the collapsing container height for the current scroll ratio
         */
        private int computeHeaderHeight() {
            return (int) collapseInterpolator.getInterpolation(scrollRatio);
        }
    };

    private void updateFabText(int dy, float scrollRatio) {

        // The card translation must be updated before the search card bounds are read, so the
        // category widget gets the bounds for the new position.
        adjustCardTranslation(dy);
        updateSearchCardBounds();

        // The FAB label is visible only while the ratio is below 0.02. For example, with 500px
        // padding the first child must sit lower than 490px. Visibility changes only when the
        // state flips, so repeated scrolls do not reset it.
        boolean isLessThanHalfScroll = (scrollRatio < 0.02f);
        if (isLessThanHalfScroll && postAdFab.getFabTextVisibility() != View.VISIBLE) {
            postAdFab.setFabTextVisibility(View.VISIBLE);
        } else if (!isLessThanHalfScroll && postAdFab.getFabTextVisibility() == View.VISIBLE) {
            postAdFab.setFabTextVisibility(View.GONE);
        }
    }

    private void adjustCardTranslation(int dy) {
        Rect recyclerBounds = new Rect();
        Rect cardBounds = new Rect();
        feedCategoryContainer.getGlobalVisibleRect(recyclerBounds);
        searchContainerCard.getGlobalVisibleRect(cardBounds);
        // The distance is the gap from the search card's bottom edge down to the category header's
        // bottom edge, less 3dp.
        int ditance = (recyclerBounds.bottom - cardBounds.bottom) - ViewUtils.dpToPx(this, 3);
        // limit the translation step to the remaining clearance
        int totalTranslation;
        // A downward scroll larger than the remaining gap moves the header only by the gap. For
        // example, with a translation of −50 and a gap of 20, dy 30 gives −70 and dy 10 gives −60.
        if (dy >= ditance) {
            totalTranslation = (int) feedCategoryContainer.getTranslationY() - ditance;
        } else {
            totalTranslation = (int) feedCategoryContainer.getTranslationY() - dy;
        }
        // never translate the card below its original position
        if (totalTranslation > 0) {
            feedCategoryContainer.setTranslationY(0);
        } else {
            feedCategoryContainer.setTranslationY(totalTranslation);
        }
    }

    private void updateSearchCardBounds() {
        if (feedCategoryContainer != null && searchContainerCard != null && feedCategoryWidget != null) {
            Rect searchCardBounds = new Rect();

            searchContainerCard.getGlobalVisibleRect(searchCardBounds);
            // Passes the search card's on-screen rectangle to the category widget.
            feedCategoryWidget.updateSearchBarBounds(searchCardBounds);
        }
    }

    private boolean useHomeFeed() {
        // The test is read once. It also creates adsConfig, which other methods use only after
        // some useHomeFeed call.
        if (homeFeedEnabled == null) {
            adsConfig = new HomeFeedAbTest();
            homeFeedEnabled = adsConfig.isVariantOne();
        }
        return homeFeedEnabled;
    }

    /**
     * @return the collapsed toolbar height, read once from resources
     */
    private int getToolbarCollapsedHeight() {
        // Cached after the first read. A value of 0 or less makes later calls read the resource
        // again.
        if (toolbarCollapsedHeight <= 0) {
            toolbarCollapsedHeight = getResources().getDimensionPixelSize(R.dimen.home_toolbar_collapsed_height);
        }
        return toolbarCollapsedHeight;
    }

    /**
     * @return the height of the collapsing header content, computed once
     */
    private int getTopInsetHeight() {
        // Computed once from ViewUtils for the chosen layout. A zero result is recomputed on the
        // next call.
        if (topInsetHeight <= 0) {
            topInsetHeight = ViewUtils.getProgressBarHeight(this, useHomeFeed());
        }
        return topInsetHeight;
    }

    @Override
    public BaseFragment getInitialFragment() {
        // No initial fragment is returned, because this screen builds its own content from the
        // layout.
        return null;
    }

    private BaseFragment buildExpandedFragment(boolean animate) {
        // The recent-searches fragment will replace any suggestions fragment, so the cached one is
        // dropped and the next typed text builds a new one.
        searchSuggestionsFragment = null;
        RecentSearchFragment fragment = new RecentSearchFragment();
        fragment.setShowHeader(false);
        fragment.setAnimateEntry(animate);
        return fragment;
    }

    private BaseFragment getSearchSuggestionsFragment() {
        if (searchSuggestionsFragment == null) {
            searchSuggestionsFragment = new SearchSuggestionsFragment();
        }
        return searchSuggestionsFragment;
    }

    protected void onSearchTextChanged(String searchText) {
        updateVoiceIcon();

        if (!searchText.isEmpty()) {
            // Both branches are posted, so the fragment change runs after the current text-change
            // callback returns.
            searchEditText.post(() -> showSearchSuggestions(searchText));
        } else {
            searchEditText.post(this::showRecentSearches);
        }
    }

    private void showSearchSuggestions(String searchText) {
        if (isActivityResumed()) {
            // The suggestions fragment is added only when it is not already attached. The pending
            // transaction is run at once so the fragment is attached before setSuggestions is
            // called on it.
            if (searchSuggestionsFragment == null || !searchSuggestionsFragment.isAdded()) {
                showExpandedFragment(getSearchSuggestionsFragment());
                getSupportFragmentManager().executePendingTransactions();

            }

            searchSuggestionsFragment.setSuggestions(searchText);

        }

    }

    private void showRecentSearches() {
        if (isActivityResumed()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("ExpandedSearchFragment");

            // The recent-searches fragment is rebuilt only when the tagged fragment is something
            // else, such as the suggestions list after the text was cleared. In that case it
            // animates in.
            if (!(fragment instanceof RecentSearchFragment)) {
                showExpandedFragment(buildExpandedFragment(true));
            }
        }
    }

    @Override
    public void onSearchSuggestionClicked(SearchParameters parameters) {
        new AnalyticsBuilder()
                .setCategoryName("Homepage")
                .trackSecondaryAction("SearchSuggestionClicked");
        launchSearch(parameters);
    }

    @Override
    public void onSuggestionKeywordUpdated(String keyword) {
        // The cursor is placed at the end of the new keyword. setText also fires afterTextChanged,
        // so suggestions update for it.
        searchEditText.setText(keyword);
        searchEditText.requestFocus();
        searchEditText.setSelection(keyword.length());
        new AnalyticsBuilder()
                .setCategoryName("Homepage")
                .trackSecondaryAction("SearchSuggestionKeywordUpdateClicked");
    }

    @Override
    public void onSearchSelected(SearchParameters parameters) {
        new AnalyticsBuilder()
                .setCategoryName("Homepage")
                .trackSecondaryAction("RecentSearchClicked");
        launchSearch(parameters);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // if the user hits search or enter, launch a search
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearchSubmitted();
            return true;
        } else if (actionId == EditorInfo.IME_NULL
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // For Enter or IME_NULL only the key-up, or a call without an event, submits. Both
            // down and up return true, so a single Enter press launches one search and the key is
            // consumed.
            if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                onSearchSubmitted();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onComplete() {
        // The keyboard is hidden using the focused view's window token, and focus is then cleared.
        // With nothing focused nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    protected void onSearchSubmitted() {
        new AnalyticsBuilder()
                .setCategoryName("Homepage")
                .trackSecondaryAction("SearchKeyboardEnterClicked");
        launchSearch(buildSearchParameters(getSearchText()));
    }

    @Override
    public void onBackPressed() {
        // hide the search panel if showing
        if (expandedSearchContainer.isShown()) {
            hideSearchPanel();
        } else {
            super.onBackPressed();
        }
    }

    private void showExpandedFragment(Fragment fragment) {
        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag("ExpandedSearchFragment");
        // The new fragment is added and the old one removed in the same transaction under one tag,
        // so only one expanded fragment is ever tagged. A plain commit is used, which is skipped
        // once the activity is finishing.
        if (!isFinishing()) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction()
                    .add(R.id.expanded_search_container, fragment, "ExpandedSearchFragment");

            if (oldFragment != null) {
                t.remove(oldFragment);
            }
            t.commit();
        }
    }

    private void removeExpandedFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ExpandedSearchFragment");
        if (fragment != null && !isFinishing()) {
            // The pending removal is run at once, so a lookup right after this finds no tagged
            // fragment. The transaction may be lost if state was already saved.
            searchSuggestionsFragment = null;
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void launchSearch(SearchParameters searchParameters) {
        // Any sticky saved-search change event is removed before the results screen opens.
        unregisterSavedSearchEvent();

        // A blocked keyword opens the configured category landing screen instead of search
        // results. In both cases the search panel is then closed and cleared.
        if (!new SearchTermFilter().isBlocked(searchParameters.getKeyword())) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("search-parameters", searchParameters);
            // The reminder flag is computed from these exact parameters and passed to the results
            // screen in its arguments.
            bundle.putBoolean("saveSearchReminder", shouldSaveSearchReminder(searchParameters));
            Intent i = new Intent(this, SearchAdListActivity.class);
            i.putExtra("args", bundle);
            i.putExtra("ParentActivity", getClass().getName());
            startActivity(i);
        } else {
            Intent categoryLandingScreenIntent = new Intent(this, CategoryLandingScreenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("categoryId", AppConfig.instanceOf().getCategoryLandingCategoryId());
            categoryLandingScreenIntent.putExtra("args", bundle);
            startActivity(categoryLandingScreenIntent);
        }
        hideSearchAndReset();
    }

    private void unregisterSavedSearchEvent() {
        EventBus.getDefault().removeStickyEvent(SavedSearchChangedEvent.class);
    }

    private boolean shouldSaveSearchReminder(SearchParameters searchParameters) {
        return new SaveSearchReminder().shouldShowReminder(searchParameters);
    }

    private SearchParameters buildSearchParameters(String searchToken) {
        // Keyword searches use the current category, the selected locations, the saved distance,
        // and a redirect flag from the dominant category test.
        return new SearchParametersFactory.Builder()
                .setCategoryId(CategoryManager.getCurrentCategoryId())
                .setLocationIds(LocationManager.getInstance().getSelectedLocationIds())
                .setMaxDistance(new StateUtils().getSearchDistance())
                .setKeyword(searchToken)
                .setAllowSearchRedirect(new DominantCategoryAbTest().isEnabled())
                .build();
    }

    protected void hideSearchAndReset() {
        removeExpandedFragment();
        // The container is hidden before the text is cleared below, so the text watcher ignores
        // the change. The fragment removal runs whether or not the panel is shown.
        if (expandedSearchContainer.isShown()) {
            expandedSearchContainer.setVisibility(View.GONE);
            expandedSearchScrim.setVisibility(View.GONE);
        }
        clearSearchFocus();
        clearSearchText();

        updateSearchIcon();
    }

    @Override
    public void onClick(String dialogTag, int button, Bundle args) {
        // Any button on any dialog that reports to this listener, such as the welcome dialog,
        // moves on to the location permission flow.
        checkLocationPermission();
    }

    private void updateSearchIcon() {
        if (searchEditText != null) {
            int newIconId;
            // Focus gives a back arrow. The search icon is used only on the older layout while the
            // drawer indicator is visible. Every other case gives the menu icon.
            if (searchEditText.isFocused()) {
                newIconId = R.drawable.ic_back_arrow_24dp;
            } else if (drawerIndicator != null && drawerIndicator.getVisibility() == View.VISIBLE && !useHomeFeed()) {
                newIconId = R.drawable.ic_menu_search;
            } else {
                newIconId = R.drawable.ic_menu_24dp;
            }

            // The image and badge are touched only when the tag seems to differ. The badge shows
            // only with the menu icon and when the drawer wants a badge.
            if (Integer.valueOf(newIconId) != searchIcon.getTag()) {
                searchIcon.setTag(newIconId);
                searchIcon.setImageResource(newIconId);
                if (newIconId == R.drawable.ic_menu_24dp && shouldShowMenuBadge()) {
                    searchToolbarBadge.setVisibility(View.VISIBLE);
                } else {
                    searchToolbarBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    private void clearSearchFocus() {
        searchEditText.clearFocus();
    }

    /**
     * resets search text
     */
    private void clearSearchText() {
        // setText(null) empties the field, and the voice icon is then switched back to its
        // empty-text state.
        searchEditText.setText(null);
        updateVoiceIcon();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // register for device permission callbacks
        PermissionsChecker.getInstance().addListener(this);
        if (smartLockHelper.isEnabled()) {
            smartLockHelper.connect();
            smartLockHelper.requestCredentials(smartLockCallback);
        }

        // Guarded because registering an already registered subscriber makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (NotificationCenterUtils.getInstance().isNotificationCenterEnabled()) {
            NotificationCenterUtils.getInstance().updateForCurrentUser();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The adapter loads each time the window gains focus and unloads in onPause.
            getFeedAdapter().registerAndLoad();
            List<String> locationids = LocationManager.getInstance().getSelectedLocationIds();
            StateUtils stateUtils = new StateUtils();
            boolean locationChanged = !locationids.equals(lastLocations);
            boolean flagChanged = lastLocationFlag != stateUtils.isUseGpsLocationOnHomeFeed();
            boolean adSenseQueryChanged = stateUtils.isRecentAdSenseQueryChanged();
            boolean vipAdQueryChanged = stateUtils.isRecentAdSenseQueryChangedVip();
            boolean refreshAdsNeeded = false;
            // A changed home ad query always forces a refresh. A changed detail-page query forces
            // one only when the stored timestamp is missing or more than a day old. For example, a
            // stamp two hours old means no refresh, and a stamp of 0 means refresh.
            if (adSenseQueryChanged) {
                refreshAdsNeeded = true;
            } else if (vipAdQueryChanged) {
                Long prevTimeStamp = stateUtils.getRecentAdSenseQueryTimeStamp();
                long currentTimeStamp = System.currentTimeMillis();
                refreshAdsNeeded = !(prevTimeStamp > 0 && (currentTimeStamp - prevTimeStamp) <= DateUtils.DAY_IN_MILLIS);
            }
            // An ad-driven refresh wins over a location change, so only one feed reload happens
            // per focus gain. Both change flags are cleared so the ads do not refresh again next
            // time.
            if (useHomeFeed() && adsConfig.isNativeAdShown() && refreshAdsNeeded) {
                Logger.logDebug("NativeSponsoredAds", "HomeActivity - force refresh ads due to query change");
                stateUtils.clearRecentAdSenseQueryChanged();
                stateUtils.clearRecentAdSenseQueryChangedVip();
                getFeedAdapter().refreshFromStart();
            } else if (locationChanged || flagChanged) {
                // In variant one the GPS flag is set to false unless location suggestions are on
                // and the flag is already true.
                if (new HomeFeedAbTest().isVariantOne() && !shouldClearLocationFlag()) {
                    stateUtils.setUseGpsLocationOnHomeFeed(false);
                }
                lastLocations.clear();
                lastLocations.addAll(locationids);
                lastLocationFlag = stateUtils.isUseGpsLocationOnHomeFeed();
                // The snapshot is updated before the reload, so refreshLocationState just below
                // sees no change and does not reload again.
                stateUtils.setHomeSearchLocationIds(lastLocations);
                getFeedAdapter().refreshFromStart();
            }
            scheduleNotificationTooltip();
            // After the branch above this finds nothing to do. It still reloads when only the ad
            // branch ran and the location also changed.
            refreshLocationState();
            setupLocationContainer();
            // Calls after this one build on each other: the welcome dialog leads to the permission
            // flow, and handleRepostUrl reads the intent stored in onNewIntent.
            scrollToTopIfNeeded();
            viewTracker.onScreenVisible();
            showWelcomeDialogIfNeeded();
            handleRepostUrl();
            resetCardTranslation();

            if (isLoadedFromDeeplink()) {
                showXPromoBanner();
            }
        }
    }

    private boolean shouldClearLocationFlag() {
        // True only when location suggestions are enabled and the feed already uses GPS. The two
        // location checks use it to leave the GPS flag in place.
        return AppConfig.instanceOf().isLocationSuggestionEnabled() && new StateUtils().isUseGpsLocationOnHomeFeed();
    }

    private void refreshLocationState() {
        StateUtils stateUtils = new StateUtils();
        List<String> locationids = LocationManager.getInstance().getSelectedLocationIds();
        // Same check and update as the location branch in onWindowFocusChanged, here without the
        // ad check. Both must update lastLocations, lastLocationFlag and the saved ids together,
        // or the feed would reload on every focus gain.
        boolean locationChanged = !locationids.equals(lastLocations);
        boolean flagChanged = lastLocationFlag != stateUtils.isUseGpsLocationOnHomeFeed();
        if (locationChanged || flagChanged) {
            if (new HomeFeedAbTest().isVariantOne() && !shouldClearLocationFlag()) {
                stateUtils.setUseGpsLocationOnHomeFeed(false);
            }
            lastLocations.clear();
            lastLocations.addAll(LocationManager.getInstance().getSelectedLocationIds());
            lastLocationFlag = stateUtils.isUseGpsLocationOnHomeFeed();
            stateUtils.setHomeSearchLocationIds(lastLocations);
            getFeedAdapter().refreshFromStart();
        }
    }

    private void resetCardTranslation() {
        if (feedCategoryContainer != null) {
            // The category header returns to its laid-out place, and the widget gets the search
            // card bounds again.
            feedCategoryContainer.setTranslationY(0);
            updateSearchCardBounds();
        }
    }

    /**
     * This method checks if a repost URL was passed to home screen and opens it.
     */
    private void handleRepostUrl() {
        String repostUrl = null;
        if (getIntent() != null) {
            repostUrl = getIntent().getStringExtra("repostUrl");
        }
        // A non-blank repostUrl opens in whatever activity handles ACTION_VIEW for it. The extra
        // is then removed so later focus gains do not open it again.
        if (!StringUtils.isBlank(repostUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(repostUrl));
            startActivity(intent);
            getIntent().removeExtra("repostUrl");
        }
    }

    private static void ignoreError(Throwable e) {
    }

    private void checkLocationPermission() {
        PermissionsChecker checker = PermissionsChecker.getInstance();

        // On the first request with permission already granted, the request is marked and a
        // fallback location fetched. Without permission the location bottom sheet opens unless one
        // is already shown. Once the location has been requested, the flow goes to tooltips
        // instead.
        if (!checker.wasLocationRequested()) {
            if (checker.hasPermission(PermissionsChecker.PermissionType.LOCATION)) {
                // the permission is already granted, request the location right away
                checker.markLocationRequested();
                LocationManager.getInstance().requestFallbackGeolocation();
            } else {
                if (welcomeDialog == null) {
                    showLocationTooltipDialog();
                }
            }
        } else {
            showPermissionTooltips();
        }
    }

    private void showLocationTooltipDialog() {
        welcomeDialog = new LocationCtaBottomSheet(this);
        welcomeDialog.show();
    }

    private void scrollToTopIfNeeded() {
        // shouldRefreshForLogin is always called first, so the resume time is saved on every focus
        // gain even on the older layout, which always scrolls to the top.
        if (shouldRefreshForLogin()) {
            feedRecyclerView.smoothScrollToPosition(0);
        } else if (!useHomeFeed()) {
            feedRecyclerView.smoothScrollToPosition(0);
        }
    }

    private boolean shouldRefreshForLogin() {
        long currentTime = System.currentTimeMillis();
        boolean shouldRefresh = false;
        // Check if login state has changed.
        if (lastLoginState != UserAccountManager.getInstance().isLoggedIn()) {
            lastLoginState = UserAccountManager.getInstance().isLoggedIn();
            shouldRefresh = true;
        } else {
            // refresh only if at least 1 day has passed since the last resume
            shouldRefresh = currentTime >= getLastResumeTime() + DateUtils.DAY_IN_MILLIS;
        }
        saveLastResumeTime(currentTime);
        return shouldRefresh;
    }

    private long getLastResumeTime() {
        return PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance()).getLong("LastTimeHomeScreenResumed", 0L);
    }

    private void saveLastResumeTime(long currentTime) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(AppInstance.getInstance())
                .edit();
        editor.putLong("LastTimeHomeScreenResumed", currentTime);
        editor.apply();
    }

    private void trackPause() {
        new AnalyticsBuilder()
                .dispatchSession();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The session analytics dispatch runs after super.onPause.
        trackPause();

        // Pairs with registerAndLoad in onWindowFocusChanged, so the adapter is not loading while
        // the screen is paused.
        getFeedAdapter().unregisterAndUnload();
        viewTracker.onScreenHidden();
    }

    @Override
    protected void onStop() {
        super.onStop();

        PermissionsChecker.getInstance().removeListener(this);
        smartLockHelper.disconnect();

        // Pairs with the guarded register in onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (feedAdapter != null) {
            getFeedAdapter().release();
        }

        // adsConfig can still be null if useHomeFeed was never called. In that case the sponsored
        // ad reset is skipped.
        if (adsConfig != null && adsConfig.isNativeAdShown()) {
            SponsoredAdHooks.Companion.getInstance().onReset();
        }

        EcgAuthenticationManager.Companion.getInstance().clearDisposables();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The suggestion screen returns a single location id and its coordinates. They are wrapped
        // into a LocationEvent and handled as if the event had been posted. Distance may switch to
        // "FIVE" first.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            saveFiveStarFlag();
            LocationEvent event = new LocationEvent(Arrays.asList(data.getStringExtra("locationId")),
                    null,
                    data.getStringExtra("latitude"),
                    data.getStringExtra("longitude"));
            onLocationSelected(event);
        } else if (requestCode == 16) {
            EventBus.getDefault().post(new HomeFeedEvent());
        } else if (requestCode == 20792) {
            // Results with this request code go to the Smart Lock helper.
            smartLockHelper.onCredentialActivityResult(resultCode, data);
        } else if (requestCode == 15 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // The location search screen can return ids, a distance, or both. Both are saved
            // together; ids alone also refresh the histogram; a distance alone only updates the
            // saved distance.
            if (data.hasExtra("locationId") && data.hasExtra("distance")) {
                LocationManager.getInstance().saveSelectedLocations(data.getStringArrayListExtra("locationId"), data.getStringExtra("distance"));
                new StateUtils().setSearchDistance(data.getStringExtra("distance"));
            } else if (data.hasExtra("locationId")) {
                LocationManager.getInstance().setSelectedLocationIds(data.getStringArrayListExtra("locationId"));
                updateSearchParameters();
            } else if (data.hasExtra("distance")) {
                new StateUtils().setSearchDistance(data.getStringExtra("distance"));
            }
        } else {
            if (requestCode == SpeechUtils.VOICE_SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The top recognition result is used. It is set without firing the text watcher,
                // and the search is posted so it runs after this result is handled.
                final String keyword = matches.get(0);
                setSearchTextSilently(keyword);
                searchEditText.post(() -> searchByVoice(keyword));
            }
            // Only requests not handled above reach the superclass, including the voice search
            // result once it is processed.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void searchByVoice(String keyword) {
        launchSearch(buildSearchParameters(keyword));
    }

    private void saveFiveStarFlag() {
        if (AppConfig.instanceOf().shouldDefaultToFiveDistance()) {
            new StateUtils().setSearchDistance("FIVE");
        }
    }

    @Override
    public void onPermissionGranted(PermissionsChecker.PermissionType permissionType) {
        if (permissionType == PermissionsChecker.PermissionType.CONTACTS) {
            // Granting contacts permission continues the Smart Lock flow that handleLoginHint
            // started, using the fixed "googleLogin" hint.
            startLoginActivity("googleLogin", SocialLoginProvider.GOOGLE);
        } else if (permissionType == PermissionsChecker.PermissionType.LOCATION) {
            // Granting location permission starts a location fetch and then the tooltip sequence.
            LocationManager.getInstance().requestGeolocation();
            showPermissionTooltips();
        }
    }

    @Override
    public void onPermissionRationale(PermissionsChecker.PermissionType permissionType) {

    }

    @Override
    public void onPermissionResult(PermissionsChecker.PermissionType permissionType, boolean granted) {
        // For contacts only a debug line is logged, whatever granted says. A location result
        // always moves on to the tooltips.
        if (permissionType == PermissionsChecker.PermissionType.CONTACTS) {
            Logger.logDebug(TAG, "User denied contacts permission, not doing smart lock login");
        } else if (permissionType == PermissionsChecker.PermissionType.LOCATION) {
            showPermissionTooltips();
        }
    }

    /**
     * @return True if social login is enabled and the contacts permission still has to be requested
     */
    private boolean shouldSmartLockContacts() {
        // True when Google login is supported and contacts permission is still missing.
        return AppConfig.instanceOf().createSocialLoginConfig().isGoogleLoginSupported() &&
                !PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.CONTACTS);
    }

    private void requestContactsPermission() {
        PermissionsChecker.getInstance().requestSystemPermission(this, PermissionsChecker.PermissionType.CONTACTS);
    }

    @Override
    public void showNoInternet() {
        // showNoInternet and showLoadFailed both show the same no-ads view and differ only in its
        // texts. Both put the category card back.
        if (noAdsView != null) {
            // The no-ads view is bound only in the home feed layout, so on the older layout both
            // show methods do nothing.
            noAdsView.setVisibility(View.VISIBLE);
            noAdsTitle.setText(R.string.HomeFeedNoInternetTitle);
            noAdsText.setText(R.string.HomeFeedNoInternetText);

            if (feedCategoryContainer != null) {
                resetCardTranslation();
            }
        }
    }

    @Override
    public void showLoadFailed() {
        if (noAdsView != null) {
            noAdsView.setVisibility(View.VISIBLE);
            noAdsTitle.setText(R.string.HomeFeedLoadFailedTitle);
            noAdsText.setText(R.string.HomeFeedLoadFailedText);

            if (feedCategoryContainer != null) {
                // Putting the card back keeps the category header in its laid-out place next to
                // the error view.
                resetCardTranslation();
            }
        }
    }

    @Override
    public void hideNoAdsView() {
        if (noAdsView != null) {
            // Hiding the error view leaves the feed's height alone; the presenter sets that with
            // expandFeed.
            noAdsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void collapseFeed() {
        if (feedRecyclerView != null && feedRecyclerView.getLayoutParams() != null) {
            // A height of 0 collapses the list; expandFeed sets MATCH_PARENT again.
            feedRecyclerView.getLayoutParams().height = 0;
        }
    }

    @Override
    public void expandFeed() {
        if (feedRecyclerView != null && feedRecyclerView.getLayoutParams() != null) {
            // MATCH_PARENT makes the list fill its parent again after collapseFeed.
            feedRecyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void showPostAdButton() {
        // postAdFab is found only in the home feed layout. These two methods assume the presenter,
        // which only exists there, is the caller.
        postAdFab.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePostAdButton() {
        postAdFab.setVisibility(View.GONE);
    }

    private boolean isGdprDialogAbsent() {
        // Tooltips and the welcome dialog are skipped while a dialog with the GDPR tag is
        // attached.
        return getSupportFragmentManager().findFragmentByTag("gdpr_dialog_tag") == null;
    }

    private void showWelcomeDialogIfNeeded() {
        if (isGdprDialogAbsent()) {
            // When the home tab flag reads true, the welcome dialog is shown and its button leads
            // to checkLocationPermission through onClick. Otherwise the permission flow starts at
            // once.
            if (AppConfig.instanceOf().getHomeTabProvider().readFlag(true)) {
                WelcomeDialog welcome = new WelcomeDialog();
                welcome.show(this, getSupportFragmentManager(), "welcome");
                welcome.setListener(this);
            } else {
                checkLocationPermission();
            }
        }
    }

    private void onTooltipDismissed(String tag) {
        // When the area tooltip closes, the location tooltip follows.
        showLocationTooltip();
    }

    public void showPermissionTooltips() {
        if (!isGdprDialogAbsent()) {
            return;
        }

        HomeAreaToolTip homeAreaToolTip = new HomeAreaToolTip();

        View homeFeedView = findViewById(R.id.home_feed_header_text);

        // The area tooltip needs the loader to allow it, the header text view to exist, the
        // location to have been requested, and the activity to still be running. If any check
        // fails, the location tooltip is tried instead.
        if (AppConfig.instanceOf().getImageLoader().canShow(homeAreaToolTip) && homeFeedView != null && PermissionsChecker.getInstance().wasLocationRequested() && !isFinishing()) {
            ToolTipDialog homeFeedTooltip =
                    new ToolTipDialog(this, homeAreaToolTip, 10f, true, this::onTooltipDismissed);
            homeFeedTooltip.show();
            // The last argument of highlightTarget is 0 for the area tooltip and 1 for the
            // location tooltip.
            homeFeedTooltip.highlightTarget(homeFeedView, 0);
        } else {
            showLocationTooltip();
        }
    }

    private void showLocationTooltip() {
        HomeLocationToolTip tooltip = new HomeLocationToolTip();

        View locationView = findViewById(R.id.home_feed_location_text);

        // Same checks as the area tooltip, against the location text view. If they fail, nothing
        // is shown.
        if (AppConfig.instanceOf().getImageLoader().canShow(tooltip) && locationView != null && PermissionsChecker.getInstance().wasLocationRequested() && !isFinishing()) {
            ToolTipDialog locationTooltip =
                    new ToolTipDialog(this, tooltip, 10f, true);
            locationTooltip.show();
            locationTooltip.highlightTarget(locationView, 1);
        }
    }

    private void showPermissionTooltipsAfterHeader() {
        // Used as a delayed method reference from onHomeFeedHeaderLoaded.
        showPermissionTooltips();
    }

    @Override
    public View getDecorView() {
        return getWindow().getDecorView();
    }

    @Override
    public void onKeyboardHidden() {
        // The limit is set only while the max height is still negative. It is the visible window
        // height minus 64dp; for example, a 1600px frame at density 2.625 gives 1600 − 168 =
        // 1432px.
        if (expandedSearchContainer.getMaxHeight() < 0) {
            Rect outRect = new Rect();
            getDecorView().getWindowVisibleDisplayFrame(outRect);
            int totalHeight = outRect.bottom - outRect.top;
            int overlap = ViewUtils.dpToPx(this, 64);
            expandedSearchContainer.setMaxHeight(totalHeight - overlap);
        }
    }

    @Override
    public void onKeyboardShown() {
        // When the keyboard appears the search panel is closed.
        hideSearchPanel();
    }

    private void setSearchTextSilently(String keyword) {
        // The listener is removed around setText, so a voice result does not open suggestions
        // before the search launches.
        searchEditText.removeTextChangedListener(this);
        searchEditText.setText(keyword);
        searchEditText.addTextChangedListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SessionTimeoutEvent event) {
        // The sticky event is removed first so it is handled once. The session state is then
        // marked sent and the event passed to Apptentive.
        EventBus.getDefault().removeStickyEvent(event);
        ApptentiveStateStore.getInstance().setSessionState(this, ApptentiveEventState.SENT);
        Apptentive.engage(this, "Session_length_5min");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdsLoadedEvent event) {
        // Once feed ads have loaded, the location permission is requested.
        PermissionsChecker.getInstance().requestSystemPermission(this, PermissionsChecker.PermissionType.LOCATION);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdsRefreshEvent event) {
        // Lets checkLocationPermission show the location bottom sheet again.
        welcomeDialog = null;
    }

    @Override
    public void onRefresh() {
        // A pull or retry puts the category header back, resets the presenter and reloads the
        // adapter. The spinner stops at once instead of waiting for the load, and open tooltips
        // are dismissed.
        if (feedCategoryContainer != null && feedCategoryContainer.getTranslationY() != 0) {
            feedCategoryContainer.setTranslationY(0);
        }
        if (noAdsPresenter != null) {
            noAdsPresenter.resetFeed();
        }
        if (feedAdapter != null) {
            feedAdapter.refreshFromStart();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (homeTooltip != null) {
            homeTooltip.dismiss();
        }
        if (notificationTooltip != null) {
            notificationTooltip.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeFeedEmpty(HomeFeedErrorEvent event) {

        // Only an empty list shows the empty state; the event says whether the network failed.
        if (noAdsPresenter != null && event.isEmptyList()) {
            noAdsPresenter.showEmptyFeed(event.isNetworkFailed());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeFeedPopulated(HomeFeedLoadMoreEvent event) {
        // Any load-more event hides the empty or error state.
        if (noAdsPresenter != null) {
            noAdsPresenter.resetFeed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeFeedHeaderLoaded(HomeFeedScrollEvent event) {
        // When the welcome dialog will not appear, the permission tooltips start one second after
        // the header loads. Otherwise the welcome dialog's button starts the flow.
        if (!AppConfig.instanceOf().getHomeTabProvider().readFlag(true)) {
            feedRecyclerView.postDelayed(this::showPermissionTooltipsAfterHeader, 1000);
        }
    }
}
