/*
 * Provides default behaviour for showing or hiding a profile image. Implementers supply the view,
 * style, click stream and click handler. The disposable comes from DisposableOwner and collects
 * the click subscriptions.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.view.View
import android.widget.ImageView
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.style.ImageViewStyle
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal interface ProfileImageHolder : DisposableOwner {

    val imageView: ImageView
    val avatarStyle: ImageViewStyle
    val profileViewClicks: Observable<Unit>
    val clickHandler: ProfileClickHandler

    /**
     * The image is shown when the URI is non-blank or the style has a non-zero placeholder; a
     * blank URI with a placeholder still shows it through the loader. Clicks are bound only in
     * that branch, and each such call adds another subscription to disposable.
     */
    fun updateProfileImage(profileUri: String, imageLoader: ImageLoader = ImageLoader(imageView)) {
        if (hasProfileImage(profileUri)) {
            showProfileImage(profileUri, imageLoader)
            bindClicks()

        } else {
            hideProfileImage(imageLoader)
        }
    }

    private fun hasProfileImage(profileUri: String) =
            profileUri.isNotBlank() || avatarStyle.placeholderDrawable != 0

    private fun showProfileImage(profileUri: String, imageLoader: ImageLoader) {
        imageView.setVisibility(View.VISIBLE)
        imageLoader.load(profileUri, avatarStyle.failedDrawable, avatarStyle.placeholderDrawable)
    }

    private fun hideProfileImage(imageLoader: ImageLoader) {
        imageView.setVisibility(View.GONE)
        imageLoader.clear()
    }

    private fun bindClicks() {
        // Only the first click in any one-second window reaches the handler; further clicks inside
        // that second are dropped.
        profileViewClicks.throttleFirst(1, TimeUnit.SECONDS)
                .subscribeWithErrorLog { clickHandler.onProfileClicked() }
                .addTo(disposable)
    }
}
