/*
 * Serves user profiles as Singles through the inherited replay cache, so concurrent requests for
 * one id share a single fetch. Requests by id are served only when the message-box config shows
 * the email option; otherwise they fail at once. The logged-in user's profile is requested
 * whatever the config says.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.profile.UserProfileManager
import com.ebay.app.messageBox.config.MessageBoxConfig
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.models.UserProfile
import io.reactivex.Single

/**
 * Provides a simple cache of user profiles by using Rx
 */
open class UserProfileReactiveRepository(
        private val userProfileRepository: UserProfileManager = UserProfileManager.getInstance(),
        private val userManager: UserAccountManager = UserAccountManager.getInstance(),
        private val oldMessageBoxConfig: MessageBoxConfig = MessageBoxConfig.getInstance()
) : CachedIdRepository<UserProfile>(userProfileRepository) {

    fun getUserProfile(userId: String): Single<UserProfile> =
            if (isOldConfigEnabled()) {
                inFlightRequestGrouper.get(userId).firstOrError()
            } else {
                // The error carries no message or cause.
                Single.error(Exception())
            }


    private fun isOldConfigEnabled() = oldMessageBoxConfig.isEmailOptionShown()

    /**
     * Keyed by the current userId, which fetch below sends to refreshProfile.
     */
    fun getLoggedInUserProfile(): Single<UserProfile> = inFlightRequestGrouper.get(userManager.userId).firstOrError()


    override fun fetch(id: String) {
        // The logged-in user is always refreshed; any other id goes only through fetchProfile.
        if (id == userManager.userId) {
            userProfileRepository.refreshProfile()
        } else userProfileRepository.fetchProfile(id)
    }
}
