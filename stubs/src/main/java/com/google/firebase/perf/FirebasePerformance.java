/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase.perf): the only served build
 * (22.x) needs firebase-common 22, datastore and coroutines, which do not fit this build. A plain
 * stand-in for a metrics service: traces measure nothing and report nothing, and network calls go
 * straight to OkHttp.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
