/*
 * Turns a failed HTTP response into an ApiError. The status code is mapped through HttpErrorMapper
 * and also kept raw, and the message is the first one parsed from the error body.
 */
package com.ebay.app.common.networking.api

import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.networking.api.errors.AuthResponseMapper
import com.ebay.app.common.networking.api.errors.ErrorResponse
import retrofit2.Response

class CapiErrorResponseParser() : AuthResponseMapper {

    override fun <T> toOpenAuthResult(response: Response<T>): ApiError {
        // A response with no error body still reaches ErrorResponse.parse, which is given a null
        // stream.
        return ApiError(
                HttpErrorMapper.toErrorCode(response.code()),
                response.code(),
                ErrorResponse.parse(response.errorBody()?.byteStream()).firstMessage
        )
    }
}
