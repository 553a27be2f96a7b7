/*
 * Holds the single current Treebay keyword search and its mapped ads, and loads full item details
 * on demand. search sends a request only when the keyword changes, clearing old results and sticky
 * events first. On response it maps the result, sets the status and posts a sticky result or
 * not-loaded event. loadAd serves an ad from the stored list once its details are loaded;
 * otherwise it fetches the item through the URL template and fills the short ad in place. reset,
 * and clearIfKeywordChanged through it, return everything to IDLE and drop the URL template.
 */
package com.ebay.app.externalPartner.repositories;

import android.text.TextUtils;

import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.networking.ApiServiceFactory;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.networking.api.ExternalCallback;
import com.ebay.app.externalPartner.events.TreebaySearchNotLoadedEvent;
import com.ebay.app.externalPartner.events.TreebaySearchResultEvent;
import com.ebay.app.externalPartner.models.TreebayAd;
import com.ebay.app.externalPartner.models.TreebayAdPlaceholder;
import com.ebay.app.externalPartner.models.mapping.TreebayAdMapper;
import com.ebay.app.externalPartner.models.treebay.RawTreebayAd;
import com.ebay.app.externalPartner.models.treebay.RawTreebaySearchResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * TreebayRepository manages state for the current Treebay request and stores treebay ads.
 * <p>
 * It uses ApiServiceFactory to actually perform a network search.
 * <p>
 * There is one global instance of this class handling all Treebay  requests at a time.
 */
public class TreebayRepository {
    /**
     * Created lazily by getInstance with the default API factory and mapper; the public
     * constructor makes separate instances with injected collaborators.
     */
    private static TreebayRepository instance;

    private ApiServiceFactory api;
    private TreebayAdMapper mapper;

    /**
     * LOADING while a search is in flight, then LOADED with at least one ad, UNFILLED with none,
     * or ERROR. It is IDLE before any search and after reset.
     */
    private Status status = Status.IDLE;
    private List<TreebayAd> ads = new ArrayList<>();
    /**
     * Item detail URL containing an {itemId} placeholder. loadAd fails while this is null or
     * empty, and reset clears it, so it must be set again after a reset.
     */
    private String itemUrlTemplate;
    /**
     * Keyword of the latest search, used to skip repeated searches and to drop responses from
     * earlier requests.
     */
    private String keyword;

    public enum Status {
        IDLE,
        LOADING,
        LOADED,
        UNFILLED,
        ERROR
    }


    public TreebayRepository(ApiServiceFactory api, TreebayAdMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    public static TreebayRepository getInstance() {
        if (instance == null) {
            instance = new TreebayRepository();
        }
        return instance;
    }

    private TreebayRepository() {
        this(new ApiServiceFactory(), new TreebayAdMapper());
    }

    public void setItemUrlTemplate(String itemUrlTemplate) {
        this.itemUrlTemplate = itemUrlTemplate;
    }

    /**
     * Loads a full ad given a shortened ad object
     */
    public void loadAd(TreebayAd shortAd, AdDetailsLoader.Callback2 callback) {
        // Without a template no URL can be built, so the callback gets a network failure at once.
        if (!TextUtils.isEmpty(itemUrlTemplate)) {
            TreebayAd fullAd = findLoadedAd(shortAd.getId());
            // A stored ad is reported synchronously, before loadAd returns; otherwise the result
            // arrives later through ItemDetailCallback.
            if (fullAd != null) {
                callback.onAdLoaded(fullAd);
            }
            else {
                String url = buildItemUrl(shortAd.getId());
                api.createService().getTreebayItem(url).enqueue(new ItemDetailCallback(shortAd, callback));
            }
        }
        else {
            callback.onAdLoadFailed(ApiError.networkFailure());
        }
    }

    private String buildItemUrl(String itemId) {
        // For example, template "items/{itemId}" with id "42" becomes "items/42"; every occurrence
        // of the placeholder is replaced.
        return itemUrlTemplate.replace("{itemId}", itemId);
    }

    public void search(String keyword) {
        // The keyword must not be null, because equals is called on it. Repeating the current
        // keyword does nothing and leaves any pending or finished results as they are.
        if (!keyword.equals(this.keyword)) {
            status = Status.LOADING;
            this.keyword = keyword;
            this.ads.clear();

            // Removing the old sticky events keeps new subscribers from receiving results for the
            // previous keyword while this request runs.
            EventBus.getDefault().removeStickyEvent(TreebaySearchResultEvent.class);
            EventBus.getDefault().removeStickyEvent(TreebaySearchNotLoadedEvent.class);

            final String requestKeyword = keyword;
            api.createService().getTreebaySearch(keyword).enqueue(new ExternalCallback<RawTreebaySearchResult>() {
                @Override
                public void onSuccess(RawTreebaySearchResult result) {
                    // If search ran again with another keyword, or reset cleared the keyword, this
                    // response is dropped. For example, searching "bike" and then "car" ignores
                    // the late "bike" result.
                    if (!requestKeyword.equals(TreebayRepository.this.keyword)) {
                        return;
                    }
                    // The list is replaced rather than filled, and this same list is handed to the
                    // sticky event.
                    ads = mapper.mapSearchResult(result);
                    status = (ads.size() > 0) ? Status.LOADED : Status.UNFILLED;
                    EventBus.getDefault().postSticky(new TreebaySearchResultEvent(ads));
                }

                @Override
                public void onError() {
                    if (!requestKeyword.equals(TreebayRepository.this.keyword)) {
                        return;
                    }
                    status = Status.ERROR;
                    EventBus.getDefault().postSticky(new TreebaySearchNotLoadedEvent());
                }
            });
        }
    }

    public Status getStatus() {
        return status;
    }

    private TreebayAd findLoadedAd(String id) {
        for (TreebayAd ad : ads) {
            // Only ads with loaded details count, so an ad known only from the search summary
            // gives null and is fetched. Each stored ad must have a non-null id.
            if (ad.getId().equals(id) && ad.getDetailsLoaded()) {
                return ad;
            }
        }
        return null;
    }

    public void clearIfKeywordChanged(String keyword) {
        // TextUtils.equals treats two nulls as equal, so a null keyword before any search causes
        // no reset.
        if (!TextUtils.equals(keyword, this.keyword)) {
            reset();
        }
    }

    public void reset() {
        ads.clear();
        itemUrlTemplate = null;
        keyword = null;
        status = Status.IDLE;

        EventBus.getDefault().removeStickyEvent(TreebaySearchResultEvent.class);
        EventBus.getDefault().removeStickyEvent(TreebaySearchNotLoadedEvent.class);
    }

    public TreebayAd getAdAt(int index) {
        // An index at or past the end of the list returns null instead of throwing.
        if (ads != null && ads.size() > index) {
            return ads.get(index);
        }
        return null;
    }

    public String getAdIdForPlaceholder(TreebayAdPlaceholder placeholder) {
        TreebayAd ad = getAdAt(placeholder.getIndex());
        return (ad != null) ? ad.getId() : null;
    }

    /**
     * Called when a Treebay ad has been loaded. Update the ad data and pass the
     * result back to the callback.
     */
    private class ItemDetailCallback extends ExternalCallback<RawTreebayAd> {

        /**
         * This is the short ad itself, not a copy, and the detail response is mapped into it. If
         * it is the instance held in ads, later loadAd calls find it through findLoadedAd.
         */
        private final TreebayAd fullAd;
        /**
         * Held weakly so a pending request does not keep the caller reachable. If the caller is
         * gone, the response is dropped and the ad is not updated.
         */
        private final WeakReference<AdDetailsLoader.Callback2> callbackRef;

        public ItemDetailCallback(TreebayAd shortAd, AdDetailsLoader.Callback2 callback) {
            this.fullAd = shortAd;
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected void onSuccess(RawTreebayAd treebayAd) {
            AdDetailsLoader.Callback2 callback = callbackRef.get();
            if (callback != null) {
                mapper.mapAdFields(treebayAd, fullAd);
                // Marking details as loaded after mapping lets findLoadedAd return this ad without
                // another request.
                fullAd.setDetailsLoaded(true);
                callback.onAdLoaded(fullAd);
            }
        }

        @Override
        protected void onError() {
            AdDetailsLoader.Callback2 callback = callbackRef.get();
            if (callback != null) {
                callback.onAdLoadFailed(ApiError.serverError());
            }
        }

    }
}
