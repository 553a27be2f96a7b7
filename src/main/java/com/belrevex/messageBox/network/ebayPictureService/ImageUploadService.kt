/*
 * Contract for sending an image file and emitting a string result.
 */
package com.belrevex.messageBox.network.ebayPictureService

import io.reactivex.Single
import java.io.File

interface ImageUploadService {
    fun uploadImage(imageFile: File): Single<String>
}
