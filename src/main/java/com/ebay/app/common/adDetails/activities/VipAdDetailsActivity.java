/*
 * Shows the detail page for one ad, picked by its position among the cached ads of a repository
 * that each subclass supplies, and finishes when no ad exists at that position. onCreate wires the
 * views, the square image container, the parallax interpolator and swipe navigation. onStart
 * registers with EventBus. onPostResume broadcasts any cached ad and asks for the full details,
 * whose callback posts a sticky AdPageSourceEvent that in turn inflates the description section,
 * posts sponsored-ad parameter events and bumps visit counters. The scroll listener drives the
 * image parallax and the toolbar background, posts PageRange events and feeds the interest
 * tracker. mAd is shared by all steps and can be replaced by a loaded or Treebay ad, while two
 * flags keep the analytics page view to at most once per resume and hold it back until a deep link
 * is marked processed.
 */
package com.ebay.app.common.adDetails.activities;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.cas.CasAdConfig;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adDetails.AdCounterTracker;
import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.adDetails.PageType;
import com.ebay.app.common.adDetails.events.AdFlags;
import com.ebay.app.common.adDetails.events.AdPageEvent;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.events.AdStateEvent;
import com.ebay.app.common.adDetails.events.ChatToggledEvent;
import com.ebay.app.common.adDetails.events.DetailTitle;
import com.ebay.app.common.adDetails.events.LoadTimestamp;
import com.ebay.app.common.adDetails.events.ScrollAnimationEvent;
import com.ebay.app.common.adDetails.events.WatchlistToggledEvent;
import com.ebay.app.common.adDetails.views.AdDetailsContactView;
import com.ebay.app.common.adDetails.views.AdDetailsDescriptionAndAttributesTabView;
import com.ebay.app.common.adDetails.views.AdDetailsImagePager;
import com.ebay.app.common.adDetails.views.AdDetailsScrollView;
import com.ebay.app.common.adDetails.views.AdDetailsSwipeNavViewPager;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.DeepLinkDataHolder;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.analytics.TrackingBundle;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.common.events.PageRange;
import com.ebay.app.common.events.SizeHolder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.fragments.dialogs.ShareDialog;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.AdCounterType;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.AnimationUtils;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.RangeInterpolator;
import com.ebay.app.common.utils.ShareUtils;
import com.ebay.app.common.utils.StatusBarHeightUtil;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.views.ContentScrimView;
import com.ebay.app.externalPartner.events.TreebaySearchResultEvent;
import com.ebay.app.externalPartner.models.TreebayAdPlaceholder;
import com.ebay.app.externalPartner.repositories.TreebayRepository;
import com.ebay.app.favorites.cache.WatchlistCache;
import com.ebay.app.flagAds.ui.FlagAdDialogFragment;
import com.ebay.app.indexing.AppIndexer;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.recommendations.fragments.BaseRecommendedAdsFragment;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.cache.AdListCache;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.sponsoredAd.config.AdSenseConfig;
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement;
import com.ebay.app.sponsoredAd.markers.DfpAdParams;
import com.ebay.app.sponsoredAd.markers.VipBottomTextAdParams;
import com.ebay.app.sponsoredAd.markers.DfpSimpleParams;
import com.ebay.app.sponsoredAd.markers.AdDetailsElementLoadedEvent;
import com.ebay.app.sponsoredAd.markers.ZeroPositionAdParams;
import com.ebay.app.sponsoredAd.markers.VipPartnershipTopAdParams;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;
import com.ebay.app.interest.AdInterestTracker;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract detail activity. Subclasses provide getRepository, and the ButtonClickListener callback
 * closes the screen from the error dialog.
 */
public abstract class VipAdDetailsActivity extends NavigationDrawerActivity implements BaseDialogFragment.ButtonClickListener{
    /**
     * Remote config key whose CSV value lists the category ids that get the tabbed description and
     * attributes layout.
     */
    public static final String CONFIG_VIP_DETAIL_TAB_CATEGORIES = "csvVIPDetailTabCategories";
    // STATUS VARIABLES
    protected MenuItem mShareMenuItem;
    /**
     * Both menu items are looked up in onCreateOptionsMenu and stay null until the menu is
     * created, so every use checks for null.
     */
    protected MenuItem mFavoriteMenuItem;
    /**
     * Epoch milliseconds set when an AdPageSourceEvent is handled. Zero means no load is pending,
     * and the LoadTimestamp handler resets it to zero after one comparison.
     */
    private long mAdLoadedTime = 0;
    /**
     * Starts as the repository's cached ad and is replaced by the fully loaded ad or by a real
     * Treebay ad. It can stay null when the activity is finishing.
     */
    protected Ad mAd;

    /**
     * True when the launching intent carries the deep link extra. Both page view senders do
     * nothing until setDeeplinkReadyToBeProcessed clears it.
     */
    private boolean mWaitForDeeplinkProcessingBeforeSendingPageView  = false;
    /**
     * Set once a page view is tracked and cleared in onPause, so each resume can send at most one
     * page view.
     */
    private boolean mPageViewSentForThisSession = false;

    // VIEWS
    private CustomTabClient mCustomTabClient;
    /**
     * Tooltip views may be absent from the chosen layout, so every method that touches them checks
     * for null first.
     */
    protected LinearLayout mChatTooltip;
    protected TextView mChatTooltipText;
    protected TextView mChatTooltipGotItText;
    protected AdDetailsScrollView mAdDetailsScrollView;
    protected AdDetailsImagePager mAdDetailsImagePager;
    protected AdDetailsContactView mAdDetailsContactView;
    protected AdDetailsSwipeNavViewPager mAdDetailsSwipeNavViewPager;
    protected FrameLayout mVipImageContainer;
    protected View mToolbarShadow;

    protected BaseRecommendedAdsFragment mRecommendedAdsFragment;
    /**
     * Tooltip logic that reacts to chat and watchlist toggles and calls back into the public
     * tooltip methods at the end of this class.
     */
    private ChatTooltipHelper mPresenter;
    private SharedPreferences mSharedPreferences;

    /**
     * Created afresh in each onStart and closed in onStop, so one indexing session spans one
     * visible period.
     */
    private AppIndexer mAppIndexingProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mAd and mFirstPass are set before super.onCreate, so base-class work during creation
        // already sees them. finish() does not end this method, so the code below still runs with
        // mAd possibly null, and the later mAd checks allow for that.
        initAdFromArgumentsOrFinish();
        preventGetInitialFragmentCall();

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent or extra counts as not deep linked, so page views are not held back.
        mWaitForDeeplinkProcessingBeforeSendingPageView = intent != null && intent.getBooleanExtra("com.ebay.app.DeepLink", false);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPresenter = new ChatTooltipHelper(this);

        // Recommendations are disabled when this screen was opened from a similar-ads list, which
        // avoids stacking one similar-ads list on another. showSimilarAds uses the same test.
        mRecommendedAdsFragment = (BaseRecommendedAdsFragment) getSupportFragmentManager().findFragmentById(R.id.similar_ads_fragment_id);
        if (mRecommendedAdsFragment != null) {
            if (!activityStartedFromSimilarAd()) {
                mRecommendedAdsFragment.enable();
            } else {
                mRecommendedAdsFragment.disable();
            }
        }

        this.mAdDetailsImagePager = findViewById(R.id.vip_image_pager);
        if(mAdDetailsImagePager != null) {
            // The zoom category defaults to "VIPGallery", and subclasses can override
            // getGaEventCategoryForZoomImage.
            mAdDetailsImagePager.setGaEventCategoryForZoom(getGaEventCategoryForZoomImage());
        }

        // The pager is given the ad only when one was resolved. An activity that is finishing
        // skips this.
        if (mAd != null && mAdDetailsImagePager != null) {
            mAdDetailsImagePager.setAd(mAd, getPageType());
        }

        mToolbarShadow = findViewById(R.id.toolbar_actionbar_shadow);
        // The shadow stays hidden while the toolbar is transparent over the image, and
        // showNotFoundErrorMessage makes it visible again.
        mToolbarShadow.setVisibility(View.GONE);

        mVipImageContainer = findViewById(R.id.vip_image_container);

        mAdDetailsScrollView = findViewById(R.id.scroll_display);

        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // Makes the image area square. On a 1080 px wide display the container becomes 1080 px
        // tall, and the parallax end value becomes 540, half the width.
        mVipImageContainer.getLayoutParams().height = displayWidth;
        mParallaxInterpolator.setEndValue(displayWidth / 2);

        mAdDetailsContactView = findViewById(R.id.ad_details_contact_view);

        mChatTooltip = findViewById(R.id.chat_tooltip);
        mChatTooltipText = findViewById(R.id.chat_tooltip_text);
        mChatTooltipGotItText = findViewById(R.id.chat_tooltip_got_it_text);

        if (mChatTooltipGotItText != null) {
            mChatTooltipGotItText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.dismiss();
                }
            });
        }

        // This view is shown behind the toolbar when the vip parallaxes. Unless it fills its parent,
        // it is sized to cover the status bar and the toolbar.
        ContentScrimView contentScrimView = findViewById(R.id.content_scrim);
        // A scrim that already fills its parent is left alone. Otherwise it is sized to the
        // combined status bar and toolbar height.
        if(contentScrimView != null && contentScrimView.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            contentScrimView.getLayoutParams().height = StatusBarHeightUtil.getInstance().getHeightWithToolbar(getResources().getConfiguration());
        }

        setToolbarTopMarginForStatusBar();
        setAdDetailsFrameTopMarginForStatusBarAndToolbar();

        // Uses the same position that initAdFromArgumentsOrFinish used, so the pager starts on the
        // ad being shown.
        setupSwipeNavigation(getAdsPositionInItsRepository());

        mCustomTabClient = new CustomTabClient(this);
    }

    /**
     * Pushes the details frame down by the status bar plus toolbar height so its content starts
     * below the toolbar. Subclasses may override this.
     */
    protected void setAdDetailsFrameTopMarginForStatusBarAndToolbar() {
        ViewGroup adDetailsFrame = findViewById(R.id.ad_details_frame);
        if (adDetailsFrame != null) {
            ViewGroup.MarginLayoutParams adDetailsFrameMarginLayoutParams = (ViewGroup.MarginLayoutParams) adDetailsFrame.getLayoutParams();
            adDetailsFrameMarginLayoutParams.topMargin = StatusBarHeightUtil.getInstance().getHeightWithToolbar(getResources().getConfiguration());
        }
    }

    /**
     * Inflates ad_details_description_attributes_stub if it hasn't been inflated yet.
     */
    private void setupDescriptionAndAttributesView() {
        // A missing stub, either absent from the layout or already replaced under this id, makes
        // the method a no-op.
        View viewStub = findViewById(R.id.ad_details_description_attributes_stub);
        if (viewStub == null) return;
        // Deferred with post so the choice runs on the UI thread after the current frame. mAd is
        // read when the runnable runs, so the ad loaded most recently decides the layout.
        viewStub.post(new Runnable() {
            @Override
            public void run() {
                // The stub has no parent once it has been inflated
                if (((ViewStub) viewStub).getParent() == null) return;

                // Tabs need the category to match the configured set, and the ad must also be
                // organic, not CAS and not a ZipRecruiter ad. Any other ad falls through to one of
                // the two flat layouts.
                boolean shouldUseDetailTabs = shouldUseDetailTabs(mAd.getCategoryId()) && mAd.isOrganicAd() && !mAd.isCASAd() && !mAd.isZipRecruiterAd();

                if (shouldUseDetailTabs) {
                    ((ViewStub) viewStub).setLayoutResource(R.layout.ad_details_tab_description_and_attributes_holder);
                } else if (AppConfig.instanceOf().getAdDetailsView().showAttributesAboveDescription(mAd)) {
                    ((ViewStub) viewStub).setLayoutResource(R.layout.ad_details_attributes_above_description_holder);
                } else {
                    ((ViewStub) viewStub).setLayoutResource(R.layout.ad_details_description_and_attributes_holder);
                }
                // Inflating detaches the stub, which is why a second posted run returns early at
                // the parent check.
                View view = ((ViewStub) viewStub).inflate();

                if (shouldUseDetailTabs) {
                    // Only the tab layout has a tab view to listen to, so the flat layouts skip
                    // this.
                    setTabClickedListener(view);
                }
            }
        });

    }

    private void setTabClickedListener(View view) {
        AdDetailsDescriptionAndAttributesTabView tabView = view.findViewById(R.id.ad_details_description_attributes_tab);
        if (tabView != null) {
            VipAdDetailsActivity activity = this;
            // Switching tabs changes the content height, so the bottom spacer is recalculated each
            // time.
            tabView.setOnTabClickedListener(() -> activity.addHeightIfCannotScroll());
        }
    }

    /**
     * Returns true when the ad's category equals a configured id or has that id as an ancestor.
     * With {"100"} configured, category "100" or any child of it matches, and an empty set or null
     * id gives false.
     */
    private boolean shouldUseDetailTabs(String categoryId) {
        if (categoryId == null) return false;

        Iterator iterator = this.vipDetailTabCategories().iterator();

        String categoryToCompare;

        // The do-while checks hasNext before reading, so an empty set returns false at once. The
        // loop stops at the first match, either equal or ancestor.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            categoryToCompare = (String) iterator.next();
        }
        while (!categoryId.equals(categoryToCompare) && !CategoryManager.getInstance().getCategory(categoryId).hasParent(categoryToCompare));

        return true;
    }

    // Ad categories which have associated detail tab
    private Set<String> vipDetailTabCategories() {
        // Reads the CSV from remote config and uses the default list from AppConfig when the key
        // is not set.
        return FirebaseRemoteConfigManager
                .getConfig()
                .getStringCsvAsSet(CONFIG_VIP_DETAIL_TAB_CATEGORIES, AppConfig.instanceOf().getAdSettingsView().getDefaultDetailTabCategories());
    }

    /**
     * Tells the image pager and the page events which kind of page this is. Subclasses can return
     * another type.
     */
    protected PageType getPageType() {
        return PageType.VIP;
    }

    /**
     * offset is the scroll fraction, clamped between 0 and 1, across the top padding. Only exactly
     * 1, fully scrolled past the image, gives the primary background and 6 dp of elevation. Any
     * smaller value makes the toolbar transparent with no elevation. Elevation is set only on
     * Lollipop and later.
     */
    private void configureToolBar(float offset) {
        if (mActionBarToolbar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int elevationDp = ViewUtils.dpToPx(this, 6);
                mActionBarToolbar.setElevation(offset == 1 ? elevationDp : 0);
            }
            mActionBarToolbar.setBackgroundResource(offset == 1 ? R.color.primary : android.R.color.transparent);
        }
    }

    private boolean activityStartedFromSimilarAd() {
        Bundle extras = getArguments();

        // A missing "SourceStripe" value defaults to an empty string, so only the exact value
        // "SimilarAdListFragment" gives true.
        return (extras != null) && (extras.getString("SourceStripe", "").equals("SimilarAdListFragment"));
    }

    public boolean showSimilarAds() {
        return !activityStartedFromSimilarAd();
    }

    /**
     * Posts a check 10 ms later. While main_content still has width 0 it retries every 50 ms, for
     * at most 20 runs (about 960 ms). Each run, retry or not, asks main_content for a new layout.
     */
    private void fixViewNotBeingDrawn() {
        // Requests layout until the main content has been measured, retrying up to 20 times.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            private int attempts = 0;

            @Override
            public void run() {
                if (findViewById(R.id.main_content).getWidth() == 0) {
                    attempts++;
                    if (attempts < 20) {
                        handler.postDelayed(this, 50);
                    }
                }
                findViewById(R.id.main_content).requestLayout();
            }
        }, 10);
    }
    private void preventGetInitialFragmentCall(){
        //Vip Activities do not handle the getInitialFragmentCall
        //Therefore we will disable it here
        mFirstPass = false;
    }

    /**
     * Finishes unless arguments exist and the position is a valid index into the repository's
     * cached ads. It also finishes when the slot holds null.
     */
    protected void initAdFromArgumentsOrFinish() {
        Bundle arguments = getArguments();
        int adsPositionInItsRepository = getAdsPositionInItsRepository();

        // A position of 5 needs at least 6 cached ads. A negative position, or a size of 5 or
        // less, takes the else branch.
        if (arguments != null && adsPositionInItsRepository >= 0 && getRepository().getCurrentSize() > adsPositionInItsRepository) {

            mAd = getRepository().getCachedAds().get(adsPositionInItsRepository);

            if (mAd == null) {
                Logger.logWarning(TAG, "The Ad object is null, finishing.");

                finish();
            }
        } else {
            Logger.logWarning(TAG, "The Ad object is null, finishing.");

            finish();
        }
    }

    /**
     * A missing bundle or missing "position" key gives 0, the first cached ad.
     */
    private int getAdsPositionInItsRepository(){
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getInt("position", 0) : 0;
    }

    /**
     * Allows swiping within this vip.  Note that the lookup depends on the default repository for the vip or the position
     * will not make sense.
     */
    private void setupSwipeNavigation(int position) {
        mAdDetailsSwipeNavViewPager = findViewById(R.id.swipe_nav_pager);
        if(mAdDetailsSwipeNavViewPager != null) {
            // The pager uses the same repository as the ad lookup, so the position refers to the
            // same list.
            mAdDetailsSwipeNavViewPager.attach(this, position, getRepository());
        }
    }

    /**
     * Repository whose cached ads the "position" argument indexes. The search getters below read
     * more data only when it is a SearchAdRepository.
     */
    public abstract AdRepository getRepository();

    @Override
    protected int getActivityLayoutResId() {
        // The layout depends on the ad, which is one reason mAd is resolved before super.onCreate.
        // mAd may be null here.
        return AppConfig.instanceOf().getAdDetailsView().getLayoutResId(mAd);
    }

    @Override
    protected void configureSupportActionBar() {
        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            ActionBar appCompatActionBar = getSupportActionBar();

            if (appCompatActionBar != null) {
                appCompatActionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
                appCompatActionBar.setHomeButtonEnabled(isHomeButtonEnabled());
                appCompatActionBar.setDisplayShowTitleEnabled(isShowTitleEnabled());

                // Runs only once the support action bar exists, so the title reflects mAd.
                updateActionBarTitle();
            }
        }
    }

    @Override
    protected boolean atTopLevelScreen() {
        // Detail pages always count as below the top level of navigation.
        return false;
    }

    /**
     * Clears the toolbar title whatever category is given, leaving the header to the ad content.
     */
    @Override
    protected void setActionBarTitle(String category) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
        }
    }

    @Override
    protected String getActivityTitle() {
        // Null when no ad was resolved.
        return mAd != null ? mAd.getTitle() : null;
    }

    /**
     * Called when the Activity becomes visible to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered from onStart until onStop, so the @Subscribe handlers only receive events
        // while the activity is visible.
        EventBus.getDefault().register(this);

        // We open a session
        mAppIndexingProxy = new AppIndexer();
        // The session is started with whatever mAd holds now, which may still be a Treebay
        // placeholder.
        mAppIndexingProxy.startViewAction(mAd);
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateActionBarTitle();
        invalidateOptionsMenu();

        // Sends a page view only if the details are already loaded. Otherwise the details callback
        // sends it later.
        sendVipPageViewIfNew();

        // Attached here and detached in onPause, so scroll effects and interest tracking run only
        // while resumed.
        mAdDetailsScrollView.setOnScrollChangeListener(mUserInterestScrollListener);
        // Reads mAd's status. A deleted ad switches straight to the not-found view.
        handleDeletedAds();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume, so the event bus is registered and subscribers get the cached ad
        // before its details arrive.
        broadcastExistingAdData();
        fixViewNotBeingDrawn();

        // Treebay ads are excluded here. A placeholder loads its details through
        // onTreebaySearchResultLoadedEvent instead.
        conditionallyRequestAdDetails();
        requestSellersTotalAdsCount();
        requestSellersProfile();
    }

    @Override
    protected void onDestroy() {
        // The client is released and cleared before super.onDestroy, and
        // onEventMainThread(DetailTitle) checks it for null.
        if (mCustomTabClient != null) {
            mCustomTabClient.release();
        }

        mCustomTabClient = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdDetailsElementLoaded(AdDetailsElementLoadedEvent event) {
        // Each element that finishes loading changes the content height, so the spacer is
        // recalculated.
        addHeightIfCannotScroll();
    }

    /**
     * After 500 ms it measures the content without the spacer. If the scroll view is taller, the
     * spacer grows by the difference plus a default. Scroll height 1600, layout 1400 and spacer
     * 100 give content of 1300, so the spacer becomes 300 plus the default. Otherwise the spacer
     * goes back to the default, which keeps the content taller than the viewport so it can always
     * scroll.
     */
    private void addHeightIfCannotScroll() {
        if (mAdDetailsScrollView != null) {
            VipAdDetailsActivity vipAdDetailsActivity = this;
            mAdDetailsScrollView.postDelayed(() -> {
                View layout = vipAdDetailsActivity.findViewById(R.id.adDetailLayout);
                View extraHeightView = vipAdDetailsActivity.findViewById(R.id.extra_height);
                int scrollViewHeight = vipAdDetailsActivity.mAdDetailsScrollView.getHeight();
                int extraHeightViewHeight = extraHeightView.getHeight();

                int adTotalHeightMinus = layout.getHeight() - extraHeightViewHeight;

                int defaultExtraSize = vipAdDetailsActivity.getResources().getDimensionPixelSize(R.dimen.ad_details_default_extra_height);

                if (scrollViewHeight > adTotalHeightMinus) {
                    extraHeightView.getLayoutParams().height = scrollViewHeight - adTotalHeightMinus + defaultExtraSize;
                    extraHeightView.requestLayout();
                } else if (extraHeightViewHeight != defaultExtraSize) {
                    extraHeightView.getLayoutParams().height = defaultExtraSize;
                    extraHeightView.requestLayout();
                }
            }, 500);
        }
    }

    /**
     * Broadcasts the data of the ad being viewed.
     */
    protected void broadcastExistingAdData() {
        // We will send the first page event if we have an available ad at this point
        // Else, we will wait for the network
        if ((mAd != null) && !isPlaceHolderAd()) {
            // Posted through the root view so the event goes out after the view hierarchy is
            // attached. A Treebay placeholder is never broadcast and waits for the real ad.
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AdPageEvent(mAd, getPageType()));
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // The listener is removed before the base pause runs, so no scroll callbacks arrive while
        // paused.
        mAdDetailsScrollView.setOnScrollChangeListener((AdDetailsScrollView.OnScrollChangeListener) null);
        super.onPause();
        // Tells the interest tracker the ad is no longer on screen, the counterpart to the load
        // and scroll calls.
        mUserInterestTracker.onAdHiddenOnVip(mAd);
        // Lets the next resume send a new page view.
        mPageViewSentForThisSession = false;
    }

    /**
     * Called to mark the Activity as no longer visible by the user.
     */
    @Override
    protected void onStop() {
        // We close the session
        if (mAppIndexingProxy != null) {
            // Null only if onStart never ran. Otherwise it closes the session opened there.
            mAppIndexingProxy.stopSession();
        }

        // Unregistered before super.onStop, matching the registration in onStart.
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Each handled request code first refreshes the contact view with the current ad, then
        // resumes the contact action only on RESULT_OK. Unknown codes go to the base class.
        switch (requestCode) {
            case 10:
                if (mAdDetailsContactView != null) {
                    mAdDetailsContactView.setAd(mAd);
                    if (resultCode == RESULT_OK) {
                        mAdDetailsContactView.startContact();
                    }
                }
                break;
            case 21:
                if (mAdDetailsContactView != null) {
                    mAdDetailsContactView.setAd(mAd);
                    if (resultCode == RESULT_OK) {
                        mAdDetailsContactView.startEmailContact();
                    }
                }
                break;
            case 6263:
                if (mAdDetailsContactView != null) {
                    mAdDetailsContactView.setAd(mAd);
                    if (resultCode == RESULT_OK) {
                        mAdDetailsContactView.startContact();
                    } else {
                        // For request code 6263 a failed result shows "message not sent" when
                        // email is enabled in the message box config. Otherwise it retries the
                        // contact anyway.
                        if (MessageBoxConfig.fromAppConfig().isEmailEnabled()){
                            ViewUtils.showToast(R.string.MessageNotSent, Toast.LENGTH_LONG);
                        } else {
                            mAdDetailsContactView.startContact();
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items start hidden. onPrepareOptionsMenu shows them once mAd is known to be active
        // and to support each action.
        getMenuInflater().inflate(R.menu.ad_details_menu, menu);

        mShareMenuItem = menu.findItem(R.id.action_share);
        if (mShareMenuItem != null) {
            mShareMenuItem.setVisible(false);
        }

        mFavoriteMenuItem = menu.findItem(R.id.action_favorite);
        if (mFavoriteMenuItem != null) {
            mFavoriteMenuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true always displays the menu. Visibility depends on the current mAd each time
        // invalidateOptionsMenu runs.
        updateMenuItems();
        return true;
    }

    /**
     * Updates the menu items on the activity (and in the case of the favorites menu item it
     * determines whether the Ad is a favorite or not).
     */
    private void updateMenuItems() {
        if (mShareMenuItem != null) {
            mShareMenuItem.setVisible(showShareMenuItem());
        }
        updateFavoriteMenuItemVisibility();
    }

    /***
     * Updates the visibility for the favorite ad menu item.
     *
     * If the menu item is being shown on the ad details, it will also set the icon to the correct resource
     * based on whether the ad is in the watch list or not
     */
    protected void updateFavoriteMenuItemVisibility() {
        if (mFavoriteMenuItem != null) {
            mFavoriteMenuItem.setVisible(showFavoriteMenuItem());
            // With no ad the item shows as not favorited. Otherwise the watchlist cache decides
            // both the checked state and the icon.
            Boolean isFavoriteAd = mAd != null ? WatchlistCache.getInstance().contains(mAd) : false;
            mFavoriteMenuItem.setChecked(isFavoriteAd);
            mFavoriteMenuItem.setIcon((isFavoriteAd) ? getFavoriteFilledResId() : getFavoriteBorderResId());
        }
    }

    /**
     * The ad must be non-null and active, and it must support favorites.
     */
    private boolean showFavoriteMenuItem(){
        return showAnyMenuItems() && mAd.supportsFavorites();
    }

    private boolean showShareMenuItem(){
        // The ad must be non-null and active, and it must be shareable.
        return showAnyMenuItems() && mAd.canBeShared();
    }


    private boolean showAnyMenuItems(){
        return mAd != null && mAd.isActive();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // The toolbar share action counts as coming from another view, so it is tracked as
            // "TopVIP".
            shareAdFromAnotherView();

            return true;
        } else if (item.getItemId() == R.id.action_favorite) {
            // Favorite taps are posted as an event, and this activity's own WatchlistToggledEvent
            // handler passes them to the presenter.
            EventBus.getDefault().post(new WatchlistToggledEvent());
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private int getFavoriteBorderResId() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a drawable resource id, so each theme can supply its own
        // icon. An unresolved attribute leaves resourceId at 0.
        getTheme().resolveAttribute(R.attr.favoritesIconBorder, typedValue, true);
        return typedValue.resourceId;
    }

    private int getFavoriteFilledResId() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.favoritesIconFilled, typedValue, true);
        return typedValue.resourceId;
    }

    @Override
    public void finishAfterTransition() {
        if (mAdDetailsImagePager != null) {
            // Resets the image pager's presenter before the exit transition runs.
            mAdDetailsImagePager.resetPresenter();
        }

        super.finishAfterTransition();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SizeHolder sizeHolder) {
        // Stops receiving events, stores the size as the new "position" in the arguments and
        // relaunches this activity with CLEAR_TOP and a fade in. The relaunched copy then shows
        // the ad at that index.
        EventBus.getDefault().unregister(this);
        Intent intent = getIntent();
        Bundle args = getArguments();
        args.putInt("position", sizeHolder.getSize());
        intent.putExtra("args", args);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityWithAnimations(intent, R.anim.activity_fade_in, R.anim.activity_no_anim);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdPageSourceEvent adPageSourceEvent) {
        // Runs for every posted AdPageSourceEvent, including the sticky one that follows
        // requestAdDetails. It inflates the description section, posts sponsored-ad parameters,
        // counts the visit, fixes the spacer, fades the content in and stamps the load time.
        mUserInterestTracker.onAdLoadedInVip(adPageSourceEvent.getAd());
        setupDescriptionAndAttributesView();
        conditionallyFireAdSenseEvent(adPageSourceEvent);
        conditionallyFireDfpEvent();
        conditionallyFirePartnershipAdEvent(adPageSourceEvent);

        conditionallyIncrementAdVisitCount();

        addHeightIfCannotScroll();
        // Fades from the current alpha to fully opaque, so a view that is already visible does not
        // flicker.
        AnimationUtils.fadeIn(mAdDetailsScrollView.getAlpha(), 1.0f, mAdDetailsScrollView, null, getResources().getInteger(R.integer.activity_fade_duration));
        // Read later by the LoadTimestamp handler to decide whether the visit lasted long enough.
        mAdLoadedTime = System.currentTimeMillis();
    }

    private void conditionallyFireAdSenseEvent(AdPageSourceEvent adPageSourceEvent) {
        if(showAdSenseAds()){
            // Both text ad parameter events are sticky, so views that register after this still
            // receive them.
            EventBus.getDefault().postSticky(new DfpAdParams(adPageSourceEvent.getAd(), 0, getDfpParamData(true, SponsoredAdPlacement.VIP_PRECEDING_BOTTOM_TEXT)));

            EventBus.getDefault().postSticky(new VipBottomTextAdParams(adPageSourceEvent.getAd(), 0, getDfpParamData(true, SponsoredAdPlacement.VIP_BOTTOM_TEXT)));
        }
    }

    private void conditionallyFireDfpEvent() {
        if(showDfpAds()){
            // showDfpAds always returns true here unless a subclass overrides it, so the bottom
            // display parameters are normally posted.
            EventBus.getDefault().postSticky(new DfpSimpleParams(0, getDfpParamData(true, SponsoredAdPlacement.VIP_BOTTOM_DISPLAY)));
        }
    }

    private void conditionallyFirePartnershipAdEvent(AdPageSourceEvent adPageSourceEvent) {
        // Partnership placements are posted only for non-Treebay ads on a plain VIP page. Other
        // page types and Treebay ads skip them.
        if(!adPageSourceEvent.getAd().isTreebayAd() && adPageSourceEvent.getPageType() == PageType.VIP) {
            EventBus.getDefault().postSticky(new VipPartnershipTopAdParams(adPageSourceEvent.getAd(), getDfpParamData(false, SponsoredAdPlacement.VIP_PARTNERSHIP_TOP)));
            EventBus.getDefault().postSticky(new ZeroPositionAdParams(adPageSourceEvent.getAd(), getDfpParamData(false, SponsoredAdPlacement.VIP_PARTNERSHIP_BOTTOM)));
        }
    }

    /**
     * If more than the threshold has passed since the ad was loaded, the visit is recorded as a vip click.
     *
     * @param loadTimestamp the event carrying the time to compare against
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoadTimestamp loadTimestamp) {
        // Threshold in milliseconds. An ad loaded at 10000 with a timestamp created at 12500 gives
        // 2500, which counts. A timestamp created at 11500 gives 1500, which does not.
        int minTimeExceeded = 2000;

        // mAdLoadedTime must be positive, so a timestamp that arrives before any load, or a second
        // one after the reset, never counts.
        boolean thresholdExceeded = (mAdLoadedTime > 0 && loadTimestamp.getCreatedAt() - mAdLoadedTime > minTimeExceeded);

        // We'll only track the visit if the Ad is offer based and time exceeding a threshold
        if (AppConfig.instanceOf().isOfferBased() && thresholdExceeded) {
            AdCounterTracker counterTracker = new AdCounterTracker();
            counterTracker.incrementCounter(AdCounterType.vip_click, mAd);
        }
        // Cleared whatever the outcome, so each load is compared at most once.
        mAdLoadedTime = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatToggledEvent chatToggled) {
        // Lets the presenter decide whether the chat tooltip should be shown for the current ad.
        mPresenter.updateTooltip(mAd);
    }

    /**
     * Auto scroll on the VIP
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ScrollAnimationEvent animationEvent) {
        if (mAdDetailsScrollView != null) {
            // Animates a fraction from 0 to 1 over the event's duration with a fast-out-slow-in
            // curve. Each frame scrolls by the change since the last frame rather than to an
            // absolute position.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);

            valueAnimator.setDuration(animationEvent.getDuration());

            final TimeInterpolator interpolator = AnimationUtils.fastOutSlowInInterpolator;

            valueAnimator.setInterpolator(interpolator);

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                private int lastValue = 0;

                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    float interpolatedValue = (float) valueAnimator.getAnimatedValue();
                    // With a distance of 300 and an interpolated value of 0.5, value is 150. If
                    // the previous frame was 120, the view scrolls by -30, so a positive distance
                    // moves the content upward toward its top.
                    int value = (int) (animationEvent.getDistance() * interpolatedValue);
                    int distanceCoveredInFrame = value - lastValue;
                    // Scrolls the scroll view an incremental amount (the distance traveled in this frame) from 0 pixels to it's final destination (an amount to scroll to top of ad or to Y=0), following the animation curve
                    mAdDetailsScrollView.scrollBy(0, -distanceCoveredInFrame);
                    lastValue = value;
                }
            });

            valueAnimator.start();
        }
    }

    protected boolean showAdSenseAds(){
        // AdSense text ads follow the SRP-enabled flag of the AdSense config. Subclasses may
        // override this.
        return AdSenseConfig.Companion.create().isSrpEnabled();
    }
    protected boolean showDfpAds() { return true; }

    protected String getGaEventCategoryForZoomImage() {
        return "VIPGallery";
    }

    @Override
    protected BaseFragment getInitialFragment() {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DetailTitle detailTitle){
        // Empty or null titles are ignored. The custom tab toolbar is updated only while the
        // client exists.
        if(!TextUtils.isEmpty(detailTitle.getTitle())){
            if(mCustomTabClient != null) {
                mCustomTabClient.setToolbarTitle(detailTitle.getTitle());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdStateEvent adEnabledEvent) {
        // An enabled state means the ad was already flagged, so it tracks a duplicate report and
        // shows a toast. Otherwise it opens the flag dialog.
        if (adEnabledEvent.isEnabled()) {
            FlagAdDialogFragment.trackReportEvent(mAd, "ReportAdDuplicate");
            ViewUtils.showToast(getResources().getString(R.string.alreadyFlaggedAd), Toast.LENGTH_SHORT);
        } else {
            FlagAdDialogFragment.newInstance(mAd).show(getSupportFragmentManager(), this.getClass().toString());
        }
    }

    private void conditionallyRequestAdDetails(){
        if(mAd != null && !mAd.isTreebayAd()){
            requestAdDetails();
        }
    }

    private void requestAdDetails(){
        // The previous sticky event is removed first, so a subscriber cannot receive a stale ad
        // before the new one is posted.
        EventBus.getDefault().removeStickyEvent(AdPageSourceEvent.class);
        if ((mAd != null) && !isPlaceHolderAd()) {
            // Already loaded details are posted at once without a network call. Otherwise the
            // loader fetches them and the callback posts the event.
            if (mAd.getDetailsLoaded()) {
                EventBus.getDefault().postSticky(new AdPageSourceEvent(mAd, getSearchKeywords(), getPageType()));
            } else {
                requestAdDetails(mAd, mAdDetailsCallback);
            }
        }
    }

    protected void requestAdDetails(Ad ad, AdDetailsLoader.Callback2 adDetailsCallback) {
        // Protected so subclasses can swap the loading path while keeping the same callback.
        new AdDetailsLoader().loadAd(ad, adDetailsCallback);
    }

    private void requestSellersTotalAdsCount(){
        // A blank seller id skips the request for the seller's other ads.
        if (mAd != null && !StringUtils.isBlank(mAd.getUserId())) {
            AdListCache.getInstance().loadAds(mAd.getUserId());
        }
    }

    private void requestSellersProfile(){
        // The profile is loaded only when an id can be taken from the ad.
        if(UserProfileManager.getUserIdFromAd(mAd) != null){
            UserProfileManager.getInstance().loadProfileFromAd(mAd);
        }
    }

    protected AdDetailsLoader.Callback2 mAdDetailsCallback = new AdDetailsLoader.Callback2(){
        @Override
        public void onAdLoaded(Ad ad) {
            // Loader results are posted to the root view, so mAd and the menu are changed on the
            // UI thread.
            getRootView().post(() -> handleAdLoaded(ad));
        }

        private void handleAdLoaded(Ad ad) {
            // Replaces the cached ad with the loaded one before anything reads it, so the menu,
            // the sticky event and the page view all use the full details.
            mAd = ad;
            invalidateOptionsMenu();

            EventBus.getDefault().postSticky(new AdPageSourceEvent(mAd, getSearchKeywords(), getPageType()));
            hideProgressBar();

            // Now that details are loaded, the page view can go out if it was not sent during
            // onResume.
            sendVipPageViewIfNew();
        }

        @Override
        public void onAdLoadFailed(ApiError error) {
            getRootView().post(() -> handleAdLoadFailed(error));
        }

        private void handleAdLoadFailed(ApiError error) {
            hideProgressBar();
            // onError reads mAd. A 404 marks the ad deleted and shows the not-found view, and any
            // other error opens the network failure dialog.
            onError(error);
        }
    };

    @Override
    public void onClick(String dialogId, int which, Bundle extras) {
        // Only the "errorDialog" callback with an "exitFragment" extra set to true leaves the
        // screen. Other dialogs and buttons are ignored.
        if(dialogId.equals("errorDialog") && extras!=null) {
            if(extras.getBoolean("exitFragment")){
                onBackPressed();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdFlags adFlags) {
        // An enabled AdFlags comes from the in-page share view and is tracked as "BottomVIP". A
        // disabled one is tracked as "TopVIP".
        if (adFlags.enabled) {
            shareAdFromShareView();
        } else {
            shareAdFromAnotherView();
        }
    }

    /**
     * Sticky, so a Treebay result posted before onStart is still delivered once the activity
     * registers. Only a placeholder ad reacts.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTreebaySearchResultLoadedEvent(TreebaySearchResultEvent ev) {
        if (isPlaceHolderAd()) {
            Ad ad = getTreebayAd();
            if (ad != null) {
                // The search correlation id of a SearchAdRepository, or null for any other
                // repository, is copied to the real ad before it replaces the placeholder.
                ad.setSearchCorrelationId(getCorrelationId());
                mAd = ad;
                broadcastExistingAdData();
                // Goes straight to requestAdDetails, which does not test isTreebayAd, so the real
                // Treebay ad still gets its details loaded.
                requestAdDetails();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WatchlistToggledEvent watchlistToggled) {
        // Lets the presenter react to the watchlist toggle for the current ad.
        mPresenter.onWatchlistToggled(mAd);
    }

    public void notifyApptentiveWatchlistEvent(String name) {
        // The named event is sent to Apptentive only when the config allows editing.
        if (AppConfig.instanceOf().isEditAllowed()) {
            Apptentive.engage(this, name);
        }
    }

    private boolean isPlaceHolderAd() {
        // A Treebay placeholder stands in until the Treebay search result arrives. It is never
        // broadcast and its details are never requested.
        return mAd instanceof TreebayAdPlaceholder;
    }

    private Ad getTreebayAd() {
        // Only called after isPlaceHolderAd returned true, which makes this cast valid. The
        // placeholder's index selects the ad in the Treebay repository, which may return null.
        TreebayAdPlaceholder adPlaceholder = (TreebayAdPlaceholder) mAd;
        return TreebayRepository.getInstance().getAdAt(adPlaceholder.getIndex());
    }

    private void shareAdFromShareView() {
        shareAd(true);
    }

    private void shareAdFromAnotherView() {
        shareAd(false);
    }

    /**
     * Does nothing without an ad. Otherwise it records the share with the interest tracker and
     * opens a ShareDialog with the plain text, short text, HTML and link extras.
     */
    private void shareAd(Boolean isFromShareView) {
        if (mAd != null) {
            mUserInterestTracker.onAdShared(mAd);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Fills the subject template with the brand name and the ad title.
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.EmailSubjectTitle), getString(R.string.brand_name), mAd.getTitle()));

            intent.putExtra(android.content.Intent.EXTRA_TEXT, ShareUtils.buildShareMessage(mAd));
            intent.putExtra("ShortShareText", ShareUtils.buildShortShareMessage(mAd));
            intent.putExtra("SHARE_FROM_KEY", true);

            intent.putExtra("sharedAdHtml", ShareUtils.buildShareHtml(mAd));
            intent.putExtra("sharedAdLink", ShareUtils.getAdUrl(mAd));

            // The tracking bundle carries where the share started, so the two share entry points
            // are reported apart.
            ShareDialog shareDialog = ShareDialog.newInstance(intent, getString(R.string.ShareThisAd), "ShareAd", makeTrackingBundle(mAd, isFromShareView));
            shareDialog.show(this, getSupportFragmentManager(), shareDialog.getClass().getName());
        }
    }

    private TrackingBundle makeTrackingBundle(Ad ad, Boolean isFromShareView) {

        TrackingBundle bundle = new TrackingBundle();
        if (ad != null) {
            bundle.setCategoryId(ad.getCategoryId());
            bundle.setLocationId(ad.getLocationId());
            bundle.setTrackingId(ad.getTrackingId());
            // true maps to "BottomVIP", the in-page share view, and false to "TopVIP", the toolbar
            // item. With a null ad the bundle is returned empty.
            bundle.setPlacement(isFromShareView ? "BottomVIP" : "TopVIP");
        }
        return bundle;
    }

    /**
     * CAS ads are counted only when they came from search results, through the vip counter with
     * the CAS logo URL. Non-CAS ads increment the plain vip counter.
     */
    private void conditionallyIncrementAdVisitCount() {
        if (shouldIncrementAdVisitCount()){
            final AdCounterTracker counterTracker = new AdCounterTracker();
            CasAdConfig casConfig = AppConfig.instanceOf().createCasProvider();

            if(mAd.isCASAd()){
                if( isCasAdFromSrp(mAd)){
                    counterTracker.incrementVipCounter(mAd, casConfig.getLogoUrl());
                }
            } else {
                counterTracker.incrementCounter(AdCounterType.vip, mAd);
            }
        }
    }

    /**
     * Visits are counted only for live, non-ZipRecruiter ads that do not belong to the signed-in
     * user, and only when the app is seller based.
     */
    private boolean shouldIncrementAdVisitCount() {
        return  mAd != null &&
                !mAd.isExpiredDeletedOrArchived() &&
                !mAd.isZipRecruiterAd() &&
                !mAd.belongsToSignedInUser() &&
                AppConfig.instanceOf().isSellerBased();
    }

    // A CAS ad that is not of a special CAS ad type
    private boolean isCasAdFromSrp(Ad ad) {
        return ad != null && ad.isCASAd() && !ad.isSpecialAdTypeCasAd();
    }

    /**
     * The tracked page name comes from the ad's status.
     */
    protected String getPageName() {
        return AnalyticsUtils.getVipStatus(mAd);
    }

    /**
     * Sends the page view for an ad with an id, once per session.
     */
    protected void sendVipPageViewIfError() {
        // Unlike sendVipPageViewIfNew, this needs only an ad id, not loaded details, so a page
        // view can still go out when loading failed. It tracks only the page name and id.
        boolean hasAdWithId = mAd != null && !StringUtils.isBlank(mAd.getId());
        if (!mWaitForDeeplinkProcessingBeforeSendingPageView && !mPageViewSentForThisSession && hasAdWithId) {
            // Change the page name to use the Ad status
            new AnalyticsBuilder().setTrackingId(mAd.getId()).track(getPageName());
            mPageViewSentForThisSession = true;
            // Deep link data is cleared once a page view is sent, so it is attributed to a single
            // page view.
            DeepLinkDataHolder.INSTANCE.clearDeepLinkData();
        }
    }

    protected void sendVipPageViewIfNew(){
        // Requires a non-null ad with loaded details and a non-blank id. The same deep link and
        // once-per-resume gates apply.
        boolean readyToBeSent = mAd != null && mAd.getDetailsLoaded() && !StringUtils.isBlank(mAd.getId());
        if (!mWaitForDeeplinkProcessingBeforeSendingPageView && !mPageViewSentForThisSession && readyToBeSent) {
            AnalyticsBuilder analyticsBuilder = new AnalyticsBuilder()
                    .setAd(mAd);
            if (mAd.hasVideos()) {
                // An ad with 3 videos gives "videos=3" as the value of custom dimension 17.
                String videosCount = String.format(Locale.getDefault(), "videos=%1$d", mAd.getVideos().values().size());
                analyticsBuilder.setDimension(Integer.valueOf(17), videosCount);
                // The YouTube availability check runs on a background thread. An unavailable
                // service produces a separate "VideoFail" secondary action with the same video
                // dimension.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(VipAdDetailsActivity.this).equals(YouTubeInitializationResult.SUCCESS)) {
                            new AnalyticsBuilder()
                                    .setPageName(getPageName())
                                    .setAd(mAd)
                                    .setDimension(Integer.valueOf(17), String.format(Locale.getDefault(), "videos=%1$d", mAd.getVideos().values().size()))
                                    .appendLabel("YouTube App Required")
                                    .setCategoryName(getPageName())
                                    .trackSecondaryAction("VideoFail");
                        }
                    }
                });
                thread.start();
                Logger.logDebug(TAG, "Ad has videos: " + mAd.getVideos().values().size());
            }
            // Ad slots are attached only when the ad has any.
            if (!mAd.getAdSlots().isEmpty()) {
                analyticsBuilder.setAdSlots(mAd.getAdSlots());
            }
            // The page version comes from the launching intent's "WidgetAnalyticsLabel" extra, and
            // the page layout comes from the ad's search correlation id.
            analyticsBuilder.setPageVersion((String) getIntent().getSerializableExtra("WidgetAnalyticsLabel")).setPageLayout(mAd.getSearchCorrelationId());
            analyticsBuilder.track(getPageName());
            mPageViewSentForThisSession = true;
            DeepLinkDataHolder.INSTANCE.clearDeepLinkData();
        }
    }

    /**
     * Maps the scroll fraction onto the image translation. onCreate sets its end value to half the
     * display width.
     */
    private RangeInterpolator mParallaxInterpolator = new RangeInterpolator(0f, 1f, 0f, 1f);
    /**
     * Assigned when the activity is constructed, so it is available to every lifecycle method from
     * onCreate on.
     */
    private AdInterestTracker mUserInterestTracker = AppConfig.instanceOf().getAdLoader();
    private AdDetailsScrollView.OnScrollChangeListener mUserInterestScrollListener = new AdDetailsScrollView.OnScrollChangeListener() {

        @Override
        public void onScrollChanged(AdDetailsScrollView scrollView, int l, int t, int oldl, int oldt) {
            // Top padding on the scroll view means the image sits behind the content, so the
            // parallax and toolbar styling apply only then.
            boolean hasPadding = mAdDetailsScrollView.getPaddingTop() > 0;
            if (hasPadding) {
                float maxScrollY = scrollView.getPaddingTop();
                // Scroll fraction through the padding, capped at 1. With a padding of 800, a
                // scrollY of 400 gives 0.5, and any scrollY of 800 or more gives 1.
                float offset = Math.min(scrollView.getScrollY(), maxScrollY) / maxScrollY;
                float interpolation = mParallaxInterpolator.getInterpolation(offset);
                // Moves the image up by the interpolated amount, so it scrolls more slowly than
                // the content.
                mVipImageContainer.setTranslationY(-interpolation);
                configureToolBar(offset);
            }

            int statusBarHeight = StatusBarHeightUtil.getInstance().getHeightWithToolbar(getResources().getConfiguration());
            // With padding the visible range starts at the padding edge. Without it, it starts
            // below the status bar and toolbar.
            int startPoint = hasPadding ? mAdDetailsScrollView.getPaddingTop() : statusBarHeight;
            EventBus.getDefault().post(new PageRange(startPoint, -mAdDetailsScrollView.getScrollY(), hasPadding));
            // Every scroll callback is reported to the interest tracker for the current ad.
            mUserInterestTracker.onAdScrolled(mAd);
        }
    };

    protected void setDeeplinkReadyToBeProcessed(){
        // Subclasses call this once deep link handling is done. The next page view attempt, on
        // resume or after details load, can then send.
        mWaitForDeeplinkProcessingBeforeSendingPageView = false;
    }

    /**
     * Called when an error occurred. Marks the ad as deleted on a 404, else shows the network failure dialog.
     */
    private void onError(ApiError error) {
        // Only a 404 counts as a deleted ad. Every other failure shows the retryable network
        // dialog.
        if (error.getHttpCode() == 404) {
            mAd.setStatus(Ad.AdStatus.DELETED);
            handleDeletedAds();
        } else {
            startNetworkFailureDialog();
        }
    }

    /**
     * Deleted ads require extra handling
     */
    private void handleDeletedAds() {
        // Requires a non-null mAd. A deleted ad is removed from the watchlist, the menu is rebuilt
        // and the content is swapped for the not-found view.
        if (mAd.getStatus() == Ad.AdStatus.DELETED) {
            WatchlistCache.getInstance().deleteAd(mAd);
            invalidateOptionsMenu();
            showNotFoundErrorMessage();
        }
    }

    protected void showNotFoundErrorMessage(){
        // Hides the image and details and shows the not-found layout with a solid toolbar and a
        // visible shadow, since no image remains behind the toolbar.
        mVipImageContainer.setVisibility(View.GONE);
        mAdDetailsScrollView.setVisibility(View.GONE);
        View notFoundView = findViewById(R.id.itemNotFoundLayout);
        // While the id still resolves to the stub, it inflates it and wires the search link.
        // Otherwise an existing view is just made visible.
        if (notFoundView instanceof ViewStub){
            ViewStub notFoundStub = (ViewStub)notFoundView;
            View stubView = notFoundStub.inflate();
            View.OnClickListener searchOtherItemsClickListener = new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AppInstance.getInstance(), SearchAdListActivity.class);
                    // Passes this activity's class name as the parent of the search screen.
                    intent.putExtra("ParentActivity", VipAdDetailsActivity.this.getClass().getName());
                    startActivity(intent);
                }

            };
            View searchOtherItemsView = stubView.findViewById(R.id.searchOtherItems);
            searchOtherItemsView.setOnClickListener(searchOtherItemsClickListener);
        } else if (notFoundView != null){
            notFoundView.setVisibility(View.VISIBLE);
        }
        mToolbarShadow.setVisibility(View.VISIBLE);

        if (mActionBarToolbar != null) {
            // Gives the toolbar a solid primary color, because the scroll listener that would
            // style it has nothing left to scroll.
            mActionBarToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        }
        collapseAppBar(false);
    }

    /**
     * Builds the sponsored-ad model for a placement and adds the search keywords. When asked, it
     * also sets the search text to the ad's "self-public-website" link.
     */
    public SponsoredAdModel getDfpParamData(boolean isSelfPublicWebsite, SponsoredAdPlacement sponsoredPlacement) {
        SponsoredAdModel dfpData = getDfpParamData(sponsoredPlacement);
        dfpData.setEncodedQuery(getSearchKeywords());
        if (isSelfPublicWebsite) {
            dfpData.setSearchText((String) mAd.getLinks().get("self-public-website"));
        }

        return dfpData;
    }

    /**
     * Treebay ads always use the bottom display placement with the search category and location,
     * ignoring the placement passed in. Other ads use the given placement.
     */
    private SponsoredAdModel getDfpParamData(SponsoredAdPlacement sponsoredPlacement){
        return  mAd.isTreebayAd() ?
                new SponsoredAdModel(mAd, SponsoredAdPlacement.VIP_BOTTOM_DISPLAY, getSearchCategory(), getSearchLocation()) :
                new SponsoredAdModel(sponsoredPlacement, mAd);
    }

    /**
     * Non-search repositories give null, so the correlation id copied onto a Treebay ad can be
     * null.
     */
    public String getCorrelationId() {
        if (getRepository() instanceof SearchAdRepository) {
            SearchAdRepository repository = (SearchAdRepository) getRepository();
            return repository.getCorrelationId();
        }
        return null;
    }

    public String getSearchCategory() {
        if (getRepository() instanceof SearchAdRepository) {
            SearchAdRepository repository = (SearchAdRepository) getRepository();
            return repository.getCategoryId();
        }
        return null;
    }

    public String getSearchLocation() {
        if (getRepository() instanceof SearchAdRepository) {
            SearchAdRepository repository = (SearchAdRepository) getRepository();
            List<String> list = repository.getLocationIds();
            // Only the first location id is used, and an empty list gives null.
            return list.size() > 0 ? list.get(0) : null;
        }
        return null;
    }

    public String getSearchKeywords() {
        if (getRepository() instanceof SearchAdRepository) {
            SearchAdRepository repository = (SearchAdRepository) getRepository();
            return repository.getKeyword();
        }
        // Returns an empty string rather than null, so callers can set the encoded query without a
        // null check.
        return "";
    }

    // Show tooltip after a delay of 250 ms
    public void showChatTooltipDelayed() {
        if (mChatTooltip != null) {
            // mHandler is inherited. The tooltip becomes visible 250 ms after the call, and only
            // when the layout has one.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChatTooltip.setVisibility(View.VISIBLE);
                }
            }, 250);
        }
    }

    public boolean tooltipShownEnoughTimes() {
        // The count persists in default shared preferences across launches, starting at 0.
        int displayCount = mSharedPreferences.getInt("ChatTooltipDisplayCount", 0);
        int maxTimesToDisplay = MessageBoxConfig.fromAppConfig().getMaxCannedResponses();

        // The limit is the message box config's max canned responses. With a limit of 3, the
        // fourth check returns true after three increments.
        return displayCount >= maxTimesToDisplay;
    }

    public void incrementTooltipDisplayCounter() {
        // Reads and rewrites the count, and apply saves it asynchronously.
        int displayCount = mSharedPreferences.getInt("ChatTooltipDisplayCount", 0);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("ChatTooltipDisplayCount", displayCount + 1);
        editor.apply();
    }

    public void hideChatTooltip() {
        if (mChatTooltip != null) {
            mChatTooltip.setVisibility(View.GONE);
        }
    }

    public void setTooltipText(String tooltipText) {
        if (mChatTooltipText != null) {
            mChatTooltipText.setText(tooltipText);
        }
    }

    public String generateTooltipText() {
        // Joins the chat introduction string and the "just got easier" template, filled with the
        // app name, with a single space.
        return AppInstance.getInstance().getString(R.string.IntroducingChat) + " " + String.format(AppInstance.getInstance().getString(R.string.ProductJustGotEasier), AppInstance.getInstance().getString(R.string.app_name));
    }

}
