/*
 * Holds the error and error_description fields of a JSON error body, read with Gson from a stream.
 * parse never throws: any failure, including a null stream, yields an instance with both fields
 * empty.
 */
package com.ebay.app.common.networking.api.errors

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.InputStream
import java.io.InputStreamReader

data class RawOpenAuthError(@SerializedName("error") private val error: String,
                             @SerializedName("error_description") val errorDescription: String) {
    companion object {
        fun parse(stream: InputStream?) : RawOpenAuthError {
            return try {
                GsonBuilder().create().fromJson(InputStreamReader(stream), RawOpenAuthError::class.java)
            } catch (e: Exception) {
                RawOpenAuthError("", "")
            }
        }
    }
}
