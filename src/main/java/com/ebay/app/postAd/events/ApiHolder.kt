/*
 * Wraps a possibly null ApiError so it travels as one object.
 */
package com.ebay.app.postAd.events

import com.ebay.app.common.networking.api.errors.ApiError

class ApiHolder(val api: ApiError?)
