/*
 * Caches the purchasable features offered for each ad, keyed by ad id, in a BaseRepository whose
 * entries expire after ten minutes. loadFeatures either fetches them through
 * PurchasableFeaturesApi or, without privacy consent, stores an empty group. The raw reply becomes
 * a PurchasableItemGroup in toGroups, which picks the parser path by the configured payment
 * minimum. filterDuplicates then drops unsupported features and preselects titles offered more
 * than once. Readers use hasFreshFeatures and the cached getters, and invalidate removes an ad's
 * entry.
 */
package com.ebay.app.featurePurchase.repositories;

import android.text.format.DateUtils;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.BaseRepository;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.PurchasableFeatureParser;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.models.raw.RawPurchasableFeatureGroupList;
import com.ebay.app.featurePurchase.networking.apis.PurchasableFeaturesApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

public class PurchasableFeatureRepository extends BaseRepository<PurchasableItemGroup, RawPurchasableFeatureGroupList>
{

    /**
     * Guards creation of the shared instance in createInstance.
     */
    private static final Object lock = new Object();

    private static PurchasableFeatureRepository instance;

    private PurchasableFeatureParser groupMapper;

    private PurchasableFeaturesApi api;

    private FeatureEligibility rules = new FeatureEligibility();

    protected PurchasableFeatureRepository(PurchasableFeatureParser groupMapper, PurchasableFeaturesApi api) {
        this.groupMapper = groupMapper;
        this.api = api;
    }

    /**
     * Each call builds a new parser and API, but only the first call's pair is kept; later calls
     * get the existing instance and their arguments are dropped.
     */
    public static PurchasableFeatureRepository getInstance(){
        return createInstance(new PurchasableFeatureParser(), new PurchasableFeaturesApi());
    }

    protected static PurchasableFeatureRepository createInstance(PurchasableFeatureParser groupMapper, PurchasableFeaturesApi api){
        synchronized (lock){
            if(instance == null) {
                instance = new PurchasableFeatureRepository(groupMapper, api);
            }
        }
        return instance;
    }

    /**
     * Without privacy consent no request is made, and the ad id is answered with an empty
     * PurchasableItemGroup instead.
     */
    public void loadFeatures(Ad ad){
        String id = ad.getId();
        if (AppConfig.instanceOf().isPrivacyAccepted()) {
            load(id, createFeaturesCall(ad));
        } else {
            onLoaded(id, new PurchasableItemGroup());
        }
    }

    /**
     * Defers building the request until the Callable is called, so the ad's ids are read at that
     * time rather than now.
     */
    private Callable<Call<RawPurchasableFeatureGroupList>> createFeaturesCall(Ad ad){
        return () -> buildRequest(ad);
    }

    /**
     * Missing location or category ids are sent as empty strings and the item type is always
     * empty, so a null id never reaches the API parameters.
     */
    private Call buildRequest(Ad ad){
        String location = ad.getLocationId() == null ? "" : ad.getLocationId();
        String category = ad.getCategoryId() == null ? "" : ad.getCategoryId();
        String item_type = "";

        PurchasableItemSearchParameters parameters = new PurchasableItemSearchParameters(category, location, ad.getId(), item_type);
        return api.fetchPurchasableFeatures(parameters);
    }

    public boolean hasFreshFeatures(String id){
        return hasFresh(id);
    }

    public PurchasableItemGroup getCachedGroups(String id){
        return getCached(id);
    }

    /**
     * Returns null, not an empty list, when nothing is cached for the id.
     */
    public List<PurchasableFeature> getPurchasableFeatures(String id) {
        return getCached(id)!=null ? getCached(id).getFeatures() : null;
    }

    public List<PurchasableListingType> getListingTypes(String id) {
        return getCached(id)!=null ? getCached(id).getListingTypes() : null;
    }

    public void invalidate(String id){
        removeCached(id);
    }

    @Override
    protected PurchasableItemGroup normalize(PurchasableItemGroup purchasableItemGroup) {
        return filterDuplicates(purchasableItemGroup);
    }

    @Override
    protected PurchasableItemGroup parse(RawPurchasableFeatureGroupList rawSchema) {
        return toGroups(rawSchema);
    }

    /**
     * Works in place: filterFeatures prunes and flags the group's own list, which is set back on
     * the same group and returned.
     */
    protected PurchasableItemGroup filterDuplicates(PurchasableItemGroup group){
        List<PurchasableFeature> features = group.getFeatures();
        filterFeatures(features);
        group.setFeatures(features);
        return group;
    }

    /**
     * Two passes: the first removes features FeatureEligibility does not support and counts the
     * rest by title, the second marks selected every feature whose title occurs more than once.
     * Example: titles A, B, A and an unsupported X leave A, B, A with counts A=2, B=1, so both A
     * entries are selected. The list must allow Iterator.remove.
     */
    private List<PurchasableFeature> filterFeatures(List<PurchasableFeature> features)
    {
        Iterator<PurchasableFeature> it = features.iterator();
        Map<String, AtomicInteger> counter = new HashMap<>();

        while (it.hasNext()) {
            PurchasableFeature feature = it.next();
            if (rules.findSupportedFeature(feature) == null) {
                it.remove();
                continue;
            }

            if (counter.containsKey(feature.getTitle())) {
                counter.get(feature.getTitle()).incrementAndGet();
            } else {
                counter.put(feature.getTitle(), new AtomicInteger(1));
            }
        }
        // Counts are complete only after the first loop, so selection needs this second pass;
        // every remaining title has a counter, so get never returns null here.
        for (PurchasableFeature feature : features) {
            if (counter.get(feature.getTitle()).intValue() > 1) {
                feature.setSelected(true);
            }
        }
        return features;
    }

    protected PurchasableItemGroup toGroups(RawPurchasableFeatureGroupList featureGroupList){
        PurchasableItemGroup parsedFeatureGroups;
        // Without a payment minimum only standard features are parsed and the group has no listing
        // types (null); with one, the parser reads the full feature groups.
        if (AppConfig.instanceOf().getPaymentMinimum() == null) {
            List<PurchasableFeature> purchasableFeatures = groupMapper.parseStandardFeatures(featureGroupList);
            parsedFeatureGroups = new PurchasableItemGroup(purchasableFeatures, null);
        } else {
            parsedFeatureGroups = groupMapper.parseFeatureGroupList(featureGroupList);
        }

        return parsedFeatureGroups;
    }

    @Override
    protected long getTtlMillis() {
        // Ten minutes, which is 600000 ms.
        return DateUtils.MINUTE_IN_MILLIS * 10;
    }

    @Override
    protected boolean isExpiring() {
        return true;
    }
}
