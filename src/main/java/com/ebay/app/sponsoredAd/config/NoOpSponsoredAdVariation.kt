/*
 * A variation whose name always reads as empty and which drops every assignment.
 */
package com.ebay.app.sponsoredAd.config

open class NoOpSponsoredAdVariation: SponsoredAdVariation {

    override var variation: String
        get() = ""
        set(variation) { }

}
