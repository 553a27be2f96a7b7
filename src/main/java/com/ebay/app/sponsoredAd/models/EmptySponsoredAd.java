/*
 * A sponsored ad that wraps the factory's default ad, reports the EMPTY provider and does nothing
 * on pause or resume.
 */
package com.ebay.app.sponsoredAd.models;

import com.ebay.app.common.models.AdInterface;
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory;

public class EmptySponsoredAd extends SponsoredAd {
    public EmptySponsoredAd() {
        super(SponsoredAdFactory.INSTANCE.createDefaultAd());
    }

    @Override
    public AdInterface.AdProvider getAdProvider() {
        return AdInterface.AdProvider.EMPTY;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
