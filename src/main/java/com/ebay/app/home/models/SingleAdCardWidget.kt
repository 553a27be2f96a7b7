/*
 * Wraps one ad as a home card that is ready to display as soon as it is built, with a mutable
 * expanded flag. Equality and hash use only superclass state and the ad, so cards differing only
 * in isExpanded or pillsCount are equal.
 */
package com.ebay.app.home.models

import com.ebay.app.common.models.ad.Ad

class SingleAdCardWidget(
    ad: Ad,
    isExpandedState: Boolean,
    val pillsCount: Int
) : LandingScreenWidget() {
    val ad: Ad
    var isExpanded: Boolean

    /** The feed page this card came with, as the page-load event carries it. */
    val index: Int get() = pillsCount

    override fun getWidgetType(): WidgetType =
            WidgetType.SINGLE_AD_CARD

    override fun equals(other: Any?): Boolean {
        return other is SingleAdCardWidget &&
                super.equals(other) &&
                other.ad == ad
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + ad.hashCode()
    }

    init {
        this.ad = ad
        isExpanded = isExpandedState
        // The state is set during construction, so the card needs no later call to become
        // displayable.
        updateState(State.READY_TO_DISPLAY)
    }
}
