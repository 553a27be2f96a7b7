/*
 * Tells DiffUtil how to match and compare the mixed SortableMessage items of a conversation list.
 * areItemsTheSame matches items across the stages an image passes through: an uploading image
 * matches a sending image with the same uri, and a sending image matches a conversation message
 * with the same text, so one row carries through to the end. areContentsTheSame is then asked only
 * about matched pairs, and it decides whether the row must be redrawn. Image stage pairs compare
 * only state, plus the profile image URL for view models; other pairs fall back to ==.
 */
package com.belrevex.messageBox.adapters.diffCallbacks

import androidx.recyclerview.widget.DiffUtil
import com.belrevex.messageBox.models.CannedMessageList
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.ConversationMessageViewModel
import com.belrevex.messageBox.models.ConversationSendingImageViewModel
import com.belrevex.messageBox.models.ConversationUploadingImageViewModel
import com.belrevex.messageBox.models.SendingImageMessage
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.UploadingImageMessage
import com.belrevex.messageBox.utils.isUnchangedLocalMessage

internal class ConversationItemDiffCallback : DiffUtil.ItemCallback<SortableMessage>() {

    override fun areItemsTheSame(oldItem: SortableMessage, newItem: SortableMessage): Boolean {
        return when {
            oldItem is ConversationMessage && newItem is ConversationMessage -> {
                // A message matches either by identifier or when isUnchangedLocalMessage accepts
                // the old and new message as the same one.
                return(oldItem.identifier == newItem.identifier) || isUnchangedLocalMessage(oldItem, newItem)
            }

            oldItem is UploadingImageMessage && newItem is UploadingImageMessage -> {
                oldItem.uri == newItem.uri
            }

            // This is the step from upload to send. The uri is the link between them, since the
            // rest of the item changes type.
            oldItem is UploadingImageMessage && newItem is SendingImageMessage -> {
                oldItem.uri == newItem.uri
            }

            oldItem is SendingImageMessage && newItem is SendingImageMessage -> {
                oldItem.uri == newItem.uri
            }

            // The uri is not compared here: the sent image is matched to its conversation message
            // by message text alone.
            oldItem is SendingImageMessage && newItem is ConversationMessage -> {
                oldItem.message.text == newItem.text
            }

            // The view model branches below repeat the plain message branches, reaching the image
            // or message through the wrapper.
            oldItem is ConversationUploadingImageViewModel && newItem is ConversationUploadingImageViewModel -> {
                oldItem.uploadingImage.uri == newItem.uploadingImage.uri
            }

            oldItem is ConversationUploadingImageViewModel && newItem is ConversationSendingImageViewModel -> {
                oldItem.uploadingImage.uri == newItem.sendingImage.uri
            }

            oldItem is ConversationSendingImageViewModel && newItem is ConversationSendingImageViewModel -> {
                oldItem.sendingImage.uri == newItem.sendingImage.uri
            }

            oldItem is ConversationSendingImageViewModel && newItem is ConversationMessageViewModel -> {
                oldItem.sendingImage.message.text == newItem.message.text
            }

            oldItem is ConversationMessageViewModel && newItem is ConversationMessageViewModel -> {
                return(oldItem.message.identifier == newItem.message.identifier) || isUnchangedLocalMessage(oldItem.message, newItem.message)
            }

            // Any two canned lists match here; areContentsTheSame decides whether their contents differ.
            oldItem is CannedMessageList && newItem is CannedMessageList -> {
                return true
            }

            else -> oldItem == newItem
        }
    }

    /**
     * Pairs without a branch here are compared with ==, such as a sending image followed by a
     * conversation message.
     */
    override fun areContentsTheSame(oldItem: SortableMessage, newItem: SortableMessage): Boolean {
        return when {
            oldItem is ConversationMessage && newItem is ConversationMessage -> {
                oldItem == newItem
            }

            // Only the state is compared. If the item changes while its state stays the same, the
            // row is not rebound.
            oldItem is UploadingImageMessage && newItem is SendingImageMessage -> {
                oldItem.state == newItem.message.state
            }

            oldItem is SendingImageMessage && newItem is SendingImageMessage -> {
                oldItem.message.state == newItem.message.state
            }

            oldItem is CannedMessageList && newItem is CannedMessageList -> {
                // Order and repeat counts are not checked. [a, b] against [b, a] counts as
                // unchanged, and so does [a, a, b] against [a, b, b], since the sizes are equal
                // and each element is present.
                oldItem.messages.containsAll(newItem.messages) && oldItem.messages.size == newItem.messages.size
            }

            oldItem is ConversationUploadingImageViewModel && newItem is ConversationSendingImageViewModel -> {
                // A change in the profile image URL also forces a redraw, even when the upload and
                // send states agree.
                oldItem.uploadingImage.state == newItem.sendingImage.message.state && oldItem.profileImageUrl == newItem.profileImageUrl
            }

            oldItem is ConversationSendingImageViewModel && newItem is ConversationSendingImageViewModel -> {
                oldItem.sendingImage.message.state == newItem.sendingImage.message.state && oldItem.profileImageUrl == newItem.profileImageUrl
            }

            else -> oldItem == newItem
        }
    }
}
