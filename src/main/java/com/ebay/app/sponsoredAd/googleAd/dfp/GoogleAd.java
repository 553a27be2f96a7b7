package com.ebay.app.sponsoredAd.googleAd.dfp;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.ebay.app.common.utils.LocationService;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2;
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement;
import com.ebay.app.sponsoredAd.models.SponsoredAd;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Abstract class for a GoogleAd. The base implementation uses a PublisherAdView from doubleclick.
 */
public abstract class GoogleAd extends SponsoredAd {

    private static final String logTag = Logger.tagFor(GoogleAd.class);

    protected Context context;
    protected SponsoredAdModel adInfo;
    protected PublisherAdRequest.Builder requestBuilder;
    protected PublisherAdView adView;
    protected Bundle extras;
    protected SponsoredAdPlacement placement;
    protected int position;
    protected int adCount = 0;
    protected String publisherId = "";
    protected boolean loaded;

    /**
     * Creates a new abstract ad for the given placement. When implementing subclasses be sure to
     * call super - this handles the basic setup common for all ad types.
     */
    GoogleAd(SponsoredAdParamData adParams) {
        super(adParams);

        context = adParams.getApplicationContext();
        placement = adParams.getSponsoredAdPlacement();

        adInfo = adParams.getDfpParamData();

        // the position the ad will be in a list
        if (adParams.getListPosition() != null) {
            // Unboxed only after the null check; a missing list position leaves position at 0.
            this.position = adParams.getListPosition();
        }

        if (adParams.getCountAtPosition() != null) {
            // A missing count leaves adCount at its initial 0.
            this.adCount = adParams.getCountAtPosition();
        }

        // Must be created before the apply steps below, which all write into this builder.
        requestBuilder = new PublisherAdRequest.Builder();

        // Sets startTime equal to endTime, so getElapsedTime returns 0 until the marks are taken.
        initState();
        applyLocation();
        // Reads adInfo's search text, so adInfo must be non-null by this point.
        applyContentUrl();
        applyPublisherId();
    }

    public SponsoredAdPlacement getPlacement() {
        return placement;
    }

    public View getView() {
        return adView;
    }

    // apply the last known location to the ad request
    private void applyLocation() {
        Location location = LocationService.getInstance().getLastKnownLocation();
        if (location != null) {
            Logger.logDebug(
                    logTag,
                    "setLocation, lat: " + location.getLatitude() + ", lon: " + location
                            .getLongitude());
            requestBuilder.setLocation(location);
        }
    }

    /**
     * Sets the PPID (publisher provided ID) from the hashed user e-mail, when there is one.
     */
    private void applyPublisherId() {
        // The ID is sent only when non-blank; a blank value is still stored in publisherId.
        publisherId = UserAccountManager.getInstance().getHashedUserEmailHex();

        if (!StringUtils.isBlank(publisherId)) {
            requestBuilder.setPublisherProvidedId(publisherId);
            Logger.logDebug(logTag, "Setting PPID (publisher provided ID): " + publisherId);
        }
    }

    // sets the search text as content url when enabled in the config
    private void applyContentUrl() {

        String contentUrl = adInfo.getSearchText();

        if (SponsoredAdConfig2.getInstance().isHeaderEnabled() && contentUrl != null) {
            Logger.logDebug(logTag, "Setting contentUrl: " + contentUrl);
            requestBuilder.setContentUrl(contentUrl);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    void markEndTime() {
        endTime = System.currentTimeMillis();
    }

    /**
     * Only meaningful after markStartTime then markEndTime, e.g. start 1000, end 1250 gives 250
     * ms; the reverse order gives a negative value.
     */
    long getElapsedTime() {
        return endTime - startTime;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // The null check lets destroy run again, or before any view was assigned.
        if (adView != null) {
            adView.destroy();
        }
        // Release the view for garbage collection
        adView = null;

        // Runs after the view is released, so getView already returns null at that point.
        super.destroy();
    }

    @Override
    public String toString() {
        return "placement: " + getPlacement() + " position: " + position + " loaded: " + loaded;
    }

    private long startTime;
    private long endTime;

    private void initState() {
        loaded = false;
        // Equal timestamps make the elapsed time 0 before any marks.
        startTime = endTime = System.currentTimeMillis();
    }
}
