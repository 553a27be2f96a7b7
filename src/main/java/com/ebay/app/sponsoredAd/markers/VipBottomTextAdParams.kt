/*
 * Parameters that keep a listing Ad as a public property alongside a position and a model.
 */
package com.ebay.app.sponsoredAd.markers

import com.ebay.app.common.models.ad.Ad
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class VipBottomTextAdParams(val ad: Ad,
                         adPosition: Int,
                         dfpParamData: SponsoredAdModel) : BaseAdParams(adPosition, dfpParamData)
