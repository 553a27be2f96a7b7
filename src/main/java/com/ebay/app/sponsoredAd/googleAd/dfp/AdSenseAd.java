/*
 * Loads one AdSense search ad for a sponsored-ad placement and reports the result to a listener.
 * loadAd moves to the main thread, where initAdView builds a SearchAdView, installs its callbacks
 * and parks it in the param data's dummy container. requestAd then sends the request from the
 * injected AdSenseRequestBuilder and arms a timeout. The load callback, the failure callback and
 * the timeout race for pendingListener, and the first to run clears it so the others stay silent.
 */
package com.ebay.app.sponsoredAd.googleAd.dfp;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.sponsoredAd.config.AdSenseConfig;
import com.ebay.app.sponsoredAd.googleAd.utils.SessionDeepLinkSource;
import com.ebay.app.sponsoredAd.googleAd.view.AdDisplay;
import com.ebay.app.sponsoredAd.googleAd.view.AdSenseAdView;
import com.ebay.app.sponsoredAd.googleAd.view.SearchResultAdSenseView;
import com.ebay.app.sponsoredAd.models.SponsoredAd;
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData;
import com.ebay.core.logging.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.search.DynamicHeightSearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;

/**
 * Some placements are backed by AdSense instead of DFP.
 */
public class AdSenseAd extends SponsoredAd {
    /**
     * Empty versions of each callback, so a subclass only has to override the ones it cares about.
     */
    public static class AdSenseListener extends AdListener { // @formatter:off
        public void onAdClosed() { }
        public void onAdFailedToLoad(int errorCode) { }
        public void onAdLeftApplication() { }
        public void onAdLoaded() { }
        public void onAdOpened() { }

    } //@formatter:on

    private static final String logTag = Logger.tagFor(AdSenseAd.class);
    protected SearchAdView searchAdView;
    /**
     * Makes sure only the first exit from the app through this ad is sent to analytics.
     */
    private boolean clickTracked = false;
    /**
     * Set by the load callback even after the timeout has already reported onNoAd, and reset only
     * in destroy.
     */
    protected boolean adLoaded = false;
    /**
     * Listener still waiting for a result. It is set in initAdView and cleared by whichever of
     * load, failure or timeout comes first.
     */
    private SponsoredAd.Listener pendingListener;
    protected AdSenseRequestBuilder adRequestor;
    /**
     * Holds the view while it loads and is emptied once the load succeeds or fails.
     */
    private ViewGroup container;

    public AdSenseAd(SponsoredAdParamData adParamData, AdSenseRequestBuilder adRequestor) {
        super(adParamData);
        this.adRequestor = adRequestor;
        this.container = adParamData.getDummyContainer();
    }

    public void loadAd(final Listener listener) {
        // SearchAdView is an Android View, so it is created and loaded on the main thread.
        // requestAd still runs when initAdView returns early; it then finds no view and only logs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            Logger.logDebug(logTag, "Loading: " + getParamData().getSponsoredAdPlacement());
            initAdView(listener);
            requestAd();
          }
        });
    }

    @Override
    public AdDisplay getAdView() {
        // The three search-results placements get SearchResultAdSenseView and every other
        // placement gets AdSenseAdView. Each call creates a new view.
        switch (getParamData().getSponsoredAdPlacement()) {
            case SRP_TOP:
            case SRP_DISPLAY:
            case SRP_TEXT:
                return new SearchResultAdSenseView(getParamData().getApplicationContext());
            default:
                return new AdSenseAdView(getParamData().getApplicationContext());
        }
    }

    @Override
    public AdInterface.AdProvider getAdProvider() {
        return AdInterface.AdProvider.ADSENSE_AD;
    }

    public DynamicHeightSearchAdRequest buildRequest() {
        return adRequestor.buildRequest(getParamData().getApplicationContext());
    }

    private void initAdView(final Listener listener) {

        // The view is built only once. If it already exists, the method does nothing, and the
        // listener passed in is not stored. A null context also skips building, so requestAd finds
        // no view.
        if (getParamData().getContext() != null && searchAdView == null) {
            Resources resources = getParamData().getContext().getResources();
            int diff = resources.getDimensionPixelSize(R.dimen.adsense_width_offset);
            int width = ViewUtils.pxToDp(MiscUtils.getScreenWidth(getParamData().getContext()) - diff, resources);
            // The computed width serves only this check. A negative value, meaning the offset is
            // wider than the screen, ends the load at once with onNoAd and no request.
            if (width < 0) {
                Logger.logDebug(logTag, "AdSense: onAdFailedToLoad; The width is less than zero. width=" + width);
                if (listener != null) {
                    listener.onNoAd();
                }
                return;
            }
            pendingListener = listener;

            searchAdView = new SearchAdView(getParamData().getContext());
            searchAdView.setAdSize(AdSize.SEARCH);
            // Zero height keeps the view collapsed until onAdLoaded switches it to WRAP_CONTENT.
            searchAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
            searchAdView.setAdUnitId(getAdUnitId());
            searchAdView.setAdListener(new AdSenseListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    // For "plas" placements, the query and the current time are saved before
                    // listeners are told.
                    updateLoadTime();
                    Logger.logDebug(logTag, "AdSense: onAdLoaded: " + getParamData().getSponsoredAdPlacement());
                    searchAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    if (pendingListener != null) {
                        pendingListener.onAdReady(AdSenseAd.this);
                        pendingListener = null;
                    }
                    // Once the result is known, the view leaves the dummy container, whether the
                    // load succeeded or failed.
                    if (container != null) {
                        container.removeAllViews();
                    }
                    pendingListener = null;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Logger.logDebug(logTag, "AdSense: onAdFailedToLoad; errorCode "
                        + describeError(errorCode)
                        + " : " + getParamData().getSponsoredAdPlacement());
                    if (pendingListener != null) {
                        pendingListener.onNoAd();
                        pendingListener = null;
                    }
                    if (container != null) {
                        container.removeAllViews();
                    }
                }

                @Override
                public void onAdOpened() {
                    Logger.logDebug(logTag, "AdSense: onAdOpened");

                }

                @Override
                public void onAdClosed() {
                    Logger.logDebug(logTag, "AdSense: onAdClosed");
                }

                @Override
                public void onAdLeftApplication() {
                    Logger.logDebug(logTag, "AdSense: onAdLeftApplication");

                    // The flag is set before tracking, so repeated exits from the app count as one
                    // click for this instance.
                    if (!clickTracked) {
                        clickTracked = true;
                        trackClick("AdSenseClick");
                    }
                }
            });
            // A View can have only one parent, and addView throws if it already has one, so the
            // view is detached before it is added.
            detachFromParent(searchAdView);
            if (container != null) {
                container.addView(searchAdView);
            }
        }
    }

    /**
     * Uses the default client id from a freshly created AdSenseConfig. It is protected so
     * subclasses can supply another unit.
     */
    protected String getAdUnitId() {
        return AdSenseConfig.Companion.create().getDefaultClientId();
    }

    private void updateLoadTime() {
        // Only placements that pass isPlasPlacement record their query time.
        if(!isPlasPlacement()) {
            return;
        }
        StateUtils stateUtils = new StateUtils();
        // The flag is a nullable Boolean. A null value counts as false, so the time goes to the
        // VIP store.
        Boolean started = adRequestor.getStarted();
        if(started != null && started) {
            stateUtils.saveRecentAdSenseQuery(adRequestor.getQuery(), System.currentTimeMillis());
        } else {
            stateUtils.saveRecentAdSenseQueryVip(adRequestor.getQuery(), System.currentTimeMillis());

        }
    }

    private boolean isPlasPlacement() {
        // Needs a builder, a non-null ad option, a non-empty query, and an option exactly equal to
        // "plas".
        return adRequestor != null && adRequestor.getAdOption() != null && !TextUtils.isEmpty(adRequestor.getQuery()) && adRequestor.getAdOption().equals("plas");
    }

    private void detachFromParent(SearchAdView searchAdView) {
        if (searchAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) searchAdView.getParent()).removeView(searchAdView);
        }
    }

    private void requestAd() {
        // The request is sent only when a view exists, the session did not come from an AdWords
        // deep link, and debug mode is off. Otherwise the pending listener is never called.
        if (searchAdView != null && !SessionDeepLinkSource.getInstance().isFromAdWords() && !AppSettingsManager.getInstance().isDebugEnabled()) {
            try {
                searchAdView.loadAd(buildRequest());
                // The timeout starts only after loadAd returns normally. If loadAd throws
                // IllegalStateException, no timeout is armed and the listener stays pending.
                startTimeout();
            } catch (IllegalStateException e) {
                Logger.logDebugWithError(logTag, "The ad is not in the right state:" + e.getMessage(), e);
            }
        } else {
            if(searchAdView == null) {
                Logger.logDebug(logTag, "Ad view is null");
            } else{
                Logger.logDebug(logTag, "AdSense is disabled due to AdWords attribution");
            }
        }
    }

    private void trackClick(String action) {
        new AnalyticsBuilder()
            .useDefaultPageName()
            .trackSecondaryAction(action);
    }

    private void startTimeout() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 10000 ms (10 s), a listener still pending is released with onNoAd. A
                // later successful load still sets adLoaded but notifies no one.
                if (pendingListener != null) {
                    Logger.logDebug(logTag, "Ad request timeout");
                    pendingListener.onNoAd();
                    pendingListener = null;
                }
            }
        }, 10000);
    }

    @Override
    public void resume() {
        if (searchAdView != null) {
            searchAdView.resume();
        }
    }

    @Override
    public void pause() {
        if (searchAdView != null) {
            searchAdView.pause();
        }
    }

    @Override
    public void destroy() {
        if (searchAdView != null) {
            // The listener is removed first so no callback reaches this object during teardown.
            // Nulling the view lets a later loadAd build a fresh one.
            searchAdView.setAdListener(null);
            searchAdView.destroyDrawingCache();
            searchAdView.destroy();
            searchAdView = null;
        }
        adLoaded = false;
        super.destroy();
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public View getSearchAdView() {
        return searchAdView;
    }

    private String describeError(int errorCode) {
        // Only the four standard request error codes get names; any other code logs as "Unknown
        // error".
        switch (errorCode) {
            case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "ERROR_CODE_INTERNAL_ERROR";
            case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                return "ERROR_CODE_INVALID_REQUEST";
            case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                return "ERROR_CODE_NETWORK_ERROR";
            case PublisherAdRequest.ERROR_CODE_NO_FILL:
                return "ERROR_CODE_NO_FILL";
            default:
                return "Unknown error";
        }
    }
}
