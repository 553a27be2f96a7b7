/*
 * Contract for a component that hands out a DialogFragment through getFragment.
 */
package com.ebay.app.xpromo

import androidx.fragment.app.DialogFragment

interface XPromoFragmentProvider {
    fun getFragment(): DialogFragment
}
