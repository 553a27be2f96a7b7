package com.ebay.app.common.networking.api.errors

import retrofit2.Response

/**
 * Generic over the body type, so any Retrofit call's response can be mapped.
 */
interface AuthResponseMapper {


    /**
     * [AuthResponseMapper] maps a [Response] to an [ApiError].
     */
    fun <T> toOpenAuthResult(response: Response<T>): ApiError?
}
