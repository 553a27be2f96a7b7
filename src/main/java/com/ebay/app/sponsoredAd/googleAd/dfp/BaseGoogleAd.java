/*
 * Shared base for DFP-backed ad types. Its single AdListener records load results, prints a
 * test-mode timing line and tells the SponsoredAd listener, then tears the ad down on failure.
 * load stores the listener and calls the subclass's applyContentUrl. loadAdAsync builds the
 * request through the subclass's buildRequest and posts performLoad to the main thread, which
 * starts the timer, loads the ad and logs a description of the request. pause, resume and destroy
 * forward to the inherited adView when it exists.
 */
package com.ebay.app.sponsoredAd.googleAd.dfp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.debug.SlackLoggerFactory;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig;
import com.ebay.app.sponsoredAd.models.SponsoredAd;
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData;
import com.ebay.core.logging.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

/**
 * Convenience base class for use with all DFP-backed ad implementations.
 */
public abstract class BaseGoogleAd extends GoogleAd {

    private static final String logTag = Logger.tagFor(BaseGoogleAd.class);
    /**
     * Stays empty when the context is null, which makes performLoad skip onPlacementReady.
     */
    private String activityName = "";

    public BaseGoogleAd(SponsoredAdParamData adParamData) {
        super(adParamData);
        if (adParamData.getContext() != null) {
            activityName = MiscUtils.findActivity(adParamData.getContext()).getClass().getSimpleName();
        }
        // This runs inside the constructor, so a subclass override executes before that subclass's
        // own field initialisers.
        applyLocation();
    }

    protected SponsoredAdConfig adConfig;

    protected void applyLocation() {
        adConfig = SponsoredAdConfig.getInstance();
    }

    /**
     * Stays at -1 until a failure arrives, and errorCodeName maps -1 to "Unknown error".
     */
    protected int errorCode = -1;
    protected final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Logger.logDebug(logTag, "DFP: onAdLoaded " + BaseGoogleAd.this.getPlacement());
            // loaded is set before applyPublisherId so the test-mode log reports success and not
            // failure.
            loaded = true;
            markEndTime();
            applyPublisherId();

            // If the view is already gone when the load finishes, the ad is destroyed and the
            // listener is never told.
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
                if (getListener() != null) {
                    getListener().onAdReady(BaseGoogleAd.this);
                }
            } else {
                destroy();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.logDebug(logTag, "DFP: onAdFailedToLoad " + BaseGoogleAd.this.getPlacement() + ", errorCode " + errorCodeName(errorCode));
            // The code is stored before applyPublisherId so the failure log can name it. destroy
            // runs after the listener is told.
            BaseGoogleAd.this.errorCode = errorCode;
            markEndTime();
            applyPublisherId();
            if (getListener() != null) {
                getListener().onNoAd();
            }

            destroy();
        }

        @Override
        public void onAdOpened() {
            Logger.logDebug(logTag, "DFP: onAdOpened");
            // Opening and closing are forwarded to the separate callback, not to the load
            // listener.
            if (getCallback() != null) {
                getCallback().onAdReady();
            }
        }

        @Override
        public void onAdClosed() {
            Logger.logDebug(logTag, "DFP: onAdClosed");
            if (getCallback() != null) {
                getCallback().onClosed();
            }
        }

        @Override
        public void onAdLeftApplication() {
            Logger.logDebug(logTag, "DFP: onAdLeftApplication");
        }
    };

    protected String adUnitId;
    protected AdSize[] adSizes;

    @Override
    public void pause() {
        if (adView != null) {
            Logger.logDebug(logTag, "pause: " + super.toString() + " adUnit: " + adInfo.toString());
            adView.pause();
        }

        super.pause();
    }

    @Override
    public void resume() {
        // The log falls back to adInfo when no ad unit id has been set.
        String adUnit = adUnitId != null ? adUnitId : adInfo.toString();

        if (adView != null) {
            Logger.logDebug(logTag, "resume: " + super.toString() + " adUnit: " + adUnit);
            adView.resume();
        } else {
            Logger.logDebug(logTag, "resume failed: " + super.toString() + " adUnit: " + adUnit);
        }

        super.resume();
    }

    @Override
    public void destroy() {
        if (adView != null) {
            // The view is taken out of its layout before it is released.
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }

            releaseView(adView);
        }

        super.destroy();
    }

    /**
     * Removes the listeners so nothing calls back after teardown, then pauses and destroys the
     * view.
     */
    private void releaseView(final PublisherAdView adView) {
        String adUnit = adUnitId != null ? adUnitId : adInfo.toString();
        Logger.logDebug(logTag, "destroy: " + super.toString() + " adUnit: " + adUnit);
        adView.removeCallbacks(null);
        adView.setAdListener(null);
        adView.setAppEventListener(null);
        adView.destroyDrawingCache();
        adView.pause();
        adView.destroy();
    }

    public void load(final SponsoredAd.Listener listener) {
        // The listener is stored before applyContentUrl so the callbacks of any load it starts can
        // reach it.
        setListener(listener);
        applyContentUrl();
    }

    protected abstract View applyContentUrl();

    protected void loadAdAsync(final PublisherAdView adView,
                               final PublisherAdRequest.Builder requestBuilder, final Bundle bundle) {
        // The request is built on the calling thread; only the load itself is posted to the main
        // thread.
        final PublisherAdRequest request = buildRequest(requestBuilder, bundle);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                performLoad(adView, request, bundle);
            }
        });
    }

    protected void performLoad(final PublisherAdView adView, final PublisherAdRequest request, final Bundle bundle) {
        // The start time is marked just before loadAd, so the elapsed time logged by
        // applyPublisherId covers the whole request.
        markStartTime();
        adView.loadAd(request);

        SlackLoggerFactory.getLogger().logMessage(describeRequest(bundle));

        if (!TextUtils.isEmpty(activityName)) {
            AppConfig.instanceOf().createCommonConfig().onPlacementReady(bundle, getParamData().getSponsoredAdPlacement(), activityName);
        }
    }

    protected abstract PublisherAdRequest buildRequest(final PublisherAdRequest.Builder requestBuilder, Bundle bundle);

    protected void addTestDevices(PublisherAdRequest.Builder requestBuilder) {
        StateUtils stateUtils = new StateUtils();
        // Test devices are added only when the DFP debug flag is set. The list is a fixed id
        // followed by this device's ANDROID_ID.
        if (stateUtils.isAdMobDfpDebug()) {
            String[] testDevices = {
                    "B3EEABB8EE11C2BE770B684D95219ECB",
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
            };
            for (String testDevice : testDevices) {
                Logger.logDebug(logTag, "adding test device '" + testDevice + "'");
                requestBuilder.addTestDevice(testDevice);
            }
        }
    }

    public String describeRequest(Bundle bundle) {
        // The fields come from the inherited requestBuilder. The bundle only fills networkExtras,
        // with each "&" turned into a newline and tab so every extra gets its own line.
        PublisherAdRequest request = requestBuilder.build();
        StringBuilder sb = new StringBuilder();
        sb.append("iu=");
        sb.append(adUnitId)
                .append("\nplacement=")
                .append(getPlacement())
                .append("\nsz=").append(Arrays.toString(adSizes))
                .append("\ncontentUrl=").append(request.getContentUrl())
                .append("\npublisherProvidedId=").append(request.getPublisherProvidedId())
                .append("\nlocation=").append(request.getLocation())
                .append("\nnetworkExtras[").append(buildParamsString(bundle).replaceAll("&", "\n\t"))
                .append("]");
        return sb.toString();
    }

    public static void logCustomParams(Bundle customTargeting) {
        if (customTargeting != null) {
            String params = buildParamsString(customTargeting);
            Logger.logDebug(logTag, "cust_params:" + params);
        } else {
            Logger.logDebug(logTag, "attempted to log DFP extras, but extras are null");
        }
    }

    /**
     * For example, a bundle holding a="1" and b={"x","y"} gives "a=1&b=[x, y]", in keySet order.
     * The bundle must not be null; logCustomParams checks for that first.
     */
    protected static String buildParamsString(Bundle customTargeting) {
        StringBuilder params = new StringBuilder();

        String delim = "";
        Set<String> keys = customTargeting.keySet();
        for (String key : keys) {
            Object val = customTargeting.get(key);
            params.append(delim).append(key).append("=");
            if (val instanceof String[]) {
                val = Arrays.toString((String[]) val);
            }
            params.append(val);
            delim = "&";
        }

        return params.toString();
    }

    protected void applyPublisherId() {
        if (AppSettingsManager.getInstance().isTestMode()) {
            // Elapsed milliseconds become seconds with three decimals, for example 1234 becomes
            // "1.234", using the default locale's decimal mark.
            Float elapsedSeconds = getElapsedTime() / 1000f;
            String elapsedSecondsString = String.format(Locale.getDefault(), "%.3f", elapsedSeconds);
            String adUnit = adUnitId != null ? adUnitId : adInfo.toString();
            if (loaded) {
                Logger.logDebug(logTag, "success: '" + adUnit + "', elapsed " + elapsedSecondsString);
            } else {
                Logger.logDebug(logTag, "failure " + errorCodeName(errorCode) + ": '" + adUnit + "', elapsed " + elapsedSecondsString);
            }
        }
    }

    public static String errorCodeName(int errorCode) {
        // Integer.MAX_VALUE gets its own name, and any code not listed, including the initial -1,
        // falls through to "Unknown error".
        switch (errorCode) {
            case Integer.MAX_VALUE:
                return "INVALID_CONTEXT";
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "ERROR_CODE_INTERNAL_ERROR";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "ERROR_CODE_INVALID_REQUEST";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "ERROR_CODE_NETWORK_ERROR";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "ERROR_CODE_NO_FILL";
        }
        return "Unknown error";
    }
}
