/*
 * Keeps the latest P2P invite-request status for each conversation, keyed by conversation id, ad
 * id and the buyer's id. Reads go through a persistent store whose fetcher pulls from a replay
 * cache, and that cache calls the transaction-details API. Sending and cancelling write results
 * straight into the store, then clear the message box conversations. All callers share the one
 * lazy instance.
 */
package com.ebay.app.p2pPayments.repositories

import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBoxSdk.reactiveWrappers.ReplayCache
import com.ebay.app.p2pPayments.models.P2pState
import com.ebay.app.p2pPayments.models.P2pStatus
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.core.networking.RetrofitException
import com.belrevex.messageBox.MessageBox
import com.nytimes.android.external.store3.base.Fetcher
import com.nytimes.android.external.store3.base.impl.StoreBuilder
import io.reactivex.Single

class InviteRequestRepository private constructor(
        private val mApiProxyInterface: ApiService,
        private val mUserManager: UserAccountManager) {
    /**
     * A failed transaction-details call becomes an empty list, so a fetch through this cache
     * yields an empty list instead of an error.
     */
    private val mReactiveStore =
            ReplayCache<InviteRequestKey, List<P2pStatus>> {
                mApiProxyInterface.getP2pTransactionDetails(it.replierId, it.adId)
                        .map { listOf(it) }
                        .onErrorReturn { listOf() }
                        .toObservable()
            }

    private val mStore: PersistentStore<List<P2pStatus>, InviteRequestKey> = PersistentStore(MultimapCache()) {
        StoreBuilder.key<InviteRequestKey, List<P2pStatus>>().fetcher(object : Fetcher<List<P2pStatus>, InviteRequestKey> {
            // Takes only the first emission of the replay cache for the key as the fetched value.
            override fun fetch(key: InviteRequestKey) =
                    mReactiveStore
                            .get(key)
                            .firstOrError()
        })
    }

    fun clear() {
        mStore.clear()
    }

    fun clearInviteRequest(conversation: Conversation) {
        mStore.clear(buildKey(conversation))
    }

    /**
     * Does nothing when no status is stored for the key, or the stored list is empty. The
     * subscribe handlers ignore both the result and any error.
     */
    fun cancelInviteRequest(conversation: Conversation) {
        val adId = conversation.adId
        val replierId = getReplierId(conversation)
        val key = InviteRequestKey(conversation.conversationId, adId, replierId)

        // The status is marked as cancelled right away and restored if the request fails.
        mStore.get(key)
                .filter { it.isNotEmpty() }
                .map { it.first() }
                .flatMapSingleElement { inviteRequest ->
                    val cancelledStatus = P2pStatus.P2pStatusBuilder(inviteRequest).setState(P2pState.CANCELLED.getName()).build()
                    mStore.persist(key, listOf(cancelledStatus))
                    // Clears the conversations after the optimistic write, so they reflect the
                    // cancelled state while the call is pending.
                    MessageBox.instance.clearConversations()
                    mApiProxyInterface.getVerificationCode(adId)
                            .doOnError { mStore.persist(key, listOf(inviteRequest)) }
                }
                .doFinally { MessageBox.instance.clearConversations() }
                .subscribe({ }, { })

    }

    /**
     * Callers must subscribe before anything is sent. The old status is removed first, so a failed
     * send leaves no entry for the key.
     */
    fun sendInviteRequest(conversation: Conversation): Single<P2pStatus> {
        val key = InviteRequestKey(conversation.conversationId, conversation.adId, getReplierId(conversation))
        mStore.clear(key)
        return mApiProxyInterface
                .getP2pPaymentDetails(conversation.counterPartyId, conversation.adId)
                .doOnSuccess {
                    // Stores the returned status as the only entry, replacing whatever was fetched
                    // before.
                    mStore.persist(key, listOf(it))
                    logOfferSuccess()
                }
                .doOnError { throwable ->
                    logOfferFailure(getErrorMessage(RetrofitException.fromThrowable(throwable)))
                }
                .doFinally { MessageBox.instance.clearConversations() }
    }

    fun getInviteRequests(conversation: Conversation) = mStore.fetch(buildKey(conversation))

    fun getCachedInviteRequest(conversation: Conversation): P2pStatus? {
        val adId = conversation.adId
        val replierId = getReplierId(conversation)
        val key = InviteRequestKey(conversation.conversationId, adId, replierId)
        // Blocks the calling thread until the store answers. Returns null when nothing is stored
        // or the list is empty.
        return mStore.get(key).blockingGet()?.lastOrNull()
    }

    private fun buildKey(conversation: Conversation) =
        InviteRequestKey(conversation.conversationId, conversation.adId, getReplierId(conversation))

    // The replier is always the buyer of the conversation.
    private fun getReplierId(conversation: Conversation): String {
        // For example, with buyer "b1" and counterparty "s1" the user is the buyer, so the user's
        // id is used. With counterparty "b1", "b1" is used.
        val replyId = if (conversation.buyerId != conversation.counterPartyId) {
            mUserManager.userId
        } else {
            conversation.counterPartyId
        }
        return replyId
    }

    private fun logOfferSuccess() {
        AnalyticsBuilder()
                .setPageName("AdConversation")
                .trackSecondaryAction("P2PPaymentOfferSuccess")
    }

    private fun logOfferFailure(errorMessage: String) {
        AnalyticsBuilder()
                .setPageName("AdConversation")
                .setLabel("err=$errorMessage")
                .trackSecondaryAction("P2PPaymentOfferFail")
    }

    /**
     * Equality covers all three fields, so the same conversation seen by another replier gets its
     * own entry.
     */
    internal data class InviteRequestKey(
            val conversationId: String,
            val adId: String,
            val replierId: String)

    companion object {

        @JvmStatic
        val instance: InviteRequestRepository by lazy {
            InviteRequestRepository(
                    ApiRepositoryImpl.getInstance(),
                    UserAccountManager.getInstance()
            )
        }

    }

}
