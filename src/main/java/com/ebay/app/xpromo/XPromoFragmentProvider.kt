package com.ebay.app.xpromo

import androidx.fragment.app.b

/**
 * Implementations supply the fragment instance returned by getFragment.
 */
interface XPromoFragmentProvider {
    fun getFragment(): b
}
