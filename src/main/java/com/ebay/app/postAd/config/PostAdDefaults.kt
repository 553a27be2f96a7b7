/*
 * Supplies post-ad defaults: an enabled flag, a count, a title and a limit. The nested Default
 * reports disabled and zero for both numbers.
 */
package com.ebay.app.postAd.config

interface PostAdDefaults {
    fun isEnabled(): Boolean
    fun getCount(): Int
    fun getTitle(): String
    fun getLimit(): Int

    // Default implementation
    class Default : PostAdDefaults {
        override fun isEnabled(): Boolean = false

        override fun getCount(): Int = 0

        override fun getTitle(): String = ""

        override fun getLimit(): Int = 0
    }
}
