/*
 * Immutable holder of an activation token with an optional signature; the one-argument constructor
 * leaves the signature null, and hasSignature is false for a null or blank signature.
 */
package com.ebay.app.userAccount.models;

import com.ebay.core.logging.StringUtils;

public class UserAccountActivation {
    private final String mToken;
    private final String mSignature;

    public UserAccountActivation(String token) {
        mToken = token;
        mSignature = null;
    }

    public UserAccountActivation(String token, String signature) {
        mToken = token;
        mSignature = signature;
    }

    public String getToken() {
        return mToken;
    }

    public String getSignature() {
        return mSignature;
    }

    public boolean hasSignature() {
        return !StringUtils.isBlank(mSignature);
    }
}
