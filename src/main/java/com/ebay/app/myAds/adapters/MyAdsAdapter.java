/*
 * Manages the list of the user's own ads. It keeps three kinds of per-ad state keyed by ad id:
 * which feature panels are open, the feature lists reported for each ad, and the lists stored
 * through the feature-store methods. When the PayPal nudge has not been dismissed, a nudge card is
 * placed at position 0. A holder asks loadFeaturesForAd to start a load; the repository then calls
 * back through onLoading (marks an active ad expanded), onLoaded (rebinds the row) or onError
 * (collapses the row and passes the error to the fragment). The adapter is registered as a
 * repository listener from resume until pause. Its state can be saved to and restored from a
 * Bundle, and changes to the feature lists are pushed to the FeaturesListener.
 */
package com.ebay.app.myAds.adapters;

import android.os.Bundle;
import android.view.View;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.ItemTouchHelperAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.models.MyAdsPaypalNudge;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.featurePurchase.FeaturesListener;
import com.ebay.app.featurePurchase.PurchasableFeatureStore;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.repositories.FeatureRepository;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.featurePurchase.views.FeatureListListener;
import com.ebay.app.myAds.adapters.viewHolders.MyAdViewHolder;
import com.ebay.app.myAds.fragments.MyAdsFragment;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.userAccount.UserAccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyAdsAdapter extends PagedAdListAdapter implements ItemTouchHelperAdapter, PurchasableFeatureStore, FeatureRepository, FeatureListListener {

    /**
     * Ids of rows whose feature panel is open. Cleared when activation is toggled and by
     * resetFeatureState.
     */
    protected Set<String> expandedAdIds = new HashSet<>();
    /**
     * Feature list per ad id, filled by onFeaturesLoaded and getOrCreateFeatures. The
     * LinkedHashMap keeps insertion order, so saved rows come out in the order the ads were first
     * added.
     */
    protected Map<String, List<PurchasableFeature>> featureOrder = new LinkedHashMap<>();
    /**
     * Lists written and read through storeFeatures and getFeatures, and saved under
     * "tooltips_shown_for_ad_features".
     */
    protected Map<String, List<PurchasableFeature>> tooltipsShown = new LinkedHashMap<>();
    protected PurchasableFeatureRepository featureRepository;
    /**
     * When this is null, setData adds no nudge card.
     */
    protected AppSettingsManager p2pNudgeHelper;
    /**
     * May be null; notifyFeatureListener does nothing then.
     */
    protected FeaturesListener featureListener;

    public MyAdsAdapter(MyAdsFragment containingFragment, AdRepository adRepository, AdListRecyclerViewAdapter.DisplayType displayType,
                        BaseRecyclerViewAdapter.ActivationMode activationMode, PurchasableFeatureRepository featureRepository,
                        FeaturesListener featureListener, AppSettingsManager p2pNudgeHelper) {
        super(containingFragment, adRepository, displayType, activationMode);
        this.p2pNudgeHelper = p2pNudgeHelper;
        this.featureRepository = featureRepository;
        this.featureListener = featureListener;
    }

    /**
     * The first page loads at once only for a logged-in user.
     */
    @Override
    protected boolean loadImmediately() {
        return UserAccountManager.getInstance().isLoggedIn();
    }

    /**
     * Returns the live set, so a caller that changes it changes the adapter's state.
     */
    public Set<String> getExpandedAdIds() {
        return expandedAdIds;
    }

    /**
     * Replaces the reference. expand and collapse later change the given set, so it must be
     * mutable.
     */
    public void setExpandedAdIds(Set<String> expandedAdIds) {
        this.expandedAdIds = expandedAdIds;
    }

    public void setFeatureOrder(Map<String, List<PurchasableFeature>> featureOrder) {
        this.featureOrder = featureOrder;
    }

    public Map<String, List<PurchasableFeature>> getTooltipsShown() {
        return tooltipsShown;
    }

    public void setTooltipsShown(Map<String, List<PurchasableFeature>> tooltipsShown) {
        this.tooltipsShown = tooltipsShown;
    }

    /**
     * Every classified card gets its holder from createViewHolder, which a subclass can override.
     */
    @Override
    protected AdViewHolder getClassifiedAdHolder(View cardView, BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        return createViewHolder(cardView, actionListener);
    }

    protected MyAdViewHolder createViewHolder(View cardView, BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        return new MyAdViewHolder(cardView, this, actionListener);
    }

    /**
     * Returns null for an ad with no stored list.
     */
    @Override
    public List<PurchasableFeature> getFeatures(String adId) {
        return tooltipsShown.get(adId);
    }

    @Override
    public void storeFeatures(String adId, List<PurchasableFeature> features) {
        tooltipsShown.put(adId, features);
    }

    public boolean isExpanded(String adId) {
        return expandedAdIds.contains(adId);
    }

    public void expand(String adId) {
        expandedAdIds.add(adId);
    }

    public void collapse(String adId) {
        expandedAdIds.remove(adId);
    }

    /**
     * Closes every open feature panel and rebinds all rows before the base toggle runs.
     */
    @Override
    public void toggleActivation(int position) {
        clearExpanded();
        super.toggleActivation(position);
    }

    private void clearExpanded() {
        expandedAdIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public void resume() {
        super.resume();
        // Repository callbacks reach this adapter only between resume and pause.
        featureRepository.addListener(this);
    }

    @Override
    public void pause() {
        super.pause();
        featureRepository.removeListener(this);
    }

    @Override
    protected void setData(List<? extends AdInterface> data) {
        // Copies the list so the nudge can be inserted without changing the caller's list.
        // Inserting at index 0 moves every ad down one position.
        List<AdInterface> newData = new ArrayList<>(data);
        // The PayPal nudge card stays on top of the list until the user dismisses it
        if (p2pNudgeHelper != null
                && !p2pNudgeHelper.isPayPalNudgeDismissedMyAds()) {
            PayPalConfig config = PayPalConfig.getInstance();
            MyAdsPaypalNudge ad = config.createMyAdsNudge();
            newData.add(0, ad);
        }
        super.setData(newData);
    }

    /**
     * User swiped an my ads paypal nudge card.
     *
     * @param position  of the item when the swipe was initiated
     * @param direction that the item was swiped
     */
    @Override
    public void onItemSwiped(int position, ItemTouchHelperAdapter.Companion.Direction direction) {
        // Here position counts the nudge card, so the first ad is at 1 when the nudge is shown.
        AdInterface swipedAd = getItemAtPosition(position);

        // Swipes on ordinary ads are ignored.
        if (swipedAd instanceof MyAdsPaypalNudge) {
            MyAdsPaypalNudge ad = (MyAdsPaypalNudge) swipedAd;
            ad.setDismissed(true);

            new AnalyticsBuilder().setPageName("MyAdsMain")
                    .trackSecondaryAction("P2PPaymentCardDismissed");

            // Rebinds just the item that the user swiped
            notifyItemChanged(position);

            // Stores the dismissal so later setData calls leave the card out.
            p2pNudgeHelper.dismissPayPalNudgeMyAds();
        }
    }

    /**
     * Rebinds the ad's row so its holder binds again with the loaded features.
     */
    @Override
    public void onLoaded(final String adId, PurchasableItemGroup group) {
        refreshItem(adId);
    }

    @Override
    public void onError(String adId, ApiError error) {
        // Collapses the row and rebinds it before the fragment reports the error.
        expandedAdIds.remove(adId);
        notifyAdItemChanged(adId);
        ((MyAdsFragment) getContainingFragment()).onRequestError(error);
    }

    /**
     * Opens the panel of an active ad when its load starts, so the row can show progress. Ads that
     * are already expanded, not in the list, or inactive are left alone.
     */
    @Override
    public void onLoading(String adId) {
        Ad ad = findClassifiedAd(adId);
        if (!expandedAdIds.contains(adId)
                && ad != null
                && ad.isActive()) {
            expandedAdIds.add(adId);
            notifyAdItemChanged(adId);
        }
    }

    /**
     * Scans mAdList in order and skips non-classified items such as the nudge. Returns the first
     * ad with a matching id, or null.
     */
    public Ad findClassifiedAd(String adId) {
        for (AdInterface item : mAdList) {
            if (item.getAdProvider().equals(AdInterface.AdProvider.CLASSIFIED)) {
                Ad ad = (Ad) item;
                if (ad.getId().equals(adId)) {
                    return ad;
                }
            }
        }
        return null;
    }

    private void refreshItem(final String adId) {
        notifyAdItemChanged(adId);
    }

    /**
     * Rebinds only the first classified row with this id; nothing happens if none matches. The
     * index i includes the nudge card when it is present.
     */
    private void notifyAdItemChanged(String adId) {
        for (int i = 0; i < mAdList.size(); i++) {
            AdInterface item = mAdList.get(i);
            if (item.getAdProvider().equals(AdInterface.AdProvider.CLASSIFIED)) {
                Ad ad = (Ad) item;
                if (ad.getId().equals(adId)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Posts the load to the fragment view's message queue instead of running it at once. Nothing
     * happens if the fragment or its view is gone. The repository receives a bare Ad that carries
     * only the id.
     */
    public void loadFeaturesForAd(final String adId) {
        final BaseFragment containingFragment = getContainingFragment();
        if (containingFragment != null
                && containingFragment.getView() != null) {
            containingFragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    Ad ad = new Ad();
                    ad.setId(adId);
                    featureRepository.loadFeatures(ad);
                }
            });
        }
    }

    @Override
    public void onFeaturesLoaded(String adId, List<PurchasableFeature> features) {
        // Replaces any earlier list for the ad, then sends the whole map to the listener.
        featureOrder.put(adId, features);
        notifyFeatureListener();
    }

    protected void notifyFeatureListener() {
        if (featureListener != null) {
            featureListener.onFeaturesLoaded(featureOrder);
        }
    }

    /**
     * For an id with no entry, stores an empty list and returns it, so later calls share the same
     * list. Example: unknown id "42" stores [] and returns it, and the count is 0.
     */
    public List<PurchasableFeature> getOrCreateFeatures(String adId) {
        if (!featureOrder.containsKey(adId)) {
            featureOrder.put(adId, new ArrayList<PurchasableFeature>());
        }
        return featureOrder.get(adId);
    }

    public Map<String, List<PurchasableFeature>> getFeatureOrder() {
        return featureOrder;
    }

    /**
     * Returns featureRepository.hasFreshFeatures unchanged. MyAdsViewHolder renders cached features when
     * this is true and starts a load otherwise.
     */
    public boolean hasFreshFeatures(String adId) {
        return featureRepository.hasFreshFeatures(adId);
    }

    /**
     * Returns a new empty list when the repository has no cached group for the ad.
     */
    public List<PurchasableFeature> getFeatureList(String adId) {
        return featureRepository.getCachedGroups(adId) != null
                ? featureRepository.getCachedGroups(adId).getFeatures()
                : new ArrayList<PurchasableFeature>();
    }

    /**
     * Clears expansion and tooltip state. Non-empty feature lists are replaced with empty ones,
     * but their keys stay, so the listener still sees each ad with zero features. All rows are
     * rebound before the listener is told.
     */
    public void resetFeatureState() {
        expandedAdIds.clear();
        tooltipsShown.clear();
        for (String key : featureOrder.keySet()) {
            List<?> list = featureOrder.get(key);
            if (!list.isEmpty()) {
                featureOrder.put(key, new ArrayList<PurchasableFeature>());
            }
        }
        notifyDataSetChanged();

        notifyFeatureListener();
    }

    /**
     * Drops all three kinds of state for one ad. A null ad is ignored. The listener is notified
     * even when nothing was stored for the ad.
     */
    public void removeAdState(Ad ad) {
        if (ad == null) {
            return;
        }
        String adId = ad.getId();
        featureOrder.remove(adId);
        expandedAdIds.remove(adId);
        tooltipsShown.remove(adId);

        notifyFeatureListener();
    }

    /**
     * Writes three nested bundles under "expanded_features", "order" and
     * "tooltips_shown_for_ad_features"; restoreInstanceState reads the same keys.
     */
    public Bundle saveInstanceState() {
        Bundle bundle = new Bundle();
        putExpandedIds(bundle, "expanded_features", getExpandedAdIds());
        putFeatureMap(bundle, "order", getFeatureOrder());
        putFeatureMap(bundle, "tooltips_shown_for_ad_features", getTooltipsShown());
        return bundle;
    }

    /**
     * Writes the entry count under "size" and each entry as its own row bundle, holding the ad id
     * under "string" and the features under "feature_array_list". Example: two ads give size 2
     * with rows "map_row0" and "map_row1". The features are copied into an ArrayList because
     * putParcelableArrayList takes one.
     */
    private void putFeatureMap(Bundle bundle, String key, Map<String, List<PurchasableFeature>> map) {
        Bundle featureMapBundle = new Bundle();

        featureMapBundle.putInt("size", map.size());
        int index = 0;
        for (String adId : map.keySet()) {
            Bundle featureBundle = new Bundle();
            featureBundle.putString("string", adId);
            featureBundle.putParcelableArrayList("feature_array_list", new ArrayList<>(map.get(adId)));
            featureMapBundle.putBundle(mapRowKey(index), featureBundle);
            index++;
        }
        bundle.putBundle(key, featureMapBundle);
    }

    /**
     * Stores the id set as a String array under "string_array", in the set's iteration order.
     */
    private void putExpandedIds(Bundle bundle, String key, Set<String> commaSeperatedIds) {
        Bundle expandedAdsBundle = new Bundle();
        expandedAdsBundle.putStringArray("string_array", commaSeperatedIds.toArray(new String[commaSeperatedIds.size()]));
        bundle.putBundle(key, expandedAdsBundle);
    }

    /**
     * Expects a bundle laid out by saveInstanceState, because each reader reads its nested bundle
     * without a null check. Rows are rebound and the listener told only when the restored feature
     * map has entries.
     */
    public void restoreInstanceState(Bundle bundle) {
        restoreExpandedIds(bundle);
        restoreOrder(bundle);
        restoreTooltips(bundle);
        if (!featureOrder.isEmpty()) {
            notifyDataSetChanged();
            notifyFeatureListener();
        }
    }

    private void restoreTooltips(Bundle bundle) {
        setTooltipsShown(readFeatureMap(bundle.getBundle("tooltips_shown_for_ad_features")));

    }

    private void restoreOrder(Bundle bundle) {
        setFeatureOrder(readFeatureMap(bundle.getBundle("order")));

    }

    /**
     * Reads "size" rows in index order and skips any row bundle that is missing. A missing "size"
     * reads as 0, which gives an empty map.
     */
    private Map<String, List<PurchasableFeature>> readFeatureMap(Bundle bundle) {
        Map<String, List<PurchasableFeature>> map = new LinkedHashMap<>();
        int size = bundle.getInt("size");
        for (int index = 0; index < size; index++) {
            Bundle currentBundle = bundle.getBundle(mapRowKey(index));
            if (currentBundle != null) {
                String adId = currentBundle.getString("string");
                List<PurchasableFeature> featureList = currentBundle.getParcelableArrayList("feature_array_list");
                map.put(adId, featureList);
            }
        }
        return map;
    }

    /**
     * Row key shared by the writer and the reader; index 3 gives "map_row3".
     */
    private String mapRowKey(int i) {
        return "map_row" + i;
    }


    private void restoreExpandedIds(Bundle bundle) {
        setExpandedAdIds(readExpandedIds(bundle.getBundle("expanded_features")));
    }

    /**
     * A missing array counts as empty. The result is a new HashSet, so expand and collapse can
     * change it.
     */
    private Set<String> readExpandedIds(Bundle bundle) {
        String[] result = bundle.getStringArray("string_array");
        if (result == null) {
            result = new String[0];
        }
        return new HashSet<>(Arrays.asList(result));
    }

}
