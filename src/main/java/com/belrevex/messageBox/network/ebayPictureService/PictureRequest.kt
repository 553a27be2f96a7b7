/*
 * Builds the two multipart parts of one picture upload. The first is an XML request that names the
 * picture, asks for the Standard picture set and sets how many days it stays hosted. The second is
 * a file part that carries the image under the form field "Image", with the file's own name.
 */
package com.belrevex.messageBox.network.ebayPictureService

import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PictureRequest(
    private val imageFile: File,
    private val pictureName: String = "MessageBox Image",
    private val extensionDays: Int = 365
) {

    fun buildRequestBody(): RequestBody {
        val xmlString = buildString {
            appendLine("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            appendLine("<UploadSiteHostedPicturesRequest xmlns=\"urn:ebay:apis:eBLBaseComponents\">")
            appendLine("<RequesterCredentials>")
            appendLine("<ebl:eBayAuthToken xmlns:ebl=\"urn:ebay:apis:eBLBaseComponents\">" +
                    "YOUR_EBAY_AUTH_TOKEN</ebl:eBayAuthToken>")
            appendLine("</RequesterCredentials>")
            appendLine("<PictureName>$pictureName</PictureName>")
            appendLine("<PictureSet>Standard</PictureSet>")
            appendLine("<ExtensionInDays>$extensionDays</ExtensionInDays>")
            append("</UploadSiteHostedPicturesRequest>")
        }
        // The XML travels as a plain form-data part next to the image part.
        return RequestBody.create(MultipartBody.FORM, xmlString)
    }

    fun buildFormPart(): MultipartBody.Part {
        // The body reads from the file when the request is written, so the file must still exist
        // then.
        val body: RequestBody = RequestBody.create(MediaType.parse("image/jpg"), imageFile)
        return MultipartBody.Part.createFormData("Image", imageFile.name, body)
    }
}
