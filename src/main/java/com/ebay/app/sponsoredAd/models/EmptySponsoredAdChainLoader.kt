/*
 * A placeholder chain loader around the factory's default ad that reports the EMPTY provider and
 * ignores pause and resume.
 */
package com.ebay.app.sponsoredAd.models

import com.ebay.app.common.models.AdInterface
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory

class EmptySponsoredAdChainLoader : SponsoredAdChainLoader(SponsoredAdFactory.createDefaultAd()) {


    override fun getAdProvider(): AdInterface.AdProvider {
        return AdInterface.AdProvider.EMPTY
    }

    override fun pause() {
        // unused
    }

    override fun resume() {
        // unused
    }
}
