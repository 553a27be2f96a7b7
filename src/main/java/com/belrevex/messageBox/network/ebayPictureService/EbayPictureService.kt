package com.belrevex.messageBox.network.ebayPictureService

import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The picture service that hosts the images sent in chat: one multipart upload of the XML request
 * and the image, answered by an XML document that holds the picture's URL.
 */
interface EbayPictureService {

    @Multipart
    @POST("picture-service/upload")
    fun uploadPicture(@Part("XML Payload") request: RequestBody, @Part image: MultipartBody.Part): Single<ResponseBody>
}
