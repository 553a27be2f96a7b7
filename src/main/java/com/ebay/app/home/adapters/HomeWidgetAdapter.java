/*
 * Feeds a RecyclerView with home screen widgets that arrive as EventBus events from one of two
 * singleton repositories, picked by the feed-mode flag given at construction. registerAndLoad
 * subscribes to the bus, adds the error listener as the repository's update observer and starts a
 * load. Widgets then stream in through onShowWidget and leave through the hide handlers, each of
 * which edits the shared widgets list and notifies the matching positions. Binding a row sets its
 * span, records an impression and may ask the repository for more. unregisterAndUnload and release
 * undo the registrations, and a logout-state change reloads the list at once or defers the reload
 * to the next registerAndLoad.
 */
package com.ebay.app.home.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ebay.app.R;
import com.ebay.app.interest.AdInterestTracker;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.analytics.AdTracker;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.exceptions.UnsupportedViewTypeException;
import com.ebay.app.common.glide.GlideRequests;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.HomeScrollTracker;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ScrollPositionRestorer;
import com.ebay.app.home.HomeFeedTracker;
import com.ebay.app.home.adapters.viewHolders.AdContainerViewHolder;
import com.ebay.app.home.adapters.viewHolders.BrowseCategoriesViewHolder;
import com.ebay.app.home.adapters.viewHolders.CardWithRecyclerViewHolder;
import com.ebay.app.home.adapters.viewHolders.CarouselViewHolder;
import com.ebay.app.home.adapters.viewHolders.DummyHeightViewHolder;
import com.ebay.app.home.adapters.viewHolders.FeedHeaderHolder;
import com.ebay.app.home.adapters.viewHolders.GalleryWidgetHolder;
import com.ebay.app.home.adapters.viewHolders.HelpDeskViewHolder;
import com.ebay.app.home.adapters.viewHolders.LoadingCardViewHolder;
import com.ebay.app.home.adapters.viewHolders.MyAdsViewHolder;
import com.ebay.app.home.adapters.viewHolders.RecentSearchViewHolder;
import com.ebay.app.home.adapters.viewHolders.SignInCardViewHolder;
import com.ebay.app.home.adapters.viewHolders.SingleAdHomeScreenWidgetHolder;
import com.ebay.app.home.adapters.viewHolders.SponsoredAdWidgetHolder;
import com.ebay.app.home.adapters.viewHolders.UnreadMessagesViewHolder;
import com.ebay.app.home.adapters.viewHolders.WidgetEventHolder;
import com.ebay.app.home.adapters.viewHolders.WidgetViewHolder;
import com.ebay.app.home.events.FeedRefreshEvent;
import com.ebay.app.home.events.HomeFeedRefreshEvent;
import com.ebay.app.home.events.LandingScreenWidgetEvent;
import com.ebay.app.home.events.WidgetErrorEvent;
import com.ebay.app.home.events.WidgetLoadedEvent;
import com.ebay.app.home.events.WidgetSelectedEvent;
import com.ebay.app.home.models.LandingScreenWidget;
import com.ebay.app.home.models.SingleAdCardWidget;
import com.ebay.app.home.models.SponsoredAdWidget;
import com.ebay.app.home.repositories.ApiErrorListener;
import com.ebay.app.home.repositories.HomeFeedWidgetRepository;
import com.ebay.app.home.repositories.LandingScreenRepository;
import com.ebay.app.home.repositories.LandingScreenRepository2;
import com.ebay.app.userAccount.UserAccountManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeWidgetAdapter extends BaseRecyclerViewAdapter implements
        BaseRecyclerViewAdapter.ItemInteractionListener,
        UserAccountManager.LoginStateListener {
    private final Context context;
    private final GlideRequests imageLoader;
    /**
     * Set only while attached and null after detach; onShowWidget posts animated inserts through
     * it, so with no RecyclerView those inserts are not notified.
     */
    private RecyclerView recyclerView;
    /**
     * Shared by binding and every event handler; in feed mode getItemCount is exactly its size.
     */
    private List<LandingScreenWidget> widgets = new ArrayList<LandingScreenWidget>();
    /**
     * Added to and removed from the active repository as an update observer in registerAndLoad and
     * unregisterAndUnload.
     */
    private final ApiErrorListener repository;
    /**
     * Built on the constructing thread's looper; loadNextPage is posted here so the repository
     * reset runs after the current bind call returns.
     */
    private final Handler handler = new Handler();
    /**
     * Rebuilt on each attach (a ScrollPositionRestorer in feed mode, a HomeScrollTracker
     * otherwise) and detached and cleared on detach.
     */
    private HomeScrollTracker scrollHelper;
    /**
     * Non-null only in feed mode while attached; collects ads from bound single-ad rows and tracks
     * page views.
     */
    private HomeFeedTracker feedHelper;
    /**
     * Set when the logout state changes while the activity is not resumed; registerAndLoad reads
     * and clears it to force a refresh.
     */
    private boolean pendingRefresh = false;
    /**
     * Cleared on each registerAndLoad and told about single-ad clicks in onItemClick.
     */
    private AdInterestTracker adConfig = AppConfig.instanceOf().getAdLoader();
    /**
     * Fixed at construction; decides the repository, the trackers, the item count and whether a
     * loading card replaces the last row.
     */
    private boolean isFeedMode = false;

    /**
     * Registers a weak login-state listener that release removes, and starts with more items
     * marked available until updateMoreItemsAvailable or onWidgetsLoaded change the flag.
     */
    public HomeWidgetAdapter(Context context, boolean isFeedMode, GlideRequests imageLoader, ApiErrorListener apiErrorListener) {
        super(ActivationMode.NONE);
        this.imageLoader = imageLoader;
        this.isFeedMode = isFeedMode;
        this.context = context;
        UserAccountManager.getInstance().addWeakLoginStateListener(this);
        this.setMoreItemsAvailable(true);
        repository = apiErrorListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        // reset scroll tracking
        if (scrollHelper != null) {
            // The old helper is detached before its reference is dropped, so a reattach never
            // leaves a tracker bound to the previous RecyclerView.
            scrollHelper.detach();
            scrollHelper = null;
        }

        // reset feed tracking
        if (feedHelper != null) {
            feedHelper = null;
        }

        // Feed mode gets both a feed tracker and a position restorer; the other mode gets only a
        // HomeScrollTracker.
        if (usesFeedMode()) {
            feedHelper = new HomeFeedTracker();
            scrollHelper = new ScrollPositionRestorer(recyclerView);
        } else {
            scrollHelper = new HomeScrollTracker(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Mirrors the attach logic so nothing holds the detached RecyclerView afterwards.
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;

        // clear scroll tracking
        if (scrollHelper != null) {
            scrollHelper.detach();
            scrollHelper = null;
        }

        // reset feed tracking
        if (feedHelper != null) {
            feedHelper = null;
        }

    }

    @Override
    public void onLogoutStateChanged(boolean loggedIn) {
        // Reloads straight away, on the UI thread, only when the hosting NavigationDrawerActivity
        // is found and resumed; otherwise the pending flag makes the next registerAndLoad force
        // the refresh.
        NavigationDrawerActivity activity = MiscUtils.findAppActivity(context);
        if (activity != null && activity.isActivityResumed()) {
            activity.runOnUiThread(this::reloadWidgetsFromUi);
        } else {
            pendingRefresh = true;
        }
    }

    private void reloadWidgetsFromUi() {
        // Method-reference target for runOnUiThread; always forces a refresh.
        reloadWidgets(true);
    }

    @Override
    protected List<LandingScreenWidget> getDataList() {
        return widgets;
    }

    @Override
    public int getItemCount() {
        // Feed mode counts widgets only; the other mode lets the base adapter decide, which can
        // leave the last position for a loading card.
        if (usesFeedMode()) {
            return widgets.size();
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public int getActualItemCount() {
        // isValidPosition uses this as its upper bound, so getWidget never reads past the list.
        if (usesFeedMode()) {
            return getItemCount();
        } else {
            return super.getActualItemCount();
        }
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // viewType is a WidgetType ordinal produced by getItemViewType; a value outside the enum
        // fails here with an index error before the switch.
        LandingScreenWidget.WidgetType widgetType = LandingScreenWidget.WidgetType.values()[viewType];

        WidgetViewHolder widgetHolder;

        switch (widgetType) {
            case TRANSPARENT_CARD:
                widgetHolder = new DummyHeightViewHolder(inflater.inflate(R.layout.home_screen_widget_transparent_card, parent, false));
                break;

            case FEED_ADS_LOADING_CARD:
                widgetHolder = new WidgetEventHolder(inflater.inflate(R.layout.home_screen_transparent_loading_card, parent, false));
                break;
            case LOADING_CARD:
                widgetHolder = new LoadingCardViewHolder(inflater.inflate(R.layout.home_screen_widget_loading_card, parent, false));
                break;

            case POST_CARD:
                widgetHolder = new CarouselViewHolder(inflater.inflate(R.layout.home_screen_widget_post_card, parent, false));
                break;

            case POST_NUDGE_CARD:
                widgetHolder = new CarouselViewHolder(inflater.inflate(R.layout.home_screen_widget_post_nudge_card, parent, false));
                break;

            case BROWSE_CARD:
                widgetHolder = new BrowseCategoriesViewHolder(inflater.inflate(R.layout.home_screen_widget_browse_card, parent, false));
                break;

            case HELP_DESK:
                widgetHolder = new HelpDeskViewHolder(inflater.inflate(R.layout.home_screen_widget_help_desk_card, parent, false));
                break;

            case SIGN_IN_CARD:
                widgetHolder = new SignInCardViewHolder(inflater.inflate(R.layout.home_screen_widget_sign_in_card, parent, false));
                break;

            case UNREAD_MESSAGES_CARD:
                widgetHolder = new UnreadMessagesViewHolder(inflater.inflate(R.layout.home_screen_widget_unread_messages_card, parent, false));
                break;

            // These six types share one holder class and one layout, differing only in the data
            // bound later.
            case FAVORITES_CARD:
            case GUMTREE_GALLERY_CARD:
            case SAVED_SEARCHES_CARD:
            case MOST_RECENT_SEARCH_CARD:
            case CATEGORY_CARD:
            case NEAR_LOCATION_CARD:
                widgetHolder = new CardWithRecyclerViewHolder(inflater.inflate(R.layout.home_screen_widget_recycler_view_card, parent, false));
                break;

            case AD_PERFORMANCE_CARD:
                widgetHolder = new MyAdsViewHolder(inflater.inflate(R.layout.home_screen_widget_ad_performance, parent, false));
                break;

            case HOME_MOVE_X_PROMO:
                widgetHolder = new AdContainerViewHolder(inflater.inflate(R.layout.home_screen_move_x_promo_widget, parent, false));
                break;

            // All three sponsored-ad placements share one layout and holder class.
            case SPONSORED_AD_ABOVE_FOLD:
            case SPONSORED_AD_BELOW_FOLD:
            case SPONSORED_AD_HOME_FEED:
                widgetHolder = new AdContainerViewHolder(inflater.inflate(R.layout.home_screen_widget_sponsored_ad, parent, false));
                break;

            case SPONSORED_AD_AFSN_HOME_FEED:
                widgetHolder = new SponsoredAdWidgetHolder(inflater.inflate(R.layout.home_feed_single_ad, parent, false));
                break;

            case HOME_FEED_HEADER:
                // The ad-flow setting is read from AppConfig each time a header holder is created.
                widgetHolder = new FeedHeaderHolder(inflater.inflate(R.layout.home_feed_header, parent, false),
                        AppConfig.instanceOf().isAdFlowEnabled());
                break;

            case SINGLE_AD_CARD:
                // Passing this adapter as the listener is how taps on single-ad cards reach
                // onItemClick.
                widgetHolder = new SingleAdHomeScreenWidgetHolder(inflater.inflate(R.layout.home_feed_single_ad, parent, false), imageLoader, this);
                break;

            case RECENT_SEARCH_CARD:
                widgetHolder = new RecentSearchViewHolder(inflater.inflate(R.layout.home_feed_recent_search, parent, false));
                break;

            case FEED_GALLERY_CARD:
                widgetHolder = new GalleryWidgetHolder(inflater.inflate(R.layout.home_feed_gallery, parent, false));
                break;


            // Any type not listed above throws, so a new WidgetType needs a case here before it
            // can be shown.
            default:
                throw new UnsupportedViewTypeException("You have not configured this view type!");
        }

        return widgetHolder;
    }

    @Override
    public void onItemClick(View view, int index) {
        // Only single-ad cards react; for them the repository refreshes the widget and the
        // interest tracker, the ad tracker and analytics each record the click.
        LandingScreenWidget widget = getWidget(index);

        switch (widget.getWidgetType()) {
            case SINGLE_AD_CARD:
                Ad ad = ((SingleAdCardWidget) widget).getAd();
                getRepository().refreshWidget(context, widget);
                adConfig.onAdClickedOnSrp(ad);
                new AdTracker().trackAdClick(ad);
                new AnalyticsBuilder()
                        .setPageName("Homepage")
                        .setAd(ad)
                        .trackSecondaryAction("HomeScreenAdClicked");
                break;
        }

    }

    @Override
    public void onItemLongPressed(int index) {
        // Nothing to do here
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wholder, int position) {
        // Every holder made by onCreateViewHolder is a WidgetViewHolder, which makes this cast
        // hold.
        WidgetViewHolder holder = (WidgetViewHolder) wholder;
        bindWidget(holder, position);
    }

    public void bindWidget(final WidgetViewHolder holder, int position) {
        // Base binding runs first; positions beyond the widgets list, such as a loading row, are
        // bound with null.
        super.onBindViewHolder(holder, position);
        if (position < widgets.size()) {
            LandingScreenWidget widget = widgets.get(position);
            holder.bind(widget);
            // Impression tracking and the load-more check run on every bind, including rebinding
            // after a scroll back.
            trackWidgetDisplayed(widget);
            loadMoreIfNeeded(position);
            // The cast requires a StaggeredGridLayoutManager on the RecyclerView.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

            // notify that we viewed an ad; widget types are matched by ordinal here
            switch (widget.getWidgetType().ordinal()) {
                // The row at ordinal 1 is cast to SingleAdCardWidget, its ad goes to the feed
                // tracker when present, and it takes one column.
                case 1:
                    if (feedHelper != null) {
                        feedHelper.addAd(((SingleAdCardWidget) widget).getAd());
                    }
                    layoutParams.setFullSpan(false);
                    break;
                // These ordinals span every column; any other ordinal takes a single column.
                case 0:
                case 3:
                case 4:
                case 19:
                case 24:
                case 26:
                case 27:
                    layoutParams.setFullSpan(true);
                    break;
                default:
                    layoutParams.setFullSpan(false);
            }

        } else {
            clearHolder(holder);
        }

        // Track the scroll position.
        if (getRepository() instanceof HomeFeedWidgetRepository) {
            ((HomeFeedWidgetRepository) getRepository()).onListScrolled(position, 5);
        }
    }

    private void clearHolder(WidgetViewHolder holder) {
        // Binding null lets the holder clear whatever it showed before being reused.
        holder.bind(null);
    }


    /**
     * Track Impression for Analytics purposes every time the widget is displayed
     *
     * @param widget LandingScreenWidget
     */
    protected void trackWidgetDisplayed(LandingScreenWidget widget) {
        // A null or empty tracking name skips the event, so widgets without a name are never
        // reported.
        String label = widget.getTrackingName();
        if (!TextUtils.isEmpty(label)) {
            new AnalyticsBuilder()
                    .setCategoryName("Homepage")
                    .setLabel(label)
                    .trackSecondaryAction("CardDisplayed");
        }
    }

    private void loadMoreIfNeeded(int position) {
        // Fires only when binding the last widget while the repository is not available and should
        // show; for 10 widgets that is position 9.
        if ((position == widgets.size() - 1) && !getRepository().isAvailable() && getRepository().shouldShow()) {
            handler.post(this::loadNextPage);
        }
    }

    private void loadNextPage() {
        // Resetting the repository is what starts the next load here.
        getRepository().reset();
    }

    private boolean usesFeedMode() {
        return isFeedMode;
    }

    public void onHolderAttached(WidgetViewHolder holder) {
        // Base bookkeeping runs before the holder's own attach hook; the three methods below keep
        // the same order.
        super.onViewAttachedToWindow(holder);
        holder.onAttach();
    }

    public void onHolderDetached(WidgetViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetach();
    }

    public void onHolderRecycled(WidgetViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycle();
    }

    public boolean onHolderFailedToRecycle(WidgetViewHolder holder) {
        // Answers RecyclerView's failed-recycle query from the holder alone: true lets an
        // expandable holder be recycled despite transient state, false keeps the others.
        return holder.isExpandable();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderAttached((WidgetViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached((WidgetViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onHolderRecycled((WidgetViewHolder) holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return onHolderFailedToRecycle((WidgetViewHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Outside feed mode the last position becomes a loading card while more items can load;
        // otherwise the widget's type ordinal is used, and getWidget gives null for an invalid
        // position.
        if (canLoadMore() && isLastPosition(position) && !usesFeedMode()) {
            return LandingScreenWidget.WidgetType.LOADING_CARD.ordinal();
        } else {
            return getWidget(position).getWidgetType().ordinal();
        }
    }

    private boolean isLastPosition(int position) {
        return position == (getItemCount() - 1);
    }

    public void registerAndLoad() {
        // The guard keeps a second call from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getRepository().addUpdateObserver(repository);
        // Interests are cleared on each load before any widget arrives.
        adConfig.clearInterests();
        // A deferred logout-state change turns this load into a forced one, and the flag is
        // consumed.
        if (pendingRefresh) {
            pendingRefresh = false;
            reloadWidgets(true);
        } else {
            reloadWidgets(false);
        }
        refreshTracking();
    }

    public void reloadWidgets(boolean forceRefresh) {
        // The list is emptied and notified before the repository restarts, so widgets from the new
        // load append to an empty list; stop, refresh, start is the order used everywhere.
        widgets.clear();
        notifyDataSetChanged();
        getRepository().stop(context);
        getRepository().refresh(context, forceRefresh);
        getRepository().start(context);
    }

    public void unregisterAndUnload() {
        // Pairs with registerAndLoad; after this no widget events reach the adapter.
        EventBus.getDefault().unregister(this);
        getRepository().removeUpdateObserver(repository);
        getRepository().stop(context);
    }

    public void release() {
        // Removes the login listener, clears the repository's listeners and empties the list
        // without notifying.
        UserAccountManager.getInstance().removeLoginStateListener(this);
        getRepository().clearListeners(context);
        widgets.clear();
    }

    private void refreshTracking() {
        // Feed mode tracks a page through the feed tracker when attached; the other mode tracks a
        // homepage view.
        if (usesFeedMode()) {
            if (feedHelper != null) {
                feedHelper.trackNextPage();
            }
        } else {
            new AnalyticsBuilder().track("Homepage");
        }
    }

    public LandingScreenWidget getWidget(int position) {
        // Returns null for negative positions or ones at or past getActualItemCount.
        return isValidPosition(position) ? widgets.get(position) : null;
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < getActualItemCount();
    }

    private LandingScreenRepository getRepository() {
        // Fetches the singleton on each call; since the mode never changes it is always the same
        // repository.
        if (usesFeedMode()) {
            return HomeFeedWidgetRepository.Companion.getInstance();
        } else {
            return LandingScreenRepository2.getInstance();
        }

    }

    private void resetScrollHelper() {
        if (scrollHelper != null) {
            scrollHelper.onStop();
        }
    }

    /**
     * Resets the scroll tracking listener on the next loop of the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllWidgetsShown(HomeFeedRefreshEvent event) {
        // The Handler is built inside this main-thread subscriber, so it binds to the main looper.
        new Handler().post(this::resetScrollHelperLater);
    }

    private void resetScrollHelperLater() {
        resetScrollHelper();
    }

    /**
     * Methods receiving data
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWidget(LandingScreenWidgetEvent event) {
        LandingScreenWidget widget = event.getWidget();
        // A widget already in the list is skipped unless it is a SingleAdCardWidget whose ad
        // allows duplication; then it is appended again.
        if (!widgets.contains(widget) || isDuplicateAd(widget)) {
            // Attach runs before the add, so the widget is ready before any bind sees it.
            widget.onAttach(context);
            widgets.add(widget);
            if (event.isAnimate()) {
                if (recyclerView != null) {
                    // The index is looked up when the post runs, so it reflects any changes made
                    // in between.
                    recyclerView.post(() -> notifyWidgetInserted(widget));
                }
            } else {
                // lastIndexOf points at the copy just appended when the widget is a duplicate.
                notifyItemInserted(widgets.lastIndexOf(widget));
            }
        }
        updateMoreItemsAvailable();
    }

    private void notifyWidgetInserted(LandingScreenWidget widget) {
        notifyItemInserted(widgets.lastIndexOf(widget));
    }

    private boolean isDuplicateAd(LandingScreenWidget widget) {
        // A SingleAdCardWidget with a null ad counts as not duplicable, as does any other widget
        // type.
        boolean isDuplicate = false;
        if (widget instanceof SingleAdCardWidget) {
            Ad ad = ((SingleAdCardWidget) widget).getAd();
            isDuplicate = ad != null && ad.allowAdDuplication();
        }

        return isDuplicate;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideWidget(WidgetSelectedEvent event) {
        SponsoredAdWidget widget = event.getWidget();

        // Only the first occurrence is removed; an unknown widget changes nothing but the
        // more-items flag.
        int position = widgets.indexOf(widget);
        if (position > -1) {
            widgets.remove(position);
            notifyItemRemoved(position);
        }
        updateMoreItemsAvailable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideSingleWidget(WidgetLoadedEvent event) {
        LandingScreenWidget widget = event.getWidget();

        // Same single removal as above but the more-items flag is left as it is.
        int position = widgets.indexOf(widget);
        if (position > -1) {
            widgets.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideWidget(WidgetErrorEvent event) {
        LandingScreenWidget widget = event.getWidget();

        // Removes the failing widget and everything after it, from the end backwards so indices
        // stay valid: with 6 widgets and the error at 3, rows 5, 4 and 3 go.
        int position = widgets.indexOf(widget);
        if (position > -1) {
            for (int removeIndex = widgets.size() - 1; removeIndex >= position; removeIndex--) {
                widgets.remove(removeIndex);
                notifyItemRemoved(removeIndex);
            }
        } else {
            // A widget not in the list clears the whole list.
            widgets.clear();
            notifyDataSetChanged();
        }
        updateMoreItemsAvailable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWidgetsLoaded(FeedRefreshEvent event) {
        // Once the repository reports available, layout tracking starts and no more items are
        // expected.
        if (getRepository().isAvailable()) {
            if (scrollHelper != null) {
                scrollHelper.registerLayoutListener();
            }
            setMoreItemsAvailable(false);
        }
    }

    private void updateMoreItemsAvailable() {
        // True unless the repository both should show and is available; e.g. shouldShow true and
        // isAvailable false gives true.
        setMoreItemsAvailable(!getRepository().shouldShow() || !getRepository().isAvailable());
    }

    public void refreshFromStart() {
        // Forces a reload and then restarts scroll tracking when a helper exists.
        reloadWidgets(true);
        if (scrollHelper != null) {
            scrollHelper.onStart();
        }
    }

    /**
     * Login changes are handled only through onLogoutStateChanged.
     */
    @Override
    public void onLoginStateChanged(boolean loggedIn) {
    }

}
