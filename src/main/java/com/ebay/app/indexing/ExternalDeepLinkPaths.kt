/*
 * Lists the recognised link hosts, each paired with the string it matches. A host string is
 * resolved to its entry through a map built once from every entry's toString.
 */
package com.ebay.app.indexing

import com.ebay.core.logging.StringUtils

enum class ExternalDeepLinkPaths(private val path: String) {
    SEARCH_HOST("search"),
    CATEGORY_HOST("category"),
    LOGIN_HOST("login"),
    HOME_HOST("home"),
    POST_HOST("post"),
    VIEW_AD_HOST("viewad"),
    MESSAGE_BOX_HOST("messagebox"),
    MY_ADS_HOST("myads"),
    MARKETING_CAROUSEL_HOST("mobilepayment"),
    LINK_HOST("link"),
    INVALID_HOST("Invalid");

    override fun toString() = path

    companion object {
        private val pathMap = buildPathMap()

        /**
         * Lookup is exact and case-sensitive, so "Search", a blank host or a null host all yield
         * INVALID_HOST.
         */
        fun resolveHost(host: String?): ExternalDeepLinkPaths {
            if (StringUtils.isBlank(host)) {
                return INVALID_HOST
            }
            return pathMap[host] ?: INVALID_HOST
        }

        private fun buildPathMap(): HashMap<String, ExternalDeepLinkPaths> {
            val map = HashMap<String, ExternalDeepLinkPaths>()
            for (valueType in ExternalDeepLinkPaths.values()) {
                map[valueType.toString()] = valueType
            }
            return map
        }
    }
}
