package com.ebay.app;

import android.os.Bundle;

import com.ebay.app.common.push.fcm.EcgFcmMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;

/**
 * Stand-in for the instance-id service inside the device's Play services app (part of the host,
 * not of this program), which Robolectric's device lacks: the Firebase library's request for the
 * device's push token (its internal class zzao, firebase-iid 20.0.1) is answered with the token
 * that the device got ({@link #newToken}), and with Play services' "SERVICE_NOT_AVAILABLE" while
 * it has none. Registered for every run in robolectric.properties.
 */
@Implements(className = "com.google.firebase.iid.zzao", isInAndroidSdk = false)
public class InstanceIdOnDevice {

    private static volatile String token;

    /** The device gets its push token: the host keeps it and hands it to the app's messaging service. */
    public static void newToken(String newToken) {
        token = newToken;
        Robolectric.buildService(EcgFcmMessagingService.class).create().get().onNewToken(newToken);
    }

    @Implementation
    protected Bundle zza(Bundle request) throws IOException {
        if (token == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        Bundle answer = new Bundle();
        answer.putString("registration_id", token);
        return answer;
    }

    @Resetter
    public static void reset() {
        token = null;
    }
}
