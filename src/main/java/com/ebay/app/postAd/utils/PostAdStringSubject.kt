/*
 * Exposes one shared BehaviorSubject, so each new observer first receives its most recent string.
 */
package com.ebay.app.postAd.utils

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object PostAdStringSubject {
    private val subject: BehaviorSubject<String> = BehaviorSubject.create<String>()

    fun observeValues(): Observable<String> {
        return subject
    }
}
