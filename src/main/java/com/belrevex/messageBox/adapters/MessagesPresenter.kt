/*
 * Builds the list of messages shown for the current conversation and hands it to a change
 * listener. subscribe watches the current-conversation stream and tells the listener about each
 * new conversation. It then loads that conversation's messages: canned messages and an optional
 * legal disclaimer for unflagged conversations, then injected sortable messages, then the meet-me
 * filter. Each step falls back to its input list on error. The result is sorted by date, stored in
 * the message group store that timestamp formatting reads, and delivered to the adapter. Because
 * switchMapSingle is used, a newer conversation drops any load still running for the previous one.
 */
package com.belrevex.messageBox.adapters

import com.belrevex.messageBox.ConversationLoader
import com.belrevex.messageBox.ConversationMessagesLoader
import com.belrevex.messageBox.adapters.viewHolders.MeetMeMessageViewModel
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.hasSelfMessage
import com.belrevex.messageBox.extensions.mapToConversation
import com.belrevex.messageBox.extensions.subscribeIoObserveMain
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.meetme.MeetMeMapper
import com.belrevex.messageBox.meetme.MeetMeMessageFilter
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.models.CannedMessageList
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationDescriptorBuilder
import com.belrevex.messageBox.models.ConversationFlag
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.ConversationMessageViewModel
import com.belrevex.messageBox.models.ConversationSendingImageViewModel
import com.belrevex.messageBox.models.ConversationSystemMessageViewModel
import com.belrevex.messageBox.models.ConversationUploadingImageViewModel
import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.models.LegalDisclaimerMessage
import com.belrevex.messageBox.models.MeetMeMessage
import com.belrevex.messageBox.models.MessageGroupStore
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.SendingImageMessage
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.SystemMessage
import com.belrevex.messageBox.models.UploadingImageMessage
import com.belrevex.messageBox.repositories.CurrentConversationManager
import com.belrevex.messageBox.utils.TimestampFormatter

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class MessagesPresenter(private val adapter: ConversationChangeListener,
                        private val cannedMessageService: ConversationMessagesLoader = MessageBox.instance.provider.cannedMessageService,
                        private val currentConversationSupplier: CurrentConversationManager = CurrentConversationManager.instance,
                        private val sortableMessageInjector: ConversationLoader = MessageBox.instance.provider.sortableMessageInjector,
                        private val messageGroupSorter: MessageGroupStore = MessageGroupStore(),
                        private val timestampFormatter: TimestampFormatter = TimestampFormatter(),
                        private val meetMeComposer: MeetMeMessageFilter = MeetMeMessageFilter()) : DisposableOwner {

    /**
     * Holds every subscription created by subscribe; detach disposes them together through the
     * helper.
     */
    override val disposable = CompositeDisposable()

    fun detach() {
        DisposableOwner.DisposableHelper.dispose(this)
    }

    /**
     * Each call adds another pipeline to disposable, so calling it twice without detach makes the
     * adapter receive every update twice.
     */
    fun subscribe() {
        currentConversationSupplier.conversationObservable.mapToConversation().doOnNext {
            adapter.onConversationChanged(it)
        }.switchMapSingle {
            loadConversationMessages(it)
        }.switchMapSingle {
            // it.first is the conversation and it.second the loaded list; if injection fails, that
            // list passes on without injected items.
            injectSortableMessages(it.first, it.second).onErrorReturnItem(it.second)
        }.switchMapSingle {
            // On a filter error the unfiltered list continues, so one failing step never ends the
            // subscription.
            meetMeComposer.filterMessages(it).onErrorReturnItem(it)
        }.map {
            // Sorting comes before displayMessages so the group store holds the final order that
            // formatMessage receives in toTextItem and toDateItem.
            it.sortByDate().apply { displayMessages(this) }
        }.subscribeIoObserveMain().subscribeWithErrorLog { enrichedMessages ->
            adapter.onConversationsChanged(enrichedMessages)
        }.addTo(disposable)
    }

    /**
     * Picks a view model by runtime type; any message matching none of the branches is returned
     * unchanged.
     */
    fun enrichMessage(message: SortableMessage, currentConversation: Conversation2): SortableMessage = when (message) {
        is UploadingImageMessage -> message.toAttachmentItem()
        is SendingImageMessage -> message.toOfferItem()
        is MeetMeMessage -> message.toMeetMeItem(currentConversation.identifier)
        is ConversationMessage -> message.toTextItem(currentConversation)
        is SystemMessage -> message.toDateItem()
        else -> message
    }

    private fun MeetMeMessage.toMeetMeItem(conversationId: String): MeetMeMessageViewModel {
        // The mapper returns date then time, while the view model constructor takes time before
        // date.
        val (date, time) = MeetMeMapper.instance.formatMessagePair(proposal)
        return MeetMeMessageViewModel(conversationId, time, date, MeetMeMapper.instance.getMessageStatus(this), this)
    }

    private fun SendingImageMessage.toOfferItem() =
            ConversationSendingImageViewModel(this, MessageBox.instance.currentUser.imageUrl)

    private fun UploadingImageMessage.toAttachmentItem() =
            ConversationUploadingImageViewModel(this, MessageBox.instance.currentUser.imageUrl)

    private fun ConversationMessage.toTextItem(conversation: Conversation2) =
            ConversationMessageViewModel(conversation.identifier, this, resolveSender(conversation), timestampFormatter.formatMessage(this, messageGroupSorter))

    private fun SystemMessage.toDateItem() = ConversationSystemMessageViewModel(this, timestampFormatter.formatMessage(this, messageGroupSorter))

    /**
     * Only messages whose sender is ME map to the current user; every other sender maps to the
     * conversation's counterParty.
     */
    private fun ConversationMessage.resolveSender(conversation: Conversation2): ConversationUser =
            if (sender == MessageSender.ME) MessageBox.instance.currentUser else conversation.counterParty

    // Canned messages and the legal disclaimer are only added to conversations that are not flagged
    private fun loadConversationMessages(conversation: Conversation2): Single<Pair<Conversation2, List<SortableMessage>>> =
            if (conversation.flagState == ConversationFlag.NotFlagged) {
                // Observable.just emits once, so firstOrError takes the single combined list.
                // Canned messages follow the conversation messages, and the disclaimer comes last.
                // toSingle(sortableMessages) keeps the list when the disclaimer Maybe is empty.
                // Any error in the chain yields the bare conversation messages.
                Observable.just(conversation.messages)
                        .switchMapSingle { conversationMessages -> loadCannedMessages(conversation).map { cannedMessages -> conversationMessages + cannedMessages } }
                        .switchMapSingle { sortableMessages -> loadLegalDisclaimer(conversation).map { legalMessage -> sortableMessages + legalMessage }.toSingle(sortableMessages) }
                        .map { conversation to it }
                        .firstOrError()
                        .onErrorReturnItem(conversation to conversation.messages)
            } else {
                // Flagged conversations skip both extra loads and keep only their own messages.
                Single.just(conversation to conversation.messages)
            }

    /**
     * Whatever the service returns is wrapped into one CannedMessageList, so it adds exactly one
     * list item.
     */
    private fun loadCannedMessages(conversation: Conversation2): Single<SortableMessage> =
            cannedMessageService
                    .loadMessages(conversation)
                    .map { CannedMessageList(it) }

    /**
     * The disclaimer appears only while the conversation has no message from the current user;
     * after the first one, the Maybe is empty.
     */
    private fun loadLegalDisclaimer(conversation: Conversation2): Maybe<SortableMessage> =
            if (!conversation.hasSelfMessage())
                Maybe.just(LegalDisclaimerMessage())
            else
                Maybe.empty()


    /**
     * The descriptor carries only the conversation id and ad; loaded items are appended after the
     * given messages, and the later sort fixes their position.
     */
    private fun injectSortableMessages(conversation: Conversation2,
                                       messages: List<SortableMessage>): Single<List<SortableMessage>> =
            sortableMessageInjector.loadConversations(ConversationDescriptorBuilder().apply {
                setConversationId(conversation.identifier)
                setConversationAd(conversation.ad)
            }.build())
                    .map { messages + it }

    /**
     * sortedBy is stable, so messages with equal sortByDate keep their appended order, for example
     * conversation messages before canned ones.
     */
    private fun List<SortableMessage>.sortByDate(): List<SortableMessage> = sortedBy { it.sortByDate }

    private fun displayMessages(it: List<SortableMessage>) {
        messageGroupSorter.setMessages(it)
    }
}
