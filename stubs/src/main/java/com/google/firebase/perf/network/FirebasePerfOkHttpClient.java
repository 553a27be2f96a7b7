/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase.perf): the only served build
 * (22.x) needs firebase-common 22, datastore and coroutines, which do not fit this build. A plain
 * stand-in for a metrics service: traces measure nothing and report nothing, and network calls go
 * straight to OkHttp.
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    /** Hands the call on to OkHttp unchanged. */
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
