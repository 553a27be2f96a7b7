/*
 * Bundles the inputs of one log-in attempt in immutable fields. Each of the three public
 * constructors fixes which kind of attempt it is and passes through to the private constructor,
 * which sets all six fields. The getters only read these values back.
 */
package com.ebay.app.userAccount.models;

import com.ebay.app.userAccount.login.socialLogin.SocialLoginHandler;
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider;

/**
 * What a log-in attempt sends: a user name with a password, an activation token with its
 * signature (loginUsingToken), or a social provider's token with the handler that obtained it.
 */
public class LoginCredentials {
    private final String username;
    private final String password;
    private final SocialLoginHandler socialLoginController;
    private final SocialLoginProvider socialLoginProvider;
    private final boolean allowSocialLoginAccountCreation;
    private final boolean loginUsingToken;

    /**
     * A plain user name and password, the same as passing loginUsingToken false, so the social
     * fields stay null and account creation stays off.
     */
    public LoginCredentials(String username, String password) {
        this(username, password, false);
    }

    /**
     * With loginUsingToken true the two strings are read as a token and its signature; the social
     * fields are still null and account creation is false.
     */
    public LoginCredentials(String username, String password, boolean loginUsingToken) {
        this(username, password, null, null, false, loginUsingToken);
    }

    /**
     * A social attempt is never a token log-in, because this constructor always passes false for
     * loginUsingToken; username and password hold whatever the caller gives.
     */
    public LoginCredentials(String username, String password, SocialLoginHandler socialLoginController,
                            SocialLoginProvider socialLoginProvider, boolean allowSocialLoginAccountCreation) {
        this(username, password, socialLoginController, socialLoginProvider, allowSocialLoginAccountCreation, false);
    }

    /**
     * Private, so every instance comes through one of the public constructors and only the three
     * combinations they allow can exist.
     */
    private LoginCredentials(String username, String password, SocialLoginHandler socialLoginController,
                             SocialLoginProvider socialLoginProvider, boolean allowSocialLoginAccountCreation,
                             boolean loginUsingToken) {
        this.username = username;
        this.password = password;
        this.socialLoginController = socialLoginController;
        this.socialLoginProvider = socialLoginProvider;
        this.allowSocialLoginAccountCreation = allowSocialLoginAccountCreation;
        this.loginUsingToken = loginUsingToken;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public SocialLoginHandler getSocialLoginController() {
        return socialLoginController;
    }

    public SocialLoginProvider getSocialLoginProvider() {
        return socialLoginProvider;
    }

    public boolean doesAllowSocialLoginAccountCreation() {
        return allowSocialLoginAccountCreation;
    }

    public boolean isLoginUsingToken() {
        return loginUsingToken;
    }
}
