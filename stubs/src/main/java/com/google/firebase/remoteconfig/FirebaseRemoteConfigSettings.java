/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): the only served build
 * (21.x) needs firebase-common 22, datastore and coroutines, which do not fit this build. There is
 * no config server here and the app sets no defaults, so every key reads as unset (the empty
 * string, false, 0); fetch and activate complete without changing a value.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        developerModeEnabled = builder.developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static class Builder {
        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
