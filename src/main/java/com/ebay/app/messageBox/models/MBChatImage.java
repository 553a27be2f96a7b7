/*
 * Represents a chat message that carries an image, adding a remote image URL, a local file path
 * and an upload status to the inherited chat fields. The copy constructor turns a plain message
 * into an image message and marks it uploaded, while the setters let an upload flow update path,
 * URL and status separately.
 */
package com.ebay.app.messageBox.models;

import com.ebay.app.common.utils.ImageUrl;
import com.ebay.app.messageBox.chat.MessageLinkFilter;

public class MBChatImage extends MBChatMessage {

    private String mLocalFilePath;
    private String mImageUrl;
    private MBImageUploadStatus mUploadStatus;

    public MBChatImage() {

    }

    /**
     * Copies the identity, text, date, status and ownership flags but not the conversation id or
     * navigation links; the local path carries over only from another image, and the status
     * becomes UPLOADED whatever the source held.
     */
    public MBChatImage(MBChatMessage message) {
        mId = message.mId;
        mSenderId = message.mSenderId;
        mMessage = message.mMessage;
        mSentDate = message.mSentDate;
        mStatus = message.mStatus;
        mMyMessage = message.mMyMessage;
        mIsRobot = message.mIsRobot;

        if (message instanceof MBChatImage) {
            mLocalFilePath = ((MBChatImage) message).getLocalFilePath();
        }

        mImageUrl = MessageLinkFilter.INSTANCE.extractLink(message);
        mUploadStatus = MBImageUploadStatus.UPLOADED;
    }

    @Override
    public MBMessageInterface.MBMessageType getMessageType() {
        return MBMessageType.CHAT_IMAGE;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public MBImageUploadStatus getUploadStatus() {
        return mUploadStatus;
    }

    public void setImageUrl(String imageUrl) {

        // A null argument clears the stored URL; any other value goes through ImageUrl before it
        // is stored.
        String imageUrlStr = null;
        if (imageUrl != null) {
            imageUrlStr = new ImageUrl(imageUrl).toUrl();
        }

        mImageUrl = imageUrlStr;
    }

    public void setImageUploadStatus(MBImageUploadStatus uploadStatus) {
        mUploadStatus = uploadStatus;
    }

    public void setLocalFilePath(String localFilePath) {
        mLocalFilePath = localFilePath;
    }

    public enum MBImageUploadStatus {
        UPLOADING,
        UPLOADED,
        FAILED
    }

}
