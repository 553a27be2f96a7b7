/*
 * Previews the photo chosen during registration and lets the user accept it or pick again. The
 * image path comes from RegistrationState.profileImagePath. It is copied into photoPath when the
 * view is created and again when a sticky RegistrationEvents arrives, which also redraws the
 * preview. Accepting logs a success action and calls onRegisterClicked. If a path exists, it also
 * starts UploadPhotoService with that path and the registration email. Changing logs an edit
 * action and re-enters photo selection through checkStoragePermission. While resumed, the fragment
 * shows or hides the blocking progress bar on ShowProgressEvent and HideProgressEvent.
 */
package com.ebay.app.userAccount.register.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.common.glide.GlideListeners
import com.ebay.app.common.views.RoundedImageView
import com.ebay.app.postAd.transmission.UploadPhotoService
import com.ebay.app.userAccount.register.RegistrationAnalyticsHelper
import com.ebay.app.userAccount.register.RegistrationState
import com.ebay.app.userAccount.register.activities.RegistrationActivity
import com.ebay.app.userAccount.register.events.HideProgressEvent
import com.ebay.app.userAccount.register.events.RegistrationEvents
import com.ebay.app.userAccount.register.events.ShowProgressEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhotoAddedFragment : RegistrationBaseFragment() {

    /**
     * Empty means no photo, and the upload is skipped in that case. The field stays empty until
     * loadPhotoPath runs.
     */
    private var photoPath: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_registration_fragment_photo_added, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadPhotoPath()

        showPhotoPreview()

        // finishPhotoStep runs before the path check, so registration proceeds even when no upload
        // is started.
        requireView().findViewById<Button>(R.id.registration_photo_looksgood_button).setOnClickListener {
            finishPhotoStep()
            if (photoPath.isNotEmpty()) {
                uploadPhoto()
            }
        }

        requireView().findViewById<Button>(R.id.registration_photo_added_change_button).setOnClickListener {
            editPhoto()
        }
    }

    /**
     * The click handler and the preview both use the value copied here at the last refresh, not
     * whatever RegistrationState holds at click time.
     */
    private fun loadPhotoPath() {
        photoPath = cachedPhotoPath
    }

    private val cachedPhotoPath: String
        get() = RegistrationState.profileImagePath


    private val userEmail: String
        get() = RegistrationState.email


    private fun finishPhotoStep() {
        AnalyticsBuilder()
            .useDefaultPageName()
            .setCategoryName(RegistrationAnalyticsHelper.getCategoryName(activity))
            .trackSecondaryAction("ProfileAddPhotoSuccess")
        (activity as RegistrationActivity).onRegisterClicked()
    }

    private fun editPhoto() {
        AnalyticsBuilder()
            .useDefaultPageName()
            .setCategoryName(RegistrationAnalyticsHelper.getCategoryName(activity))
            .trackSecondaryAction("ProfilePhotoEditBegin")
        (activity as RegistrationActivity).checkStoragePermission()
    }

    private fun uploadPhoto() {
        val uploadIntent = Intent(context, UploadPhotoService::class.java)
        // The service reads the file path and the email under these two extra keys.
        uploadIntent.putExtra("imageFilePath", photoPath)
        uploadIntent.putExtra("userEmail", userEmail)
        // context is null once the fragment is detached, and then no upload is started.
        context?.startService(uploadIntent)
    }

    private fun showPhotoPreview() {
        // The same RoundedImageView is both the load target and the listener's view. The
        // placeholder shows until the file is decoded.
        GlideHelper.with(this)
            .load(photoPath)
            .dontAnimate()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
            .listener(GlideListeners.simpleListener(requireView().findViewById<RoundedImageView>(R.id.registration_photo_added_imageholder), null))
            .placeholder(R.drawable.ic_user_profile_image_placeholder)
            .into(requireView().findViewById<RoundedImageView>(R.id.registration_photo_added_imageholder))

        // Removes any color filter on the holder so the photo is shown untinted.
        requireView().findViewById<RoundedImageView>(R.id.registration_photo_added_imageholder).clearColorFilter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: RegistrationEvents) {
        // A sticky event is delivered even if it was posted while paused, so the preview catches
        // up on the next resume.
        loadPhotoPath()
        showPhotoPreview()
        // Removing the event stops the next register in onResume from reloading again.
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ShowProgressEvent) {
        // Skips the progress call when the fragment is no longer attached to an activity.
        if (isAdded) {
            showBlockingProgressBar()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: HideProgressEvent) {
        if (isAdded) {
            hideBlockingProgressBar()
        }
    }
}
