package com.ebay.app.postAd.config

/**
 * Config to determine if posting in a category requires registration.
 */
abstract class PostByRegistrationConfig {
    abstract fun isRequiredFor(categoryId: String): Boolean

    // Implementation that never requires it.
    private class Empty : PostByRegistrationConfig() {
        override fun isRequiredFor(categoryId: String): Boolean = false
    }

    companion object {
        /**
         * Shared instance created on first use. It returns false for every category.
         */
        val empty: PostByRegistrationConfig by lazy { Empty() }
    }
}
