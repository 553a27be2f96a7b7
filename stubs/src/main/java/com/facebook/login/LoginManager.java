/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, app events, app links). A plain
 * stand-in for a sign-in service: it reaches no network and shows no login dialog, so a login
 * never succeeds on its own (each attempt ends as cancelled, unless a test has the next one answered
 * as an account's), Graph requests answer only that account's e-mail, app events are recorded
 * nowhere and no deferred app link is ever found.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private String nextAccountEmail;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * For a test: the next login is answered as the Facebook account with this e-mail, which grants
     * the permissions asked for, instead of ending cancelled.
     */
    public void answerNextLoginAs(String email) {
        nextAccountEmail = email;
    }

    /**
     * No login dialog can be shown here, so the attempt ends as if the user had closed it: the
     * registered callback is told it was cancelled, on the main thread. A login that a test has
     * answered makes that account's token current and reports the success instead.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        FacebookCallback<LoginResult> pending = callback;
        String email = nextAccountEmail;
        nextAccountEmail = null;
        if (pending == null) {
            return;
        }
        if (email == null) {
            new Handler(Looper.getMainLooper()).post(pending::onCancel);
            return;
        }
        AccessToken token = AccessToken.issue(email, permissions);
        AccessToken.setCurrentAccessToken(token);
        LoginResult result = new LoginResult(token, new HashSet<>(permissions), new HashSet<>());
        new Handler(Looper.getMainLooper()).post(() -> pending.onSuccess(result));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
