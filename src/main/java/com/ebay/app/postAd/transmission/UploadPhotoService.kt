/*
 * Works on one intent at a time on the IntentService worker thread. It reads an image path and an
 * e-mail from the extras, gets a processed file path from PictureProcessor and uploads that file
 * with PictureUploader. On success it writes the returned URL and the e-mail into the LoginData
 * preferences. The two fields carry the current intent's values from onHandleIntent to the helper
 * methods.
 */
package com.ebay.app.postAd.transmission

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.PictureProcessor
import com.ebay.app.common.utils.PictureUploader
import com.ebay.core.logging.Logger
import java.io.File

// Optimizes and uploads a picture in the background, then stores the resulting URL
class UploadPhotoService : IntentService("UploadPhotoService") {
    /**
     * Set from each intent in onHandleIntent and read by optimizePicture and persistProfileUrl.
     */
    private var imagePath: String = ""
    private var userEmail: String = ""

    companion object {
        private val TAG = Logger.tagFor(UploadPhotoService::class.java)
    }

    override fun onHandleIntent(intent: Intent?) {
        Logger.logDebug(TAG, "service onHandleIntent")
        intent?.run {
            imagePath = getStringExtra("imageFilePath")
            userEmail = getStringExtra("userEmail")

            Logger.logDebug(TAG, "service onHandleIntent:imageFilePath = $imagePath")
            Logger.logDebug(TAG, "service onHandleIntent:tempEmail = $userEmail")

            try {
                uploadPicture(optimizePicture())
            } catch (e: IllegalStateException) {
                Logger.logError(TAG, "Picture upload failed: ${e.message}")
            }
        }
    }

    private fun optimizePicture(): String {
        val file = File(imagePath)
        // Sizes are logged in whole kilobytes by integer division, so a 1500-byte file logs as
        // 1KB.
        Logger.logDebug(TAG, String.format("original picture size: %dKB", file.length() / 1024))
        Logger.logDebug(TAG, "optimizePicture started")
        // A null result from resolveFilePath becomes an empty string, which uploadPicture treats
        // as nothing to upload.
        return PictureProcessor.getInstance().resolveFilePath(file) ?: ""
    }

    private fun uploadPicture(path: String) {
        Logger.logDebug(TAG, "optimizePicture finished")
        if (path.isNotEmpty()) {
            Logger.logDebug(TAG, "uploadPicture from: $path")
            val optimizedPicture = File(path)
            Logger.logDebug(TAG, String.format("optimizedPicture size: %dKB", optimizedPicture.length() / 1024))
            // Failure is only logged. Only onSuccess stores anything.
            PictureUploader().uploadPicture(optimizedPicture, object : PictureUploader.UploadCallback {
                override fun onFailure() {
                    Logger.logDebug(TAG, "service onImageUploadFailure")
                }

                override fun onSuccess(imageUrl: String) {
                    Logger.logDebug(TAG, "service onImageUploadSuccess: $imageUrl")
                    persistProfileUrl(imageUrl)
                }

            })
        }
    }

    /**
     * tempUrl and tempEmail are written in one editor, so the URL is saved together with the
     * current userEmail. apply commits in memory at once and writes to disk asynchronously.
     */
    private fun persistProfileUrl(responseUrl: String?) {
        val editor: SharedPreferences.Editor = AppInstance.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit()
        editor.putString("tempUrl", responseUrl)
        editor.putString("tempEmail", userEmail)
        editor.apply()
        Logger.logDebug(TAG, "Profile URL was saved to SharedPrefs")

    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.logDebug(TAG, "service onDestroy")
    }
}
