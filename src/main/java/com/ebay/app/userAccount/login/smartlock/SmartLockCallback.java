package com.ebay.app.userAccount.login.smartlock;

import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider;

/**
 * Contract class for supported interactions with SmartLock
 */
public interface SmartLockCallback {

    void onCancelled();

    /**
     * provider is null for password credentials, otherwise GOOGLE or FACEBOOK.
     */
    void onCredentialsRetrieved(String userId, SocialLoginProvider provider);
}
