package com.ebay.app.common.preferences

import android.content.SharedPreferences
import com.ebay.app.common.anko.subscribeOnIo
import com.ebay.app.common.anko.subscribeWithNext
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.reflect.Type

/**
 * Wraps a reactive SharedPreferences entry.
 */
class RxPreference<T>(private val preferencesKey: String,
                      private val defaultValue: T,
                      private val preferences: SharedPreferences) {

    /**
     * Provides an Rx Observable on which the value of this preference will be emitted.
     */
    val observe: Observable<T>
        get() = relay

    /**
     * Returns the blocking, raw value read from disk.
     */
    val value: T
        get() = readPreference()

    // Initialize the relay. This is a best effort @WorkerThread attempt to read from disk for the stream.
    private val relay: BehaviorRelay<T> by lazy {
        // Starts empty and fills from disk on the IO scheduler, so subscribers see nothing until
        // that read finishes or setValue is called.
        BehaviorRelay.create<T>().apply {
            initOnIo { readPreference() }
        }
    }

    // Lazy initialized GSON and associated Type for serializing preferences.
    private val gson: Gson by lazy { GsonBuilder().create() }
    private val type: Type by lazy { defaultValue?.javaClass ?: Any::class.java }

    /**
     * Saves the new value to disk and emits it to the stream.
     */
    fun setValue(value: T) {
        // Emits before writing; apply() commits to disk asynchronously, so subscribers can see the
        // new value before it is persisted.
        relay.accept(value)
        writePreference(value)
    }

    /**
     * Read directly from disk.
     */
    private fun readPreference(): T = when (defaultValue) {
        is String -> preferences.getString(preferencesKey, defaultValue)
        is Long -> preferences.getLong(preferencesKey, defaultValue)
        is Boolean -> preferences.getBoolean(preferencesKey, defaultValue)
        is Int -> preferences.getInt(preferencesKey, defaultValue)
        is Float -> preferences.getFloat(preferencesKey, defaultValue)
        else -> preferences.getString(preferencesKey, null)?.let { gson.fromJson<T>(it, type) } ?: defaultValue
    } as T

    /**
     * Write value to disk, cast to accepted SharedPreference type
     */
    private fun writePreference(value: T) {
        // Dispatches on the runtime type of the value; anything other than these five primitives
        // is stored as a JSON string, which readPreference parses back in its else branch.
        when (value) {
            is String -> preferences.edit().putString(preferencesKey, value).apply()
            is Long -> preferences.edit().putLong(preferencesKey, value).apply()
            is Boolean -> preferences.edit().putBoolean(preferencesKey, value).apply()
            is Int -> preferences.edit().putInt(preferencesKey, value).apply()
            is Float -> preferences.edit().putFloat(preferencesKey, value).apply()
            else -> preferences.edit().putString(preferencesKey, gson.toJson(value)).apply()
        }
    }

}

/**
 * Initializes this BehaviorRelay off the main thread with the value
 * returned by [init].
 */
private fun <T> BehaviorRelay<T>.initOnIo(init: () -> T) {
    // defer delays init() until subscription, so the disk read runs on the IO thread instead of
    // the caller's thread.
    Single
            .defer { Single.just(init()) }
            .subscribeOnIo()
            .subscribeWithNext { accept(it) }
}
