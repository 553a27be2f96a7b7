/*
 * A SocialLoginHandler in which nothing happens. Login never starts, no request code is claimed
 * and the session always reads as logged out, so activity results are never intercepted and no
 * social session is reported.
 */
package com.ebay.app.userAccount.login.socialLogin;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Login provider whose methods are all no-op implementations.
 */
public class NoOpSocialLoginProvider extends SocialLoginHandler {

    @Override
    public void startLogin(Fragment fragment, View loginFragmentView) {}

    @Override
    public void logout() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public boolean handlesRequestCode(int requestCode) {
        return false;
    }

    @Override
    protected boolean isLoggedIn() {
        return false;
    }

    @Override
    public void onLoginSuccess() {}

    @Override
    public void onLoginFailed() {}
}
