/*
 * Collects the values of one analytics event through chained setters and hands the finished
 * builder to a handler. Custom dimensions live in a SparseArray keyed by numeric index, metrics in
 * a second one. Page name, category, label, action, promotions and ecommerce products are kept as
 * fields. Category and location ids are expanded into per-level ids through the category and
 * location managers. track, trackSecondaryAction and send pass the builder to the handler held in
 * a static field that all builders share. The dispatch methods instead post trace events on the
 * default EventBus, gated by the TraceRegistry singleton.
 */
package com.ebay.app.common.analytics;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ebay.app.common.analytics.trace.TraceRegistry;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.ActionTrace;
import com.ebay.app.common.events.EventTrace;
import com.ebay.app.common.events.ScreenTrace;
import com.ebay.app.common.events.TraceNames;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.HierarchicalItem;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.adTabs.AdSlot;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.models.PurchasableItem;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.recentSearch.models.RecentSearch;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.app.userAccount.models.UserRatings;
import com.belrevex.messageBox.models.Conversation2;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to facilitate creating and sending GoogleAnalytics events.
 */
public class AnalyticsBuilder {

    // Creates the ecommerce objects attached to an order.
    static class ProductFactory {
        /**
         * setOrder builds its products and product action through this factory, so a replacement
         * passed to the four-argument constructor decides which instances end up in an order.
         */
        Product createProduct() {
            return new Product();
        }

        ProductAction createProductAction(String action) {
            return new ProductAction(action);
        }
    }

    /**
     * Keyed by dimension index. putDimension, appendDimension and clearDimensions are synchronized
     * on the builder; the getters are not.
     */
    private SparseArray<String> dimensions = new SparseArray<>();
    /**
     * Metric values keyed by index, stored as float; only setMetric writes here.
     */
    private SparseArray<Float> metrics = new SparseArray<>();
    private ProductFactory dispatcher;
    private CategoryManager categoryManager;
    private LocationManager locationManager;
    private MyAdsRepository myAdsRepository;

    private String pageName;
    private String category;
    private String label;
    private String action;

    private List<Ad> ads;
    private List<Promotion> promotions = new ArrayList<Promotion>();
    // Product action type, e.g. purchase, refund, checkout...
    private ProductAction productAction;
    private List<Product> products = new ArrayList<Product>();

    private String pageVersion;
    private String pageLayout;
    private String pageType;
    private String referrer;

    /**
     * Static, so every builder in the process reports to the same handler; resolveHandler fills it
     * on first use only if nothing has been assigned to it already.
     */
    static AnalyticsEventHandler handler;

    private SearchParameters searchParameters;
    private boolean suppressed;
    private StringBuilder extraValues;
    private StringBuilder secondaryExtraValues;

    private Ad ad;

    /**
     * Default wiring uses the category, location and my-ads singletons; the second constructor
     * accepts replacements.
     */
    public AnalyticsBuilder() {
        this(new ProductFactory(), CategoryManager.getInstance(), LocationManager.getOrCreateInstance(),
                MyAdsRepository.getInstance());
    }

    public AnalyticsBuilder(ProductFactory dispatcher, CategoryManager categoryManager,
            LocationManager locationManager, MyAdsRepository repository) {
        this.dispatcher = dispatcher;
        this.categoryManager = categoryManager;
        this.locationManager = locationManager;
        this.myAdsRepository = repository;
    }

    /**
     * A null ad leaves the builder unchanged. Dimension 31 is set only for price type
     * SPECIFIED_AMOUNT. Dimension 39 gets the CAS provider's source id for CAS ads and Standard
     * otherwise.
     */
    public AnalyticsBuilder setAd(Ad ad) {
        if (ad != null) {
            setCategory(ad.getCategoryId());
            setLocation(ad.getLocationId());
            setTrackingId(ad.getTrackingId());

            if (ad.getPriceType() != null && ad.getPriceType().equals("SPECIFIED_AMOUNT")) {
                putDimension(31, ad.getPriceValue());
            }
            putDimension(32, ad.getPriceType());
            putDimension(33, Integer.toString(ad.getPictureCount()));
            putDimension(34, ad.getAdType());

            if (ad.isCASAd()) {
                String CASProvider = AppConfig.instanceOf().createCasProvider().getSourceId();
                putDimension(39, CASProvider);
            } else {
                putDimension(39, "Standard");
            }

            // Compared as text, so an age of 0 days gives "0" and is skipped, keeping any earlier
            // dimension 35; an age of 3 writes "3".
            String days = Long.toString(ad.getPostAgeInDays());
            if (!days.equals("0")) {
                putDimension(35, days);
            }

            this.ad = ad;
        }

        return this;
    }

    /**
     * Resolves the full Conversation by identifier from the repository singleton; if the lookup
     * yields null, setConversation still sets the page and category names but no conversation
     * dimensions.
     */
    public AnalyticsBuilder setMessage(Conversation2 conversation) {
        Conversation c = ConversationRepositoryImpl.getInstance().getConversationById(conversation.getIdentifier());
        return setConversation(c);
    }

    /**
     * Page name and category name both come from the last page view name. setPageName copies the
     * page name into category only while category is empty, and setCategoryName ignores an empty
     * value.
     */
    public AnalyticsBuilder setConversation(Conversation conversation) {
        useDefaultPageName();
        setCategoryName(AnalyticsUtils.getLastPageViewName());

        if (conversation != null) {
            setLocation(conversation.getAdLocationId());
            setTrackingId(conversation.getAdId());
            setDimension(144, conversation.getConversationId());

            String conversationDirection = resolveConversationDirection(conversation);
            setDimension(37, conversationDirection);
        }

        return this;
    }

    public AnalyticsBuilder setUserProfile(UserProfile userProfile) {
        if (userProfile != null) {
            setDimension(146, userProfile.getHashedUserId());
        }

        return this;
    }

    /**
     * Returns B2S when the signed-in user id equals the buyer id (TextUtils.equals is also true
     * when both are null), and S2B otherwise.
     */
    private String resolveConversationDirection(Conversation conversation) {
        String userId = UserAccountManager.getInstance().getUserId();
        if (TextUtils.equals(conversation.getBuyerId(), userId)) {
            return "B2S";
        } else {
            return "S2B";
        }
    }

    public AnalyticsBuilder setAds(List<Ad> ads) {
        this.ads = ads;
        return this;
    }

    /**
     * resultPage is zero-based and stored one-based, so page 0 becomes "1". Null arguments reach
     * putDimension as null, which ignores them, so earlier values of those dimensions survive.
     */
    public AnalyticsBuilder setSearchDetails(String categoryId, String locationId, String searchTerm, Integer resultPage, String attributes,
                                             String searchIn, String distance, String sort) {
        setCategory(categoryId);
        setLocation(locationId);
        putDimension(40, searchTerm);
        if (resultPage != null) {
            putDimension(41, Integer.toString(resultPage + 1));
        } else {
            putDimension(41, null);
        }
        putDimension(42, attributes);
        putDimension(43, searchIn);
        putDimension(44, distance);
        putDimension(47, sort);
        return this;
    }

    /**
     * searchParameters is dereferenced at once, so it must not be null. Unlike setSearchDetails,
     * dimension 42 always gets the fixed text "20", and dimensions 41 and 43 are left untouched.
     */
    public AnalyticsBuilder setSearchParameters(SearchParameters searchParameters) {
        this.searchParameters = searchParameters;
        setCategory(searchParameters.getCategoryId());
        setLocation(searchParameters.getFormattedLocationIds());
        putDimension(40, searchParameters.getKeyword());
        putDimension(42, Integer.toString(20));
        putDimension(44, searchParameters.getMaxDistance());
        putDimension(47, searchParameters.getSortType());
        return this;
    }

    /**
     * Both paths ignore a null value, so this cannot clear a dimension.
     */
    public AnalyticsBuilder setDimension(Integer dimension, String value) {
        // Dimension 25 collects values instead of replacing them
        if (dimension == 25) {
            appendDimension(dimension, value);
        } else {
            putDimension(dimension, value);
        }
        return this;
    }

    private AnalyticsEventHandler resolveHandler() {
        if (handler == null) {
            handler = new DispatcherEventHandler();
        }

        return handler;
    }

    /**
     * Clears only the dimensions; metrics, page fields, label, action, promotions and products
     * stay as they are.
     */
    public synchronized AnalyticsBuilder clearDimensions() {
        dimensions.clear();
        return this;
    }

    /**
     * A null value is skipped. The long becomes a float, so values above 2^24 may not be stored
     * exactly.
     */
    public AnalyticsBuilder setMetric(Integer dimension, Long value) {
        if (value != null) {
            metrics.put(dimension, value.floatValue());
        }
        return this;
    }

    public AnalyticsBuilder suppress() {
        suppressed = true;
        return this;
    }

    /**
     * Writes the raw id to 12 and the level-1 to level-4 ids to 6 to 9, each level found by its
     * own findById lookup. A missing level gives a null id, which putDimension ignores; for
     * example, a two-level location writes 12, 6 and 7 and leaves any earlier 8 and 9 in place.
     */
    public AnalyticsBuilder setLocation(String locationId) {
        putDimension(12, locationId);
        putDimension(6, locationL1(locationId));
        putDimension(7, locationL2(locationId));
        putDimension(8, locationL3(locationId));
        putDimension(9, locationL4(locationId));

        return this;
    }

    /**
     * Same scheme for categories: the raw id goes to 10 and the level-1 to level-3 ids go to 2 to
     * 4.
     */
    public AnalyticsBuilder setCategory(String categoryId) {
        putDimension(10, categoryId);
        putDimension(2, categoryL1(categoryId));
        putDimension(3, categoryL2(categoryId));
        putDimension(4, categoryL3(categoryId));

        return this;
    }

    private String locationL2(String locationId) {
        Location location = locationManager.findById(locationId);
        return idOf(location.getL2OrNull());
    }

    private String locationL3(String locationId) {
        Location location = locationManager.findById(locationId);
        return idOf(location.getL3OrNull());
    }

    private String locationL4(String locationId) {
        Location l = locationManager.findById(locationId);
        return idOf(l.getL4OrNull());
    }

    private String locationL1(String locationId) {
        Location l = locationManager.findById(locationId);
        return idOf(l.getL1OrNull());
    }

    private String categoryL3(String categoryId) {
        Category category = categoryManager.findById(categoryId);
        return idOf(category.getL3OrNull());
    }

    private String categoryL2(String categoryId) {
        Category category = categoryManager.findById(categoryId);
        return idOf(category.getL2OrNull());
    }

    private String categoryL1(String categoryId) {
        Category category = categoryManager.findById(categoryId);
        return idOf(category.getL1OrNull());
    }

    /**
     * Maps a missing hierarchy level to null so the level helpers need no null checks of their
     * own.
     */
    private String idOf(HierarchicalItem item) {
        if (item != null) {
            return item.getId();
        } else {
            return null;
        }
    }

    /**
     * Dimension 30 is also what getTrackingId reads back.
     */
    public AnalyticsBuilder setTrackingId(String trackingId) {
        putDimension(30, trackingId);

        return this;
    }

    /**
     * Float.toString renders an average of 4.5f as "4.5"; dimension 154 gets the total rating
     * count.
     */
    public AnalyticsBuilder setRatings(UserRatings ratings) {
        putDimension(153, Float.toString(ratings.getAverageRating()));
        putDimension(154, Integer.toString(ratings.getRatingCounts().getTotal()));
        return this;
    }

    /**
     * category inherits the page name only if it is empty at this moment; a later setCategoryName
     * still overrides it.
     */
    public AnalyticsBuilder setPageName(String name) {
        pageName = name;

        if (TextUtils.isEmpty(category)) {
            category = pageName;
        }

        return this;
    }

    public AnalyticsBuilder useDefaultPageName() {
        return setPageName(AnalyticsUtils.getLastPageViewName());
    }

    public AnalyticsBuilder setCategoryName(String category) {
        if (!TextUtils.isEmpty(category)) {
            this.category = category;
        }

        return this;
    }

    public AnalyticsBuilder setSeller(String sellerType) {
        putDimension(167, sellerType);
        return this;
    }

    /**
     * The flag is encoded as "1" or "0".
     */
    public AnalyticsBuilder setLoggedIn(boolean isSignedIn) {
        putDimension(168, isSignedIn ? "1" : "0");
        return this;
    }

    public AnalyticsBuilder setPageVersion(String pageVersion) {
        this.pageVersion = pageVersion;

        return this;
    }

    /**
     * The field is stored in every case, but dimension 112 is written only when AppConfig allows
     * highlights and the layout is non-null.
     */
    public AnalyticsBuilder setPageLayout(String pageLayout) {
        this.pageLayout = pageLayout;

        if (AppConfig.instanceOf().isHighlightAllowed() && this.pageLayout != null) {
            setDimension(112, this.pageLayout);
        }

        return this;
    }

    public AnalyticsBuilder setAction(String action) {
        this.action = action;

        return this;
    }

    /**
     * A null current action starts from the empty string. For example, action "A" plus "B" gives
     * "AB", and appending null to a null action gives "".
     */
    public AnalyticsBuilder appendAction(String action) {
        if (this.action == null) {
            this.action = "";
        }

        if (action != null) {
            this.action += action;
        }

        return this;
    }

    public AnalyticsBuilder setPageType(String pageType) {
        this.pageType = pageType;
        return this;
    }

    public AnalyticsBuilder setLabel(String label) {
        this.label = label;

        return this;
    }

    /**
     * Same concatenation rules as appendAction, applied to the label.
     */
    public AnalyticsBuilder appendLabel(String label) {
        if (this.label == null) {
            this.label = "";
        }

        if (label != null) {
            this.label += label;
        }

        return this;
    }

    public AnalyticsBuilder clearLabel() {
        this.label = null;
        return this;
    }

    /**
     * Overwrites the page name but, unlike setPageName, does not copy it into category. The
     * default handler forwards to AnalyticsDispatcher.trackPrimary.
     */
    public void track(String pageName) {
        this.pageName = pageName;
        resolveHandler().onPrimary(this);
    }

    public void trackSecondaryAction(String action) {
        this.action = action;
        resolveHandler().onSecondary(this);
    }

    /**
     * The name is turned into a registry key and kept in action. The ScreenTrace is posted as
     * sticky, and the key is not added to the registry, so each call with a name whose key is not
     * already registered posts again.
     */
    public void dispatchPrimary(final String name) {
        // Nothing to do once the registry is active.
        if (TraceRegistry.INSTANCE.isActive()) {
            return;
        }

        action = TraceRegistry.INSTANCE.toKey(name);

        if (!TraceRegistry.INSTANCE.containsName(action)) {
            EventBus.getDefault().postSticky(new ScreenTrace(action));
        }
    }

    /**
     * Posts a non-sticky EventTrace and records the key, so a given key is posted at most once
     * while the registry holds it.
     */
    public void dispatchSecondary(final String name) {
        // Nothing to do once the registry is active.
        if (TraceRegistry.INSTANCE.isActive()) {
            return;
        }

        action = TraceRegistry.INSTANCE.toKey(name);

        if (!TraceRegistry.INSTANCE.containsName(action)) {
            EventBus.getDefault().post(new EventTrace(action));
            TraceRegistry.INSTANCE.addName(action);
        }
    }

    /**
     * Same as dispatchSecondary, but posts an ActionTrace.
     */
    public void dispatchTertiary(final String name) {
        // Nothing to do once the registry is active.
        if (TraceRegistry.INSTANCE.isActive()) {
            return;
        }

        action = TraceRegistry.INSTANCE.toKey(name);

        if (!TraceRegistry.INSTANCE.containsName(action)) {
            EventBus.getDefault().post(new ActionTrace(action));
            TraceRegistry.INSTANCE.addName(action);
        }
    }

    /**
     * The registry is activated before TraceNames is posted; from then on all three dispatch
     * methods return at once.
     */
    public void dispatchSession() {
        TraceRegistry.INSTANCE.setActive(true);
        EventBus.getDefault().post(new TraceNames());
    }

    /**
     * The defaults EVENT and unknown are written into the fields themselves, so they stay on the
     * builder after sending.
     */
    public void send() {
        if (action == null) {
            action = "EVENT";
        }

        if (pageType == null) {
            pageType = "unknown";
        }

        resolveHandler().onTertiary(this);
    }

    /**
     * A null value is ignored and does not remove an existing entry.
     */
    public synchronized void putDimension(int key, String value) {
        if (value != null) {
            dimensions.put(key, value);
        }
    }

    /**
     * Joins values with a semicolon unless the current text already ends in one. For example, "a"
     * plus "b" gives "a;b", and "a;" plus "b" also gives "a;b". The duplicate check is a substring
     * test, so "b" is also skipped when the current text is "abc".
     */
    public synchronized void appendDimension(int key, String value) {
        if (value != null) {
            String current = dimensions.get(key);
            if (current != null) {
                if (!current.contains(value)) {
                    if (current.lastIndexOf(";") + 1 != current.length()) {
                        dimensions.put(key, String.format("%s;%s", current, value));
                    } else {
                        dimensions.put(key, String.format("%s%s", current, value));
                    }
                }
            } else {
                dimensions.put(key, value);
            }
        }
    }

    public String getDimension(int key) {
        return dimensions.get(key);
    }

    /**
     * Returns the builder's own array, so changes made through it affect the builder.
     */
    public SparseArray<String> getDimensions() {
        return dimensions;
    }

    public SparseArray<Float> getMetrics() {
        return metrics;
    }

    List<Product> getProducts() {
        return products;
    }

    ProductAction getProductAction() {
        return productAction;
    }

    @Override
    public String toString() {
        return "AnalyticsBuilder{" +
                "mPageName='" + pageName + '\'' +
                ", mCategory='" + category + '\'' +
                ", mLabel='" + label + '\'' +
                ", mAction='" + action + '\'' +
                '}';
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * Falls back in order: category, page name, last page view name, then the literal ECG.
     */
    public String getCategory() {
        String ret = category;
        if (TextUtils.isEmpty(ret)) {
            ret = getPageName();
        }

        if (TextUtils.isEmpty(ret)) {
            ret = AnalyticsUtils.getLastPageViewName();
        }

        if (TextUtils.isEmpty(ret)) {
            ret = "ECG";
        }

        return ret;
    }

    public String getLabel() {
        return label;
    }

    public String getAction() {
        return action;
    }

    public String getTrackingId() {
        return dimensions.get(30);
    }

    public String getPriceValue() {
        return dimensions.get(31);
    }

    public List<Ad> getAds() {
        return ads;
    }

    public String getPageType() {
        return pageType;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * Promotions accumulate across calls; nothing in this class removes them.
     */
    public AnalyticsBuilder addPromotion(String id, String name, String creative) {
        promotions.add(new Promotion().setId(id).setName(name).setCreative(creative));
        return this;
    }

    /**
     * Replaces any product action set earlier, including the one built by setOrder.
     */
    public AnalyticsBuilder setClickAction() {
        productAction = new ProductAction(ProductAction.ACTION_CLICK);
        return this;
    }

    public AnalyticsBuilder setReferrer(String url) {
        referrer = url;
        return this;
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * A null order is ignored. Each ad id that the my-ads repository does not return is skipped.
     * Otherwise each purchasable item of the ad becomes one Product with quantity 1 and price 0
     * when missing. The ad's category, location and id go into the category, brand and variant
     * fields. The product action is built even if no product was added. Products keep accumulating
     * over repeated calls.
     */
    public AnalyticsBuilder setOrder(PurchasableItemOrder order, String affiliation, String couponCode, String action) {
        if (order == null) {
            return this;
        }

        for (String adId : order.getAdIds()) {
            Ad ad = myAdsRepository.getAd(adId);
            if (ad == null) {
                continue;
            }

            //  add each item of the ad separately.
            for (PurchasableItem item : order.getItemsForAd(ad.getId())) {
                Product product = dispatcher.createProduct()
                        .setName(item.getTitle())
                        .setCategory(ad.getCategoryId())
                        .setBrand(ad.getLocationId())
                        .setVariant(ad.getId())
                        .setCouponCode(item.getCouponCode())
                        .setPrice(item.getPrice() != null ? item.getPrice().doubleValue() : 0d)
                        .setQuantity(1);
                products.add(product);
            }
        }

        productAction = dispatcher.createProductAction(action)
                .setTransactionId(order.getOrderReference())
                .setTransactionRevenue(order.getTotalWithTax().doubleValue())
                .setTransactionAffiliation(affiliation)
                .setTransactionCouponCode(couponCode);

        return this;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public AnalyticsBuilder setTab(int tabNumber) {
        return setDimension(80, "Tab " + tabNumber);
    }

    /**
     * Two slots labelled All and New give "tabName=All;tabName=New;". Index 17 is not 25, so this
     * overwrites any earlier value.
     */
    public AnalyticsBuilder setAdSlots(List<AdSlot> adSlots) {
        StringBuilder builder = new StringBuilder();
        for (AdSlot slot : adSlots) {
            builder.append("tabName=").append(slot.getLabelText()).append(";");
        }
        return setDimension(17, builder.toString());
    }

    /**
     * Each extra is prefixed with a semicolon: appending x, then y, gives ";x;y"; getExtra returns
     * the empty string when nothing was appended.
     */
    public AnalyticsBuilder appendExtra(String extra) {
        if (extraValues == null) {
            extraValues = new StringBuilder();
        }
        extraValues.append(";").append(extra);
        return this;
    }

    public AnalyticsBuilder appendSecondaryExtra(String extra) {
        if (secondaryExtraValues == null) {
            secondaryExtraValues = new StringBuilder();
        }
        secondaryExtraValues.append(";").append(extra);
        return this;
    }

    public String getExtra() {
        return extraValues != null ? extraValues.toString() : "";
    }

    public String getSecondaryExtra() {
        return secondaryExtraValues != null ? secondaryExtraValues.toString() : "";
    }

    /**
     * Missing ids fall back to what CategoryManager.getCurrentCategoryId() and
     * LocationManager.getCurrentLocationId() return.
     */
    public AnalyticsBuilder setRecentSearch(RecentSearch rs) {
        // A null recent search is ignored. The resolved ids then expand into the category and
        // location hierarchy dimensions like any other setCategory or setLocation call.
        if (rs != null) {
            SearchParameters searchParameters = rs.getSearchParameters();
            String categoryId = MiscUtils.defaultIfNull(searchParameters.getCategoryId(), CategoryManager.getCurrentCategoryId());
            String locationId = MiscUtils.defaultIfNull(searchParameters.getFormattedLocationIds(), LocationManager.getCurrentLocationId());
            this.setCategory(categoryId);
            this.setLocation(locationId);
        }
        return this;
    }

    /**
     * Reads the categoryId and locationId query parameters; Uri.getQueryParameter gives null for
     * an absent parameter, which then takes the fallback.
     */
    public AnalyticsBuilder setUrl(String url) {
        Uri uri = Uri.parse(url);
        String categoryId = MiscUtils.defaultIfNull(uri.getQueryParameter("categoryId"), CategoryManager.getCurrentCategoryId());
        String locationId = MiscUtils.defaultIfNull(uri.getQueryParameter("locationId"), LocationManager.getCurrentLocationId());
        this.setCategory(categoryId);
        this.setLocation(locationId);
        return this;
    }

    /**
     * Only non-null bundle fields are applied, so missing ones keep their current values; the
     * label replaces, rather than appends to, any existing label.
     */
    public AnalyticsBuilder setBundle(TrackingBundle bundle) {
        if (bundle != null) {
            String categoryId = bundle.getCategoryId();
            if (categoryId != null) {
                setCategory(categoryId);
            }

            String locationId = bundle.getLocationId();
            if (locationId != null) {
                setLocation(locationId);
            }

            String trackingId = bundle.getTrackingId();
            if (trackingId != null) {
                setTrackingId(trackingId);
            }

            String label = bundle.getLabel();
            if (label != null) {
                setLabel(label);
            }
        }

        return this;
    }
}
