/*
 * Startup milestones that the splash screen turns into analytics events, one call per case.
 */
package com.ebay.app.common.startup

sealed class StartupState {
    object StartupCompleted : StartupState()
    object FirstAdLoaded : StartupState()
    object HomeFeedLoaded : StartupState()

    object PlayServicesNotRepaired : StartupState()
    object PlayServicesOk : StartupState()

    object ActivityFinished : StartupState()
}
