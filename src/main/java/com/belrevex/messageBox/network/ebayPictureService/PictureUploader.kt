/*
 * Sends one image through the Retrofit service and maps the raw response body to the URL that
 * UploadResponseParser extracts, or to "" when there is none.
 */
package com.belrevex.messageBox.network.ebayPictureService

import io.reactivex.Single
import java.io.File

class PictureUploader (
    private val pictureService: EbayPictureService = PictureServiceFactory().createService(),
    private val responseParser: UploadResponseParser = UploadResponseParser()
) : ImageUploadService {

    override fun uploadImage(imageFile: File): Single<String> {
        val request = PictureRequest(imageFile)
        val body = pictureService.uploadPicture(request.buildRequestBody(), request.buildFormPart())

        return body.map {
            // string() reads the whole response body into memory before parsing.
            responseParser.parseUploadResponse(it.string())
        }
    }


    companion object {
        val instance: PictureUploader by lazy { InstanceHolder.instance }
    }

    private object InstanceHolder {
        val instance: PictureUploader = PictureUploader()
    }
}
