/*
 * Turns one list item into an ImageMessageViewModel and pushes its fields to a
 * MessageViewContract. Stored messages, uploading images and sending images are accepted, and each
 * builds its own retry action for onMessageClick. Only stored messages get a mark-as-read action.
 * bind must run before any click handler, since the lateinit viewModel would otherwise throw
 * UninitializedPropertyAccessException.
 */
package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.StringTransformer
import com.belrevex.messageBox.extensions.extractImageUrl
import com.belrevex.messageBox.models.ConversationMessageViewModel
import com.belrevex.messageBox.models.ConversationSendingImageViewModel
import com.belrevex.messageBox.models.ConversationUploadingImageViewModel
import com.belrevex.messageBox.models.MessageBoxItem
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.repositories.ConversationRepository
import com.belrevex.messageBox.repositories.MessageCreator

@Suppress("LateinitVar")
internal class ImageMessageViewHolderPresenter(
        private val viewHolder: MessageViewContract,
        private val imageUploader: StringTransformer = MessageBox.instance.provider.imageUploader,
        private val messageCreator: MessageCreator = MessageCreator.getInstance(),
        private val repository: ConversationRepository = ConversationRepository.instance,
        private val messageBox: MessageBox = MessageBox.instance) : ProfileClickHandler {

    /**
     * Replaced on every bind, so click handlers always act on the most recently bound item.
     */
    private lateinit var viewModel: ImageMessageViewModel

    fun bind(data: MessageBoxItem) {
        // Set first because every bind step after it reads this view model.
        this.viewModel = createViewModel(data)

        bindUserUrl()
        bindImageContent()
        bindPendingState()
        bindFailedState()
        // For uploading and sending items this calls the default empty lambda and does nothing.
        markMessageAsRead()
    }

    private fun createViewModel(data: MessageBoxItem): ImageMessageViewModel {
        // Any other MessageBoxItem subtype throws IllegalArgumentException.
        return when (data) {
            is ConversationMessageViewModel ->
                createMessageViewModel(data)
            is ConversationUploadingImageViewModel ->
                createUploadingViewModel(data)
            is ConversationSendingImageViewModel ->
                createSendingViewModel(data)
            else -> throw IllegalArgumentException("$data was not a ConversationMessageViewModel, ConversationUploadingImageViewModel or ConversationSendingImageViewModel! Only a ConversationMessageViewModel, ConversationUploadingImageViewModel or ConversationSendingImageViewModel can be displayed with the ImageMessageViewHolder!")
        }
    }

    private fun bindUserUrl() {
        this.viewHolder.loadProfileImage(this.viewModel.userUrl)
    }

    private fun bindImageContent() {
        this.viewHolder.setTimeStamp(this.viewModel.timestamp)
        // The view loads the transformed URL, while onImageClick opens the raw imageUrl.
        this.viewHolder.loadMessageImage(this.imageUploader.transform(this.viewModel.imageUrl))
        // Only stored messages carry a timestamp; uploading and sending items keep the default ""
        // and so hide it.
        this.viewHolder.setTimeStampVisible(this.viewModel.timestamp.isNotEmpty())
        this.viewHolder.setState(this.viewModel.state, this.viewModel.sender)
    }

    private fun bindPendingState() {
        // Only PENDING rows are dimmed.
        this.viewHolder.setMessageDimmed(this.viewModel.state == State.PENDING)
    }

    private fun bindFailedState() {
        // FAILED makes the whole row clickable so onMessageClick can retry. PENDING and FAILED
        // both block image clicks, and every other state allows them.
        this.viewHolder.setLayoutClickable(this.viewModel.state == State.FAILED)
        this.viewHolder.setImageClickable(this.viewModel.state != State.PENDING && this.viewModel.state != State.FAILED)
    }

    private fun markMessageAsRead() {
        this.viewModel.markMessageAsRead(this.repository)
    }

    fun onMessageClick() {
        // Runs whichever retry action createViewModel chose for the bound item.
        this.viewModel.onMessageClick(this.messageCreator)
    }

    override fun onProfileClicked() {
        this.viewHolder.openUserProfile(this.viewModel.conversationUser)
    }

    fun onImageClick() {
        this.viewHolder.openImage(this.viewModel.imageUrl)
    }

    /**
     * The sender is fixed to ME and the user to the current user. A null uri path becomes "".
     */
    private fun createUploadingViewModel(uploading: ConversationUploadingImageViewModel): ImageMessageViewModel {
        return ImageMessageViewModel(state = uploading.uploadingImage.state,
                imageUrl = uploading.uploadingImage.uri.path ?: "",
                userUrl = uploading.profileImageUrl,
                sender = MessageSender.ME,
                conversationUser = this.messageBox.currentUser,
                onMessageClick = { messageCreator: MessageCreator ->
                    messageCreator.uploadImage(uploading.uploadingImage.uri, uploading.uploadingImage.messagePrefix, uploading.uploadingImage)
                })
    }

    private fun createSendingViewModel(sending: ConversationSendingImageViewModel): ImageMessageViewModel {
        // Retry sends a copy whose message state is PENDING and passes the unchanged original as
        // the placeholder.
        return ImageMessageViewModel(state = sending.sendingImage.message.state,
                imageUrl = sending.sendingImage.uri.path ?: "",
                userUrl = sending.profileImageUrl,
                sender = MessageSender.ME,
                conversationUser = this.messageBox.currentUser,
                onMessageClick = { messageCreator: MessageCreator ->
                    messageCreator.sendImageMessage(
                            sendingImageMessage = sending.sendingImage.copy(
                                    message = sending.sendingImage.message.copy(
                                            state = State.PENDING)),
                            placeholderMessage = sending.sendingImage)
                })
    }

    /**
     * Retry resends the message's text through sendTextMessage, with the original message passed
     * along.
     */
    private fun createMessageViewModel(model: ConversationMessageViewModel): ImageMessageViewModel {
        val imageUrl = model.message.extractImageUrl()

        return ImageMessageViewModel(
                state = model.message.state,
                timestamp = model.timeStamp,
                imageUrl = imageUrl,
                userUrl = model.conversationUser.imageUrl,
                sender = model.message.sender,
                conversationUser = model.conversationUser,
                onMessageClick = { messageCreator: MessageCreator ->
                    messageCreator.sendTextMessage(model.message.text, model.message)
                },
                markMessageAsRead = { repository: ConversationRepository ->
                    if (model.message.sender == MessageSender.COUNTER_PARTY
                            && model.message.state == State.DELIVERED
                            && !model.message.identifier.isBlank()) {
                        repository.markAsRead(model.conversationId, model.message)
                    }
                })
    }

}
