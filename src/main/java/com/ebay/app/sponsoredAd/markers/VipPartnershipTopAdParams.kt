/*
 * Parameters whose slot position is fixed at 0. They keep a listing Ad privately with a model.
 */
package com.ebay.app.sponsoredAd.markers

import com.ebay.app.common.models.ad.Ad
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

class VipPartnershipTopAdParams(private val ad: Ad,
                                  dfpParamData: SponsoredAdModel) : BaseAdParams(0, dfpParamData)
