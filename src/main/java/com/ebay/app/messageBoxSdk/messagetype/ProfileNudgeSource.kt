/*
 * Supplies the profile nudge card for a conversation. The eligibility check reads the current
 * user's profile, ad id and flag from the account, profile and ad registries, and the fetch
 * returns a list that is either empty or holds a single nudge message.
 */
package com.ebay.app.messageBoxSdk.messagetype

import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.profile.UserAdRegistry
import com.ebay.app.common.profile.UserProfileManager
import com.ebay.app.messageBox.models.MBMessageInterface
import com.ebay.app.messageBox.models.MBProfileNudgeMessage
import com.ebay.app.userAccount.UserAccountManager
import com.belrevex.messageBox.models.ConversationDescriptor
import io.reactivex.Single
import java.util.Date

class ProfileNudgeSource(
    private val appConfig: AppConfig = AppConfig.instanceOf(),
    private val userManager: UserAccountManager = UserAccountManager.getInstance(),
    private val userProfileRepository: UserProfileManager = UserProfileManager.getInstance()) {

    /**
     * The argument to Single.just is built when this method is called, so eligibility is checked
     * then and not at subscription.
     */
    fun fetchProfileNudgeMessages(conversationDescriptor: ConversationDescriptor): Single<List<MBMessageInterface>> =
        Single.just(
            buildProfileNudgeMessages(conversationDescriptor))

    private fun buildProfileNudgeMessages(conversationDescriptor: ConversationDescriptor): List<MBProfileNudgeMessage> {
        return if (isProfileNudgeEligible(conversationDescriptor)) {
            // The nudge is dated at the epoch
            val dateOfCreation = Date()
            dateOfCreation.time = 0
            listOf(MBProfileNudgeMessage(dateOfCreation))

        } else emptyList()
    }

    /**
     * Examine current profile state to determine if profile nudge card should be displayed.
     */
    private fun isProfileNudgeEligible(conversationDescriptor: ConversationDescriptor): Boolean {
        // A null profile gives false through the elvis at the end.
        val userProfile = userProfileRepository.getProfileForUser(userManager.userId)
        val userId = userManager.userId
        val userAdId: String = UserAdRegistry.getAdId(userId)
        val userIsFlagged = UserAdRegistry.isFlagged(userManager.userId)
        return userProfile?.let {
            // don't show card if they have a profile pic and a full name
            val appSellerImages = !appConfig.isAdWideAllowed || userProfile.profileImage != null
            val sellerName = userProfile.displayName
            // The name must be non-null and non-empty to count as present.
            val isSellerImageAndSellerNamePresent = appSellerImages && sellerName != null && sellerName.isNotEmpty()
            if (isSellerImageAndSellerNamePresent) false
            else {
                when {
                    // Flagged users never get the card, whatever their ad or conversation.
                    userIsFlagged -> false
                    // For example, a user with an empty ad id whose conversation id is
                    // "pending_conversation" gets the card. Otherwise it is shown only when the
                    // registered ad id equals the conversation ad's identifier.
                    userAdId.isEmpty() && conversationDescriptor.conversationId == "pending_conversation" -> true
                    else -> userAdId == conversationDescriptor.conversationAd.identifier
                }
            }
        } ?: false
    }
}
