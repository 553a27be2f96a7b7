/*
 * MessageCreator sends outgoing text and image messages for the current conversation. Each message
 * is first shown in the ConversationRepository as a PENDING or uploading placeholder, then sent
 * through the conversation service, and the placeholder is then replaced by a SENT or FAILED copy.
 * Text sends go through a relay that handles them one at a time in order, while image sends upload
 * the picture first and then send on their own. Successful sends drop any saved failed copy,
 * remember the message date, report an analytics event and either move the current conversation to
 * a new id or open the conversation. Every step reads the conversation id and ad from
 * CurrentConversationManager at the moment it runs.
 */
package com.belrevex.messageBox.repositories

import android.net.Uri
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxRepository
import com.belrevex.messageBox.analytics.AnalyticsReceiver
import com.belrevex.messageBox.extensions.subscribeOnMainSingle
import com.belrevex.messageBox.extensions.subscribeSilently
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.ConversationMessageBuilder
import com.belrevex.messageBox.models.ConversationState
import com.belrevex.messageBox.models.MessageDescriptor
import com.belrevex.messageBox.models.MessageDescriptorBuilder
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.SendingImageMessage
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.models.UploadingImageMessage
import com.belrevex.messageBox.network.ebayPictureService.ImageUrlMapper
import com.belrevex.messageBox.repositories.failedMessages.FailedMessageHandler
import com.belrevex.messageBox.repositories.failedMessages.FailedMessagePersister
import com.belrevex.messageBox.utils.generateLocalId
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import java.util.Date

class MessageCreator constructor(
    private val repository: ConversationRepository = ConversationRepository.instance,
    private val epsImageUploader: ImageUrlMapper = ImageUrlMapper.instance,
    private val conversationService: MessageBoxRepository = MessageBox.instance.provider.conversationService,
    private val analyticsReceiver: AnalyticsReceiver = MessageBox.instance.provider.analyticsReceiver,
    private val conversationSupplier: CurrentConversationManager = CurrentConversationManager.instance,
    private val failedMessagePersister: FailedMessagePersister = FailedMessageHandler.instance,
    private val messageBox: MessageBox = MessageBox.instance
) {
    /**
     * Queue of text messages: concatMapMaybeDelayError starts the next send only after the
     * previous Maybe ends, so messages go out in the order they were accepted. Because the relay
     * never terminates, a delayed error is never emitted downstream, so one failed send does not
     * stop later ones.
     */
    private val sendMessageRelay = PublishRelay.create<ConversationMessage>().apply {
        concatMapMaybeDelayError(::sendConversationMessage)
            .subscribeSilently()
    }

    /**
     * The placeholder is stored before the message is queued, so it is already in the repository
     * when a later success or failure replaces it.
     */
    fun sendTextMessage(messageText: String, quotedMessage: SortableMessage? = null) {
        val identifier = getQuotedText(quotedMessage)

        val localMessage = createTextMessage(messageText, identifier)

        persistPendingMessage(localMessage, quotedMessage)

        sendMessageRelay.accept(localMessage)
    }

    /**
     * When the replaced message is a ConversationMessage, its identifier is reused so the new copy
     * keeps the same id; any other type or null gets a fresh local id.
     */
    private fun getQuotedText(quotedMessage: SortableMessage?) =
        (quotedMessage as? ConversationMessage)?.identifier ?: generateLocalId()

    private fun createTextMessage(messageText: String, identifier: String): ConversationMessage {
        return ConversationMessageBuilder().apply {
            setIdentifier(identifier)
            setText(messageText)
            setSender(MessageSender.ME)
            setState(State.PENDING)
        }.build()
    }

    /**
     * With no message to replace, the new one is appended; otherwise it takes the place of the
     * given message.
     */
    private fun persistPendingMessage(localMessage: ConversationMessage, quotedMessage: SortableMessage?) {
        val conversationId = conversationSupplier.getConversationId()
        if (quotedMessage == null) {
            repository.addMessage(conversationId, localMessage)
        } else {
            repository.replaceMessage(conversationId, quotedMessage, localMessage)
        }
    }

    /**
     * The three Maybe outcomes each finish the message once: a returned conversation goes to
     * onMessageSent, an error marks it FAILED, and an empty completion goes to onSendSuccess.
     */
    private fun sendConversationMessage(message: ConversationMessage): Maybe<Conversation2> {
        val messageDescriptor = createSendRequest(message)
        return conversationService.sendMessage(messageDescriptor)
            .doOnSuccess { onMessageSent(messageDescriptor, message, it) }
            .doOnError { onSendFailure(messageDescriptor, message) }
            // Sent, but no conversation was returned
            .doOnComplete { onSendSuccess(messageDescriptor, message) }
    }

    /**
     * Runs when the queue reaches this message, not when it was accepted, so the conversation id
     * and ad are the ones current at send time.
     */
    private fun createSendRequest(message: ConversationMessage): MessageDescriptor {
        return MessageDescriptorBuilder().apply {
            setMessageText(message.text)
            setConversationId(conversationSupplier.getConversationId())
            setAdId(conversationSupplier.getAd().identifier)
        }.build()
    }

    /**
     * The SENT copy is stamped with the current time as its sort date.
     */
    private fun onMessageSent(request: MessageDescriptor, message: ConversationMessage, conversation: Conversation2) {
        handleSendResult(
            repository = repository,
            conversationId = request.conversationId,
            adId = request.adId,
            existing = message,
            updated = message.copy(sortByDate = Date(), state = State.SENT),
            conversation = conversation,
            eventName = "MessageSendSuccess"
        )
    }

    private fun onSendFailure(request: MessageDescriptor, message: ConversationMessage) {
        markTextFailed(repository, request.conversationId, message)
    }

    private fun onSendSuccess(request: MessageDescriptor, message: ConversationMessage) {
        onTextSent(repository, message, request.conversationId, "MessageSendSuccess")
    }

    /**
     * Returns the upload's Disposable so the caller can cancel it. The conversation id for the
     * failure path is taken now, before the upload starts.
     */
    fun uploadImage(uri: Uri, messagePrefix: String, replacedMessage: SortableMessage? = null): Disposable {
        val conversationId = conversationSupplier.getConversationId()

        val uploadingMessage = UploadingImageMessage(uri, messagePrefix)

        replacedMessage
            ?.let { repository.replaceMessage(conversationId, it, uploadingMessage) }
            ?: repository.addMessage(conversationId, uploadingMessage)

        return epsImageUploader.uploadUri(uri)
            .subscribeOnMainSingle()
            .subscribe(
                { epImageUrl ->
                    val message = ConversationMessageBuilder().apply {
                        // messagePrefix is a format string: a prefix of "img %s" and an uploaded
                        // URL u give the text "img u".
                        setText(messagePrefix.format(epImageUrl))
                        setSender(MessageSender.ME)
                        setState(State.PENDING)
                    }.build()

                    val sendingImageMessage = SendingImageMessage(uri, message)

                    sendImageMessage(sendingImageMessage, uploadingMessage)
                },
                { error ->
                    repository.replaceMessage(conversationId, uploadingMessage, uploadingMessage.copy(state = State.FAILED))
                }
            )
    }

    /**
     * Unlike text messages, image sends bypass the relay, so they can run alongside queued text
     * sends. The placeholder is swapped for the SendingImageMessage before the request is made.
     */
    fun sendImageMessage(sendingImageMessage: SendingImageMessage, placeholderMessage: SortableMessage) {
        val conversationId = conversationSupplier.getConversationId()
        val currentAdId = conversationSupplier.getAd().identifier

        repository.replaceMessage(conversationId, placeholderMessage, sendingImageMessage)

        val messageDescriptor = MessageDescriptorBuilder().apply {
            setMessageText(sendingImageMessage.message.text)
            setConversationId(conversationId)
            setAdId(currentAdId)
        }.build()

        // Success with a conversation goes through handleSendResult, an error marks the image
        // FAILED, and an empty completion goes to onImageSent.
        conversationService.sendMessage(messageDescriptor).subscribe(
            { conversation ->
                val sentImageMessage = sendingImageMessage.copy(message = sendingImageMessage.message.copy(state = State.SENT))
                handleSendResult(
                    repository = repository,
                    conversationId = conversationId,
                    adId = currentAdId,
                    existing = sendingImageMessage,
                    updated = sentImageMessage,
                    conversation = conversation,
                    eventName = "MessageImageSent"
                )
            },
            { markImageFailed(repository, sendingImageMessage, conversationId) },
            { onImageSent(repository, sendingImageMessage, conversationId, "MessageImageSent") }
        )
    }

    /**
     * The FAILED copy is both shown in the repository and saved by the failed-message persister.
     */
    private fun markImageFailed(repository: ConversationRepository, sendingImageMessage: SendingImageMessage, conversationId: String) {
        val failedImageMessage = sendingImageMessage.copy(message = sendingImageMessage.message.copy(state = State.FAILED))
        repository.replaceMessage(conversationId, sendingImageMessage, failedImageMessage)
        failedMessagePersister.saveMessage(failedImageMessage)
    }

    /**
     * The image keeps its existing sort date, unlike onTextSent, which stamps a new one. The
     * conversation is not reopened here.
     */
    private fun onImageSent(repository: ConversationRepository, sendingMessage: SendingImageMessage, conversationId: String, successEventName: String) {
        repository.rememberMessageDate(sendingMessage.message)

        val sentImageMessage = sendingMessage.copy(message = sendingMessage.message.copy(state = State.SENT))

        failedMessagePersister.removeMessage(sentImageMessage)

        repository.replaceMessage(conversationId, sendingMessage, sentImageMessage)

        (conversationSupplier.getCurrentConversation() as? ConversationState.Content)?.conversation?.let {
            reportSentConversation(successEventName, it)
        }
    }

    /**
     * Handles a text send that completed without returning a conversation. The event is reported
     * against whatever conversation is currently loaded.
     */
    private fun onTextSent(repository: ConversationRepository, existingMessage: ConversationMessage, conversationId: String, successEventName: String) {
        val sentMessage = existingMessage.copy(sortByDate = Date(), state = State.SENT)

        repository.rememberMessageDate(sentMessage)

        failedMessagePersister.removeMessage(existingMessage)

        repository.replaceMessage(conversationId, existingMessage, sentMessage)

        (conversationSupplier.getCurrentConversation() as? ConversationState.Content)?.conversation?.let {
            reportSentConversation(successEventName, it)
        }

        // Opens the conversation the message was sent to, which may differ from the one now
        // current.
        messageBox.openConversation(conversationId)
    }

    private fun markTextFailed(repository: ConversationRepository, conversationId: String, message: ConversationMessage) {
        repository.replaceMessage(conversationId, message, message.copy(state = State.FAILED))
        failedMessagePersister.saveMessage(message.copy(state = State.FAILED))
    }

    /**
     * Shared success path for sends that return a conversation. A stored failed copy of the
     * original is removed first. The when has no else branch, so other SortableMessage types skip
     * rememberMessageDate.
     */
    private fun handleSendResult(repository: ConversationRepository, conversationId: String, adId: String, existing: SortableMessage, updated: SortableMessage, conversation: Conversation2, eventName: String) {
        failedMessagePersister.removeMessage(existing)

        when(updated) {
            is ConversationMessage -> repository.rememberMessageDate(updated)
            is SendingImageMessage -> repository.rememberMessageDate(updated.message)
        }

        repository.replaceMessage(conversationId, existing, updated)

        // The server answered with another conversation for the one still shown: switch to its id
        if (conversation.identifier != conversationSupplier.getConversationId() && conversationId == conversationSupplier.getConversationId() && adId == conversationSupplier.getAd().identifier) {
            // Reached only when the returned id differs, the shown conversation is still the one
            // the message was sent to, and the ad is unchanged. For example, sending to "a" for ad
            // X while still viewing "a" with X, with the server returning "b", switches the id to
            // "b". If the user had moved to "c", "a" is opened instead.
            conversationSupplier.updateConversationId(conversation.identifier)
        } else {
            messageBox.openConversation(conversationId)
        }

        reportSentConversation(eventName, conversation)
    }

    private fun reportSentConversation(eventName: String, conversation: Conversation2) {
        // The event is sent with an empty second argument and the conversation as context.
        analyticsReceiver.onEvent(eventName, "", conversation)
    }

    /**
     * Built on the first getInstance call. The default arguments call
     * MessageBox.instance, so MessageBox must be available by then.
     */
    private object SingletonHolder { val instance = MessageCreator() }
    companion object {
        /**
         * Both the holder object and the lazy delegate defer construction until getInstance is
         * first called.
         */
        private val instanceDelegate = lazy { SingletonHolder.instance }
        fun getInstance() = instanceDelegate.value
    }
}
