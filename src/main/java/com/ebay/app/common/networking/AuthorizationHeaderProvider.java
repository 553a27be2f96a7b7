package com.ebay.app.common.networking;

import android.text.TextUtils;

import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.EcgAuthenticationManager;
import com.ebay.core.networking.api.Endpoint;

/**
 * A class specifically to manage adding the user credentials to an HTTP request as necessary.
 */
public class AuthorizationHeaderProvider {

    private final UserAccountManager userAccountManager;
    private final Endpoint endpoint;
    private final EcgAuthenticationManager loginState;

    public AuthorizationHeaderProvider() {
        this(
                UserAccountManager.getInstance(),
                EcgAuthenticationManager.Companion.getInstance(),
                AppSettingsManager.getInstance().getEndpoint()
        );
    }

    public AuthorizationHeaderProvider(UserAccountManager userAccountManager, EcgAuthenticationManager loginState, Endpoint endpoint) {
        this.userAccountManager = userAccountManager;
        this.endpoint = endpoint;
        this.loginState = loginState;
    }

    /**
     * <p>Returns the Authorization Header for User Identification, using the User Identification method
     * provided by the Endpoint, e.g. <code>id="...", token="..."</code> or <code>email="...", token="..."</code>.</p>
     * <p>If the User Session is not valid no authentication header is returned.</p>
     * @return If the user is logged in with a valid session, the user authorization header. Null otherwise
     */
    public String getAuthorizationHeaderForActiveSession() {
        if (!userAccountManager.isLoggedIn()) {
            return null;
        }
        if (!loginState.hasValidSession()) {
            return null;
        }
        return buildAuthorizationHeader();
    }

    /**
     * Returns the user auth header for logged in users only. Otherwise, it returns null
     */
    public String getUserAuthorizationHeader() {
        if (!userAccountManager.isLoggedIn()) {
            return null;
        }

        return buildAuthorizationHeader();
    }

    /**
     * Returns the user auth header regardless of whether the user is logged in.
     */
    public String getAuthorizationHeaderAlways() {
        return buildAuthorizationHeader();
    }

    private String buildAuthorizationHeader() {
        final String userIdentifier = userAccountManager.getLoggedInIdentifier();
        final String token = userAccountManager.getUserToken();
        final Endpoint.UserAuthenticationMethod authMethod = endpoint.getUserAuthenticationMethod();

        if (TextUtils.isEmpty(userIdentifier) || TextUtils.isEmpty(token)) {
            return null;
        }

        switch (authMethod) {
            case USER_ID:
                return String.format("id=\"%s\", token=\"%s\"", userIdentifier, token);
            case EMAIL:
                return String.format("email=\"%s\", token=\"%s\"", userIdentifier, token);
            default:
                throw new IllegalArgumentException("Unsupported AuthMethod for Authentication Header");

        }
    }
}
