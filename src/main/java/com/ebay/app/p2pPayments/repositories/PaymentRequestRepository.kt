package com.ebay.app.p2pPayments.repositories

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.config.AppConfig
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBoxSdk.reactiveWrappers.ReplayCache
import com.ebay.app.p2pPayments.api.P2pPaymentApi
import com.ebay.app.p2pPayments.api.P2pPaymentApiImpl
import com.ebay.app.p2pPayments.models.P2pInvoice
import com.ebay.app.p2pPayments.models.P2pPayment
import com.ebay.app.p2pPayments.models.P2pState
import com.ebay.app.p2pPayments.models.raw.RawFundingSelection
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.core.interfaces.AppSettingsCoreInterface
import com.ebay.core.interfaces.CoreMarkerInterface
import com.belrevex.messageBox.MessageBox
import com.nytimes.android.external.store3.base.Fetcher
import com.nytimes.android.external.store3.base.impl.StoreBuilder
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Repository for the payment requests
 */
class PaymentRequestRepository private constructor(
        private val dataManager: P2pPaymentApi,
        private val userManager: UserAccountManager
) {

    /**
     * Single shared instance. Kotlin's `lazy` is synchronized by default, so concurrent first
     * access builds only one repository.
     */
    companion object {
        @JvmStatic
        val instance: PaymentRequestRepository by lazy {
            PaymentRequestRepository(
                    P2pPaymentApiImpl(ApiRepositoryImpl.getInstance()),
                    UserAccountManager.getInstance())
        }
    }

    /**
     * conversationId is part of the key even though the fetch below never uses it. The same ad,
     * poster and replier in two conversations are therefore cached separately.
     */
    private data class P2pPaymentRequestKey(
        val conversationId: String,
        val adId: String,
        val posterId: String,
        val replierId: String
    )

    /**
     * A failed load becomes an empty list, so store readers never see the fetch error, only no
     * requests.
     */
    private val keyedStore = ReplayCache<P2pPaymentRequestKey, List<P2pPayment>> { key ->
        dataManager.loadFundingOptions(key.adId, key.posterId, key.replierId)
            .map { it.requests }
            .onErrorReturn { listOf() }
            .toObservable()

    }


    private val store: ListStore<P2pPayment, P2pPaymentRequestKey> = ListStore(MultimapCache()) {
        StoreBuilder
            .key<P2pPaymentRequestKey, List<P2pPayment>>()
            .fetcher(object : Fetcher<List<P2pPayment>, P2pPaymentRequestKey> {
                override fun fetch(key: P2pPaymentRequestKey): Single<List<P2pPayment>> {
                    // Takes the first emitted list. If the source completes without emitting, the
                    // Single fails with NoSuchElementException.
                    return keyedStore.get(key).firstOrError()
                }
            })
    }


    fun clear() {
        store.clear()
    }

    fun removeConversation(conversation: Conversation) {
        store.clear(conversationKeyOf(conversation))
    }


    /**
     * Observe and call api to create an invoice.  The end result is to add a new invoice to the list of
     * payment requests stored in [store].
     *
     * @param invoice The invoice to create
     * @param conversationId The conversation which the invoice is being created for
     * @return The invoice that was created
     */
    fun createPaymentRequest(invoice: P2pInvoice, conversationId: String): Single<P2pPayment> {

        val adId = invoice.ad.adId
        val posterId = invoice.posterId
        val replierId = invoice.replierId

        // This must equal conversationKeyOf for the same conversation. Otherwise the new invoice
        // is appended under a key that getPaymentRequests never reads.
        val key = P2pPaymentRequestKey(conversationId, adId, posterId, replierId)

        // doFinally runs after success or error, so the conversation list is cleared either way.
        return dataManager.createInvoice(invoice)
            .doOnSuccess { store.saveValue(key, it) }
            .doFinally { MessageBox.instance.clearConversations() }
    }


    /**
     * Cancel an existing payment request.
     */
    fun cancelPaymentRequest(paymentRequestId: String) {

        // If no cached request has this id, the Maybe is empty, so neither the optimistic update
        // nor the API call happens. The subscription is not kept, so it cannot be disposed.
        getRequestPairs(paymentRequestId)
            .map { (key, request) ->
                /* Create a cancelled version of this request */
                val cancelledRequest = P2pPayment.P2pPaymentBuilder(request)
                        .setState(P2pState.CANCELLED.getName())
                        .build()

                /* Add it to the cache (optimistic update) */
                store.replaceValue(key, request, cancelledRequest)
                MessageBox.instance.clearConversations()

                // The order is (key, cancelled, original). Below, `request` is the cancelled copy,
                // so on error the cancelled copy is swapped back for the original.
                Triple(key, cancelledRequest, request)
            }
            .flatMapSingle { (key, request, originalRequest) ->
                /* call the API and update the cache */
                dataManager.loadInvoice(paymentRequestId)
                        .doOnError {
                            /* If there was an error, add the original request to the cache */
                            store.replaceValue(key, request, originalRequest)
                        }
                        .doFinally { MessageBox.instance.clearConversations() }
            }
            .subscribe({ }, { })
    }

    private fun getRequestPairs(requestId: String): Maybe<Pair<P2pPaymentRequestKey, P2pPayment>> =
            store.observeFiltered(
                    valuePredicate = { request ->
                        request.paymentId == requestId
                    }
            )


    /**
     * Execute the given payment request
     */
    fun executePaymentRequest(
            paymentRequestId: String,
            fundingOptionId: String,
            application: CoreMarkerInterface,
            appSettings: AppSettingsCoreInterface
    ): Single<P2pPayment> {

        // The cache changes only after updateInvoice succeeds and only if a cached request has
        // this id. Otherwise the result is returned but not stored.
        val fundingSource = AppConfig.instanceOf().createP2pPayments(application, appSettings)
        val fundingType = fundingSource.fundingType

        /* call the api and update the cache */
        return dataManager.updateInvoice(paymentRequestId, RawFundingSelection(fundingOptionId, fundingType))
                .doOnSuccess { newRequest ->
                    /* If call was successful, replace the old version of the request in the cache */
                    getRequestPairs(paymentRequestId)
                            .subscribe { (key, request) ->
                                store.replaceValue(key, request, newRequest)
                                MessageBox.instance.clearConversations()
                            }
                }
    }


    /**
     * Get all the payment requests for the given conversation
     */
    fun getPaymentRequests(conversation: Conversation): Single<List<P2pPayment>> {
        val key = conversationKeyOf(conversation)

        return store.get(key)
    }

    private fun conversationKeyOf(conversation: Conversation): P2pPaymentRequestKey =
            P2pPaymentRequestKey(
                    conversationId = conversation.conversationId,
                    adId = conversation.adId,
                    posterId = resolvePosterId(conversation),
                    replierId = resolveReplierId(conversation))

    /**
     * Example: buyerId "b", counterPartyId "b", current user "s" gives poster "s". Otherwise the
     * counterparty posted the ad.
     */
    private fun resolvePosterId(conversation: Conversation): String {
        return if (conversation.buyerId == conversation.counterPartyId) {
            /* Current User is a Seller */
            userManager.userId
        } else {
            conversation.counterPartyId
        }
    }

    /**
     * This is the exact inverse of resolvePosterId's test, so exactly one of the two returns the
     * current user's id.
     */
    private fun resolveReplierId(conversation: Conversation): String {
        return if (conversation.buyerId != conversation.counterPartyId) {
            /* Current User is a Buyer */
            userManager.userId
        } else {
            conversation.counterPartyId
        }
    }

    /**
     * blockingGet blocks the calling thread and returns null when no cached request matches.
     */
    fun getPaymentRequest(paymentRequestId: String): P2pPayment? =
            getRequestPairs(paymentRequestId)
                    .blockingGet()?.second



}
