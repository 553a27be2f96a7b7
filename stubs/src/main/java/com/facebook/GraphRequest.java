/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, app events, app links). A plain
 * stand-in for a sign-in service: it reaches no network and shows no login dialog, so a login
 * never succeeds on its own (each attempt ends as cancelled), Graph requests fail, app events are
 * recorded nowhere and no deferred app link is ever found.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** There is no Graph API here: the callback gets no object, on the main thread. */
    public void executeAsync() {
        if (callback == null) {
            return;
        }
        GraphResponse response = new GraphResponse(new FacebookException("The Graph API is not reachable"));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(null, response));
    }
}
