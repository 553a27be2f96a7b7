/*
 * Provides a base for screens that combine a toolbar, a collapsible app bar, a left navigation
 * drawer and a fragment back stack in one content container. onCreate inflates the layout,
 * rebuilds the toolbar, restores saved flags, installs the initial fragment on first creation,
 * then wires the drawer and app bar; subclasses supply the title and the initial fragment. Drawer
 * badges are fed by conversation, saved-search and notification-count observers registered in
 * setup or onResume and removed in onPause or onDestroy, and every badge change goes through
 * updateMenuBadge to show or hide the toolbar dot. The push, pop, replace and clear stack methods
 * keep the menu-or-back icon and the title in step through updateDrawerIndicator and
 * onBackStackChanged. In test mode the options menu also offers debug tools and stored draft ads.
 */
package com.ebay.app.common.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ebay.app.R;
import com.ebay.app.common.adapters.DrawerMenuAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.config.AppUpdatePrompt;
import com.ebay.app.common.debug.DebugDialogFragment;
import com.ebay.app.common.debug.DebugOverlay;
import com.ebay.app.common.debug.DraftStore;
import com.ebay.app.common.events.PageRange;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.DrawerMenuItem;
import com.ebay.app.common.models.FavoritesDrawerMenuItem;
import com.ebay.app.common.models.HomeDrawerMenuItem;
import com.ebay.app.common.models.MessageBoxDrawerMenuItem;
import com.ebay.app.common.models.MyAdsDrawerMenuItem;
import com.ebay.app.common.models.NotificationsDrawerMenuItem;
import com.ebay.app.common.models.PostDrawerMenuItem;
import com.ebay.app.common.models.SavedSearchDrawerMenuItem;
import com.ebay.app.common.startup.SplashScreenActivity;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.StatusBarHeightUtil;
import com.ebay.app.common.utils.UpNavigationEvent;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.featurePurchase.fragments.OrderOptionsFragment;
import com.ebay.app.featurePurchase.fragments.PayPalCheckoutFragment;
import com.ebay.app.featurePurchase.fragments.PromoteReviewOrderFragment;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.ConversationList;
import com.ebay.app.messageBox.push.notifications.PushMessageHandler;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.myAds.fragments.MyAdsFragment;
import com.ebay.app.notificationCenter.repositories.NotificationRepository;
import com.ebay.app.notificationCenter.utils.NotificationCenterUtils;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.search.results.SearchResultsFragment;
import com.ebay.app.search.savedSearch.events.SavedSearchResultEvent;
import com.ebay.app.search.savedSearch.manager.SavedSearchListeners;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.search.savedSearch.models.SavedSearchList;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.activities.LoginActivity;
import com.ebay.app.userAccount.views.NavigationDrawerHeader;
import com.ebay.core.logging.Logger;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.internal.ScrimInsetsFrameLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity with a toolbar and a side navigation drawer that hosts a stack of fragments.
 */
public abstract class NavigationDrawerActivity
        extends BaseActivity
        implements AdapterView.OnItemClickListener, FragmentManager.OnBackStackChangedListener, MetaActivity,
        DebugDialogFragment.DebugDialogListener, BaseFragment.HostInterface, PushMessageHandler.PushObserver {

    public static final String TAG = Logger.tagFor(NavigationDrawerActivity.class);

    public static final String URL = "WebViewFragment.url";

    /**
     * Bundle keys under which onSaveInstanceState stores, and onCreate restores, the locale, the
     * first-pass flag, the title override and the queued progress flag.
     */
    private static final String FIRST_PASS = "firstPass";
    private static final String TITLE_OVERRIDE = "mTitleOverride";
    private static final String CURRENT_LOCAL = "currentLocale";
    private static final String LIST_PROGRESS_BAR_IN_QUEUE="listProgressBarInQueue";



    private ListView mNavigationListView;
    private DrawerMenuAdapter mNavigationListAdapter;

    private DrawerLayout mNavigationDrawerLayout;
    private ScrimInsetsFrameLayout mNavigationContainer;
    /**
     * Deferred drawer-item action: set by onItemClick and run once by the drawer listener after
     * the drawer has fully closed, so navigation waits for the close to finish.
     */
    private Runnable mSelectMenuItemRunnable;

    protected Toolbar mActionBarToolbar;
    protected AppBarLayout mAppBarLayout;
    protected View mAppBarLayoutContent;

    /**
     * True until the initial fragment has been installed; it is saved and restored so a recreated
     * activity does not put a fresh initial fragment over the restored fragments.
     */
    protected boolean mFirstPass = true;

    /**
     * Holds the notification unread-count subscriptions; cleared in onPause so no badge updates
     * arrive while the activity is paused.
     */
    private io.reactivex.disposables.CompositeDisposable mDisposable = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Cached navigation icon resource id; 0 means it has not been resolved from the theme yet.
     */
    private int mNavigationIcon;

    /**
     * Locale string recorded at creation and compared with later configurations to detect a locale
     * switch.
     */
    private String mCurrentLocale;
    /**
     * Last title applied through setActionBarTitle, reused when the top fragment supplies no title
     * of its own.
     */
    private String mTitleOverride;
    /**
     * Time of the back press that last showed the exit toast; starts at 0, so the first press
     * always shows the toast.
     */
    private long mLastBackPressTime;
    /**
     * The running contextual action mode, or null; a drawer slide or a back press finishes it.
     */
    private ActionMode mActionMode;
    /**
     * Raised in onSaveInstanceState and cleared in onResumeFragments; while true, onBackPressed
     * skips the superclass back handling in its non-top-level branch.
     */
    private boolean mInstanceStateAlreadySaved = false;

    /**
     * Retry interval used by showProgressBar and hideProgressBar while the spinner layout has not
     * been laid out yet.
     */
    public static final int PROGRESS_BAR_DELAY_MILLIS = 200;

    private View mMenuBadgeView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Last scroll event posted from the app bar, so an identical offset is not posted twice.
     */
    private PageRange mLastAppBarLayoutOffsetEvent;
    /**
     * Set when a show is posted on a laid-out spinner and cleared when a hide is posted; it stops
     * a second show from queuing and tells hideProgressBar a show is pending even before
     * setRefreshing has run.
     */
    private boolean mIsProgressBarInQueueToBeRefreshed = false;


    /**
     * Drawer callbacks: hide the keyboard when the drawer opens, run the deferred item action when
     * it closes, and end any action mode as soon as it starts moving.
     */
    private DrawerLayout.DrawerListener mNavigationDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            ViewUtils.hideKeyboard(NavigationDrawerActivity.this);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            updateDrawerIndicator();

            // Runs the action queued by onItemClick exactly once and clears it, so a later close
            // by swipe or back press runs nothing.
            if (mSelectMenuItemRunnable != null) {
                mSelectMenuItemRunnable.run();
                mSelectMenuItemRunnable = null;
            }
            // Repeats the icon and badge refresh after the queued action, so they reflect any
            // state that action changed.
            updateDrawerIndicator();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Finishes any contextual action mode as soon as the drawer moves, then forwards the
            // slide to the overridable hook below.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            NavigationDrawerActivity.this.onDrawerSlide(drawerView, slideOffset);
        }
    };

    /**
     * Hook for subclasses, called on every drawer slide with the offset, from 0 when closed to 1
     * when open; does nothing by default.
     */
    public void onDrawerSlide(View drawerView, float slideOffset){}

    /**
     * Every list change, addition, update or deletion recomputes the message badge from the whole
     * list's total unread count, and each is routed through setMessageBadgeCountOnUiThread because
     * the badge update touches views.
     */
    private ConversationRepositoryImpl.ConversationListObserver mOnConversationsRetrievedListener = new ConversationRepositoryImpl.ConversationListObserver() {
        @Override
        public void onConversationListUpdated(ConversationList conversationList) {
            setMessageBadgeCountOnUiThread(conversationList);
        }

        @Override
        public void onConversationAdded(Conversation conversation, ConversationList conversationList) {
            setMessageBadgeCountOnUiThread(conversationList);
        }

        @Override
        public void onConversationUpdated(Conversation conversation, ConversationList conversationList) {
            setMessageBadgeCountOnUiThread(conversationList);
        }

        @Override
        public void onConversationDeleted(Conversation conversation, ConversationList conversationList) {
            setMessageBadgeCountOnUiThread(conversationList);
        }

    };

    /**
     * Saved-search results only switch the saved-search badge on or off by whether any searches
     * exist; registered in onResume and removed in onPause.
     */
    private SavedSearchListeners.ResultsListener mSavedSearchResultWatcher = list -> this.runOnUiThread(() -> {
        this.setSavedSearchBadge(list.hasSavedSearches());
    });

    /**
     * A null list counts as zero unread, which clears the message badge count.
     */
    private void setMessageBadgeCountOnUiThread(ConversationList conversationList){
    this.runOnUiThread(()->setMessageBadgeCount(conversationList == null ? 0 : conversationList.getTotalUnread()));

}



    /**
     * Creation order matters: layout, toolbar, restored state, initial fragment, spinner, then
     * drawer and app bar wiring.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from getActivityLayoutResId so subclasses can swap it; whatever it
        // returns must contain the drawer and list ids, since setupNavigationDrawer uses them
        // without null checks.
        setContentView(getActivityLayoutResId());
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        configureSupportActionBar();

        // On recreation the saved locale is compared with the current one; if they differ, for
        // example a saved en_US against a current es_MX, the app restarts through the splash
        // screen.
        if (savedInstanceState != null) {
            mCurrentLocale = savedInstanceState.getString(CURRENT_LOCAL);
            onLocaleChangeFinishActivity(getResources().getConfiguration().locale.toString());
            mFirstPass = savedInstanceState.getBoolean(FIRST_PASS, mFirstPass);
            mTitleOverride = savedInstanceState.getString(TITLE_OVERRIDE);
            mIsProgressBarInQueueToBeRefreshed = savedInstanceState.getBoolean(LIST_PROGRESS_BAR_IN_QUEUE);
        } else {
            mCurrentLocale = getResources().getConfiguration().locale.toString();
        }

        // Only the first creation installs the initial fragment; after recreation the fragment
        // manager restores the earlier fragments and the restored mFirstPass is false.
        if (mFirstPass) {
            replaceStack(getInitialFragment());
            mFirstPass = false;
        }

        mMenuBadgeView = findViewById(R.id.toolbar_badge);
        // The swipe layout serves only as a progress spinner; it is disabled so the user cannot
        // pull to refresh.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.disabled_swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.primaryDark);
            mSwipeRefreshLayout.setEnabled(false);
        }
        // Drawer setup comes after configureSupportActionBar because it attaches the navigation
        // click listener to the toolbar instance created there.
        setupNavigationDrawer();
        setupAppBarLayout();
    }

    /**
     * Default layout; a subclass that overrides it must keep the view ids this class looks up.
     */
    protected int getActivityLayoutResId() {
        return R.layout.drawer_activity;
    }

    /**
     * Title shown when the back stack is empty and the top fragment supplies none.
     */
    protected abstract String getActivityTitle();

    /**
     * Fragment installed on first creation and whenever replaceStack is given null.
     */
    protected abstract BaseFragment getInitialFragment();

    /**
     * View id into which pushToStack and replaceStack place fragments.
     */
    protected int getFragmentContainer() {
        return R.id.content;
    }

    /**
     * The container that holds the screen's content, for activities that inflate their layout
     * instead of showing an initial fragment.
     */
    protected View getMainContentView() {
        return findViewById(getFragmentContainer());
    }

    public void hideAppBar() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setVisibility(View.GONE);
        }
    }

    public void showAppBar() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupNavigationDrawer() {
        mNavigationDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationDrawerLayout.setScrimColor(getColorRes(R.color.drawerScrimColor));
        mNavigationDrawerLayout.setDrawerElevation(getResources().getDimensionPixelSize(R.dimen.drawer_elevation));

        // The window draws its own system bar background and the status bar is made transparent,
        // so the drawer can extend beneath it.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColorRes(R.color.transparent));

        mNavigationDrawerLayout.addDrawerListener(mNavigationDrawerListener);

        mNavigationContainer = (ScrimInsetsFrameLayout) findViewById(R.id.left_drawer_container);

        mNavigationListView = (ListView) findViewById(R.id.left_drawer);
        mNavigationListView.setOnItemClickListener(this);
        mNavigationListView.setScrollingCacheEnabled(false);

        // The toolbar navigation button toggles the drawer on a top-level screen and otherwise
        // acts as Up through onOptionsItemSelected with a synthetic home item; setPressed(false)
        // clears the press state left on the button.
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setNavigationOnClickListener(v -> {
                if (atTopLevelScreen()) {
                    toggleLeftDrawer();
                } else {
                    onOptionsItemSelected(new UpNavigationEvent());
                    v.setPressed(false);
                }
            });
        }
        // The adapter starts with the fixed item list; onWindowFocusChanged replaces it with fresh
        // item instances each time focus returns.
        mNavigationListAdapter = new DrawerMenuAdapter(this, getNavigationDrawerItems());

        // The conversation observer is registered only when contact is enabled, the same check
        // onDestroy uses to unregister it.
        if (MessageBoxConfig.fromAppConfig().isContactEnabled()) {
            ConversationRepositoryImpl.getInstance().registerListObserver(mOnConversationsRetrievedListener);
        }
        updateMenuBadge();

        // The header occupies list position 0; because it is added with no data, clicking it
        // yields a null item, which onItemClick ignores.
        mNavigationListView.addHeaderView(new NavigationDrawerHeader(this));
        mNavigationListView.setAdapter(mNavigationListAdapter);

        // Every back stack change then refreshes the navigation icon and title through
        // onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

    }

    protected void toggleLeftDrawer() {
        if (leftDrawerIsOpen()) {
            closeLeftDrawer();
        } else {
            openLeftDrawer();
        }
    }

    protected void setupAppBarLayout() {
        // If no app bar is found, no offset events are posted and the hide, show, expand and
        // collapse methods do nothing.
        mAppBarLayout = (AppBarLayout) this.findViewById(com.ebay.vivanuncios.mx.R.id.appBarLayout);

        if (mAppBarLayout != null) {
            ViewCompat.setElevation(mAppBarLayout, getResources().getDimensionPixelSize(R.dimen.app_bar_elevation));
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                // The scroll range is cached lazily: it starts at -1 and is re-read on each
                // callback until a positive value is obtained.
                int totalScrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (totalScrollRange <= 0) {
                        totalScrollRange = mAppBarLayout.getTotalScrollRange();
                    }
                    // Each offset is wrapped with the total range, for example range 200 and
                    // offset -50 for a bar a quarter collapsed, and posted on the default EventBus
                    // only when matches reports it differs from the last posted event.
                    PageRange event = new PageRange(totalScrollRange, verticalOffset);

                    if (!event.matches(mLastAppBarLayoutOffsetEvent)) {
                        mLastAppBarLayoutOffsetEvent = event;
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }

        mAppBarLayoutContent = findViewById(R.id.app_bar_layout_content);
    }

    protected void setAppBarLayoutContentMinimumHeight(int height) {
        if (mAppBarLayoutContent != null) {
            mAppBarLayoutContent.setMinimumHeight(height);
        }
    }

    public void collapseAppBar(boolean animated) {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(false, animated);
        }
    }

    public void expandAppBar(boolean animated) {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true, animated);
        }
    }

    /**
     * The root view reported to callers is the drawer layout, not the fragment container.
     */
    @Override
    public View getRootView() {
        return mNavigationDrawerLayout;
    }

    /**
     * A new intent for a running instance merges its extras over the old ones through setIntent,
     * pops every back stack entry so the base fragment shows, and suppresses the transition
     * animation.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            clearStack();
        }

        overridePendingTransition(0, 0);
    }

    /**
     * Extras are merged: the old intent's extras are copied in first and the new ones written over
     * them, so a key in both keeps the new value and keys only in the old intent survive; old
     * {a=1,b=2} with new {b=3} gives {a=1,b=3}.
     */
    @Override
    public void setIntent(Intent intent) {
        Bundle newBundle = intent.getExtras();
        Intent currentIntent = getIntent();
        if (currentIntent != null && currentIntent.getExtras() != null) {
            intent.putExtras(currentIntent.getExtras());
        }
        if (newBundle != null) {
            intent.putExtras(newBundle);
        }
        super.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update prompt is shown before the isFinishing check, so it runs even for a finishing
        // activity.
        new AppUpdatePrompt().showUpdateDialog(this);

        if (isFinishing()) {
            return;
        }

        // Clears any spinner still showing or queued, including a queued flag restored from saved
        // state.
        hideProgressBar();

        updateBadgedDrawerItems();
        // Observers added here are removed in onPause, so they only report while the activity is
        // resumed.
        PushMessageHandler.getInstance().addObserver((PushMessageHandler.PushObserver) this);
        SavedSearchManager.addResultsListener(mSavedSearchResultWatcher);

        // Only when the notification center is enabled does the live unread-count stream drive the
        // notifications badge; the subscription joins mDisposable and ends at onPause.
        if (NotificationCenterUtils.getInstance().isNotificationCenterEnabled()) {
            mDisposable.add(NotificationRepository.getInstance()
                    .observeUnreadCount()
                    .doOnNext(unreadCount -> conditionallySetNotificationBadgeCount((int) unreadCount))
                    .subscribe());
        }
    }

    /**
     * On regaining focus the drawer list is rebuilt from new item instances, then badge counts are
     * filled in again from current conversations and saved searches, and a single value from the
     * unread stream restores the notification count.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mNavigationListAdapter.setItems(getNavigationDrawerItems());
            updateBadgedDrawerItems();
            mDisposable.add(NotificationRepository.getInstance().observeUnreadCount().take(1)
                    .subscribe(this::conditionallySetNotificationBadgeCount));
        }
    }

    /**
     * Used to set count on badged drawer items when you resume the activity
     */
    protected void updateBadgedDrawerItems() {
        // Reads the current snapshots directly instead of waiting for observers; null data clears
        // the respective badge.
        ConversationList conversations = ConversationRepositoryImpl.getInstance().getConversations();
        setMessageBadgeCount(conversations == null ? 0 : conversations.getTotalUnread());

        SavedSearchList list = SavedSearchManager.getInstance().getSnapshot();
        setSavedSearchBadge(list == null ? false : list.hasSavedSearches());
    }

    /**
     * Undoes the registrations made in onResume before the superclass pause runs.
     */
    @Override
    protected void onPause() {
        PushMessageHandler.getInstance().removeObserver(this);
        SavedSearchManager.removeResultsListener(mSavedSearchResultWatcher);
        mDisposable.clear();
        super.onPause();
    }

    /**
     * The icon refresh runs after fragments have resumed, so it sees the resumed back stack.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (isFinishing()) {
            return;
        }

        updateDrawerIndicator();
    }

    /**
     * The new locale is read before the superclass call; a changed locale restarts the app through
     * the splash screen, and the toolbar is rebuilt in every case.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final String newLocale = newConfig.locale.toString();
        super.onConfigurationChanged(newConfig);
        onLocaleChangeFinishActivity(newLocale);

        configureSupportActionBar();
    }

    @SuppressLint("CutPasteId")
    protected void configureSupportActionBar() {
        if (mActionBarToolbar != null) {
            // The toolbar is replaced by a freshly inflated one at index 0 of its parent, so it is
            // built with the current resources; mActionBarToolbar then refers to the new view.
            ViewGroup rootView = (ViewGroup) mActionBarToolbar.getParent();
            if (rootView != null) {
                rootView.removeView(mActionBarToolbar);
                mActionBarToolbar = (Toolbar) getLayoutInflater()
                        .inflate(R.layout.toolbar, rootView, false);
                rootView.addView(mActionBarToolbar, 0);
            }

            // Display flags come from the three overridable hooks below, and the title is applied
            // last from the top fragment or the activity.
            setSupportActionBar(mActionBarToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
                actionBar.setHomeButtonEnabled(isHomeButtonEnabled());
                actionBar.setDisplayShowTitleEnabled(isShowTitleEnabled());
                updateActionBarTitle();
            }
        }
    }

    /**
     * Subclasses override these hooks to change the action bar display flags applied in
     * configureSupportActionBar.
     */
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    protected boolean isHomeButtonEnabled() {
        return true;
    }

    protected boolean isShowTitleEnabled() {
        return true;
    }

    /**
     * Fragments can be changed again from here, so the saved-state flag is cleared before the
     * superclass resumes them.
     */
    @Override
    protected void onResumeFragments() {
        mInstanceStateAlreadySaved = false;
        super.onResumeFragments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is raised after the superclass has saved state; from here until
        // onResumeFragments, onBackPressed avoids the superclass back path.
        mInstanceStateAlreadySaved = true;
        outState.putString(CURRENT_LOCAL, mCurrentLocale);
        outState.putBoolean(FIRST_PASS, mFirstPass);
        outState.putString(TITLE_OVERRIDE, mTitleOverride);
        outState.putBoolean(LIST_PROGRESS_BAR_IN_QUEUE, mIsProgressBarInQueueToBeRefreshed);
    }

    /**
     * Back is resolved in priority order: close an open drawer, end an action mode, pop one
     * fragment, go back from a screen with a parent, confirm exit on a top-level screen, finish a
     * deep-linked launch, otherwise exit the app. Only the action-mode branch returns before the
     * icon refresh at the end.
     */
    @Override
    public void onBackPressed() {
        if (leftDrawerIsOpen()) {
            closeLeftDrawer();
        } else if (mActionMode != null) {
            mActionMode.finish();
            return;
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Pops through popBackStackPlus so that certain fragments get to handle back
            // themselves.
            popBackStackPlus();
        } else if (!atTopLevelScreen()) {
            // While instance state is saved, this branch does nothing at all, so a late back press
            // is dropped.
            if (!mInstanceStateAlreadySaved) {
                super.onBackPressed();
                overridePendingTransition(0, 0);
            }
        } else if (shouldConfirmExit()) {
            confirmExit();
        } else if (getIntent().getBooleanExtra("com.ebay.app.DeepLink", false)) {
            finish();
        } else {
            exitApp();
        }

        updateDrawerIndicator();
    }

    /**
     * Request codes 5 and 11 save the search of the SearchResultsFragment on screen, passing false
     * and true; 17 and 18 post a sticky SavedSearchResultEvent with false and true; these four act
     * only on RESULT_OK. Codes 10 and 21 are forwarded to every attached fragment regardless of
     * result, and other codes stop after the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
                    if (fragment instanceof SearchResultsFragment) {
                        ((SearchResultsFragment) fragment).saveSearchAsync(false);
                    }
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
                    if (fragment instanceof SearchResultsFragment) {
                        ((SearchResultsFragment) fragment).saveSearchAsync(true);
                    }
                }
                break;
            case 17:
                if (resultCode == RESULT_OK) {
                    EventBus.getDefault().postSticky(new SavedSearchResultEvent(false));
                }
                break;
            case 18:
                if (resultCode == RESULT_OK) {
                    EventBus.getDefault().postSticky(new SavedSearchResultEvent(true));
                }
                break;
            case 10:
            case 21:
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Interrupts matching background threads first, then runs the superclass inside a try that
     * logs a RuntimeException instead of propagating it, and finally removes the conversation
     * observer under the same contact check used to add it.
     */
    @Override
    protected void onDestroy() {
        findAndCleanupAllThreadsThatAreLeakingThisActivity();

        try {
            super.onDestroy();
        } catch (RuntimeException e) {
            Logger.logErrorWithThrowable(TAG, "Exception attempting to call system onDestroy()", e);
        }

        if (MessageBoxConfig.fromAppConfig().isContactEnabled()) {
            ConversationRepositoryImpl.getInstance().unregisterListObserver(mOnConversationsRetrievedListener);
        }

    }

    /**
     * Scans every live thread in the process and interrupts those named ContentFetchTask; matches
     * are collected first and interrupted in a second pass. An interrupt only signals a thread,
     * which stops only if its own code responds to it.
     */
    private void findAndCleanupAllThreadsThatAreLeakingThisActivity() {
        List<Thread> threadsToKill = new ArrayList<>();

        for (Thread runningThread : Thread.getAllStackTraces().keySet()) {
            if (runningThread.getName().equals("ContentFetchTask")) {
                threadsToKill.add(runningThread);
            }
        }

        for (Thread thread : threadsToKill) {
            thread.interrupt();
        }
    }

    /**
     * Up behaves like back when fragments are stacked, when no parent is known, or when this
     * activity is not the task root; as task root it builds the parent chain with
     * TaskStackBuilder, starts it without animation and finishes.
     */
    @Override
    public void goToParentActivity() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
        } else {
            Intent upIntent = getSupportParentActivityIntent();
            if (upIntent == null) {
                onBackPressed();
            } else if (isTaskRoot()) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                overridePendingTransition(0, 0);
                finish();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Called when a drawer item has been clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Header clicks give a null item and items without a target class are ignored; otherwise
        // the action is stored and the drawer closed, and a second tap before the close finishes
        // replaces the stored action.
        final DrawerMenuItem item = ((DrawerMenuItem) parent.getAdapter().getItem(position));

        if (item != null) {

            final Class<?> itemClass = item.getItemClass();

            if (itemClass != null) {

                // Assign a runnable to be called when the drawer is finished closing.
                mSelectMenuItemRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Inside the action: analytics first, then selection, navigation marked as
                        // launched from the drawer, and the clicked row checked.
                        sendDrawerItemClickEvent(item);
                        parent.setSelection(position);
                        gotoActivity(itemClass, true);
                        mNavigationListView.setItemChecked(position, true);
                    }
                };
                mNavigationDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * A logged-out user can produce two events: the logged-out variant when its action and label
     * both exist, then the regular one when its action and label both exist. Each event is skipped
     * if its action or label is null, and both use the last page view name and the item's
     * category.
     */
    private void sendDrawerItemClickEvent(DrawerMenuItem item) {
        String label = item.getAnalyticsLabel();
        String labelWhenNotLoggedIn = item.getAnalyticsLabelWhenNotLoggedIn();
        String action = item.getAnalyticsClickEvent();
        String actionWhenNotLoggedIn = item.getAnalyticsClickEventWhenNotLoggedIn();
        String category = item.getAnalyticsCategory();

        if (!UserAccountManager.getInstance().isLoggedIn() && actionWhenNotLoggedIn != null && labelWhenNotLoggedIn != null) {
            new AnalyticsBuilder()
                    .setPageName(AnalyticsUtils.getLastPageViewName())
                    .setLabel(labelWhenNotLoggedIn)
                    .setCategoryName(category)
                    .trackSecondaryAction(actionWhenNotLoggedIn);
        }

        if (action != null && label != null) {
            new AnalyticsBuilder()
                    .setPageName(AnalyticsUtils.getLastPageViewName())
                    .setLabel(label)
                    .setCategoryName(category)
                    .trackSecondaryAction(action);
        }
    }

    /**
     * A null title or a missing action bar leaves both the title and mTitleOverride untouched;
     * otherwise every applied title, the activity title included, becomes the override that
     * updateActionBarTitle falls back to.
     */
    protected void setActionBarTitle(String title) {
        if (title == null || getSupportActionBar() == null) {
            return;
        }
        mTitleOverride = title;
        getSupportActionBar().setTitle(title);
    }

    /**
     * Shows the menu icon on a top-level screen and the themed back icon otherwise, then
     * re-evaluates the toolbar badge; nothing happens without a toolbar.
     */
    public void updateDrawerIndicator() {
        if (mActionBarToolbar != null) {
            if (atTopLevelScreen()) {
                mActionBarToolbar.setNavigationIcon(R.drawable.ic_menu_24dp);
            } else {
                mActionBarToolbar.setNavigationIcon(getNavigationIcon());
            }

            updateMenuBadge();
        }
    }

    /**
     * Fixed drawer order: home, post, messages, notifications, my ads, favorites, saved searches.
     * Each call builds new instances, so counts stored on earlier items are not carried over.
     */
    private List<DrawerMenuItem> getNavigationDrawerItems() {
        List<DrawerMenuItem> items = new ArrayList<>();
        items.add(new HomeDrawerMenuItem());
        items.add(new PostDrawerMenuItem());
        items.add(new MessageBoxDrawerMenuItem());
        items.add(new NotificationsDrawerMenuItem());
        items.add(new MyAdsDrawerMenuItem());
        items.add(new FavoritesDrawerMenuItem(this));
        items.add(new SavedSearchDrawerMenuItem());

        return items;
    }

    /**
     * Resolves navigationIcon from the theme once and caches it, falling back to ic_arrow_back
     * when the theme does not define it; the TypedArray is recycled after the read.
     */
    protected int getNavigationIcon() {
        if (mNavigationIcon == 0) {
            TypedArray arr = getTheme().obtainStyledAttributes(new int[]{
                    R.attr.navigationIcon
            });
            mNavigationIcon = arr.getResourceId(0, R.drawable.ic_arrow_back);
            arr.recycle();
        }

        return mNavigationIcon;
    }

    /**
     * The saved-search badge is a flag stored as count 1 or 0. Items are found by title resource,
     * so when the adapter lacks the item only the toolbar badge and list are refreshed.
     */
    private void setSavedSearchBadge(boolean hasSavedSearches) {
        DrawerMenuItem savedSearchItem = mNavigationListAdapter.findItemByTitle(R.string.SavedSearch);
        if (savedSearchItem != null) {
            savedSearchItem.mCount = hasSavedSearches ? 1 : 0;
        }

        updateMenuBadge();

        mNavigationListAdapter.notifyDataSetChanged();
    }

    /**
     * The whole update is skipped when the notification center is disabled, which also makes the
     * single-value read in onWindowFocusChanged a no-op then.
     */
    private void conditionallySetNotificationBadgeCount(int unreadCount) {
        if (NotificationCenterUtils.getInstance().isNotificationCenterEnabled()) {
            DrawerMenuItem notificationItem = mNavigationListAdapter.findItemByTitle(R.string.Notifications);
            if (notificationItem != null) {
                notificationItem.mCount = unreadCount;
            }
            updateMenuBadge();

            mNavigationListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The count is written on the item found by title before updateMenuBadge reads the adapter
     * total, so the toolbar dot includes the new value.
     */
    private void setMessageBadgeCount(int badgeCount) {
        DrawerMenuItem menuItem = mNavigationListAdapter.findItemByTitle(R.string.MessageBox);
        if (menuItem != null) {
            menuItem.mCount = badgeCount;
        }

        updateMenuBadge();

        mNavigationListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the toolbar badge when any drawer item has a count and this is a top level screen.
     */
    protected void updateMenuBadge() {
        // Screens whose layout has no badge view skip this entirely.
        if (mMenuBadgeView == null) {
            return;
        }

        if (shouldShowMenuBadge()) {
            mMenuBadgeView.bringToFront();
            mMenuBadgeView.setVisibility(View.VISIBLE);
        } else {
            mMenuBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 3 unread messages and no other counts give a total of 3, so the dot shows on a
     * top-level screen but is hidden once a fragment is pushed.
     */
    protected boolean shouldShowMenuBadge() {
        return mNavigationListAdapter.getTotalBadgeCount() > 0 && atTopLevelScreen();
    }

    /**
     * Goes to the Login Activity.
     *
     * @param activity    the activity class passed on to the login screen
     * @param optionalMsg a message to display on the login screen
     */
    public void gotoLoginActivity(Class<?> activity, String optionalMsg) {
        // Request code -1 starts the login screen without expecting a result back.
        gotoLoginActivity(activity, optionalMsg, -1, null);
    }

    @Override
    public void gotoLoginActivity(Class<?> activity, String optionalMsg, int requestCode, Bundle arguments) {
        // The intent targets LoginActivity and carries the class name of the activity to continue
        // to, the blurb text, which may be null, and the arguments bundle under args when one is
        // given.
        final Intent intent = new Intent();
        intent.setClass(AppInstance.getInstance(), LoginActivity.class);

        if (activity != null) {
            intent.putExtra("activity", activity.getName());
        }

        intent.putExtra("topBlurbText", optionalMsg);
        if (arguments != null) {
            intent.putExtras(new Bundle());
            intent.putExtra("args", arguments);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void gotoActivity(final Class<?> targetActivity) {
        gotoActivity(targetActivity, false);
    }

    /**
     * Only Activity subclasses are started; any other class is ignored here, whereas startActivity
     * throws for it.
     */
    public void gotoActivity(final Class<?> targetActivity, boolean isFromLeftNav) {
        if (Activity.class.isAssignableFrom(targetActivity)) {
            startActivity(targetActivity, isFromLeftNav);
        }
    }

    /**
     * These drawer queries and actions report closed or do nothing until setupNavigationDrawer has
     * found both the drawer layout and its container.
     */
    public boolean leftDrawerIsOpen() {
        return (mNavigationDrawerLayout != null && mNavigationContainer != null && mNavigationDrawerLayout
                .isDrawerOpen(mNavigationContainer));
    }

    public void closeLeftDrawer() {
        if (mNavigationDrawerLayout != null && mNavigationContainer != null) {
            mNavigationDrawerLayout.closeDrawer(mNavigationContainer);
        }
    }

    public void openLeftDrawer() {
        if (mNavigationDrawerLayout != null && mNavigationContainer != null) {
            mNavigationDrawerLayout.openDrawer(mNavigationContainer);
        }
    }

    /**
     * Locking closed keeps user gestures from opening the start drawer; openLeftDrawer can still
     * open it programmatically.
     */
    public void lockLeftDrawer() {
        if (mNavigationDrawerLayout != null) {
            mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        }
    }

    public void unlockLeftDrawer() {
        if (mNavigationDrawerLayout != null) {
            mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        }
    }

    // Begin Fragment stack management =======================================================================

    /**
     * Adds the fragment to the back stack under its class name, so it can be popped by that name.
     */
    @Override
    public void pushToStack(BaseFragment fragToAdd) {
        // Ignored while finishing or not resumed, so the plain commit below only runs while
        // fragment state may be changed.
        if (isFinishing() || !isActivityResumed()) {
            return;
        }
        fragToAdd.setHostInterface(this);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both the tag and the back stack name are the fragment's class name, which is what
        // inBackStack, clearStackToFragment and the special back handling look up; two pushes of
        // one class create two entries with the same name.
        transaction.replace(getFragmentContainer(), fragToAdd, fragToAdd.getClass().getName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(fragToAdd.getClass().getName());
        transaction.commit();
        updateDrawerIndicator();
    }

    @Override
    public void replaceStack(BaseFragment fragToAdd) {
        if (isFinishing()) {
            return;
        }

        if (fragToAdd == null) {
            //Null fragments used to reinitialize the initial fragment
            fragToAdd = getInitialFragment();
        }

        // The stack is emptied, then the container is replaced without a back stack entry, so this
        // fragment becomes the base that back cannot pop.
        clearStack();
        fragToAdd.setHostInterface(this);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(getFragmentContainer(), fragToAdd, fragToAdd.getClass().getName());
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Allowing state loss lets this run from onCreate and after state has been saved; a change
        // made after saving is not kept if the saved state is later restored.
        transaction.commitAllowingStateLoss();
        updateDrawerIndicator();
    }

    /**
     * Pops all fragments off the back stack.
     */
    @Override
    public void clearStack() {
        // A null name with INCLUSIVE pops every entry; the pop is asynchronous, so
        // onBackStackChanged refreshes the icon again once it has actually run.
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        updateDrawerIndicator();
    }

    /**
     * Clears the stack to the specified fragment (exclusive). If the fragment is not in the back stack, the whole
     * stack is cleared.
     */
    @Override
    public void clearStackToFragment(String fragmentName) {
        // Flag 0 pops the entries above the most recent entry with that name and keeps it; with
        // stack A,B,C, name B leaves A,B, while an absent name D pops all three.
        if (getSupportFragmentManager() != null) {

            if (inBackStack(fragmentName)) {
                getSupportFragmentManager().popBackStack(fragmentName, 0);
            } else {
                clearStack();
            }
        }
        updateDrawerIndicator();
    }

    /**
     * Pops the last fragment transaction from the back stack.
     */
    @Override
    public void popStack() {
        // Pops one entry asynchronously and does not give the special fragments in
        // handleSpecialCasesForPopBackStackPlus a chance to handle back.
        if (getSupportFragmentManager() != null) {
            getSupportFragmentManager().popBackStack();
        }

        updateDrawerIndicator();
    }
    // End Fragment stack management =======================================================================

    public boolean inBackStack(String fragmentName) {
        // Matches entry names exactly, that is, the class names given at push time.
        if (getSupportFragmentManager() != null) {
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                if (getSupportFragmentManager().getBackStackEntryAt(i).getName().equals(fragmentName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns whether this activity is a top level (hamburger menu) screen. Based on no parent intent and an empty
     * back stack.
     *
     * @return a boolean of whether this activity is a top level screen
     */
    protected boolean atTopLevelScreen() {
        // Example: a screen launched without a ParentActivity extra and with no manifest parent is
        // top level until its first push.
        return getSupportParentActivityIntent() == null && getSupportFragmentManager().getBackStackEntryCount() <= 0;
    }

    /**
     * Uses the class named in the ParentActivity extra as the parent when it is present; otherwise falls back to the
     * parent declared in the manifest.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        final Intent currentIntent = getIntent();
        if (currentIntent != null && currentIntent.hasExtra("ParentActivity")) {
            try {
                Intent parentIntent = new Intent(this, Class.forName(currentIntent.getStringExtra("ParentActivity")));
                // CLEAR_TOP makes the launch return to an existing instance of the parent, closing
                // the activities above it; an unknown class name is logged and the manifest parent
                // is used instead.
                parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return parentIntent;
            } catch (ClassNotFoundException ex) {
                Logger.logError(TAG, ex.getMessage());
            }
        }
        return super.getSupportParentActivityIntent();
    }

    public boolean isPromoteActivity() {
        return false;
    }

    /**
     * Runs after each push, pop or clear is applied, refreshing the icon and title from the
     * settled stack.
     */
    @Override
    public void onBackStackChanged() {
        updateDrawerIndicator();
        updateActionBarTitle();
    }

    /**
     * Priority: the top fragment's own title, then the activity title when the stack is empty,
     * then the last applied title. Example: pushing a fragment that has no title keeps the title
     * of the screen beneath it.
     */
    @Override
    public void updateActionBarTitle() {
        if (topFragmentHasActionBarTitle()) {
            setActionBarTitle(getTopFragmentActionBarTitle());
        } else if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            // At top (deepest) level
            setActionBarTitle(getActivityTitle());
        } else if (mTitleOverride != null) {
            setActionBarTitle(mTitleOverride);
        }
    }

    private boolean topFragmentHasActionBarTitle() {
        return getTopFragmentActionBarTitle() != null;
    }

    /**
     * Reads the fragment shown in R.id.content and asks it for its title; with no fragment there
     * the result is null.
     */
    private String getTopFragmentActionBarTitle() {
        final BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(
                R.id.content);
        if (currentFragment != null) {
            return currentFragment.getActionBarTitle();
        }
        return null;
    }

    /**
     * Arguments are taken from the args bundle extra, the same key gotoLoginActivity writes.
     */
    @Override
    protected Bundle getArguments() {
        return getIntent().getBundleExtra("args");
    }

    /**
     * A post counts as started from an alternate source whenever the arguments contain a
     * StartSource key, even if its value is null.
     */
    public boolean isPostStartedFromAlternateSource() {
        return getArguments() != null && getArguments().containsKey("StartSource");

    }

    public String getPostStartSource() {
        String toReturn = null;
        if (getArguments() != null) {
            toReturn = getArguments().getString("StartSource");
        }
        return toReturn;
    }

    /**
     * Restores the app bar and the normal status bar color that onSupportActionModeStarted
     * changed, and clears mActionMode so back and drawer slides no longer finish it.
     */
    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        expandAppBar(true);
        super.onSupportActionModeFinished(mode);
        mActionMode = null;
        getWindow().setStatusBarColor(getColorRes(R.color.statusBarBackground));
    }

    /**
     * Removes all items from the options menu that are also present in the Action bar.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        // Overflow items that already appear as toolbar actions are hidden; if that leaves nothing
        // visible while the overflow is showing, returning false keeps an empty panel from
        // opening.
        if (menu != null && featureId == Window.FEATURE_OPTIONS_PANEL && mActionBarToolbar != null) {
            removeNonActionItemsIfTheyAreInTheActionBar(((MenuBuilder) menu).getNonActionItems(), ((MenuBuilder) mActionBarToolbar.getMenu()).getActionItems());

            if ((!menu.hasVisibleItems()) && mActionBarToolbar.isOverflowMenuShowing()) {
                return false;
            }
        }

        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Hides, rather than removes, each overflow item whose id matches any action item, comparing
     * every pair.
     */
    private void removeNonActionItemsIfTheyAreInTheActionBar(List<MenuItemImpl> items, List<MenuItemImpl> actionBarItems) {
        for (final MenuItemImpl item : items) {
            for (MenuItemImpl actionBarItem : actionBarItems) {
                if (item.getItemId() == actionBarItem.getItemId()) {
                    item.setVisible(false);
                }
            }
        }
    }

    /**
     * The first press, or any press more than 3500 ms after the last toast, shows the toast and
     * records the time; a press within 3500 ms exits. Presses at 0 and 2000 ms exit, while presses
     * at 0 and 4000 ms show the toast twice.
     */
    protected void confirmExit() {
        long mCurrentBackPressTime = System.currentTimeMillis();
        //Only allow them to exit if they have hit the back button twice in 3.5 seconds

        if ((mCurrentBackPressTime - mLastBackPressTime) > 3500) {
            ViewUtils.showToast(getString(R.string.ConfirmExitToast), Toast.LENGTH_LONG);
            mLastBackPressTime = mCurrentBackPressTime;
        } else {
            exitApp();
        }
    }

    /*
    Return if you should confirm exit (i.e. on the home page, unless deep linked).
     */
    protected boolean shouldConfirmExit() {
        // Deep-linked launches never confirm; otherwise the DontConfirmExitOnBack preference
        // decides, and it counts as true when unset.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return (!getIntent().getBooleanExtra("com.ebay.app.DeepLink", false))
                && sharedPreferences.getBoolean("DontConfirmExitOnBack", true);
    }

    // Begin debug menu =====================================================================================

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // True is returned in every mode so the menu can show; only test mode adds the debug items
        // and the drafts submenu.
        if (AppSettingsManager.getInstance().isTestMode()) {
            getMenuInflater().inflate(R.menu.debug_menu, menu);
            createDraftAdSubMenu(menu);
        }
        return true;
    }

    /**
     * In test mode the drafts submenu is removed and rebuilt on every prepare so newly saved
     * drafts appear, and the overlay item shows only while the analytics overlay setting is on;
     * outside test mode the superclass decides.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (AppSettingsManager.getInstance().isTestMode()) {
            menu.removeItem(R.id.draft_ad_menu);
            createDraftAdSubMenu(menu);

            final MenuItem item = menu.findItem(R.id.overlay_menu);
            if (item != null) {
                final StateUtils stateUtils = new StateUtils();
                item.setVisible(stateUtils.isShowAnalyticsOverlay());
            }

            return true;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The submenu is built only when a current draft exists or at least one draft is stored; every
     * stored title becomes a load item sharing one id, so the item's title selects the draft to
     * load.
     */
    private void createDraftAdSubMenu(final Menu menu) {
        final String[] titles = DraftStore.listDrafts();
        if (DraftAd.getInstance().hasContent() || titles.length > 0) {
            final SubMenu subMenu = menu.addSubMenu(0, R.id.draft_ad_menu, 0, "Draft Ads");

            if (DraftAd.getInstance().hasContent()) {
                subMenu.add(0, R.id.save_draft, 0, "Save Current Draft");
            }

            for (String title : titles) {
                subMenu.add(0, R.id.load_draft, 0, title);
            }
        }
    }

    /**
     * Home is handled in every mode by hiding the keyboard and going up; the toolbar navigation
     * button reuses this path with UpNavigationEvent.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                ViewUtils.hideKeyboard(this);
                goToParentActivity();
                return true;
        }

        // Debug items respond only in test mode; a load item whose draft fails to load falls
        // through to the superclass, as does any unmatched id.
        if (AppSettingsManager.getInstance().isTestMode()) {
            switch (id) {
                case R.id.debug:
                    final DebugDialogFragment dialog = DebugDialogFragment.newInstance(this);
                    dialog.show(this, getSupportFragmentManager(), "tag");
                    return true;
                case R.id.share_overlay:
                    DebugOverlay.share();
                    return true;
                case R.id.clear_overlay:
                    DebugOverlay.clear();
                    return true;
                case R.id.save_draft:
                    // Save asks for a title in a dialog and stores the current draft under it only
                    // when Save is pressed.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    MaterialEditText input = new MaterialEditText(this);

                    final int padding = 20;
                    input.setPaddings(padding, padding, padding, padding);
                    builder.setCancelable(true)
                            .setTitle("Draft Ad Title")
                            .setView(input)
                            .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DraftStore.saveDraft(input.getText().toString(), DraftAd.getInstance().getDraftAd());
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                    return true;
                case R.id.load_draft:
                    if (DraftStore.loadDraft(item.getTitle().toString())) {
                        return true;
                    }
            }
        }

        return super.onOptionsItemSelected(item);
    }
    // End debug menu =====================================================================================

    protected void popBackStackPlus() {
        // Goes through the activity's fragment manager to the special-case check below; an empty
        // stack makes it do nothing.
        popBackStackPlusActivity(this);
    }

    private void popBackStackPlusActivity(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        popBackStackPlusInFragmentManager(fm);
    }

    private void popBackStackPlusInFragmentManager(FragmentManager fragmentManager) {
        // Check for any Special cases when navigating back
        int lastIndex = fragmentManager.getBackStackEntryCount() - 1;

        if (lastIndex < 0) return;

        FragmentManager.BackStackEntry last = fragmentManager.getBackStackEntryAt(lastIndex);
        handleSpecialCasesForPopBackStackPlus(fragmentManager, last);
    }

    /**
     * If the top entry belongs to one of three specific fragment classes, that fragment's
     * handleBack is called and nothing is popped here; any other entry is popped normally.
     */
    private void handleSpecialCasesForPopBackStackPlus(FragmentManager fragmentManager, FragmentManager.BackStackEntry last) {
        if (last != null) {
            if (last.getName().equals(OrderOptionsFragment.class.getName())) {
                OrderOptionsFragment fragment = (OrderOptionsFragment) fragmentManager.findFragmentByTag(last.getName());
                fragment.handleBack();
                return;
            } else if (last.getName().equals(PromoteReviewOrderFragment.class.getName())) {
                PromoteReviewOrderFragment fragment = (PromoteReviewOrderFragment) fragmentManager.findFragmentByTag(last.getName());
                fragment.handleBack();
                return;
            } else if (last.getName().equals(PayPalCheckoutFragment.class.getName())) {
                PayPalCheckoutFragment fragment = (PayPalCheckoutFragment) fragmentManager.findFragmentByTag(last.getName());
                fragment.handleBack();
                return;
            }
        }
        fragmentManager.popBackStack();
    }

    /**
     * A stub found under the shadow id is inflated on the first show; hiding leaves an uninflated
     * stub alone, since there is nothing to hide yet.
     */
    protected void showBottomShadow() {
        View shadow = findViewById(R.id.sticky_ads_shadow);

        if (shadow != null) {
            if (shadow instanceof ViewStub) {
                ViewStub viewStub = (ViewStub) shadow;
                viewStub.inflate();
            } else {
                shadow.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideBottomShadow() {
        View shadow = findViewById(R.id.sticky_ads_shadow);

        if (shadow != null && !(shadow instanceof ViewStub)) {
            shadow.setVisibility(View.GONE);
        }
    }

    /**
     * Remembers the mode so drawer slides and back presses can finish it, and switches the status
     * bar to the action mode color.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        mActionMode = mode;
        getWindow().setStatusBarColor(getColorRes(R.color.actionModeStatusBarColor));
    }

    @Override
    public void showProgressBar() {
        //Nothing to do without a layout, or when it is already refreshing or queued to refresh

        if (mSwipeRefreshLayout == null || mSwipeRefreshLayout.isRefreshing() || mIsProgressBarInQueueToBeRefreshed) {
            return;
        }

        //If the SwipeRefresh is not ready yet, try again after PROGRESS_BAR_DELAY_MILLIS
        if (ViewCompat.isLaidOut(mSwipeRefreshLayout)) {
            // The queued flag is set before the post, so calls made before setRefreshing runs are
            // ignored; before layout the call instead retries every PROGRESS_BAR_DELAY_MILLIS
            // until layout or finishing, e.g. a call 50 ms before layout shows at the 200 ms
            // retry.
            mIsProgressBarInQueueToBeRefreshed = true;
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        } else if (!isFinishing()){
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgressBar();
                }
            }, PROGRESS_BAR_DELAY_MILLIS);
        }
    }

    @Override
    public void hideProgressBar() {
        //Nothing to do without a layout, or when it is neither refreshing nor queued to refresh
        if (mSwipeRefreshLayout == null || !(mSwipeRefreshLayout.isRefreshing() || mIsProgressBarInQueueToBeRefreshed)) {
            return;
        }
        //If the SwipeRefresh is not ready yet, try again after PROGRESS_BAR_DELAY_MILLIS
        if (ViewCompat.isLaidOut(mSwipeRefreshLayout)) {
            // Clearing the queued flag before the post lets a following showProgressBar queue a
            // new show straight away.
            mIsProgressBarInQueueToBeRefreshed = false;
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        } else if (!isFinishing()){
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressBar();
                }
            }, PROGRESS_BAR_DELAY_MILLIS);
        }
    }

    /**
     * Using the height of the status bar, we set the top margin of the toolbar.
     */
    protected void setToolbarTopMarginForStatusBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            // The margin is written into the existing layout params without requesting a layout,
            // so it applies at the next layout pass; the params must be margin params for the cast
            // to hold.
            int statusBarHeight = StatusBarHeightUtil.getInstance()
                    .getStatusBarHeight(getResources().getConfiguration());
            ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = statusBarHeight;
        }
    }

    /**
     * Logs the settings, restarts through the splash screen when asked, and reloads the initial
     * fragment when my ads is on screen by passing null to replaceStack.
     */
    @Override
    public void onDebugDialogFinished(boolean shouldRestartApp) {

        AppSettingsManager.getInstance().logSettings();

        if (shouldRestartApp) {
            startSplashScreenActivity();
        }

        //If on my ads, reload it
        final BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (currentFragment instanceof MyAdsFragment) {
            currentFragment.getHostInterface().replaceStack(null);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK discards the whole task, this activity included, and starts the
     * splash screen as its new root.
     */
    public void startSplashScreenActivity() {
        Intent splash = new Intent(this, SplashScreenActivity.class);

        splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Start Splash screen
        startActivity(splash);
    }

    protected void startActivity(final Class<?> targetActivity) {
        startActivity(targetActivity, false);
    }

    /**
     * Unlike gotoActivity this throws for a non-Activity class; PostActivity gets CLEAR_TOP so an
     * existing instance is reused, and drawer launches carry the flag that
     * isLaunchedFromDrawerWithEmptyStack reads.
     */
    protected void startActivity(final Class<?> targetActivity, boolean isFromLeftNav) {
        if (!Activity.class.isAssignableFrom(targetActivity)) {
            throw new IllegalArgumentException(targetActivity.getName() + " is not an Activity, can't start it.");
        }

        Intent intent = new Intent(this, targetActivity);
        if (targetActivity.equals(PostActivity.class)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (isFromLeftNav) {
            intent.putExtra("com.ebay.app.common.EXTRA_LAUNCHED_FROM_DRAWER", true);
        }

        startActivity(intent);
    }

    /**
     * Restarts only when a locale was recorded and differs from the new one; mCurrentLocale itself
     * is not updated, because the restart replaces this task.
     */
    private void onLocaleChangeFinishActivity(String newLocale) {
        if (mCurrentLocale == null) {
            return;
        } else if (mCurrentLocale.equals(newLocale)) {
            return;
        }

        Logger.logWarning(TAG, "new locale detected: " + newLocale);

        // Restart through the splash screen when the locale has changed
        startSplashScreenActivity();
    }

    /**
     * True only for drawer launches before any fragment has been pushed.
     */
    protected boolean isLaunchedFromDrawerWithEmptyStack() {
        return getIntent().getBooleanExtra("com.ebay.app.common.EXTRA_LAUNCHED_FROM_DRAWER", false)
                && getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

}
