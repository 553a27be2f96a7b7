package com.ebay.app.userAccount.edit.events

/**
 * The user asked to save the edited profile. The companion tells whether the profile photo can be
 * changed and removed in the editor.
 */
class SaveProfileEvent {
    companion object {
        @JvmStatic
        fun isProfilePhotoUploadEnabled(): Boolean = true

        @JvmStatic
        fun isProfilePhotoDeleteEnabled(): Boolean = true
    }
}
