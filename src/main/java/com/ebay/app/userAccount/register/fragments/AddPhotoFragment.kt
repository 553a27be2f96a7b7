/*
 * Shows the optional add-photo step of registration and routes the user either into photo
 * selection or past it. Tapping the image or the add button hands off to
 * RegistrationActivity.checkStoragePermission. Skip clears the temporary profile, logs a skip
 * action and calls onRegisterClicked. The fragment is subscribed to the default EventBus only
 * between onResume and onPause. Because the subscription is sticky, a RegistrationEvents posted
 * while it was paused is still delivered on the next register, and it then pushes
 * PhotoAddedFragment.
 */
package com.ebay.app.userAccount.register.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.register.RegistrationAnalyticsHelper
import com.ebay.app.userAccount.register.activities.RegistrationActivity
import com.ebay.app.userAccount.register.events.RegistrationEvents
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddPhotoFragment : RegistrationBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_registration_fragment_add_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val image = view.findViewById<View>(R.id.registration_add_photo_imageview)
        // The image and the add button share one handler, so either tap starts the same flow.
        image.setOnClickListener { finishRegistrationStep() }

        val addPhotoButton = view.findViewById<View>(R.id.registration_add_photo_button)
        addPhotoButton.setOnClickListener { finishRegistrationStep() }

        val skipPhotoButton = view.findViewById<View>(R.id.registration_add_photo_skip_button)
        skipPhotoButton.setOnClickListener {
            // Clears the temporary profile before moving on without a photo.
            UserAccountManager.getInstance().clearTempProfile()
            skipAddPhoto()
        }

        // Runs on every view creation, so coming back to this screen logs the page again.
        AnalyticsBuilder().track("ProfileAddPhoto")
    }

    private fun showPhotoAddedFragment() {
        pushToStack(PhotoAddedFragment())
    }

    private fun skipAddPhoto() {
        AnalyticsBuilder()
            .useDefaultPageName()
            .setCategoryName(RegistrationAnalyticsHelper.getCategoryName(activity))
            .trackSecondaryAction("ProfileAddPhotoSkip")
        (activity as RegistrationActivity).onRegisterClicked()
    }

    private fun finishRegistrationStep() {
        (activity as RegistrationActivity).checkStoragePermission()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: RegistrationEvents) {
        showPhotoAddedFragment()
        // Removing the sticky event stops it from being redelivered when onResume registers again,
        // which would push a second PhotoAddedFragment.
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onResume() {
        super.onResume()
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when it is missing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

}
