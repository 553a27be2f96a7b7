/*
 * The error outcomes ErrorDispatcher reports: an HTTP error response, or a failure without one.
 */
package com.ebay.core.networking.rx

import retrofit2.Response

interface ResponseCallback {
    fun onNetworkFailure()
    fun onHttpError(response: Response<*>)
}
