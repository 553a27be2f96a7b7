package com.ebay.app.userAccount.login.socialLogin;

import android.app.Activity;

/**
 * Base interface, defining the callbacks which every social login flow implementation should call
 */
public interface SocialLoginCallback {
    /**
     * The user cancelled the login process
     *
     * @param provider The {@link SocialLoginProvider provider} we were attempting to login with.
     */
    void onLoginCancelled(SocialLoginProvider provider);

    /**
     * Login succeeded, callback should initiate the next steps
     *
     * @param userId   The user's id
     * @param token    The user's token
     * @param provider The {@link SocialLoginProvider provider} the user logged in with.
     */
    void onLoginTokens(String userId, String token, SocialLoginProvider provider);

    /**
     * Failed to log in, callback should clean up and notify the user
     *
     * @param msg An error message, may be null
     */
    void onLoginError(String msg);

    /**
     * Returns the activity hosting the login flow.
     */
    Activity getActivity2();
}
