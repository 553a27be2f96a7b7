/*
 * Sends Google Analytics hits for requests delivered through the dispatcher: onPrimary sends an
 * event hit, onSecondary a screen view and onTertiary a social hit, each filled from an
 * AnalyticsBuilder. The single instance and the GA tracker are static. init builds the tracker
 * only in live mode with debug off, and getTracker calls init whenever the tracker is null, so
 * while it stays null each callback logs and returns without sending. Shared helpers copy custom
 * dimensions, metrics, products and promotions onto whichever HitBuilders type is passed, and add
 * device and user fields. Screen views may also carry deep-link campaign data. Each callback
 * collects its debug text in a static buffer between startLog and flushLog.
 */
package com.ebay.app.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.security.InvalidParameterException;
import java.util.Map;
import java.util.Set;

/**
 * Tracks events & page views in Google Analytics
 */
public class AnalyticsTracker implements AnalyticsDispatcher.AnalyticsListener {

    private static final String TAG = Logger.tagFor(AnalyticsTracker.class);

    /**
     * Created on the first init and reused afterwards, so the version check in the constructor
     * runs once per process.
     */
    private static AnalyticsTracker instance;

    /**
     * Null until initTracker succeeds, and null again after stop. The callbacks reach it through
     * getTracker, which retries init while it is null.
     */
    private static Tracker tracker = null;

    /**
     * Null until the first startLog. Log calls made before any callback, such as the version
     * messages from the constructor during the first init, are dropped.
     */
    private static StringBuilder debugLog;

    /**
     * Set when the saved app version differs from the current one. Only the next event hit
     * consumes it; screen views and social hits leave it set.
     */
    private boolean newSession = false;

    private AnalyticsTracker() {

        // The check must run before saveAppVersion, because saving first would make the stored and
        // current names always match.
        newSession = checkVersionChanged();
        saveAppVersion();
    }

    private static Context getContext() {
        return AppInstance.getInstance();
    }

    /**
     * Lazily initialises. When the live-mode or debug conditions in initTracker fail, the result
     * stays null and every later call tries init again.
     */
    private static Tracker getTracker() {
        if (tracker == null) {
            init();
        }
        return tracker;
    }

    /**
     * Sets up the GA tracker and registers this listener with the dispatcher
     */
    public static void init() {
        initTracker();

        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        // Runs on every init, including each restart and each lazy init from getTracker, not only
        // when the instance is first created.
        AnalyticsDispatcher.getInstance().addListener(instance);
    }

    private static void initTracker() {
        AppConfig appConfig = AppConfig.instanceOf();

        // The tracker == null test keeps a repeated init from replacing a tracker that already
        // exists.
        if (appConfig.isLiveMode() && !AppSettingsManager.getInstance().isDebugEnabled() && tracker == null) {
            GoogleAnalytics gai = GoogleAnalytics.getInstance(getContext());
            // The local dispatch period comes from the configured session timeout.
            gai.setLocalDispatchPeriod(appConfig.getSessionTimeout());

            if (AppSettingsManager.getInstance().isTestMode()) {

                gai.getLogger().setLogLevel(0);
            }

            // The tracking id comes from the GA config in app settings. Exception reporting and
            // advertising id collection are then turned on for this tracker.
            tracker = gai.newTracker(AppSettingsManager.getInstance().getGaConfig());
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
        }
    }

    /**
     * A convenience method for stopping and then re-starting tracking.
     */
    public static void restart() {
        // stop clears the tracker first, so the null test in initTracker lets init build a new
        // one.
        AnalyticsTracker.stop();
        AnalyticsTracker.init();
    }

    /**
     * Stops tracking by dropping the current tracker
     */
    public static void stop() {
        Logger.logDebug(TAG, "Stopping GA");
        // Only the static reference is dropped, and the instance stays registered. The next
        // callback's getTracker can therefore rebuild the tracker through init when live mode and
        // the debug setting allow it.
        if (tracker != null) {
            tracker = null;
        }
    }

    /**
     * Acts only when the deep-link holder reports its data valid for this page. It then sets the
     * campaign fields from the link URL, the referrer (&dr), and dimensions 16 (URL), 50 (campaign
     * source) and 53 (utm parameters). Clearing the holder at the end keeps later screen views
     * from repeating the same campaign.
     */
    private static void sendCampaign(String pageName, HitBuilders.ScreenViewBuilder builder) {
        DeepLinkData deepLinkData = DeepLinkDataHolder.INSTANCE.getDeepLinkData();
        if (DeepLinkDataHolder.INSTANCE.isValidForDimensions(pageName)) {
            // Null when there is no deep-link data or it has no URI. In that case only the
            // referrer and the placeholder dimensions are set.
            String url = deepLinkData != null && deepLinkData.getUri() != null ? deepLinkData.getUri().toString() : null;

            // campaign source with cd16
            if (!StringUtils.isBlank(url)) {
                log("campaign url: " + url);
                // GA reads the utm campaign fields from the URL's query string.
                builder.setCampaignParamsFromUrl(url);

                setDimension(builder, 16, url);
            }

            Uri referrer = deepLinkData != null ? deepLinkData.getReferrer() : null;
            // The literal "(NULL)" is sent as the referrer when there is none, and
            // getCampaignValue treats that text as "no referrer".
            String referrerStr = referrer != null ? referrer.toString() : "(NULL)";
            builder.set("&dr", referrerStr);

            Uri uri = StringUtils.isBlank(url) ? null : Uri.parse(url);
            String campaignSource = getCampaignValue(uri, referrerStr);
            setDimension(builder, 50, campaignSource);

            // utm cd53
            setDimension(builder, 53, getUtmParams(uri));
            DeepLinkDataHolder.INSTANCE.clearDeepLinkData();
        }
    }

    /**
     * A referrer wins over utm_source, but a referrer containing the app's own package string
     * reports "(NULL)". Example: with no referrer and ?utm_source=news the result is "news"; with
     * no utm_source it is "(NULL)".
     */
    private static String getCampaignValue(Uri uri, String referrerStr) {
        String campaign = uri != null ? uri.getQueryParameter("utm_source") : null;
        boolean referrerFound = !StringUtils.isBlank(referrerStr) && !"(NULL)".equals(referrerStr);
        if (referrerFound) {
            return referrerStr.contains(getContext().getString(R.string.app_package)) ? "(NULL)" : referrerStr;
        }

        return StringUtils.isBlank(campaign) ? "(NULL)" : campaign;
    }

    /**
     * Keeps only parameters whose names contain "utm_" or "gclid" and whose values are non-blank,
     * joined as name=value& with a trailing ampersand. Example: ?utm_source=a&utm_medium=&x=1
     * gives "utm_source=a&". If none qualify, the result is "(NULL)".
     */
    private static String getUtmParams(Uri uri) {
        if (uri != null && uri.getQueryParameterNames() != null) {
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            StringBuilder builder = new StringBuilder();

            for (String param : queryParameterNames) {
                boolean utm = !StringUtils.isBlank(param) && (param.contains("utm_") || param.contains("gclid"));
                // For a repeated name, Uri.getQueryParameter returns only the first value.
                String value = utm ? uri.getQueryParameter(param) : null;
                if (utm && !StringUtils.isBlank(value)) {
                    builder.append(param).append("=").append(value).append("&");
                }
            }

            return builder.toString().length() > 0 ? builder.toString() : "(NULL)";
        }

        return "(NULL)";
    }

    /**
     * Uses the static tracker directly. This relies on callers having checked getTracker for null,
     * as onPrimary and onSecondary do.
     */
    private static void setDeviceParams(Object builder, String pageName) {
        setDimension(builder, 60, Build.MODEL);
        setDimension(builder, 61, androidVersionName(Build.VERSION.SDK_INT));
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobileConnected = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
        boolean wifiConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;

        // Callers apply the builder's own dimensions afterwards, so a builder value for dimension
        // 1 replaces the page name set here.
        setDimension(builder, 1, pageName);
        if (!TextUtils.isEmpty(UserAccountManager.getInstance().getHashedUserId())) {
            setDimension(builder, 20, UserAccountManager.getInstance().getHashedUserId());
            // Setting &uid on the tracker, not on the hit builder, keeps the user id on later hits
            // from this tracker as well.
            tracker.set("&uid", UserAccountManager.getInstance().getHashedUserId());
        }
        if (!TextUtils.isEmpty(UserAccountManager.getInstance().getHashedUserEmail())) {
            setDimension(builder, 21, UserAccountManager.getInstance().getHashedUserEmail());
        }
        // Mobile is tested first, so with both mobile and Wi-Fi connected the value is "Network".
        if (mobileConnected) {
            setDimension(builder, 64, "Network");
        } else {
            if (wifiConnected) {
                setDimension(builder, 64, "Wifi");
            } else {
                setDimension(builder, 64, "None");
            }
        }
        // Any orientation other than landscape, including undefined, is reported as "P".
        setDimension(
                builder,
                65,
                getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "L"
                        : "P");
    }

    private static void setDimension(Object builder, int dimension, String value) {
        // Null or empty values leave the dimension unset instead of sending an empty string.
        if ((value == null) || (value.equals(""))) {
            return;
        }

        // A builder of any other type is passed over without an error, but the value is still
        // written to the debug log.
        if (builder instanceof HitBuilders.ScreenViewBuilder) {
            ((HitBuilders.ScreenViewBuilder) builder).setCustomDimension(dimension, value);
        } else if (builder instanceof HitBuilders.EventBuilder) {
            ((HitBuilders.EventBuilder) builder).setCustomDimension(dimension, value);
        } else if (builder instanceof HitBuilders.SocialBuilder) {
            ((HitBuilders.SocialBuilder) builder).setCustomDimension(dimension, value);
        } else if (builder instanceof HitBuilders.TimingBuilder) {
            ((HitBuilders.TimingBuilder) builder).setCustomDimension(dimension, value);
        }

        log("   cd" + dimension + ": " + value);
    }

    private static void setMetric(Object builder, int metric, Float value) {
        // A null value leaves the metric unset. Unlike addProducts and addPromotions, an unhandled
        // builder type is passed over without an exception.
        if (value == null) {
            return;
        }

        if (builder instanceof HitBuilders.ScreenViewBuilder) {
            ((HitBuilders.ScreenViewBuilder) builder).setCustomMetric(metric, value.floatValue());
        } else if (builder instanceof HitBuilders.EventBuilder) {
            ((HitBuilders.EventBuilder) builder).setCustomMetric(metric, value.floatValue());
        } else if (builder instanceof HitBuilders.SocialBuilder) {
            ((HitBuilders.SocialBuilder) builder).setCustomMetric(metric, value.floatValue());
        } else if (builder instanceof HitBuilders.TimingBuilder) {
            ((HitBuilders.TimingBuilder) builder).setCustomMetric(metric, value.floatValue());
        }
        log("   cm" + metric + ": " + value);
    }

    /**
     * Adds the promotions of an AnalyticsBuilder to a hit builder
     */
    private static void addPromotions(AnalyticsBuilder analyticsBuilder, Object builder) {
        if (builder instanceof HitBuilders.ScreenViewBuilder) {
            for (Promotion promo : analyticsBuilder.getPromotions()) {
                ((HitBuilders.ScreenViewBuilder) builder).addPromotion(promo);
            }

            if (analyticsBuilder.getReferrer() != null) {
                ((HitBuilders.ScreenViewBuilder) builder).setPromotionAction(analyticsBuilder.getReferrer());
            }

        } else if (builder instanceof HitBuilders.EventBuilder) {
            for (Promotion promo : analyticsBuilder.getPromotions()) {
                ((HitBuilders.EventBuilder) builder).addPromotion(promo);
            }

            if (analyticsBuilder.getReferrer() != null) {
                ((HitBuilders.EventBuilder) builder).setPromotionAction(analyticsBuilder.getReferrer());
            }
        } else if (builder instanceof HitBuilders.SocialBuilder) {
            for (Promotion promo : analyticsBuilder.getPromotions()) {
                ((HitBuilders.SocialBuilder) builder).addPromotion(promo);
            }

            if (analyticsBuilder.getReferrer() != null) {
                ((HitBuilders.SocialBuilder) builder).setPromotionAction(analyticsBuilder.getReferrer());
            }
        } else if (builder instanceof HitBuilders.TimingBuilder) {
            for (Promotion promo : analyticsBuilder.getPromotions()) {
                ((HitBuilders.TimingBuilder) builder).addPromotion(promo);
            }

            if (analyticsBuilder.getReferrer() != null) {
                ((HitBuilders.TimingBuilder) builder).setPromotionAction(analyticsBuilder.getReferrer());
            }
        } else {
            // Reached only for a builder that is none of the four HitBuilders types.
            throw new InvalidParameterException("builder type " + builder.getClass() + "not handled");
        }

        // Promotions are listed only in test mode, while the promotion action below is logged in
        // every mode.
        if (AppSettingsManager.getInstance().isTestMode()) {
            for (Promotion promo : analyticsBuilder.getPromotions()) {
                log("   Promotion -> " + promo.toString());
            }
        }

        if (analyticsBuilder.getReferrer() != null) {
            log("   PromotionAction -> " + analyticsBuilder.getReferrer());
        }
    }
    
    

    /**
     * Adds the products and product action of an AnalyticsBuilder to a hit builder
     */
    private static void addProducts(AnalyticsBuilder analyticsBuilder, Object builder) {
        // Adds each product, then the product action if there is one, to whichever of the four hit
        // builder types is passed. Any other type gets an InvalidParameterException.
        if (builder instanceof HitBuilders.ScreenViewBuilder) {
            for (Product product : analyticsBuilder.getProducts()) {
                ((HitBuilders.ScreenViewBuilder)builder).addProduct(product);
            }
            
            if (analyticsBuilder.getProductAction() != null) {
                ((HitBuilders.ScreenViewBuilder)builder).setProductAction(analyticsBuilder.getProductAction());
            }
            
        } else if (builder instanceof HitBuilders.EventBuilder) {
            for (Product product : analyticsBuilder.getProducts()) {
                ((HitBuilders.EventBuilder)builder).addProduct(product);
            }
            
            if (analyticsBuilder.getProductAction() != null) {
                ((HitBuilders.EventBuilder)builder).setProductAction(analyticsBuilder.getProductAction());
            }
        } else if (builder instanceof HitBuilders.SocialBuilder) {
            for (Product product : analyticsBuilder.getProducts()) {
                ((HitBuilders.SocialBuilder)builder).addProduct(product);
            }
            
            if (analyticsBuilder.getProductAction() != null) {
                ((HitBuilders.SocialBuilder)builder).setProductAction(analyticsBuilder.getProductAction());
            }
        } else if (builder instanceof HitBuilders.TimingBuilder) {
            for (Product product : analyticsBuilder.getProducts()) {
                ((HitBuilders.TimingBuilder)builder).addProduct(product);
            }
            
            if (analyticsBuilder.getProductAction() != null) {
                ((HitBuilders.TimingBuilder)builder).setProductAction(analyticsBuilder.getProductAction());
            }
        } else {
            throw new InvalidParameterException("builder type " + builder.getClass() + "not handled");
        }

        if (AppSettingsManager.getInstance().isTestMode()) {
            if (analyticsBuilder.getProductAction() != null) {
                String s = "";
                // Building the product action yields its field map, which is formatted as " {
                // key:value }" pairs for the test-mode log.
                Map<?, ?> productActionFields = analyticsBuilder.getProductAction().build();
                for (Object key : productActionFields.keySet()) {
                    s = s + String.format(" { %s:%s }", key, productActionFields.get(key));
                }

                log("ProductAction Set ---> " + s);
            }

            for (Product product : analyticsBuilder.getProducts()) {
                log("Product Added ---> " + product.toString());
            }
        }
    }

    /**
     * If this builder has any dimensions - this sets them
     */
    private static void setDimensions(AnalyticsBuilder analyticsBuilder, Object builder) {
        final SparseArray<String> dimensions = analyticsBuilder.getDimensions();
        // SparseArray is walked by position, and keyAt gives the dimension index. Each value goes
        // through setDimension, so empty values are skipped.
        for (int i = 0; i < dimensions.size(); i++) {
            int dimension = dimensions.keyAt(i);
            String value = dimensions.get(dimension);
            setDimension(builder, dimension, value);

        }
    }

    /**
     * If this builder has any metrics - this sets them
     */
    private static void setMetrics(AnalyticsBuilder analyticsBuilder, Object builder) {
        final SparseArray<Float> metrics = analyticsBuilder.getMetrics();
        // Same walk as setDimensions. Null values are skipped by setMetric.
        for (int i = 0; i < metrics.size(); i++) {
            int metric = metrics.keyAt(i);
            Float value = metrics.get(metric);
            setMetric(builder, metric, value);

        }
    }

    private static void startLog() {
        // Each callback starts a fresh buffer, which discards any text left from earlier calls.
        debugLog = new StringBuilder();
    }

    private static void log(String s) {
        if (debugLog != null) {
            debugLog.append(s).append("\n");
        }
    }

    private static void flushLog() {
        // The whole buffer is written as one debug entry. Callbacks that return early because the
        // tracker is null never reach this, so their messages are replaced at the next startLog.
        if (debugLog != null) {
            Logger.logDebug(TAG, debugLog.toString());
        }
    }

    /*
     * Check if the version Has updated
     */
    private boolean checkVersionChanged() {
        SharedPreferences preferences = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE);

        // Is the saved version different from the current one?
        String versionName = preferences.getString("LastAppVersion", "");
        log("Last saved app version: " + versionName);

        // Compares the name stored in the private preferences file with the current version name.
        boolean newSession = !versionName.equals(AppSettingsManager.getInstance().getAppVersionName());

        return newSession;
    }

    /*
     * Save the current app version name to shared prefs.
     */
    private void saveAppVersion() {
        SharedPreferences preferences = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE);
        String versionName = AppSettingsManager.getInstance().getAppVersionName();
        // apply writes in the background. The saved name is what the next process start compares
        // against.
        preferences.edit().putString("LastAppVersion", versionName).apply();
        log("New saved app version: " + versionName);
    }

    /**
     * Tracks a Primary event. (Event)
     */
    @Override
    public void onPrimary(AnalyticsBuilder analyticsBuilder) {
        startLog();

        String action = analyticsBuilder.getAction();
        String screenName = analyticsBuilder.getPageName();
        String category = analyticsBuilder.getCategory();
        String label = analyticsBuilder.getLabel();

        // This may call init as a side effect.
        if (getTracker() == null) {
            log("Not tracking event, tracker null - " + action);
            return;
        }

        if (action == null) {
            action = "EVENT";
        }

        log("\nevent - action '" + action + "'");
        log("   category: '" + category + "'");
        if (label != null) {
            log("   label: '" + label + "'");
        }

        // Replaced only after logging, so the log shows a label only when the caller supplied one.
        if (label == null) {
            label = "";
        }

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        // Only the first event hit after a version change starts a new GA session, because
        // clearing the flag stops later hits from doing so.
        if (newSession) {
            log("   * Setting new session with GA for hit event: " + action + "*");
            builder.setNewSession();
            newSession = false;
        }

        // Order matters: the builder's own dimensions come after the device dimensions, so they
        // take precedence on the same index.
        addProducts(analyticsBuilder, builder);
        addPromotions(analyticsBuilder, builder);
        setDeviceParams(builder, screenName);
        setDimensions(analyticsBuilder, builder);
        setMetrics(analyticsBuilder, builder);
        
        if (analyticsBuilder.isSuppressed()) {
            // Suppressed events are marked non-interactive.
            setNonInteractive(builder);
        }

        // Every event is sent with a value of 0.
        getTracker().send(
                builder
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(0l)
                        .build()
        );

        // Test mode dispatches immediately. Here an IllegalStateException from the dispatch is
        // logged and ignored, as it is in onSecondary.
        if (AppSettingsManager.getInstance().isTestMode()) {
            try {
                GoogleAnalytics.getInstance(getContext()).dispatchLocalHits();
            } catch (IllegalStateException ex) {
                log("Handled IllegalStateException when trying to dispatch Analytics hits.");
            }
        }

        flushLog();
    }

    @Override
    public void onSecondary(AnalyticsBuilder analyticsBuilder) {
        // Unlike onPrimary, this never starts a new session and ignores the builder's metrics and
        // suppression flag.
        startLog();

        String pageName = analyticsBuilder.getPageName();

        if (getTracker() == null) {
            log("Not tracking pageview, tracker null - " + pageName);
            return;
        }

        log("\npageView - page: '" + pageName + "'");

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        setDeviceParams(builder, pageName);
        setDimensions(analyticsBuilder, builder);

        // send products and promotions
        addProducts(analyticsBuilder, builder);
        addPromotions(analyticsBuilder, builder);

        // The screen name is set on the tracker itself, so it also applies to later hits from this
        // tracker until it is changed.
        getTracker().setScreenName(pageName);

        // Campaign fields must be added before builder.build() builds the hit, or they would not be
        // part of it.
        if (DeepLinkDataHolder.INSTANCE.getDeepLinkData() != null) {
            sendCampaign(pageName, builder);
        }

        // In test mode, hits are dispatched right away, and an IllegalStateException is logged and
        // ignored, as in onPrimary.
        getTracker().send(builder.build());

        if (AppSettingsManager.getInstance().isTestMode()) {
            try {
                GoogleAnalytics.getInstance(getContext()).dispatchLocalHits();
            } catch (IllegalStateException ex) {
                log("Handled IllegalStateException when trying to dispatch Analytics hits.");
            }
        }

        flushLog();
    }

    @Override
    public void onTertiary(AnalyticsBuilder analyticsBuilder) {
        // The page type is the social network and the label is the target. Only the builder's
        // custom dimensions are added: no device fields, products, promotions or test-mode
        // dispatch.
        startLog();

        String network = analyticsBuilder.getPageType();
        String action = analyticsBuilder.getAction();
        String label = analyticsBuilder.getLabel();

        if (getTracker() == null) {
            log("socialTracker: tracker is null");
            return;
        }

        log("\nsocial - network: '" + network + "' ");
        log("   action: '" + action + "' ");
        if (label != null) {
            log("   label: '" + label + "' ");
        }

        if (label == null) {
            // An empty target is used when there is no label, as onPrimary does for the event
            // label.
            label = "";
        }

        HitBuilders.SocialBuilder socialBuilder = new HitBuilders.SocialBuilder().setNetwork(network)
                .setAction(action).setTarget(label);

        setDimensions(analyticsBuilder, socialBuilder);

        getTracker().send(socialBuilder.build());

        flushLog();
    }

    /**
     * Sets the Event to be non-Interactive - useful for automatic Events, to not affect 'bounce rates'
     * @param builder the hit builder to mark as non-interactive
     */
    private void setNonInteractive(Object builder) {
        // Called only from onPrimary, which always passes an EventBuilder.
        if (builder instanceof HitBuilders.ScreenViewBuilder) {
            ((HitBuilders.ScreenViewBuilder) builder).setNonInteraction(true);
        } else if (builder instanceof HitBuilders.EventBuilder) {
            ((HitBuilders.EventBuilder) builder).setNonInteraction(true);
        } else if (builder instanceof HitBuilders.SocialBuilder) {
            ((HitBuilders.SocialBuilder) builder).setNonInteraction(true);
        } else if (builder instanceof HitBuilders.TimingBuilder) {
            ((HitBuilders.TimingBuilder) builder).setNonInteraction(true);
        }

        log("   noninteractive Event");
    }

    /**
     * Name android version.
     * 
     * @return Name of android version.
     */
    private static String androidVersionName(int apiVersion) {
        // Maps an API level to a display name, and levels outside 21–28 report "Unknown". Example:
        // level 26 gives "Android 8.0.0", and level 29 gives "Unknown".
        switch (apiVersion) {
            case 21:
                return "Android 5.0";
            case 22:
                return "Android 5.1";
            case 23:
                return "Android 6.0";
            case 24:
                return "Android 7.0";
            case 25:
                return "Android 7.1";
            case 26:
                return "Android 8.0.0";
            case 27:
                return "Android 8.1";
            case 28:
                return "Android 9";
            default:
                return "Unknown";
        }
    }
}
