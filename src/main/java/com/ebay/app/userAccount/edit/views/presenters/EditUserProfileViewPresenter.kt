/*
 * Presenter holding unsaved profile edits: the typed display name, a newly picked image path and a
 * photo-deletion flag. It renders them to the view and saves through UserProfileManager. While
 * started, it subscribes on the main thread to text, save and remove-photo events. It posts events
 * for the done button, photo change and removal requests, unsaved changes, exit and errors. A save
 * checks canSave, then validates the name, then uploads with or without the picture. The callback
 * then hides the progress bar and posts ExitEditEvent or an error. getDefaultName and restoreState
 * carry the image state across recreation.
 */
package com.ebay.app.userAccount.edit.views.presenters

import android.os.Bundle
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.profile.UserProfileManager
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ResourceProvider
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.edit.events.ChangeDoneButtonStateEvent
import com.ebay.app.userAccount.edit.events.ChangePhotoEvent
import com.ebay.app.userAccount.edit.events.ExitEditEvent
import com.ebay.app.userAccount.edit.events.RemovePhotoRequestEvent
import com.ebay.app.userAccount.edit.events.RemoveUserPhotoEvent
import com.ebay.app.userAccount.edit.events.SaveProfileEvent
import com.ebay.app.userAccount.edit.events.TextEvent
import com.ebay.app.userAccount.edit.events.UnsavedChangesEvent
import com.ebay.app.userAccount.edit.events.UserProfileUpdateErrorEvent
import com.ebay.app.userAccount.edit.views.EditUserProfileView
import com.ebay.app.userAccount.models.UserProfile
import com.ebay.app.userAccount.views.profile.BaseUserPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class EditUserProfileViewPresenter(view: EditUserProfileView) : BaseUserPresenter<EditUserProfileView>(view, null, UserAccountManager.getInstance(), AppInstance.getInstance() as ResourceProvider) {

    /**
     * Shared by both upload paths; each outcome hides the progress bar before posting its event.
     */
    private val profileUpdateCallback = object : UserProfileManager.ProfileEditCallback {
        override fun onSuccess() {
            this@EditUserProfileViewPresenter.view.hideProgressBar()
            postUpdateCompleted()
        }

        override fun onFailure(error: String) {
            this@EditUserProfileViewPresenter.view.hideProgressBar()
            postError(error)
        }
    }
    private var profileImageDeleted = false
    /**
     * Stays empty until the text watcher first reports the field's text.
     */
    private var displayName = ""
    /**
     * An empty string means no new image was picked.
     */
    private var updatedProfileImagePath = ""

    override fun onStart() {
        // Registers only if not already registered, so repeated onStart calls do not register
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * The keys must match those read in restoreState.
     */
    fun getDefaultName(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("deletedUserProfileImage", profileImageDeleted)
        bundle.putString("updatedProfileImageFilePath", updatedProfileImagePath)
        return bundle
    }

    /**
     * A null or partial bundle falls back to no deletion and no picked image.
     */
    fun restoreState(bundle: Bundle?) {
        profileImageDeleted = bundle?.getBoolean("deletedUserProfileImage", false) ?: false
        updatedProfileImagePath = bundle?.getString("updatedProfileImageFilePath", "") ?: ""
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TextEvent) {
        // The event's text is treated as the file path of a newly picked image.
        onProfileImageSelected(File(event.text))
    }

    override fun updateView() {
        showProfileImageState()
        updatePlusButton()
        showDisplayName()
        showUserEmail()
    }

    /**
     * Order of precedence: a picked image first, then a deletion, then the stored URL. For
     * example, picking a file after deleting shows the file, because onProfileImageSelected clears
     * the deletion flag.
     */
    private fun showProfileImageState() {
        if (updatedProfileImagePath.isNotEmpty()) {
            onProfileImageSelected(File(updatedProfileImagePath))
        } else if (profileImageDeleted) {
            view.clearProfileImage()
        } else {
            view.loadProfileImage()
        }
    }

    private fun showDisplayName() {
        if (hasDisplayName()) {
            // The typed name wins; the profile's name or fallback is used only while nothing has
            // been typed.
            val name = if (displayName.isNotEmpty()) displayName else getDisplayNameOrFallback()
            view.setDisplayName(name)
        }
    }

    private fun showUserEmail() {
        if (hasEmail()) {
            view.setUserEmail(getEmail())
        }
    }


    private fun updatePlusButton() {
        // Shown only when upload is enabled, a stored image URL exists and is not deleted, and no
        // new image has been picked.
        if (SaveProfileEvent.isProfilePhotoUploadEnabled() && !hasNoProfileImage() && !hasUpdatedImage()) {
            view.showPlusBadge()
        } else {
            view.hidePlusBadge()
        }
    }

    /**
     * If nothing changed or the name is empty, it posts UnsavedChangesEvent(false) instead of
     * saving. An invalid name only shows an error, with no progress bar and no upload.
     */
    fun saveProfile() {
        if (canSave()) {
            val profile = UserProfile(getProfile())
            if (userProfileManager.isDisplayNameValid(displayName)) {
                if (profileImageDeleted) {
                    // Inside this branch the argument is always false.
                    profile.setUserPhotoEnabled(!profileImageDeleted)
                    trackPhotoDelete()
                }
                profile.setDisplayName(displayName)
                trackSaveAttempt()
                view.showProgressBar()
                updateProfile(profile)
            } else {
                val error = userProfileManager.getDisplayNameError(displayName)
                view.showNameError(error)
            }

        } else {
            postSaveResult()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SaveProfileEvent) {
        saveProfile()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RemoveUserPhotoEvent) {
        // Clearing the picked path makes showProfileImageState take the deletion branch and show
        // the placeholder.
        updatedProfileImagePath = ""
        profileImageDeleted = true
        showProfileImageState()
        updatePlusButton()
    }

    private fun postUpdateCompleted() {
        EventBus.getDefault().post(ExitEditEvent())
    }

    private fun updateProfile(profile: UserProfile) {
        // A picked image selects saveProfileWithPicture; otherwise only the profile fields are
        // uploaded.
        if (hasUpdatedImage()) {
            userProfileManager.saveProfileWithPicture(profile, File(updatedProfileImagePath), profileUpdateCallback)
        } else {
            userProfileManager.uploadProfile(profile, profileUpdateCallback)
        }
    }

    private fun postSaveResult() {
        EventBus.getDefault().post(UnsavedChangesEvent(canSave()))
    }

    private fun trackSaveAttempt() {
        AnalyticsBuilder()
                .setCategoryName("EditProfile")
                .trackSecondaryAction("ProfileEditAttempt")
    }

    private fun trackPhotoDelete() {
        AnalyticsBuilder()
                .setCategoryName("EditProfile")
                .trackSecondaryAction("ProfilePhotoDelete")
    }

    private fun canSave(): Boolean {
        // Example: a picked image with an empty name field gives false, because a non-empty name
        // is always required.
        return (hasUpdatedImage() || isDisplayNameChanged() || profileImageDeleted) && !isDisplayNameEmpty()
    }


    fun onPlusClicked() {
        // Upload takes precedence. A removal request is posted only when upload is disabled,
        // deletion is enabled and a non-deleted image URL exists.
        if (SaveProfileEvent.isProfilePhotoUploadEnabled()) {
            EventBus.getDefault().post(ChangePhotoEvent())
        } else if (SaveProfileEvent.isProfilePhotoDeleteEnabled() && hasNoProfileImage()) {
            EventBus.getDefault().post(RemovePhotoRequestEvent())
        }
    }

    private fun hasDisplayName(): Boolean {
        return !displayName.isEmpty() || !getDisplayNameOrFallback().isNullOrEmpty()
    }

    private fun hasNoProfileImage(): Boolean {
        // True when a stored image URL is present and not marked deleted.
        return !getProfileImageUrl().isNullOrEmpty() && !profileImageDeleted
    }

    private fun hasEmail(): Boolean {
        return getEmail() != null
    }

    private fun isDisplayNameEmpty(): Boolean {
        return displayName.isEmpty()
    }

    private fun hasUpdatedImage(): Boolean {
        return updatedProfileImagePath.isNotEmpty()
    }

    private fun isDisplayNameChanged(): Boolean {
        // With no profile loaded, the comparison is against null, so any name counts as changed.
        return displayName != getProfile()?.displayName
    }

    fun onDisplayNameChanged(newText: String) {
        displayName = newText
        // An empty name shows "Required" and disables the done button; any text clears the error
        // and enables the button.
        if (newText.isEmpty()) {
            view.showNameError("Required")
            EventBus.getDefault().post(ChangeDoneButtonStateEvent(false))
        } else {
            view.clearNameError()
            EventBus.getDefault().post(ChangeDoneButtonStateEvent(true))

        }
    }

    fun onCancelClicked() {
        postSaveResult()
    }

    /**
     * Called from the view, from TextEvent and on every re-render in showProfileImageState.
     * Picking an image cancels a pending deletion.
     */
    fun onProfileImageSelected(profileImage: File) {
        updatedProfileImagePath = profileImage.path
        profileImageDeleted = false
        view.showProfileImage(profileImage)
        view.hidePlusBadge()
    }

    private fun postError(error: String) {
        EventBus.getDefault().post(UserProfileUpdateErrorEvent(error))
    }

    /**
     * Runs after the base constructor, replacing the manager with the UserProfileManager singleton
     * that the save paths use.
     */
    init {
        userProfileManager = UserProfileManager.getInstance()
    }
}
