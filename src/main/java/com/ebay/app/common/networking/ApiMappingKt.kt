/*
 * Maps each raw emission through the mapper and rewraps any error, including mapper failures, as a
 * RetrofitException.
 */
package com.ebay.app.common.networking

import com.ebay.app.common.api.Mapper
import com.ebay.core.networking.RetrofitException
import io.reactivex.Single

fun <T, RawT> Single<RawT>.mapResult(mapper: Mapper<T, RawT>): Single<T> {
    return map { result -> mapper.mapFromRaw(result) }
    .onErrorResumeNext { throwable -> Single.error<T>(RetrofitException.fromThrowable(throwable)) }
}
