/*
 * Builds an AdPricePresenter for the home feed from AppConfig.instanceOf(), a new TreebayConfig
 * and CategoryManager.getInstance(), and changes only the font sizes.
 */
package com.ebay.app.common.views.ad.presenters

import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.views.ad.AdPricePresenter
import com.ebay.app.common.views.ad.AdPriceView
import com.ebay.app.externalPartner.config.TreebayConfig

class HomeFeedAdPricePresenter : AdPricePresenter {

    constructor(adPriceView: AdPriceView) : this(AppConfig.instanceOf(), TreebayConfig(), CategoryManager.getInstance(), adPriceView)

    private constructor(appConfig: AppConfig, treebayConfig: TreebayConfig, categoryRepository: CategoryManager, view: AdPriceView) : super(appConfig, treebayConfig, categoryRepository, view) {
        // These run in the body, after the base constructor, so they replace any sizes the base
        // set there; numbers and text get the same size.
        numericFontSize = 14
        textFontSize = 14
    }
}
