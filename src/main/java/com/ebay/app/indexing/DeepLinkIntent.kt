/*
 * Describes a resolved external link: whether it was recognised, optional launch flags, its host,
 * and extras keyed by these constants.
 */
package com.ebay.app.indexing

import android.os.Bundle

interface DeepLinkIntent {
    val isHandled: Boolean

    val launchFlags: Int?

    val host: String

    val extras: Bundle

    companion object {
        const val EXTRA_DEEPLINK = "com.ebay.app.DeepLink"
        const val EXTRA_ACTIVITY = "activity"
        const val EXTRA_ARGS = "args"
        const val EXTRA_ECG_DEEPLINK_PATH = "EcgDeeplinkPathForGa"
        const val REQUIRE_LOGIN = "requireLogin"
    }
}
