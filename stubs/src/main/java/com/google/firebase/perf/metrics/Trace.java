/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase.perf): the only served build
 * (22.x) needs firebase-common 22, datastore and coroutines, which do not fit this build. A plain
 * stand-in for a metrics service: traces measure nothing and report nothing, and network calls go
 * straight to OkHttp.
 */
package com.google.firebase.perf.metrics;

public class Trace {

    private final String name;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
    }

    public void stop() {
    }

    @Override
    public String toString() {
        return "Trace(" + name + ")";
    }
}
