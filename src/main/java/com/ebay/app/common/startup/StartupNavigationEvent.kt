/*
 * Describes each screen the startup flow can route to. The view model pushes one of these onto its
 * navigation stream, with an optional intent, URL or redirect payload that defaults to null.
 */
package com.ebay.app.common.startup

import android.content.Intent

/** Routing events in the startup flow */
sealed class StartupNavigationEvent {
    class ShowIntent(
        val intent: Intent? = null,
        val deepLink: String? = null
    ) : StartupNavigationEvent()

    class ShowLanding(val targetUrl: String? = null) : StartupNavigationEvent()
    class ShowSignIn(val signInRedirect: String? = null) : StartupNavigationEvent()
    class ShowDeepLink(val deepLinkUrl: String? = null) : StartupNavigationEvent()
    object ShowOnboarding : StartupNavigationEvent()
    object ShowHomepageFeed : StartupNavigationEvent()
    object ShowHomepage : StartupNavigationEvent()
}
