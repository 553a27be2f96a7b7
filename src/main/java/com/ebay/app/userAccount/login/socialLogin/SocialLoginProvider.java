package com.ebay.app.userAccount.login.socialLogin;

/**
 * The social sign-in services a user can log in with.
 */
public enum SocialLoginProvider {
    GOOGLE("Google"),
    FACEBOOK("Facebook");

    private final String analyticsCustomDimensionName;

    SocialLoginProvider(String analyticsCustomDimensionName) {
        this.analyticsCustomDimensionName = analyticsCustomDimensionName;
    }

    public String getAnalyticsCustomDimensionName() {
        return analyticsCustomDimensionName;
    }
}
