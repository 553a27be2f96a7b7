package com.ebay.app.userAccount

import android.content.Intent
import android.net.Uri
import android.os.Build
import com.ebay.app.R
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.imagepicker.image_library.Image
import com.ebay.core.logging.Logger

private val TAG = "UserAccountUtils"

/**
 * Extracts the selected image path from an [Intent]. An [Intent] can contain an [ArrayList]
 * of [Image]s that it chose using an image picker.
 *
 * @param data An [Intent] returned from an image picker.
 * @return If the [Intent] contains a valid [ArrayList] of [Image]s, that list's first
 * [Image]'s final path is returned. Otherwise, an empty [String] is returned.
 */
fun getSelectedImagePath(data: Intent?): String {
    if (data == null || !data.hasExtra("SELECTED_IMAGES")) {
        return ""
    }

    // The cast is unchecked: a SELECTED_IMAGES extra of another type throws here instead of
    // returning empty.
    val selectedImages = data.getSerializableExtra("SELECTED_IMAGES") as ArrayList<Image?>

    if (selectedImages.isNotEmpty()) {
        // Only the first image counts. A null first entry gives an empty path.
        val image = selectedImages[0] ?: return ""

        Logger.logDebug(TAG, "Gallery Image: $image")

        // finalPath is returned only when originalFilePath is non-empty. Otherwise the result is
        // empty.
        if (image.originalFilePath.isNotEmpty()) {
            Logger.logDebug(TAG, "Gallery Image original file path: $image")
            return image.finalPath
        }
    }

    return ""
}

fun getImagePath(uri: Uri?): String {
    // On N and later, a non-null uri maps to its last segment under the app's external directory.
    // Otherwise the uri's own path is used, or empty for null.
    return if (isNougatOrLater() && uri != null) {
        getCaptureDirectoryPath(uri)
    } else uri?.path ?: ""
}

/**
 * @return true if the device runs Android N or later
 * Will be used for getImagePath
 */
private fun isNougatOrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}

/**
 * Get capture directory path for the given uri
 * Will be used for getImagePath
 * @param uri: CAMERA intent uri
 * @return image path in the app's external directory
 */
private fun getCaptureDirectoryPath(uri: Uri): String {
    return MiscUtils.buildStoragePath(
        AppInstance.getInstance().getString(R.string.app_name),
        uri.lastPathSegment
    )
}
