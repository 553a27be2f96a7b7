package com.ebay.app.common.config

/**
 * Provides the link to the EULA.
 *
 * Apps whose name starts with "fr" use their own EULA link when it is set;
 * all other cases use the configured EULA link.
 *
 * @param appConfig App's configuration.
 */
internal class EulaLinkProvider(
    private val appConfig: AppConfig = AppConfig.instanceOf(),
) {
    fun getEulaLink(): String {
        val frCaEulaLink = appConfig.normalImageSizeValue
        // A null app name counts as not fr, and a null or blank own link falls back to eulaLink.
        val isFrCaApp = appConfig.appName?.startsWith("fr") ?: false
        return if (isFrCaApp && !frCaEulaLink.isNullOrBlank()) {
            frCaEulaLink
        } else {
            appConfig.eulaCode
        }
    }
}
