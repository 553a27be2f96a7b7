/*
 * Exercises the partner listings below the UI, calling the search registry, the partner
 * repository, the ad details loader and the click handler directly instead of tapping screens. A
 * keyword search with the partner flag overridden starts the partner search; the test waits on the
 * repository's status, loads the first item's details, then registers itself on the default
 * EventBus so its subscriber captures the title event that the click handler posts. The two
 * one-element arrays carry results out of the callback and the subscriber.
 */
package com.ebay.app.externalPartner;

import android.content.Context;

import com.ebay.app.TestBackend;
import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.adDetails.events.DetailTitle;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.externalPartner.models.TreebayAd;
import com.ebay.app.externalPartner.repositories.TreebayRepository;
import com.ebay.app.search.cache.SearchAdsRegistry;
import com.ebay.app.search.models.SearchParametersFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A keyword search offers the partner listings: the search answer's ad slot starts the partner
 * search, whose items the partner repository holds; opening one loads its details from the item
 * URL, and the ad details' button hands on the item's page.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerListingsJobTest {

    /**
     * A final one-element array lets the anonymous callback store the loaded ad, since locals
     * captured by an inner class must be effectively final.
     */
    private final Ad[] loaded = new Ad[1];
    /**
     * Written by the EventBus subscriber with the title of the last DetailTitle event.
     */
    private final String[] opened = new String[1];

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    /**
     * Receives events only after register(this); until then the opened slot stays null.
     */
    @Subscribe
    public void onDetailTitle(DetailTitle event) {
        opened[0] = event.getTitle();
    }

    @Test
    public void keywordSearchOffersPartnerItemsThatOpenTheirPage() throws Exception {
        // Partner listings are switched on by remote config; the app's override settings stand in.
        AppInstance.getInstance().getSharedPreferences(AppSettingsManager.configOverridesKey, Context.MODE_PRIVATE)
                .edit().putString("bTreebayEnabled", "true").commit();

        new SearchAdsRegistry().getSearchAds(new SearchParametersFactory.Builder().setKeyword("llantas").build())
                .getAds(true, true);
        TreebayRepository partner = TreebayRepository.getInstance();
        // The partner search completes asynchronously, so the test idles until the repository
        // reports LOADED, giving up at the 10000 limit.
        TestBackend.idleUntil("the partner search", 10000, () -> partner.getStatus() == TreebayRepository.Status.LOADED);
        assertEquals("Llantas para Ford Focus", partner.getAdAt(0).getTitle());
        // A null second item shows the repository holds exactly one ad for this search.
        assertEquals(null, partner.getAdAt(1));

        new AdDetailsLoader().loadAd(partner.getAdAt(0), new AdDetailsLoader.Callback2() {
            @Override
            public void onAdLoaded(Ad ad) {
                loaded[0] = ad;
            }

            // A failure leaves loaded[0] null, so the wait below runs out instead of passing.
            @Override
            public void onAdLoadFailed(ApiError error) {
            }
        });
        TestBackend.idleUntil("the item", 10000, () -> loaded[0] != null);
        assertEquals("Juego de 4, rin 16.", loaded[0].getDescription());

        // The assertion right after the click relies on the event reaching onDetailTitle before
        // handleClick returns.
        EventBus.getDefault().register(this);
        new TreebayAdHandler().handleClick(loaded[0]);
        assertEquals(TestBackend.url() + "/partner/web/p1", opened[0]);
        assertTrue(TestBackend.call("GET", "/partner/web/p1").contains("Llantas para Ford Focus"));
    }
}
