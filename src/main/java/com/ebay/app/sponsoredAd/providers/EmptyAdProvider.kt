/*
 * Provider whose load always fails: with type EMPTY it passes every base-class gate, then doLoad
 * reports onLoadFailed.
 */
package com.ebay.app.sponsoredAd.providers

import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory

class EmptyAdProvider : SponsoredAdProvider(SponsoredAdFactory.createDefaultAd()) {

    override fun doLoad(listener: AdLoadListener) {
        listener.onLoadFailed()
    }

    override fun getProviderType(): ProviderType {
        return ProviderType.EMPTY
    }


}
