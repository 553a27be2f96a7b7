package com.ebay.app.messageBox.models

import com.ebay.app.common.models.MBNudge

abstract class MBNudgeMessage : MBNudge(), MBMessageInterface {
    /**
     * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
     */
    lateinit var conversation: Conversation

    /**
     * Valid for nudges only.
     * Called when a nudge has been displayed to the user.
     */
    open fun onNudgeDisplayed(adId: String) {
        // no-op unless override
    }
}
