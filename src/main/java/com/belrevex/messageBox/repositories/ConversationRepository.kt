/*
 * Keeps an in-memory list of conversations in a BehaviorSubject and exposes it, along with
 * loading, error, count and data-source streams, to the rest of the message box. List refreshes
 * are throttled, then fetched from the injected MessageRepository and merged with cached messages,
 * while requests for a single conversation load its details and splice them into the list, or
 * insert a pending placeholder if nothing exists yet. Messages added locally, failed messages from
 * the persister and queued sends are folded into each merged conversation. Deletions remove
 * conversations from the list first and add them back if the service call fails or is disposed.
 * Every list change goes through conversationsSubject, and most read-modify-write paths serialize
 * on the shared memoryLock.
 */
package com.belrevex.messageBox.repositories

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.analytics.AnalyticsReceiver
import com.belrevex.messageBox.extensions.filterConversations
import com.belrevex.messageBox.extensions.subscribeIgnoringErrors
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.extensions.checkReceiver
import com.belrevex.messageBox.repositories.failedMessages.FailedMessageHandler
import com.belrevex.messageBox.repositories.failedMessages.FailedMessagePersister
import com.belrevex.messageBox.models.ConversationBuilder
import com.belrevex.messageBox.models.ConversationDelivery
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.ConversationFlag
import com.belrevex.messageBox.models.ConversationListDelivery
import com.belrevex.messageBox.models.ConversationListDescriptorBuilder
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.DataSource
import com.belrevex.messageBox.models.ErrorWhile
import com.belrevex.messageBox.models.MessageBoxError
import com.belrevex.messageBox.models.MessageDescriptorBuilder
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.SendingImageMessage
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.models.TimedMessage
import com.belrevex.messageBox.models.UploadingImageMessage
import com.belrevex.messageBox.models.toConversationError

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The constructor is protected, so callers normally use the lazy instance; the defaults pull the
 * service and analytics receiver from MessageBox.instance.provider, which must be set up before
 * first access.
 */
open class ConversationRepository protected constructor(
    private val internalConversationService: MessageRepository = ConversationRepositoryImpl(
        MessageBox.instance.provider.conversationService
    ),
    private val analyticsReceiver: AnalyticsReceiver = MessageBox.instance.provider.analyticsReceiver,
    private val conversationRepositoryConfig: RetryConfig = RetryConfig(),
    private val failedMessageHandler: FailedMessagePersister = FailedMessageHandler.instance
) {
    /**
     * Starts false, so subscribers see a definite loading state before any request runs.
     */
    private val loadingSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val conversationsSubject: BehaviorSubject<List<TimedMessage>> = BehaviorSubject.create()
    private val errorSubject: PublishSubject<MessageBoxError> = PublishSubject.create<MessageBoxError>()
    /**
     * Holds -1 until the first list arrives; after that it follows the list size through the
     * subscription in init.
     */
    private val conversationCountSubject = BehaviorSubject.createDefault(-1)
    /**
     * Remembers the source reported by the most recent list or detail response, starting at
     * NETWORK.
     */
    private val dataSourceSubject: BehaviorSubject<DataSource> = BehaviorSubject.createDefault(DataSource.NETWORK)

    /**
     * Carries the showProgress flag of each refresh request; the init block throttles it before
     * any network call.
     */
    private val conversationsRefreshSubject = PublishSubject.create<Boolean>()

    val errors: Observable<MessageBoxError> = errorSubject
    val loading: Observable<Boolean> = loadingSubject
    val conversationCount: Observable<Int> = conversationCountSubject
    val dataSource : Observable<DataSource> = dataSourceSubject

    /**
     * Carries single-conversation detail requests; descriptors with the pending id are filtered
     * out before fetching.
     */
    private val conversationRefreshSubject = PublishSubject.create<ConversationDescriptor>()
    /**
     * Maps message identifier to sortByDate; resolveMessagesForDelivery reads this map, clears it
     * and fills it again on each merge.
     */
    private val messageDates = mutableMapOf<String, Date>()

    init {
        // throttleLatest passes the first request through at once, then at most one request per
        // minDelay seconds and keeps the newest flag, so a burst of refreshes leads to few
        // fetches.
        conversationsRefreshSubject
            .throttleLatest(conversationRepositoryConfig.minDelay, TimeUnit.SECONDS)
            .subscribe { showProgress ->
            requestConversations(showProgress)
                .subscribe({
                    dataSourceSubject.onNext(it.source)
                    synchronized(memoryLock) {
                        // Runs on the io thread used by requestConversations, so it takes
                        // memoryLock like the other writers before replacing the list.
                        conversationsSubject.onNext(restoreCachedMessages(it.conversationsList))
                    }
                    loadingSubject.onNext(false)
                }, {
                    errorSubject.onNext(it.toConversationError(ErrorWhile.LOADING_CONVERSATIONS))
                    loadingSubject.onNext(false)
                })
        }.checkReceiver()

        // Each descriptor triggers its own detail fetch; its outcome reaches the list or
        // errorSubject through the side effects in fetchConversationDetails.
        conversationRefreshSubject
            .filter { it.conversationId != Conversation2.PENDING_CONVERSATION_ID }
            .subscribeWithErrorLog {
                fetchConversationDetails(it).subscribeIgnoringErrors()
        }

        // Each new list, including an empty one, pushes its size to the count stream.
        conversationsSubject.subscribe { conversationCountSubject.onNext(it.size) }
            .checkReceiver()
    }

    /**
     * The Maybe has three outcomes: success merges the loaded conversation into the list, empty
     * completion inserts a pending placeholder built from the descriptor, and an error goes to
     * errorSubject as LOADING_CONVERSATION_DETAILS.
     */
    private fun fetchConversationDetails(descriptor: ConversationDescriptor): Maybe<ConversationDelivery> {
        return internalConversationService
            .loadConversationDetails(descriptor)
            .doOnSuccess {
                dataSourceSubject.onNext(it.source)
                setPendingConversation(descriptor, it.conversation)
            }
            .doOnError { emitConversationError(it) }
            .doOnComplete { createPendingConversation(descriptor) }
    }

    private fun setPendingConversation(
        descriptor: ConversationDescriptor,
        conversation: Conversation2
    ) {
        val conversationList = mergePendingConversation(descriptor, conversation)
        conversationsSubject.onNext(conversationList)
    }

    private fun emitConversationError(it: Throwable) {
        errorSubject.onNext(it.toConversationError(ErrorWhile.LOADING_CONVERSATION_DETAILS))
    }

    /**
     * Used when the service finds no conversation; it also points CurrentConversationManager at
     * the placeholder id so later sends go to it.
     */
    private fun createPendingConversation(descriptor: ConversationDescriptor) {
        buildPendingConversation(descriptor).let { conversation ->
            conversationsSubject.onNext(mergePendingConversation(descriptor, conversation))
            CurrentConversationManager.instance.updateConversationId(conversation.identifier)
        }
    }

    /**
     * The placeholder has no messages of its own; its counterparty is the ad's poster and it
     * starts unflagged.
     */
    private fun buildPendingConversation(descriptor: ConversationDescriptor) =
        ConversationBuilder()
            .setIdentifier(Conversation2.PENDING_CONVERSATION_ID)
            .setAd(descriptor.conversationAd)
            .setCounterParty(descriptor.conversationAd.poster)
            .setFlagState(ConversationFlag.NotFlagged)
            .build()

    /**
     * Builds the new list from the current one: every placeholder and the old copy of the target
     * conversation are removed, and the new copy is appended at the end. Its messages are the old
     * pending messages, the loaded messages with counterparty SENT ones marked delivered, failed
     * messages from the persister, then messages chosen by collectMessagesToSend.
     */
    private fun mergePendingConversation(
        descriptor: ConversationDescriptor,
        conversation: Conversation2
    ): List<TimedMessage> {
        val allConversations = conversationsSubject.value ?: emptyList()
        val conversationId = descriptor.conversationId
        return allConversations.toMutableList()
            .apply {
                // Removing every placeholder first keeps at most one pending entry in the list.
                removeAll { it is Conversation2 && it.identifier == Conversation2.PENDING_CONVERSATION_ID }
                // Looks up the old copy by the descriptor's id, not the loaded conversation's id,
                // so a placeholder being replaced by a real conversation is not matched here.
                val old = filterConversations().firstOrNull { it.identifier == conversationId }
                old?.let { remove(it) }
                val pendingMessages = getPendingMessages(old)
                val allMessages = resolveAllMessages(conversation)
                val failedMessages = loadFailedMessages(conversation.identifier)
                val messagesToSend = collectMessagesToSend(old, conversation)
                add(
                    conversation.copy(
                        messages = pendingMessages + allMessages + failedMessages + messagesToSend
                    )
                )
            }
    }

    /**
     * blockingGet waits on the calling thread until the persister returns the failed messages.
     */
    private fun loadFailedMessages(conversationId: String): List<SortableMessage> =
        failedMessageHandler
            .getFailedMessages(conversationId)
            .blockingGet()

    /**
     * Returns an empty list when there was no old copy or the new conversation has no messages.
     */
    private fun collectMessagesToSend(
        old: Conversation2?,
        conversation: Conversation2
    ): List<SortableMessage> =
        old?.let { oldConversation ->
            findLatestMessage(conversation)?.let { lastMessage ->
                resolveMessagesForDelivery(lastMessage, oldConversation)
            }
        } ?: emptyList<SortableMessage>()

    /**
     * MessageDateComparator sorts newest first, so firstOrNull picks the latest message.
     */
    private fun findLatestMessage(conversation: Conversation2) =
        conversation.messages
            .asSequence()
            .sortedWith(MessageDateComparator())
            .firstOrNull()

    /**
     * Walks the remembered ids whose dates are at or after the latest loaded message, in ascending
     * date order. Each id takes the matching sent message from the old copy, or latestMessage if
     * none matches, and its date is recorded again. The first entry is skipped. Example: with
     * a→10, b→20, c→30 and a latest date of 20, the ids are [b, c], b is skipped and the result is
     * [c's message].
     */
    private fun resolveMessagesForDelivery(
        latestMessage: SortableMessage,
        oldConversation: Conversation2
    ): List<SortableMessage> {
        val list = arrayListOf<SortableMessage>()
        // The ids are read before the map is cleared; afterwards only the dates of the messages
        // visited here are kept.
        collectMessageIdsSince(latestMessage).let { ids ->
            messageDates.clear()
            ids.forEachIndexed { i, id ->
                (findMessageById(id, oldConversation) ?: latestMessage)
                    .also { rememberMessageDates(it) }
                    .let { if (i > 0) list.add(it) }
            }
        }
        return list
    }

    /**
     * Uses >=, so a remembered message with exactly the latest date is kept as the first, skipped,
     * entry.
     */
    private fun collectMessageIdsSince(message: SortableMessage): List<String> {
        return messageDates.entries
            .asSequence()
            .filter { it.value >= message.sortByDate }
            .sortedWith(DateEntryComparator())
            .map { it.key }
            .toList()
    }

    /**
     * Only messages that pass isSent and match the id by identifier count.
     */
    private fun findMessageById(
        messageId: String,
        conversation: Conversation2
    ) = conversation.messages
        .firstOrNull { isSent(it) && matchesMessage(messageId, it) }

    /**
     * A SendingImageMessage matches through the identifier of the message it wraps.
     */
    private fun matchesMessage(
        messageId: String,
        message: SortableMessage
    ) = (message is ConversationMessage && message.identifier == messageId)
        || (message is SendingImageMessage && message.message.identifier == messageId)

    /**
     * Other message types are not recorded, so they never appear in the date map.
     */
    private fun rememberMessageDates(message: SortableMessage) {
        if (message is ConversationMessage) {
            rememberMessageDate(message)
        } else if (message is SendingImageMessage) {
            rememberMessageDate(message.message)
        }
    }

    /**
     * Public, so callers can register a message they sent; later merges use these dates in
     * collectMessageIdsSince.
     */
    fun rememberMessageDate(message: ConversationMessage) {
        messageDates[message.identifier] = message.sortByDate
    }

    /**
     * For each fetched conversation, the cached copy's messages are kept when they already contain
     * every fetched message, which preserves locally added messages. Otherwise the fetched
     * messages are used, with counterparty SENT ones marked delivered. Entries that are not
     * Conversation2 pass through unchanged.
     */
    private fun restoreCachedMessages(list: List<TimedMessage>): List<TimedMessage> {
        val collection = arrayListOf<TimedMessage>()
        list.forEach {
            val item =
                if (it is Conversation2) {
                    val conversation = conversationsSubject.value
                        ?.filterConversations()
                        ?.firstOrNull { cached -> cached.identifier == it.identifier }
                    val messages = conversation?.messages ?: emptyList()
                    it.copy(
                        messages = (if (messages.containsAll(it.messages)) {
                            messages
                        } else resolveAllMessages(it))
                    )
                } else it
            collection.add(item)
        }
        return collection
    }

    /**
     * This has side effects: each counterparty SENT message starts a delivered call to the
     * service.
     */
    private fun resolveAllMessages(conversation: Conversation2): List<SortableMessage> =
        conversation.messages.map { markDeliveredIfNeeded(it, conversation.identifier) }

    /**
     * The returned stream replays the current list and strips the pending placeholder from each
     * emission; placeholders stay in the subject itself.
     */
    fun observeConversations(): Observable<List<TimedMessage>> {
        val isEmpty = conversationsSubject.value.orEmpty().isEmpty()
        // Shows progress only when nothing is cached yet.
        refreshConversations(isEmpty)

        return conversationsSubject.map { immutableConversations ->
            immutableConversations.toMutableList().apply {
                removeAll { it is Conversation2 && it.identifier == Conversation2.PENDING_CONVERSATION_ID }
            }
        }
    }

    /**
     * The flag also selects force refresh in requestConversations.
     */
    fun refreshConversations(showProgress: Boolean = true) {
        // If a load is already showing progress, the request keeps progress on, so a quiet refresh
        // cannot turn the spinner off early.
        conversationsRefreshSubject.onNext(loadingSubject.value == true || showProgress)
    }

    /**
     * Loading is set to withProgress only when the fetch is subscribed, on the io scheduler.
     */
    private fun requestConversations(withProgress: Boolean): Single<ConversationListDelivery> {
        val conversationListDescriptorBuilder = ConversationListDescriptorBuilder()
            .setForceRefresh(withProgress)
        return internalConversationService.fetchMessages(conversationListDescriptorBuilder.build())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { loadingSubject.onNext(withProgress) }
    }

    /**
     * With a non-blank id the stream matches by conversation id; otherwise it matches by ad
     * identifier, which finds a conversation that does not have an id yet. Each list emission
     * yields every matching entry again, so subscribers get a new value on every list change.
     */
    fun observeConversation(conversationDescriptor: ConversationDescriptor): Observable<Conversation2> {

        val conversationId = conversationDescriptor.conversationId

        val network: Observable<Conversation2> = when {
            conversationId.isNotBlank() -> conversationsSubject
                .flatMapIterable { it }
                .filter { it is Conversation2 && it.identifier == conversationId }
                .map { it as Conversation2 }

            else -> {
                val ad = conversationDescriptor.conversationAd

                conversationsSubject
                    .flatMapIterable { it }
                    .filter { it is Conversation2 && it.ad.identifier == ad.identifier }
                    .map { it as Conversation2 }
            }
        }

        // The detail fetch is started after the stream is built, so the merged result reaches it
        // through conversationsSubject.
        requestConversation(conversationDescriptor)

        return network
    }

    fun requestConversation(conversationDescriptor: ConversationDescriptor) {
        conversationRefreshSubject.onNext(conversationDescriptor)
    }

    /**
     * Conversations leave the list at once, and the service calls start after maxDelay seconds.
     * Disposing before a call finishes adds back every conversation still tracked in
     * conversationListToDelete. A failed deletion re-adds its conversation and is swallowed, so
     * the Completable does not fail. Ids not found in the list are ignored.
     */
    fun deleteConversations(conversationIdsList: List<String>): Completable {
        val conversationListToDelete = arrayListOf<Conversation2>()
        return Observable.just(conversationIdsList)
            .map { conversationIds ->
                for (conversationId in conversationIds) {
                    findConversationInList(conversationId)?.let {
                        conversationListToDelete.add(it)
                    }
                }
                conversationListToDelete
            }
            .doOnNext { conversationList ->
                conversationList.forEach { conversation ->
                    removeConversationFromList(conversation)
                }
            }
            .delay(conversationRepositoryConfig.maxDelay, TimeUnit.SECONDS)
            .flatMapIterable { it }
            .flatMapCompletable { conversation ->
                internalConversationService.deleteConversation(conversation.identifier)
                    .doOnComplete {
                        // Once the conversation is out of the tracking list, a later dispose will
                        // not restore it.
                        synchronized(conversationListToDelete) { conversationListToDelete.remove(conversation) }
                        analyticsReceiver.onEvent("MessageDeleteSuccess", "", conversation)
                    }
                    .onErrorComplete { _ ->
                        if (synchronized(conversationListToDelete) { conversationListToDelete.remove(conversation) }) {
                            // Re-added only if still tracked, so a dispose that already restored
                            // it does not add it twice.
                            addConversationToList(conversation)
                        }
                        true
                    }
            }
            .doOnDispose {
                // The lock keeps this loop from clashing with removals made by the service
                // callbacks.
                synchronized(conversationListToDelete) {
                    conversationListToDelete.forEach { addConversationToList(it) }
                    conversationListToDelete.clear()
                }
            }
    }

    /**
     * Removes the conversation at once and adds it back at the end of the list if the service
     * fails; an unknown id completes immediately without a service call.
     */
    fun deleteConversation(conversationId: String): Completable {

        findConversationInList(conversationId)?.let { conversation ->
            removeConversationFromList(conversation)

            return internalConversationService.deleteConversation(conversationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    analyticsReceiver.onEvent("MessageDeleteSuccess", "", conversation)
                }
                .doOnError {
                    errorSubject.onNext(it.toConversationError(ErrorWhile.DELETING_CONVERSATION))
                    addConversationToList(conversation)
                }
        }
        return Completable.complete()
    }

    /**
     * Under memoryLock, the message is appended and the conversation is moved to the end of the
     * list. If no conversation has that id, the same entries are emitted again; if the subject has
     * no value yet, nothing happens.
     */
    fun addMessage(conversationId: String, message: SortableMessage) {

        synchronized(memoryLock) {

            conversationsSubject.value?.let { oldConversations ->

                val conversationList = oldConversations.toMutableList()

                (conversationList.filterConversations().firstOrNull { it.identifier == conversationId })?.let { conversation ->

                    val allMessages = conversation.messages.toMutableList()
                    // A counterparty message in state SENT is stored as DELIVERED, and the
                    // delivered call is sent.
                    allMessages.add(markDeliveredIfNeeded(message, conversationId))

                    conversationList.remove(conversation)
                    conversationList.add(conversation.copy(messages = allMessages))
                }

                conversationsSubject.onNext(conversationList)
            }
        }
    }

    /**
     * Fires markMessageAsDelivered and ignores the returned Disposable; the returned copy has
     * state DELIVERED whatever the network call does.
     */
    private fun markDeliveredIfNeeded(message: SortableMessage, conversationId: String) = when {
        message is ConversationMessage && message.sender == MessageSender.COUNTER_PARTY && message.state == State.SENT -> {
            markMessageAsDelivered(conversationId, message)
            message.copy(state = State.DELIVERED)
        }
        else -> message
    }

    /**
     * Same flow as addMessage: the new message is appended at the end rather than put in the old
     * one's place.
     */
    fun replaceMessage(conversationId: String, oldMessage: SortableMessage, newMessage: SortableMessage) {

        synchronized(memoryLock) {

            conversationsSubject.value?.let { oldConversations ->

                val conversationList = oldConversations.toMutableList()

                (conversationList.filterConversations().firstOrNull { it.identifier == conversationId })?.let { conversation ->

                    val allMessages = conversation.messages.toMutableList()
                    // remove uses equality and drops only the first equal message; if none is
                    // equal, newMessage is still added.
                    allMessages.remove(oldMessage)
                    allMessages.add(newMessage)

                    conversationList.remove(conversation)
                    conversationList.add(conversation.copy(messages = allMessages))
                }

                conversationsSubject.onNext(conversationList)
            }
        }
    }

    /**
     * Removes by equality, so the exact instance taken from the list is needed; a changed copy
     * would stay in the list.
     */
    private fun removeConversationFromList(conversation: Conversation2) {

        synchronized(memoryLock) {

            conversationsSubject.value?.let { oldConversations ->
                val conversationList = oldConversations.toMutableList()
                conversationList.remove(conversation)

                conversationsSubject.onNext(conversationList)
            }
        }
    }

    /**
     * Appends at the end, so a restored conversation can change position in the list.
     */
    private fun addConversationToList(conversation: TimedMessage) {

        synchronized(memoryLock) {
            conversationsSubject.value?.let {
                val conversationList = it.toMutableList()
                conversationList.add(conversation)

                conversationsSubject.onNext(conversationList)
            }
        }
    }

    /**
     * Keeps messages still in flight: uploading images, sending images whose inner message is
     * PENDING, and PENDING text messages. These carry over into the merged copy.
     */
    private fun getPendingMessages(conversation: Conversation2?): List<SortableMessage> {
        return conversation?.messages?.filter {
            it is UploadingImageMessage
                || (it is SendingImageMessage && it.message.state == State.PENDING)
                || (it is ConversationMessage && it.state == State.PENDING)
        } ?: emptyList()
    }

    /**
     * Returns null when the list has no value yet or no conversation has that id.
     */
    private fun findConversationInList(conversationId: String): Conversation2? {
        return conversationsSubject.value
            ?.firstOrNull { it is Conversation2 && it.identifier == conversationId } as? Conversation2
    }

    /**
     * Errors are reported to errorSubject and still reach the caller; an id not in the list
     * completes without a service call.
     */
    fun flagConversation(conversationId: String): Completable {

        findConversationInList(conversationId)?.let {
            return internalConversationService.flagConversation(conversationId)
                .doOnError {
                    errorSubject.onNext(it.toConversationError(ErrorWhile.FLAGGING_CONVERSATION))
                }
        }

        return Completable.complete()
    }

    fun markAsRead(conversationId: String, message: SortableMessage): Disposable {

        // The message must be a ConversationMessage; the cast throws for any other type.
        val conversationMessage = (message as ConversationMessage)

        val messageDescriptorBuilder = MessageDescriptorBuilder()

            .setMessageId(conversationMessage.identifier)
            .setMessageText(conversationMessage.text)
            .setConversationId(conversationId)

        return internalConversationService.markAsRead(messageDescriptorBuilder.build())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {
                errorSubject.onNext(it.toConversationError(ErrorWhile.MARKING_AS_READ))
            })
    }

    /**
     * Success is ignored; only failures are reported, as MARKING_CONVERSATION_AS_READ.
     */
    fun markConversationAsRead(conversationId: String): Disposable {

        return internalConversationService.markConversationAsRead(conversationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                errorSubject.onNext(it.toConversationError(ErrorWhile.MARKING_CONVERSATION_AS_READ))
            })
    }

    /**
     * Sends the message id, text and conversation id to the service; failures go to errorSubject
     * as MARKING_AS_DELIVERED.
     */
    private fun markMessageAsDelivered(
        conversationId: String,
        message: SortableMessage?
    ): Disposable {

        val conversationMessage = (message as ConversationMessage)

        val messageDescriptorBuilder = MessageDescriptorBuilder()

            .setMessageId(conversationMessage.identifier)
            .setMessageText(conversationMessage.text)
            .setConversationId(conversationId)

        return internalConversationService.markMessageAsDelivered(messageDescriptorBuilder.build())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                errorSubject.onNext(it.toConversationError(ErrorWhile.MARKING_AS_DELIVERED))
            })
    }

    /**
     * The empty list first drives the count to 0 through the init subscription, then the count is
     * set back to -1, the same as before any load.
     */
    fun clearConversations() {
        conversationsSubject.onNext(emptyList())
        conversationCountSubject.onNext(-1)
        loadingSubject.onNext(false)
    }

    /**
     * Sorts in descending order, newest first, by swapping the arguments to compareValues.
     */
    private class MessageDateComparator : Comparator<SortableMessage> {
        override fun compare(
            first: SortableMessage,
            second: SortableMessage
        ): Int = compareValues(second.sortByDate, first.sortByDate)
    }

    /**
     * Sorts map entries by date in ascending order, oldest first.
     */
    private class DateEntryComparator : Comparator<Map.Entry<String, Date>> {
        override fun compare(
            first: Map.Entry<String, Date>,
            second: Map.Entry<String, Date>
        ): Int = compareValues(first.value, second.value)
    }

    companion object {
        val instance by lazy { SingletonHolder.repository }
        /**
         * Sits in the companion, so every instance shares one lock for list updates.
         */
        val memoryLock by lazy { Any() }
    }

    /**
     * The holder creates the repository on first access to instance, using the default constructor
     * arguments.
     */
    private object SingletonHolder {
        val repository = ConversationRepository()
    }
}
