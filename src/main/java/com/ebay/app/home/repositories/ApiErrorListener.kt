/*
 * Contract through which a repository reports an API error to the observers registered with it.
 */
package com.ebay.app.home.repositories

import com.ebay.app.common.networking.api.errors.ApiError

interface ApiErrorListener {
    fun onApiError(apiError: ApiError)
}
