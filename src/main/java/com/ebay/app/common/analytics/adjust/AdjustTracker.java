/*
 * Forwards app analytics events to the Adjust SDK and, when enabled, adds Criteo retargeting data
 * to them. The dispatcher calls onPrimary and onTertiary with events keyed by action, which are
 * looked up in adjustTokens, and onSecondary with events keyed by page name, which are looked up
 * in pageTokens. When a token is found, an AdjustEvent is built, injectCriteoEvents adds to it,
 * and trackAdjustEvent sends it. initialize creates and registers at most one shared instance. The
 * constructor configures the SDK, pause and resume callbacks, and attribution handling. The three
 * Criteo event sets are built only when criteoEnabled is true, and injectCriteoEvents returns
 * early otherwise.
 */
package com.ebay.app.common.analytics.adjust;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.plugin.AdjustCriteo;
import com.adjust.sdk.plugin.CriteoProduct;
import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsDispatcher;
import com.ebay.app.common.analytics.AnalyticsDispatcher.AnalyticsListener;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.ActivityCallbacksAdapter;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdjustTracker implements AnalyticsListener {
    private static final String logTag = Logger.tagFor(AdjustTracker.class);

    /**
     * True only when stats and Adjust are both enabled. When it is false, the three event sets
     * below stay null and every Criteo injection is skipped.
     */
    private boolean criteoEnabled;

    /**
     * Maps analytics action names to Adjust event tokens. onPrimary sends nothing for an action
     * that is not a key here.
     */
    private Map<String, String> adjustTokens;
    /**
     * Maps page names to Adjust event tokens for onSecondary.
     */
    private Map<String, String> pageTokens;

    /**
     * Set by initialize and cleared by shutdown. getInstance returns null until initialize has
     * created it, and it is never created while Adjust is disabled or debug is on.
     */
    private static AdjustTracker instance;

    // Event name arrays used to contain keys for the arrays of events that fire Criteo code
    private Set<String> replyToSellerEvents;
    private Set<String> postAdSuccessEvents;
    private Set<String> featureAdEvents;

    /**
     * Pages whose Criteo partner id gets the _sellers suffix. Subclasses can supply a different
     * list through getFeatureAdEventNames.
     */
    private static final String[] featureAdEventNames = {"FeatureAdBegin",
            "PostAdFreeSuccess", "PostAdPaidSuccess",
            "PostAdGoodsSuccess", "PostAdBegin"};

    /**
     * Pages that receive a price-based transaction confirmation. FeatureAdBegin is in this list
     * and in the feature list, so it gets both treatments.
     */
    private static final String[] replyToSellerEventNames = {"FeatureAdBegin",
            "R2SChatBegin", "R2SEmailSuccess",
            "R2SPhoneBegin", "R2SSMSBegin"};

    /**
     * Post-ad success pages that receive a transaction confirmation keyed by the posted category.
     */
    private static final String[] postAdSuccessEventNames = {"PostAdFreeSuccess",
            "PostAdPaidSuccess", "PostAdGoodsSuccess"};

    // Used by the lifecycle callback to track pausing & resuming the SDK
    static class AdjustLifecycleCallbacks extends ActivityCallbacksAdapter {
        @Override
        public void onActivityResumed(Activity activity) {
            // Registered on the application, so this runs on every activity resume and pause, not
            // just for one screen.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
    }

    AdjustTracker() {
        this(AppConfig.instanceOf());
    }

    AdjustTracker(AppConfig appConfig) {
        AppInstance appInstance = AppInstance.getInstance();

        // Criteo data is injected only when analytics stats and Adjust are both switched on.
        criteoEnabled = appConfig.isStatsEnabled() && new AdjustConfig2().isAdjustEnabled();
        adjustTokens = appConfig.getAdjustParams();
        pageTokens = appConfig.getAdjustEventParams();

        boolean testMode = AppSettingsManager.getInstance().isTestMode();
        // Test mode sends to the Adjust sandbox, turns off event buffering and enables verbose SDK
        // logging, so events show up immediately while testing.
        String environment = testMode ? "sandbox" : "production";
        AdjustConfig config = new AdjustConfig(appInstance, appConfig.getAdjustToken(), environment);

        config.setEventBufferingEnabled(!testMode);
        if (testMode) {
            config.setLogLevel(LogLevel.VERBOSE);
        }

        // Each attribution change is broadcast on the default EventBus as a holder and also
        // recorded as an analytics action through onAttributionChanged2.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                AdjustAttributionHolder holder = new AdjustAttributionHolder(attribution);
                EventBus.getDefault().post(holder);
                onAttributionChanged2(holder);
            }
        });
        // While debug is enabled the SDK is not started, but the lifecycle callbacks below are
        // still registered.
        if (!AppSettingsManager.getInstance().isDebugEnabled()) {
            Adjust.onCreate(config);
        }
        appInstance.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        if (criteoEnabled) {
            replyToSellerEvents = toSet(replyToSellerEventNames);
            postAdSuccessEvents = toSet(postAdSuccessEventNames);

            // Goes through the overridable getter so that a subclass's feature ad list is used.
            Set<String> tempFeatureAdEventsSet = toSet(getFeatureAdEventNames());

            featureAdEvents = tempFeatureAdEventsSet;
        } else {
            Logger.logDebug(logTag, "Criteo retargeting is not supported");
        }
    }

    /**
     * Synchronized, so concurrent calls cannot create two instances. Nothing happens if an
     * instance already exists, Adjust is disabled or debug is enabled.
     */
    public static synchronized void initialize() {
        AdjustConfig2 config = new AdjustConfig2();
        if (config.isAdjustEnabled()) {
            if (instance == null && !AppSettingsManager.getInstance().isDebugEnabled()) {
                instance = new AdjustTracker();
                AnalyticsDispatcher.getInstance().addListener(instance);
            }
        }
    }
    
    public static AdjustTracker getInstance() {
        return instance;
    }

    /**
     * Unregisters and drops the shared tracker only when Adjust is now reported disabled. If
     * Adjust is still enabled, the call does nothing.
     */
    public static synchronized void shutdown() {
        AdjustConfig2 config = new AdjustConfig2();
        if (!config.isAdjustEnabled()) {
            AnalyticsDispatcher.getInstance().removeListener(instance);
            instance = null;
        }
    }

    /*
    Subclasses may override this to use a different feature ad event array
     */
    protected String[] getFeatureAdEventNames() {
        return featureAdEventNames;
    }

    /**
     * Copies the names into a HashSet so each page name lookup is a constant-time membership
     * check.
     */
    private Set<String> toSet(String[] tab) {
        Set<String> out = new HashSet<String>();
        out.addAll(Arrays.asList(tab));
        return out;
    }

    @Override
    public void onPrimary(AnalyticsBuilder event) {
        // Primary events are keyed by their action, not by their page name.
        String pageName = event.getAction();
        if (adjustTokens.containsKey(pageName)) {
            // A CategorySuggestedSelected action is sent only when its label starts with newCatId.
            // It returns before the goods check, so it never fires the extra event below.
            if (isCategorySuggested(event)) {
                if (isCategorySuggestedWithNewCat(event)) {
                    fireAdjustEvent(pageName, event);
                }
                return;
            }

            fireAdjustEvent(pageName, event);
            // A free or paid post whose category (dimension 10) is related to a configured
            // category also fires PostAdGoodsSuccess, using the token mapped to that name. For
            // example, PostAdFreeSuccess in such a category sends two Adjust events.
            if (isFreeOrPaidPost(pageName) && isCategoryRelated(event.getDimension(10))) {
                fireAdjustEvent("PostAdGoodsSuccess", event);
            }
        }
    }

    /**
     * Helper method for firing Adjust Events.
     */
    private void fireAdjustEvent(String pageName, AnalyticsBuilder event) {
        String token = adjustTokens.get(pageName);
        Logger.logDebug(logTag, "Adjust Fired for Event: " + pageName + " token: " + token);

        AdjustEvent adjustEvent = new AdjustEvent(token);
        // Criteo data must be added before trackAdjustEvent, because the event is handed to the
        // SDK as it stands at that point.
        injectCriteoEvents(pageName, adjustEvent, event);

        trackAdjustEvent(adjustEvent);
    }

    /**
     * Returns whether the given category, or one of its parents, is one of the configured categories.
     */
    protected boolean isCategoryRelated(String givenCategory) {
        // Checks each configured id against the category itself and its parents through hasParent,
        // returning true on the first match. An empty configured list gives false.
        Category category = CategoryManager.getInstance().getCategory(givenCategory);
        for (String hiddenEntyId : AppConfig.instanceOf().hiddenFields) {
            if (!givenCategory.equals(hiddenEntyId) && !category.hasParent(hiddenEntyId)) {
                continue;
            }

            return true;    // The category its self or a parent was found
        }

        return false;
    }

    private boolean isFreeOrPaidPost(String pageName) {
        return pageName.equals("PostAdFreeSuccess") ||
                pageName.equals("PostAdPaidSuccess");
    }

    @Override
    public void onSecondary(AnalyticsBuilder event) {
        // Keyed by page name, and unlike onPrimary there is no category-suggestion filtering.
        if (pageTokens.containsKey(event.getPageName())) {
            String token = pageTokens.get(event.getPageName());
            Logger.logDebug(logTag, "Adjust Fired for Page: " + event.getPageName() + " token: " + token);
            AdjustEvent adjustEvent = new AdjustEvent(token);
            injectCriteoEvents(event.getPageName(), adjustEvent, event);
            trackAdjustEvent(adjustEvent);
        }
    }

    @Override
    public void onTertiary(AnalyticsBuilder event) {
        // Tertiary events take exactly the primary path.
        onPrimary(event);
    }

    void trackAdjustEvent(AdjustEvent event) {
        // The only point where action and page events reach the SDK. Deeplinks are sent separately
        // by trackDeeplink.
        Adjust.trackEvent(event);
    }

    void injectTransactionConfirmed(AdjustEvent adjustEvent, List<CriteoProduct> productList,
                                    String transactionId, String currency) {
        AdjustCriteo.injectTransactionConfirmedIntoEvent(adjustEvent, productList, transactionId, currency);
    }

    void setPartnerId(String partnerId) {
        Logger.logDebug(logTag, "\tPartner id: " + partnerId);
        AdjustCriteo.injectPartnerIdIntoCriteoEvents(partnerId);
    }

    private void injectCriteoEvents(String pageName, AdjustEvent adjustEvent, AnalyticsBuilder event) {
        if (!criteoEnabled) {
            return;
        }

        // Every Criteo-enabled event gets a partner id, and feature ad pages get the seller
        // variant.
        setPartnerIdFromPackage(pageName);

        // A page can match several of these steps. For example, PostAdFreeSuccess gets the seller
        // partner id and a category transaction, and FeatureAdBegin gets the seller partner id and
        // a price transaction.
        injectTransactionPrice(pageName, adjustEvent, event);
        injectTransactionProduct(pageName, adjustEvent, event);

        injectPostAdEvents(pageName, adjustEvent, event);
        injectListingOrProduct(pageName, adjustEvent, event);
    }

    public void addHashedEmail(String hashedEmail) {
        AdjustCriteo.injectHashedEmailIntoCriteoEvents(hashedEmail);
    }

    public void removeHashedEmail() {
        AdjustCriteo.removeHashedEmailFromCriteoEvents();
    }

    /**
     * Helper method for Criteo.
     */
    void setPartnerIdFromPackage(String pageName) {
        // For example, a feature ad page yields the app package string followed by _sellers, and
        // any other page uses the package string alone.
        StringBuilder partnerName = new StringBuilder(AppInstance.getInstance().getResources().getString(R.string.app_package));
        if (featureAdEvents.contains(pageName)) {
            partnerName.append("_sellers");
        }
        setPartnerId(partnerName.toString());
    }

    /**
     * Used to track what listing the user was looking at.
     */
    void injectViewProduct(AdjustEvent adjustEvent, String id, String currency) {
        AdjustCriteo.injectViewProductIntoEvent(adjustEvent, id, currency);
    }

    /**
     * Used to track what listings the user was looking at (search results/browsing)
     */
    void injectViewListing(AdjustEvent adjustEvent, List<String> idList, String currency) {
        AdjustCriteo.injectViewListingIntoEvent(adjustEvent, idList, currency);
    }

    /**
     * Injects AdjustCriteo information about a transaction, specifically, the listing's price.
     */
    private void injectTransactionPrice(String pageName, AdjustEvent adjustEvent, AnalyticsBuilder event) {
        // A missing listing id becomes 1. The price defaults to 1 and keeps that value when the
        // text is empty or cannot be parsed. For example, 12.50 gives 12.5 and abc gives 1.
        if (replyToSellerEvents.contains(pageName)) {
            String listingId = event.getTrackingId();
            if (listingId == null) {
                listingId = "1";
            }
            Float price = 1f;
            if (!TextUtils.isEmpty(event.getPriceValue())) {
                try {
                    price = Float.parseFloat(event.getPriceValue());
                } catch (NumberFormatException e) {
                    Logger.logVerbose(logTag, "Could not parse ad price", e);
                }
            }
            injectTransactionConfirmation(adjustEvent, listingId, price);
        }
    }

    /**
     * Injects AdjustCriteo information about a transaction, specifically, the category of the posted ad.
     */
    private void injectTransactionProduct(String pageName, AdjustEvent adjustEvent, AnalyticsBuilder event) {
        if (postAdSuccessEvents.contains(pageName)) {
            String categoryId = event.getDimension(10);
            Float price = 1f;
            // Posts in a related category are valued at 10 and all others at 1. The category id is
            // used as the product id.
            if (isCategoryRelated(categoryId)) {
                price = 10f;
            }

            injectTransactionConfirmation(adjustEvent, categoryId, price);
        }
    }

    /**
     * Helper method for injecting a TransactionConfirmation event, because it can be called from several
     * places.
     */
    private void injectTransactionConfirmation(AdjustEvent adjustEvent, String id, Float price) {
        Logger.logDebug(logTag, "Injecting TransactionConfirmation Event, id: " + id + ", price: " + price);
        // Builds one product with quantity 1. The current time in milliseconds is the transaction
        // id, and the currency is left empty.
        CriteoProduct product = new CriteoProduct(price, 1, id);
        List<CriteoProduct> productList = new ArrayList<>(1);
        productList.add(product);
        injectTransactionConfirmed(adjustEvent, productList, Long.toString(System.currentTimeMillis()), "");
    }

    /**
     * Injects Criteo's ViewProduct or ViewListing events, depending on the page.
     */
    private void injectListingOrProduct(String pageName, AdjustEvent adjustEvent, AnalyticsBuilder event) {
        // Injects Criteo ViewListing if the user is on a search, browse or saved search results page.
        // Injects Criteo ViewProduct if the user is on the VIP page.
        switch (pageName) {
            case "ResultsSearchList":
            case "ResultsBrowseList":
            case "SavedSearchResultsList":
                injectListingView(adjustEvent, event.getAds());
                break;
            case "VIP":
                injectProductView(adjustEvent, event.getTrackingId());
                break;
            default: // Unsupported for AdjustCriteo; no action needed
                break;
        }
    }

    private void injectPostAdEvents(String pageName, AdjustEvent adjustEvent, AnalyticsBuilder event) {
        // PostAdBegin reports the event's tracking id as the viewed product.
        if ("PostAdBegin".equals(pageName)) {
            injectProductView(adjustEvent, event.getTrackingId());
        }

        // Runs for every Criteo-enabled event but matches only CategorySuggestedSelected actions
        // with a new category, reporting dimension 10 as the viewed product.
        if (isCategorySuggestedWithNewCat(event)) {     // New category was suggested
            injectProductView(adjustEvent, event.getDimension(10));
        }
    }

    private boolean isCategorySuggested(AnalyticsBuilder event) {
        return "CategorySuggestedSelected".equals(event.getAction());
    }

    private boolean isCategorySuggestedWithNewCat(AnalyticsBuilder event) {
        // The label must be present and start with newCatId. A null label counts as no new
        // category.
        return isCategorySuggested(event) && (event.getLabel() != null) && event.getLabel().startsWith("newCatId");
    }

    private void injectProductView(AdjustEvent adjustEvent, String string) {
        // A null id is replaced by 1, so the SDK always receives a product id.
        if (string == null) {
            string = "1";
        }
        Logger.logDebug(logTag, "Injecting ProductView Event: " + string);
        injectViewProduct(adjustEvent, string, "");
    }

    private void injectListingView(AdjustEvent adjustEvent, List<Ad> adList) {
        if (adList == null) {
            return;
        }

        StringBuilder entry = new StringBuilder();
        entry.append("Injecting ListingView event");
        List<String> idList = new ArrayList<>(3);
        int count = 0;
        // Collects the ids of at most three ads and skips top ads. For example, the list top, a,
        // top, b, c, d yields a, b and c. A null list injects nothing, and an empty list injects
        // an empty id list.
        for (int i = 0; i < adList.size() && count < 3; i++) {
            Ad current = adList.get(i);

            if (current.isTopAd()) {
                continue;
            }

            count++;
            entry.append("\n\t");
            entry.append(current.toString());
            idList.add(current.getId());
        }
        Logger.logDebug(logTag, entry.toString());
        injectViewListing(adjustEvent, idList, "");
    }

    void onAttributionChanged2(AdjustAttributionHolder attributionHolder) {
        String label;
        // Facebook networks are reported under the private label, with parentheses stripped from
        // the campaign. Other networks and their campaigns are used as given.
        if (NetworkUtils.isFacebookNetwork(attributionHolder.getAttribution().network)){
            label = "Network=" + NetworkUtils.privateNetworkLabel + ";"
                    + "Campaign=" + StringUtils.stripParentheses(attributionHolder.getAttribution().campaign);
        }else{
            label = "Network=" + attributionHolder.getAttribution().network + ";"
                    + "Campaign=" + attributionHolder.getAttribution().campaign;
        }
        // The label is semicolon-separated key=value pairs ending in a semicolon. A null
        // attribution field appears as the text null through string concatenation.
        label += ";Adgroup=" + attributionHolder.getAttribution().adgroup + ";"
                + "Creative=" + attributionHolder.getAttribution().creative + ";";
        trackAttribution(label);
    }

    protected void trackAttribution(String label) {
        new AnalyticsBuilder()
                .setCategoryName("Adjust")
                .setLabel(label)
                .trackSecondaryAction("AdjustAttribution");
    }

    public static void trackDeeplink(Uri deeplink) {

        // The token comes from the Adjust deeplink event token setting. With no token nothing is tracked,
        // and no tracker instance is needed.
        String adjustToken = AppConfig.instanceOf().getAdjustDeeplinkEventToken();
        if (!TextUtils.isEmpty(adjustToken)) {
            AdjustEvent event = new AdjustEvent(adjustToken);

            // This static path never consults an instance, so Criteo deeplink data is injected
            // regardless of criteoEnabled.
            AdjustCriteo.injectDeeplinkIntoEvent(event, deeplink);
            Adjust.trackEvent(event);
        }
    }
}
