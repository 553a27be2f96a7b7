/*
 * Read-only holder for a deep link's uri, referrer and path, constructible only within this
 * module.
 */
package com.ebay.app.common.analytics

import android.net.Uri

class DeepLinkData internal constructor(val uri: Uri?, val referrer: Uri?, path: String?) {
    val path: String?
    init {
        this.path = path
    }
}
