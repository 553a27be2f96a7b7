/*
 * Drives a conversation screen by subscribing to the view's stream of conversation states. Content
 * becomes a counterparty display name and ad details, kept in an immutable state object that the
 * view reads back for its title and toolbar options. start must run before any state is handled.
 * stop cancels every subscription held in one CompositeDisposable and resets the notification
 * handlers' current conversation. Errors whose message matches a network-failure or
 * session-timeout code become view calls, and an Empty state resets notifications and opens a deep
 * link.
 */
package com.ebay.app.messageBoxSdk.fragments

import android.view.MenuItem
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.messageBox.config.MessageBoxConfig
import com.ebay.app.messageBox.push.notifications.PushMessageHandler
import com.ebay.app.messageBoxSdk.menu.ConversationMenuItems
import com.ebay.app.messageBoxSdk.reactiveWrappers.AdRepository
import com.ebay.app.messageBoxSdk.reactiveWrappers.UserProfileReactiveRepository
import com.ebay.app.p2pPayments.notifications.P2pPaymentNotificationHandler
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.models.ConversationState
import com.belrevex.messageBox.models.MessageBoxError
import io.reactivex.disposables.CompositeDisposable

internal class ConversationPresenter(
    private val view: ConversationView,
    private val rxAdDetailsRetriever: AdRepository = AdRepository(),
    private val rxUserProfileRepository: UserProfileReactiveRepository = UserProfileReactiveRepository(),
    private val messageBoxConfig: MessageBoxConfig = MessageBoxConfig.getInstance()
) {

    /**
     * Holds the state-stream subscription and every profile and ad fetch; clear rather than
     * dispose lets a later start add new subscriptions to it.
     */
    private val disposables = CompositeDisposable()
    private var state = ConversationFragmentViewModel()

    fun start() {
        subscribeToConversationRequests()
    }

    fun stop() {
        disposables.clear()
        clearNotifications()
    }

    fun isSmsAllowed() = state.showSmsOptionInToolbar

    fun isPhoneAllowed() = state.showCallOptionInToolbar

    /**
     * An empty counterparty name, as before any profile has arrived, gives the generic chat title;
     * any non-empty name goes to the per-user title.
     */
    fun getConversationTitle() = when (state.counterPartyName.isEmpty()) {
        true -> view.getChatTitle()
        false -> view.getChatWithUserTitle(state.counterPartyName)
    }

    fun getAd() = state.ad

    fun reportConversation() {
        view.reportConversation()
    }

    /**
     * Reads the config's isShowCannedResponses flag; when it is true the report item opens a
     * dialog, otherwise the report is sent and success is shown at once.
     */
    private fun isBlockingEnabled() = messageBoxConfig.isShowCannedResponses

    /**
     * Returns true only for the report item, marking the selection as handled; every other item
     * returns false.
     */
    fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId == ConversationMenuItems.reportMenuItem.itemId) {
            true -> {
                when (isBlockingEnabled()) {
                    true -> view.showReportDialog()
                    false -> {
                        view.reportConversation()
                        view.showReportSuccess()
                    }
                }
                true
            }
            false -> false
        }

    // Loads by conversation id when one is given, otherwise falls back to the ad.
    fun showConversation(conversationId: String?, ad: ConversationAd?) {
        view.invalidateOptionsMenu()
        when (conversationId.isNullOrEmpty()) {
            true -> when (ad != null) {
                true -> view.loadConversationAd(ad)
                // Reached when the id is null or empty and the ad is also null.
                false -> throw IllegalArgumentException("MessageBoxSdkConversationFragment requires a valid conversationId or valid conversationAd. Both are invalid!")
            }
            // isNullOrEmpty being false means the id is non-null, so the assertion cannot throw
            // here.
            false -> view.loadConversation(conversationId!!)
        }
    }

    fun handleError(error: MessageBoxError) {
        // Compares the throwable's message text with each code's toString; any other message,
        // including null, is ignored.
        val message = error.throwable.message

        if (message == ApiErrorCode.NETWORK_FAILURE_ERROR.toString()) {
            view.showNetworkFailure()
        } else if (message == ApiErrorCode.SESSION_TIMEOUT_ERROR.toString()) {
            view.openLogin()
        }
    }

    private fun subscribeToConversationRequests() {
        view
            .getConversationMessages()
            .doOnNext(::handleConversationState)
            .subscribe()
            .addTo(disposables)
    }

    private fun handleConversationState(conversationState: ConversationState) {
        when (conversationState) {
            is ConversationState.Content -> handleConversation(conversationState.conversation)
            is ConversationState.Error -> handleError(conversationState.error)
            is ConversationState.Empty -> {
                clearNotifications()
                view.openDeepLink()
            }
        }
    }

    private fun handleConversation(conversation: Conversation2) {
        // Both notification handlers record this id as the current conversation until
        // clearNotifications resets them.
        PushMessageHandler.getInstance().setCurrentConversationId(conversation.identifier)
        P2pPaymentNotificationHandler.getInstance().setConversationId(conversation.identifier)

        // Falls back to the conversation's own counterparty name when the profile fetch fails or
        // its displayName is null, then asks the view to redraw the title.
        fetchDisplayName(conversation.counterParty.identifier) { displayName ->
            applyDisplayName(displayName ?: conversation.counterParty.name)
            view.refreshActionBarTitle()
        }

        // Runs alongside the name fetch with no order between them; on failure the callback is
        // skipped, so the toolbar flags and ad keep their previous values.
        fetchAd(conversation.ad.identifier) { ad ->
            applyAd(ad)
            view.invalidateOptionsMenu()
        }

    }

    private fun fetchDisplayName(userId: String, callback: (displayName: String?) -> Unit) {
        rxUserProfileRepository
            .getUserProfile(userId)
            .subscribe(
                { userProfile -> callback(userProfile.displayName) },
                { callback(null) }
            )
            .addTo(disposables)
    }

    private fun fetchAd(adId: String, callback: (ad: Ad) -> Unit) {
        rxAdDetailsRetriever
            .getAd(adId)
            .subscribe({ ad -> callback(ad) }, {})
            .addTo(disposables)
    }

    private fun clearNotifications() {
        PushMessageHandler.getInstance().clearCurrentConversation()
        P2pPaymentNotificationHandler.getInstance().clearConversationId()
    }

    private fun applyDisplayName(name: String) {
        state = state.copy(counterPartyName = name)
    }

    private fun applyAd(ad: Ad) {
        // An option shows only when the ad allows it and is not the signed-in user's own, e.g. an
        // ad accepting SMS that the user posted gives showSmsOptionInToolbar false.
        val hasSmsPermissionAndNotYourAd = ad.acceptsSMS() && !ad.belongsToSignedInUser()
        val hasPhonePermissionAndNotYourAd = ad.acceptsPhoneCalls() && !ad.belongsToSignedInUser()

        state = state.copy(
            showSmsOptionInToolbar = hasSmsPermissionAndNotYourAd,
            showCallOptionInToolbar = hasPhonePermissionAndNotYourAd,
            ad = ad
        )
    }

}
