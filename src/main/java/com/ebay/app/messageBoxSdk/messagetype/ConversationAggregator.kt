/*
 * Builds the PayPal payment and invite messages shown inside one conversation.
 * getConversationMessages loads the conversation on the IO scheduler, then combines its ad,
 * payment requests and invite requests with Single.zip and hands all three to buildMessages. When
 * PayPal is off, the conversation is still pending, or any step except the ad lookup fails, the
 * result is an empty list rather than an error.
 */
package com.ebay.app.messageBoxSdk.messagetype

import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.MBInviteMessage
import com.ebay.app.messageBox.models.MBMessageInterface
import com.ebay.app.messageBox.models.MBPaymentMessage
import com.ebay.app.messageBoxSdk.reactiveWrappers.AdRepository
import com.ebay.app.messageBoxSdk.reactiveWrappers.ConversationRepositoryRx
import com.ebay.app.p2pPayments.config.PayPalConfig
import com.ebay.app.p2pPayments.models.P2pPayment
import com.ebay.app.p2pPayments.models.P2pState
import com.ebay.app.p2pPayments.models.P2pStatus
import com.ebay.app.p2pPayments.repositories.InviteRequestRepository
import com.ebay.app.p2pPayments.repositories.PaymentRequestRepository
import com.belrevex.messageBox.models.ConversationDescriptor
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Every collaborator has a default taken from app config or shared instances, so the no-argument
 * form needs no setup and other instances can be passed in.
 */
class ConversationAggregator(
        private val p2pPaymentConfig: PayPalConfig = AppConfig
                .instanceOf()
                .createP2pPaymentConfig(),
        private val rxConversationRepository: ConversationRepositoryRx = ConversationRepositoryRx(),
        private val paymentRequestRepository: PaymentRequestRepository = PaymentRequestRepository.instance,
        private val inviteRequestRepository: InviteRequestRepository = InviteRequestRepository.instance,
        private val rxAdDetailsRetriever: AdRepository = AdRepository()
){

    fun getConversationMessages(conversationDescriptor: ConversationDescriptor): Single<List<MBMessageInterface>> =
        if( p2pPaymentConfig.isPayPalEnabled && conversationDescriptor.conversationId != "pending_conversation") {
            // The later onErrorReturnItem covers failures of the conversation lookup and of
            // payments or invites inside zip; ad failures never reach it because fetchAdDetails
            // substitutes a fallback ad.
            rxConversationRepository
                .getConversationById(conversationDescriptor.conversationId)
                .subscribeOn(Schedulers.io())
                .flatMap { conversation ->
                    Single.zip(
                        fetchAdDetails(conversation),
                        fetchPayments(conversation),
                        fetchInvites(conversation)
                    ) { ad, payments, invites -> buildMessages(conversation, ad, payments, invites) }
                }
                .onErrorReturnItem(emptyList())
        }else{
            Single.just(emptyList())
        }

    private fun buildMessages(
        conversation: Conversation,
        ad: Ad,
        payments: List<P2pPayment>,
        invites: List<P2pStatus>
    ): List<MBMessageInterface> {
        // Mutates the passed conversation so its ad location matches the resolved ad; with the
        // fallback ad this writes back the value it already held.
        conversation.adLocationId = ad.locationId
        val paymentMessages = payments.map { MBPaymentMessage(it, conversation, ad) }

        // Computed once for the whole conversation: if any one of three payments is PENDING, it is
        // true, and every invite message receives true.
        val hasPendingPayment = payments.any { it.state == P2pState.PENDING }
        val inviteMessages = invites.map { MBInviteMessage(it, conversation, ad, hasPendingPayment) }

        // Invite messages come first, then payment messages, each group in the order its
        // repository returned.
        return inviteMessages + paymentMessages
    }

    private fun fetchInvites(conversation: Conversation): Single<List<P2pStatus>> {
        return inviteRequestRepository
            .getInviteRequests(conversation)

    }

    private fun fetchPayments(conversation: Conversation): Single<List<P2pPayment>> {
        return paymentRequestRepository
            .getPaymentRequests(conversation)
    }


    // On failure, falls back to an ad built from the fields stored on the conversation.
    private fun fetchAdDetails(conversation: Conversation) =
            rxAdDetailsRetriever.getAd(conversation.adId)
                .onErrorReturn {
                    Ad().also {
                        it.id = conversation.adId
                        it.categoryId = conversation.adCategoryId
                        it.locationId = conversation.adLocationId
                        it.title = conversation.adTitle
                    }
                }
}
