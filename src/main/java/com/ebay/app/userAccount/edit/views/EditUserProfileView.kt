/*
 * Android custom view for a profile edit form with a profile image, a display name field and an
 * email field; the presenter holds all edit state. The view inflates its layout and forwards name
 * edits and image taps to the presenter. The presenter calls back into the view's show, set and
 * clear methods to render. Saved state combines the presenter's bundle with the superclass state
 * under "superState". The blocking progress bar belongs to the host activity, so this view must
 * live inside an EditUserProfileActivity.
 */
package com.ebay.app.userAccount.edit.views

import android.animation.LayoutTransition
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.ebay.app.R
import com.ebay.app.common.profile.UserProfileManager
import com.ebay.app.common.utils.TextWatcherAdapter
import com.ebay.app.common.widgets.MaterialEditText
import com.ebay.app.userAccount.edit.activities.EditUserProfileActivity
import com.ebay.app.userAccount.edit.views.presenters.EditUserProfileViewPresenter
import com.ebay.app.userAccount.views.ProfileHeaderView
import com.ebay.app.userAccount.views.UserProfileImageView
import java.io.File

/**
 * Profile editor view. All edit state lives in the presenter, which initPresenter creates and
 * editPresenter casts back to its concrete type.
 */
class EditUserProfileView @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet? = null,
                                           defStyle: Int = 0) : ProfileHeaderView(context, attrs, defStyle) {

    /**
     * Throws ClassCastException if presenter holds any other type; initPresenter is where the
     * concrete presenter is assigned.
     */
    val editPresenter: EditUserProfileViewPresenter
        get() = presenter as EditUserProfileViewPresenter

    private lateinit var profileImageView: UserProfileImageView
    private lateinit var userProfileNameEditText: MaterialEditText
    private lateinit var userProfileEmailEditText: MaterialEditText

    init {
        LayoutInflater.from(context).inflate(R.layout.edit_user_profile_view, this, true)

        // In the layout editor preview, view lookup and listener wiring are skipped, so the
        // lateinit fields stay unset there.
        if (!isInEditMode) {
            val imageContainer = findViewById<RelativeLayout>(R.id.user_profile_image_container)
            // Animates the container's resize when its children change size, for example when the
            // plus badge is shown or hidden.
            imageContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

            profileImageView = findViewById(R.id.editProfileImageView)
            userProfileNameEditText = findViewById(R.id.user_profile_name_edit)
            // Fires on every change, including setText from setDisplayName, so the presenter's
            // name always matches the field.
            userProfileNameEditText.addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(editable: Editable?) {
                    editPresenter.onDisplayNameChanged(editable.toString())
                }
            })
            userProfileEmailEditText = findViewById(R.id.user_profile_email_edit)
            profileImageView.setOnClickListener { editPresenter.onPlusClicked() }
        }
    }

    /**
     * The presenter's bundle holds the deletion flag and the picked image path;
     * onRestoreInstanceState unwraps the same "superState" key.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = editPresenter.getDefaultName()
        bundle.putParcelable("superState", super.onSaveInstanceState())
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var pState = state
        // Any state that is not a Bundle goes to the superclass unchanged.
        if (pState is Bundle) {
            editPresenter.restoreState(pState)
            pState = pState.getParcelable("superState")
        }
        super.onRestoreInstanceState(pState)
    }

    /**
     * Goes through the presenter, which records the path and then calls showProfileImage;
     * showProfileImage itself only displays.
     */
    fun setProfileImage(profileImage: File) {
        editPresenter.onProfileImageSelected(profileImage)
    }

    fun showProfileImage(profileImage: File) {
        profileImageView.loadImage(profileImage)
    }

    fun loadProfileImage() {
        // Shows the stored profile URL; the presenter uses this only when no new image is picked
        // and the image is not deleted.
        profileImageView.loadImage(presenter.getProfileImageUrl())
    }

    fun clearProfileImage() {
        profileImageView.loadPlaceholder()
    }

    fun loadUserProfile() {
        presenter.startListening(UserProfileManager.getInstance())
    }

    fun setDisplayName(userName: String) {
        userProfileNameEditText.setText(userName)
    }

    fun setUserEmail(email: String) {
        userProfileEmailEditText.setText(email)
    }

    fun showNameError(error: String) {
        userProfileNameEditText.error = error
    }

    fun clearNameError() {
        userProfileNameEditText.error = null
    }

    fun showPlusBadge() {
        profileImageView.hasPlus = true
    }

    fun hidePlusBadge() {
        profileImageView.hasPlus = false
    }

    /**
     * The cast throws if the context is not an EditUserProfileActivity, for example a wrapped
     * context.
     */
    fun showProgressBar() {
        (context as EditUserProfileActivity).showBlockingProgressBar()
    }

    fun hideProgressBar() {
        (context as EditUserProfileActivity).hideBlockingProgressBar()
    }

    fun onSaveClicked() {
        editPresenter.saveProfile()
    }

    /**
     * The only place the presenter is assigned, which editPresenter's cast relies on.
     */
    override fun initPresenter() {
        presenter = EditUserProfileViewPresenter(this)
    }


}
