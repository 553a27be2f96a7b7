package com.belrevex.messageBox.repositories

import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * getImageUrl and remove are both keyed by the same upload id.
 */
interface MessageStorage {
    fun getPendingUploads(): Observable<Map<String, String>>
    fun getImageUrl(uploadId: String): Maybe<String>
    fun remove(uploadId: String)
}
