/*
 * Bottom sheet on the seller's ad detail that offers a paid bump-up repost when the ad qualifies
 * and otherwise shows a performance tip. A sticky AdPageSourceEvent, received while the window is
 * visible, sets currentAd and chooses the path. Eligible ads take fresh features from
 * PurchasableFeatureRepository or load them through a BumpUpFetchCallback listener. Ineligible
 * ads, or ads without a bump-up feature, get a tip that is also posted as a sticky
 * AdPerformanceTipPair. Repost and AdEvent events switch between the progress bar and the content.
 * The nested Behavior lets only the toggle strip drag the sheet.
 */
package com.ebay.app.myAds.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adDetails.PageType;
import com.ebay.app.common.adDetails.RepostAdController;
import com.ebay.app.common.adDetails.events.AdEvent;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.events.RepostFailEvent;
import com.ebay.app.common.adDetails.events.RepostSuccessEvent;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.common.utils.AnimationUtils;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.PurchaseEligibilityChecker;
import com.ebay.app.featurePurchase.events.PurchaseStartedEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.featurePurchase.views.RepostWithBumpUpView;
import com.ebay.app.myAds.options.AdPerformanceTipPair;
import com.ebay.app.myAds.performanceTips.AdPerformanceTip;
import com.ebay.app.myAds.performanceTips.ShareAdTip;
import com.ebay.app.myAds.views.adPerformance.AdPerformanceTipPresenter;
import com.ebay.core.logging.StringUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Attaches AdPerformanceBottomSheetBehavior automatically when this view is a direct child of a
 * CoordinatorLayout. BottomSheetBehavior.from, used in the toggle click handler and the delayed
 * expansion, needs that behavior to be present.
 */
@CoordinatorLayout.DefaultBehavior(AdPerformanceBottomSheet.AdPerformanceBottomSheetBehavior.class)
public class AdPerformanceBottomSheet extends LinearLayout {

    private ProgressBar progressBar;
    private AdPerformanceTipPresenter tipsPresenter;
    private View visibilityToggle;
    private ImageView chevron;
    private RepostWithBumpUpView repostView;
    /**
     * Holds the ad last bound from AdPageSourceEvent and is null until the first event. Repost and
     * AdEvent handlers compare incoming ads with it so that events for other ads are ignored.
     */
    private Ad currentAd;
    private PurchasableFeatureRepository bumpUpRepository;
    private PurchaseEligibilityChecker featureSelector;
    /**
     * This one Rect is reused for every hit test, so touch handling does not allocate a new Rect
     * per event.
     */
    private final Rect hitRect = new Rect();
    private NestedScrollView nestedScrollView;
    /**
     * Set true when updateChevron sees STATE_COLLAPSED and false on STATE_EXPANDED. It stops the
     * delayed auto-expand from reopening a collapsed sheet, and it is kept in the saved instance
     * state.
     */
    private boolean userCollapsed = false;
    /**
     * Created lazily on the first repository load and reused afterwards, with its ad field
     * retargeted on each load.
     */
    private BumpUpFetchCallback bumpUpCallback;

    /**
     * Listens for repository results and detaches itself after a load or an error, so every new
     * fetch in loadFeatures has to add it again.
     */
    private class BumpUpFetchCallback implements RepositoryListener<PurchasableItemGroup> {
        private Ad ad;

        BumpUpFetchCallback(Ad ad) {
            this.ad = ad;
        }

        @Override
        public void onLoaded(String adId, PurchasableItemGroup response) {
            bumpUpRepository.removeListener(this);
            setLoading(false);
            handlePurchase(adId, response);
        }

        @Override
        public void onError(String adId, ApiError error) {
            bumpUpRepository.removeListener(this);
            setLoading(false);
        }

        @Override
        public void onLoading(String adId) {
            setLoading(true);
        }

        void handlePurchase(String adId, PurchasableItemGroup response) {
            // Only a response whose id matches the ad this callback currently targets is bound. Other
            // ids are dropped without posting PurchaseStartedEvent.
            if (ad.getId().equals(adId)) {
                EventBus.getDefault().post(new PurchaseStartedEvent());

                // Binds with the ad held by the callback, but bindFeatureList falls back to a tip
                // for currentAd when no bump-up feature is found.
                bindFeatureList(ad, response.getFeatures());
            }
        }
    }

    /**
     * Rotates the chevron over 250 ms, to 0 degrees when the sheet is expanded and to -180 when it
     * is collapsed, and records the user's collapse. Intermediate states such as dragging or
     * settling change nothing.
     */
    public void updateChevron(int state) {
        switch (state) {
            case BottomSheetBehavior.STATE_EXPANDED:
                chevron.animate().rotation(0)
                        .setDuration(250)
                        .setInterpolator(AnimationUtils.accelerateDecelerateInterpolator)
                        .start();
                userCollapsed = false;
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                chevron.animate().rotation(-180)
                        .setDuration(250)
                        .setInterpolator(AnimationUtils.accelerateDecelerateInterpolator)
                        .start();
                userCollapsed = true;
                break;
            default:
                break;
        }
    }

    public AdPerformanceBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdPerformanceBottomSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL);
        // Being clickable makes the sheet consume taps on its empty areas instead of passing them
        // to views behind it.
        setClickable(true);

        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.ad_performance_bottom_sheet, this, true);

        progressBar = (ProgressBar) findViewById(R.id.adPerformanceMaterialProgressIndicator);
        repostView = (RepostWithBumpUpView) findViewById(R.id.repost_with_bump_up);

        nestedScrollView = (NestedScrollView) findViewById(R.id.adPerformanceNestedScrollView);
        visibilityToggle = findViewById(R.id.visibilityToggle);
        // A tap flips the sheet only between collapsed and expanded; taps while it is dragging or
        // settling do nothing.
        visibilityToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(AdPerformanceBottomSheet.this);
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        chevron = (ImageView) findViewById(R.id.ad_performance_chevron);
        // Starts at -180, the same angle updateChevron uses for STATE_COLLAPSED.
        chevron.setRotation(-180);

        AdPerformanceGenericTips genericTips = (AdPerformanceGenericTips) findViewById(R.id.adPerformanceGenericTips);
        tipsPresenter = new AdPerformanceTipPresenter(context, genericTips);
        // Needed for onSaveInstanceState to be called at all; Android also saves view state only
        // for views that have an id.
        setSaveEnabled(true);

        bumpUpRepository = PurchasableFeatureRepository.getInstance();
        featureSelector = new PurchaseEligibilityChecker();
    }

    /**
     * Wraps the parent's state in a Bundle together with the userCollapsed flag.
     * onRestoreInstanceState reads the same two keys, so the key strings must match in both
     * methods.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putBoolean("User_Collapsed", userCollapsed);
        bundle.putParcelable("SuperState", superState);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the Bundle built by onSaveInstanceState; a missing flag is restored
        // as false.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("SuperState");
        super.onRestoreInstanceState(superState);
        userCollapsed = bundle.getBoolean("User_Collapsed", false);
    }

    /**
     * Compares the event's integer x and y with the toggle's global visible rectangle. For
     * example, a rectangle spanning y 1200 to 1300 accepts y 1250 and rejects y 1400. With no
     * toggle view, every touch counts as outside.
     */
    private boolean isTouchInsideToggle(MotionEvent event) {
        if (visibilityToggle != null) {
            visibilityToggle.getGlobalVisibleRect(hitRect);
            return hitRect.contains((int) event.getX(), (int) event.getY());
        } else {
            return false;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus bus = EventBus.getDefault();
        if (visibility == View.VISIBLE) {
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
        } else {
            bus.unregister(this);
        }
    }

    /**
     * Because the subscription is sticky, the last posted ad is replayed on each registration. The
     * isSameAd check turns that replay into a no-op when the ad has not changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        Ad ad = event.getAd();
        // The first event always passes because currentAd is null. After that, a null ad or an id
        // equal ignoring case, such as "AB12" against "ab12", leaves the bound ad and its view
        // untouched.
        if (currentAd != null && isSameAd(ad)) {
            return;
        }
        currentAd = ad;

        if (featureSelector.isEligibleForPurchase(currentAd)) {
            loadFeatures(currentAd);
        } else {
            showPerformanceTip(currentAd);
        }

        // expand the bottom sheet after a short delay unless the user collapsed it
        postDelayed(new Runnable() {
            @Override
            public void run() {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(AdPerformanceBottomSheet.this);
                if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED && !userCollapsed) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                // After 500 ms the progress bar is hidden only when no sticky AdEvent is pending.
                // A pending AdEvent for currentAd keeps the loading state that onEvent(AdEvent)
                // set.
                if (EventBus.getDefault().getStickyEvent(AdEvent.class) == null) {
                    setLoading(false);
                }
            }
        }, 500);
    }

    /**
     * When the repository reports fresh features for the ad id, they are bound right away with no
     * progress bar. Otherwise the progress bar is shown and binding waits for BumpUpFetchCallback.
     */
    private void loadFeatures(Ad ad) {
        String adId = ad.getId();
        if (bumpUpRepository.hasFreshFeatures(adId)) {
            bindFeatureList(ad, bumpUpRepository.getPurchasableFeatures(adId));
        } else {
            // The callback is built once and pointed at the ad being loaded, and the same instance
            // is added on later loads.
            if (bumpUpCallback == null) {
                bumpUpCallback = new BumpUpFetchCallback(currentAd);
            }
            // Overwriting ad on every load means a late result for an ad requested earlier no
            // longer matches in handlePurchase.
            bumpUpCallback.ad = ad;

            // Added again on each load because the callback removes itself after every load or
            // error.
            bumpUpRepository.addListener(bumpUpCallback);
            progressBar.setVisibility(View.VISIBLE);
            bumpUpRepository.loadFeatures(ad);
        }
    }

    /**
     * Shows the repost-with-bump-up offer when the list contains a bump-up feature; otherwise it
     * falls back to a tip for currentAd.
     */
    private void bindFeatureList(Ad ad, List<PurchasableFeature> features) {
        final PurchasableFeature feature = featureSelector.findBumpUpFeature(features);
        if (feature != null) {
            bindBumpUp(ad, feature);
        } else {
            showPerformanceTip(currentAd);
        }
    }

    /**
     * Both listeners capture this ad and feature, so a different ad's offer needs bindBumpUp to
     * run again and replace them.
     */
    private void bindBumpUp(final Ad ad, final PurchasableFeature feature) {
        repostView.setVisibility(VISIBLE);
        repostView.hideClose();
        repostView.setBumpUp(feature);
        repostView.setWithBumpUpListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a premium order for this one feature at the SELLER_VIP selling point and
                // starts checkout. The context cast requires the sheet to be hosted by a
                // NavigationDrawerActivity.
                PurchasableItemOrder order = new PurchasableItemOrder(ad.getId(), FeatureConstants.SellingPoint.SELLER_VIP);
                order.addFeature(ad.getId(), feature);
                order.setPremium(true);
                AppConfig
                        .instanceOf()
                        .createPurchaseFlow((NavigationDrawerActivity) getContext())
                        .startCheckout(order);
            }
        });
        repostView.setWithoutBumpUpListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reposting without paying still passes the feature and the nudge_bump_up flag to
                // RepostAdController.
                Bundle args = new Bundle();
                args.putBoolean("nudge_bump_up", true);
                args.putParcelable("bump_up", feature);
                new RepostAdController(ad).repostWithBundle(args);
            }
        });
    }

    private void hideBumpUp() {
        repostView.setVisibility(GONE);
    }

    /**
     * A repost success for any ad hides the offer. Only a success for currentAd re-posts the
     * sticky AdPageSourceEvent, which refreshes the other subscribed views; this sheet itself
     * returns early because the ad id is unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RepostSuccessEvent event) {
        hideBumpUp();
        if (event.getAd().equals(currentAd)) {
            EventBus.getDefault().postSticky(new AdPageSourceEvent(currentAd, PageType.SELLER_VIP));
        }
    }

    /**
     * Only a failure for the bound ad ends the loading state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RepostFailEvent event) {
        if (event.getAd().equals(currentAd)) {
            setLoading(false);
        }
    }

    /**
     * Because the subscription is sticky, an AdEvent posted before registration still shows the
     * progress bar once the sheet becomes visible, provided its ad equals currentAd.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(AdEvent event) {
        if (event.getAd().equals(currentAd)) {
            setLoading(true);
        }
    }

    /**
     * Requires currentAd to be non-null; the only caller checks this first.
     */
    private boolean isSameAd(Ad newAd) {
        return newAd == null || StringUtils.equalsIgnoreCase(currentAd.getId(), newAd.getId());
    }

    /**
     * A ShareAdTip is replaced by null in the posted pair, so AdShare receives a pair with no tip
     * and shows its own share buttons. The sheet's tip area is given the same tip, which may be
     * null.
     */
    private void showPerformanceTip(final Ad ad) {
        final AdPerformanceTip performanceTip = tipsPresenter.getTip(ad);
        final AdPerformanceTipPair recommendedTip = new AdPerformanceTipPair(ad, (performanceTip instanceof ShareAdTip) ? null : performanceTip);
        EventBus.getDefault().postSticky(recommendedTip);
        tipsPresenter.showTip(recommendedTip.getPerformanceTip());
    }

    /**
     * The progress bar and the scrolling content are mutually exclusive: whenever one is VISIBLE
     * the other is GONE.
     */
    private void setLoading(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
        nestedScrollView.setVisibility(show ? GONE : VISIBLE);
    }

    /**
     * Custom Behavior for AdPerformanceBottomSheet
     */
    public static class AdPerformanceBottomSheetBehavior extends BottomSheetBehavior<AdPerformanceBottomSheet> {

        public AdPerformanceBottomSheetBehavior(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public AdPerformanceBottomSheetBehavior() {

        }

        /**
         * Returning true blocks interaction with the views beneath the sheet while it is laid out
         * over them.
         */
        @Override
        public boolean blocksInteractionBelow(CoordinatorLayout parent, AdPerformanceBottomSheet child) {
            return true;
        }

        /**
         * Don't let child take any scrolling events
         */
        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AdPerformanceBottomSheet child,
                         View directTargetChild, View target, int nestedScrollAxes) {
            // Declining every nested scroll means scrolling the inner NestedScrollView never drags
            // the sheet.
            return false;
        }

        /**
         * A drag is intercepted only when the base behavior wants it and the touch lands on the
         * toggle, so the rest of the sheet never starts a drag.
         */
        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, AdPerformanceBottomSheet child, MotionEvent event) {
            return super.onInterceptTouchEvent(parent, child, event) && child.isTouchInsideToggle(event);
        }

        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, AdPerformanceBottomSheet child, MotionEvent event) {
            // Any exception from the base behavior's touch handling is caught and reported as an
            // unhandled touch.
            try {
                return super.onTouchEvent(parent, child, event) && child.isTouchInsideToggle(event);
            } catch (Exception e) {
                return false;
            }
        }
    }
}
