/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, app events, app links). A plain
 * stand-in for a sign-in service: it reaches no network and shows no login dialog, so a login
 * never succeeds on its own (each attempt ends as cancelled, unless a test has the next one answered
 * as an account's), Graph requests answer only that account's e-mail, app events are recorded
 * nowhere and no deferred app link is ever found.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * There is no Graph API here: a "me" request with a token issued to an account answers that
     * account's e-mail; any other gets no object. The callback runs on the main thread.
     */
    public void executeAsync() {
        if (callback == null) {
            return;
        }
        String email = AccessToken.accountEmail(accessToken);
        JSONObject me = null;
        if (email != null) {
            try {
                me = new JSONObject().put("email", email);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        JSONObject answer = me;
        GraphResponse response = new GraphResponse(me == null ? new FacebookException("The Graph API is not reachable") : null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, response));
    }
}
