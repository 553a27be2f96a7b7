/*
 * Landing-screen widget tied to a mutable category id that reports the
 * CATEGORY_LANDING_MOVE_X_PROMO type. hideView collapses a view with GONE, so the view takes no
 * layout space. Subclasses may override either method.
 */
package com.ebay.app.xpromo.model

import android.view.View
import com.ebay.app.home.models.LandingScreenWidget
import com.ebay.app.search.browse.widgets.BaseLandingWidget

/**
 * Category landing xpromo widget.
 */
open class CategoryXPromoWidget(var categoryId: String) : BaseLandingWidget() {

    open fun hideView(view: View) {
        view.visibility = View.GONE
    }

    override fun getWidgetType(): LandingScreenWidget.WidgetType {
        return LandingScreenWidget.WidgetType.CATEGORY_LANDING_MOVE_X_PROMO
    }

}
