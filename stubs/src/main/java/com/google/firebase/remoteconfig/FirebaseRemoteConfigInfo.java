/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): the only served build
 * (21.x) needs firebase-common 22, datastore and coroutines, which do not fit this build. There is
 * no config server here and the app sets no defaults, so every key reads as unset (the empty
 * string, false, 0); fetch and activate complete without changing a value.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
