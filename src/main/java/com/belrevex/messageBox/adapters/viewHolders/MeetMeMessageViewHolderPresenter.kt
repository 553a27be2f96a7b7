/*
 * Drives a meet-me message row. display casts the item to MeetMeMessageViewModel, writes the
 * timestamp and address, picks one status layout and marks incoming messages as read. Because
 * viewModel is lateinit, display must run before onMapLoaded, onNewTimeClicked or onActionClicked.
 * onMapLoaded starts an address lookup and keeps its subscription in disposables until onDestroy
 * clears it. The click handlers record an analytics event first, then either send an answer text
 * through MessageCreator or open the hub with the current address.
 */
package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.R
import com.belrevex.messageBox.analytics.AnalyticsHelper
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.subscribeOnMainSingle
import com.belrevex.messageBox.meetme.MeetMeMapper
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.Location
import com.belrevex.messageBox.models.MessageBoxItem
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.repositories.ConversationRepository
import com.belrevex.messageBox.repositories.LocationRepository
import com.belrevex.messageBox.repositories.MessageCreator
import com.belrevex.messageBox.utils.MessageLogger
import io.reactivex.disposables.CompositeDisposable

internal class MeetMeMessageViewHolderPresenter(
        private val viewHolder: ImageViewContract,
        private val messageCreator: MessageCreator = MessageCreator.getInstance(),
        private val meetMeMapper: MeetMeMapper = MeetMeMapper.instance,
        private val repository: ConversationRepository = ConversationRepository.instance,
        private val locationRepository: LocationRepository = LocationRepository.instance,
        private val analyticsHelper: AnalyticsHelper = AnalyticsHelper.instance,
        private val logger: MessageLogger = MessageLogger(MeetMeMessageViewHolderPresenter::class.java.name)
) {
    /**
     * Set only by display and overwritten on each call; reading it before the first display throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MeetMeMessageViewModel

    /**
     * Holds the address lookup subscriptions. clear disposes them but leaves the composite usable,
     * so a later onMapLoaded can still add to it.
     */
    private val disposables = CompositeDisposable()

    /**
     * The model is stored before the bind calls because both bindStatus and bindMessages read it.
     */
    fun display(data: MessageBoxItem) {
        log("MeetMeMessageViewHolderPresenter display")

        viewModel = requireViewModel(data)
        bindStatus()
        bindMessages()
    }

    /**
     * Uses a safe cast, so any other MessageBoxItem fails with this IllegalArgumentException
     * rather than a ClassCastException.
     */
    private fun requireViewModel(data: MessageBoxItem) = data as? MeetMeMessageViewModel ?:
            throw IllegalArgumentException("$data was not a MeetMeMessageViewModel! " +
                    "Only a MeetMeMessageViewModel can be displayed with the MeetMeMessageViewHolder!")

    private fun bindStatus() {
        with(viewHolder) {
            setTimestamp(viewModel.dateAndTimeString)
            setAddress(viewModel.addressString)
        }

        // Any status not listed changes no status views. They keep whatever a previous bind on
        // this holder left.
        when (viewModel.status) {
            MeetMeMessageStatus.ACCEPTED -> showAccepted()
            MeetMeMessageStatus.DECLINED -> showDeclined()
            MeetMeMessageStatus.PROPOSED -> showProposed()
            MeetMeMessageStatus.PENDING -> showPending()
            MeetMeMessageStatus.FAILED -> showFailed()
            else -> Unit
        }
    }

    /**
     * The proposal is checked first, then each answer in list order, so every part of the exchange
     * can be marked read.
     */
    private fun bindMessages() {
        with(viewModel.message) {
            bindMessage(proposal)
            answers.forEach { bindMessage(it) }
        }
    }

    private fun bindMessage(message: ConversationMessage) {
        // Only counter-party messages in DELIVERED or SENT with a non-blank identifier are marked.
        // For example, a counter-party message already in READ, or any message from ME, is
        // skipped.
        if (message.sender == MessageSender.COUNTER_PARTY && message.state in listOf(State.DELIVERED, State.SENT) && message.identifier.isNotBlank()) {
            repository.markAsRead(viewModel.conversationId, message)
        }
    }

    /**
     * Each show method sets cancel, answer buttons and retry explicitly, so no visibility carries
     * over from a previous status.
     */
    private fun showPending() {
        viewHolder.apply {
            setMapVisible(true)
            onDetach()
            setStatusText(R.string.mb_string_meetme_meeting_pending)
            setStatusColor(R.color.mb_color_meetme_waiting)
            setCancelVisible(false)
            setAnswerButtonsVisible(false)
            setRetryVisible(visible = false)
        }
    }

    private fun showProposed() {
        viewHolder.apply {
            setMapVisible(true)
            onDetach()

            if (viewModel.message.proposal.sender == MessageSender.ME) {
                setStatusText(R.string.mb_string_meetme_meeting_requested)
                setCancelVisible(true)
                setAnswerButtonsVisible(false)
            } else {
                setStatusText(R.string.mb_string_meetme_meeting_requested_yours)
                setCancelVisible(false)
                setAnswerButtonsVisible(true)
            }

            setStatusColor(R.color.mb_color_meetme_waiting)
            setRetryVisible(visible = false)
        }
    }

    private fun showFailed() {
        viewHolder.apply {
            setMapVisible(true)
            onDetach()
            setStatusColor(R.color.mb_color_meetme_decline)
            setStatusText(R.string.mb_string_meetme_meeting_failed)
            setCancelVisible(false)
            setAnswerButtonsVisible(false)
            setRetryVisible(visible = true)
        }
    }

    /**
     * Declined is the only status that hides the map, and the only one that does not call
     * onDetach.
     */
    private fun showDeclined() {
        viewHolder.apply {
            setMapVisible(false)
            setStatusText(R.string.mb_string_meetme_meeting_declined)
            setStatusColor(R.color.mb_color_meetme_decline)
            setCancelVisible(false)
            setAnswerButtonsVisible(false)
            setRetryVisible(visible = false)
        }
    }

    private fun showAccepted() {
        viewHolder.apply {
            setMapVisible(true)
            onDetach()
            setStatusText(R.string.mb_string_meetme_meeting_accepted)
            setStatusColor(R.color.mb_color_meetme_accept)
            setCancelVisible(true)
            setAnswerButtonsVisible(false)
            setRetryVisible(visible = false)
        }
    }

    private fun sendMessage(text: String) {
        messageCreator.sendTextMessage(text)
    }

    /*Call when the map view has loaded, to look up and show the address location*/
    fun onMapLoaded() {
        // Looks up the viewModel's address string. On success the location goes to showAddress; on
        // failure logAddressError only logs, and the view is left unchanged.
        log("onMapLoaded")
        locationRepository.getLocationByAddress(viewModel.addressString)
                .subscribeOnMainSingle()
                .subscribe({ showAddress(it) }, { logAddressError() })
                .addTo(disposables)
    }

    /**
     * The same location is passed to both setMessage and updateMessage.
     */
    private fun showAddress(location: Location) {
        log("onAddressReceived: $location")
        viewHolder.apply {
            setMessage(location)
            updateMessage(location)
        }
    }

    private fun logAddressError() {
        log("some error is in here")
    }

    /*Call when the view holder is destroyed to dispose the location repository subscription*/
    fun onDestroy() {
        log("onDestroy & clear disposable")
        // Disposing the pending lookup stops its callbacks from reaching this view holder after it
        // is destroyed.
        disposables.clear()
    }

    /**
     * Sends the mapper's positive answer as a plain text message through the single-argument
     * sendTextMessage.
     */
    fun onAcceptClicked() {
        trackEvent("MeetMeResponseAccept")
        sendMessage(meetMeMapper.getPositiveAnswer())
    }

    fun onDeclineClicked() {
        trackEvent("MeetMeResponseDecline")
        sendMessage(meetMeMapper.getNegativeAnswer())
    }

    /**
     * Does not send anything; it only opens the hub with the current address.
     */
    fun onNewTimeClicked() {
        trackEvent("MeetMeResponseNewTime")
        viewHolder.openMeetMeHub(viewModel.addressString)
    }

    /**
     * Sends the proposal's own text again through the two-argument sendTextMessage, passing the
     * proposal along with it.
     */
    fun onActionClicked() {
        with(viewModel.message.proposal) {
            messageCreator.sendTextMessage(text, this)
        }
    }

    private fun trackEvent(eventName: String) {
        analyticsHelper.trackEvent(eventName)
    }

    private fun log(message: String) {
        logger.log(message)
    }
}
