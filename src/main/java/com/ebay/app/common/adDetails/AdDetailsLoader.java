/*
 * Loads full ad details. loadAd sends partner ads (TreebayAd) to the partner repository and sends
 * all other ads to the API details call, with an optional default price type. refreshAd fetches
 * the logged-in user's copy of an ad and fills a missing price type from the posting config. Each
 * API request gets a DetailsCallback that holds its listener only weakly, while the loader keeps a
 * strong reference in pendingCallbacks until the result is delivered. A result goes to the
 * listener if it is still alive, and otherwise is posted on the default EventBus as an AdResult.
 */
package com.ebay.app.common.adDetails;

import android.text.TextUtils;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.AdResult;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.externalPartner.models.TreebayAd;
import com.ebay.app.externalPartner.repositories.TreebayRepository;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.userAccount.UserAccountManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdDetailsLoader {

    private final ApiService adService;
    private final TreebayRepository treebayRepository;
    private final UserAccountManager userManager;
    private final AppConfig configManager;
    private final PostAdConfig2 postAdConfig;

    // Holds strong references to listeners while their requests are pending; the callbacks only keep weak ones.
    private final Set<Callback2> pendingCallbacks = Collections.synchronizedSet(Collections.newSetFromMap(new ConcurrentHashMap<AdDetailsLoader.Callback2, Boolean>()));

    /**
     * Receives the outcome of a load through DetailsCallback; if the listener has been
     * garbage-collected by then, the same outcome is posted as an AdResult event instead.
     */
    public interface Callback2 {
        void onAdLoaded(Ad ad);
        void onAdLoadFailed(ApiError error);
    }

    /** The same callback under the name the chat and payment screens use. */
    public interface AdLoadCallback extends Callback2 {
    }

    /** The same callback under the name the order options screen uses. */
    public interface Callback extends Callback2 {
    }

    /**
     * Turns an API response into one listener call. It registers the listener with the loader on
     * construction and unregisters it after delivering either outcome.
     */
    protected static class DetailsCallback extends SimpleApiCallback<Ad> {

        private final WeakReference<Callback2> listenerRef;
        /**
         * Not final because releaseListener clears it, so the listener leaves the pending set at
         * most once and the loader is no longer referenced afterwards.
         */
        private AdDetailsLoader loader;

        DetailsCallback(AdDetailsLoader loader, Callback2 listener) {
            this.loader = loader;
            this.listenerRef = new WeakReference<>(listener);
            // The chain request, callback, loader, pending set, listener keeps the weakly held
            // listener reachable while the request is in flight.
            this.loader.addCallback(listener);
        }

        public void handleAd(Ad ad) {
            // A successful call with no body is reported through the same failure path as a server
            // error.
            if (ad == null) {
                onFail(ApiError.serverError());
            }
            else {
                // The flag is set before delivery, so both the listener and EventBus subscribers
                // see a details-loaded ad.
                ad.setDetailsLoaded(true);
                Callback2 listener = listenerRef.get();
                if(listener != null) {
                    listener.onAdLoaded(ad);
                    releaseListener(listener);
                }
                else{
                    EventBus.getDefault().post(new AdResult(ad));
                }
            }
        }

        @Override
        public void onFail(ApiError error) {
            Callback2 listener = listenerRef.get();
            if(listener != null) {
                listener.onAdLoadFailed(error);
                releaseListener(listener);
            }
            else{
                EventBus.getDefault().post(new AdResult(error));
            }
        }

        /**
         * Only the first call has an effect; later calls find loader null and do nothing.
         */
        private void releaseListener(Callback2 listener) {
            if (loader != null) {
                loader.removeCallback(listener);
                loader = null;
            }
        }

        @Override
        public void onSuccess(Ad ad) {
            handleAd(ad);
        }
    }

    /**
     * Before normal handling, gives an ad with an empty price type the value of the posting
     * config's default. An ad that already has a price type keeps it, and nothing changes when no
     * default is configured.
     */
    private static class PriceTypeCallback extends DetailsCallback {

        private final PostAdConfig2 postAdConfig;

        private PriceTypeCallback(AdDetailsLoader loader, Callback2 listener, PostAdConfig2 postAdConfig) {
            super(loader, listener);
            this.postAdConfig = postAdConfig;
        }

        @Override
        public void handleAd(Ad ad) {
            SupportedValue defaultSupportedValue = postAdConfig.getDefaultValue();
            if (ad != null && TextUtils.isEmpty(ad.getPriceType()) && defaultSupportedValue != null) {
                ad.setPriceType(defaultSupportedValue.value);
            }
            super.handleAd(ad);
        }

        @Override
        public void onSuccess(Ad ad) {
            handleAd(ad);
        }
    }

    public AdDetailsLoader(ApiService adService, TreebayRepository treebayRepository,
                           UserAccountManager userManager, AppConfig configManager, PostAdConfig2 postAdConfig) {
        this.adService = adService;
        this.userManager = userManager;
        this.configManager = configManager;
        this.treebayRepository = treebayRepository;
        this.postAdConfig = postAdConfig;
    }

    public AdDetailsLoader() {
        this(ApiRepositoryImpl.getDefault(), TreebayRepository.getInstance(),
                UserAccountManager.getInstance(), AppConfig.instanceOf(), PostAdConfig2.getInstance());
    }

    /**
     * Null listeners are not tracked; their weak reference is empty, so results for them always go
     * to EventBus.
     */
    private void addCallback(Callback2 callback) {
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
    }

    private void removeCallback(Callback2 callback) {
        pendingCallbacks.remove(callback);
    }

    /**
     * Builds an Ad that carries only the id and loads it like any other ad.
     */
    public void loadAdById(String adId, Callback2 callback) {
        loadAd(new Ad(adId), callback);
    }

    /**
     * A price type is passed only for CAS ads when the app config has a non-empty default; in
     * every other case null is sent. Partner ads bypass DetailsCallback entirely, so this loader
     * neither tracks their listener nor sets the details-loaded flag.
     */
    public void loadAd(Ad ad, Callback2 callback) {
        //Setting the default priceType in case PriceType is missing from ad details
        String priceType = (ad.isCASAd() &&
                !TextUtils.isEmpty(getDefaultPriceType())) ?
                getDefaultPriceType() : null;
        if (ad instanceof TreebayAd) {
            treebayRepository.loadAd((TreebayAd) ad, callback);
        } else {
            adService.getAdDetails(ad, priceType).enqueue(createDetailsCallback(this, callback));
        }
    }

    /**
     * Requests the ad as the logged-in user sees it. Missing price types are filled from
     * PostAdConfig2 here, not from the app config that loadAd uses.
     */
    public void refreshAd(Ad ad, Callback2 callback) {
        adService.getUserAdDetails(userManager.getLoggedInIdentifier(), ad).enqueue(createPriceTypeCallback(this, callback));
    }

    private DetailsCallback createPriceTypeCallback(AdDetailsLoader loader, Callback2 listener){
        return new PriceTypeCallback(loader, listener, postAdConfig);
    }

    private DetailsCallback createDetailsCallback(AdDetailsLoader loader, Callback2 listener){
        return new DetailsCallback(loader, listener);
    }

    private String getDefaultPriceType() {
        return configManager.getPriceTypeConfig().getDefaultPriceType();
    }
}
