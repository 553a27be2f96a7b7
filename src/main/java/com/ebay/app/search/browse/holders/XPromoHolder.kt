/*
 * Binds a CategoryXPromoWidget by passing the holder's view to hideView; a null widget leaves the
 * view unchanged.
 */
package com.ebay.app.search.browse.holders

import android.view.View
import com.ebay.app.xpromo.model.CategoryXPromoWidget

class XPromoHolder(private val view: View): BrowseViewHolder<CategoryXPromoWidget>(view) {
    override fun bind(widget: CategoryXPromoWidget?) {
        widget?.let {
            it.hideView(view)
        }
    }
}
