/*
 * Maps each SocialLoginProvider ordinal to a small case number, so a switch over providers can
 * index this table. GOOGLE becomes 1 and FACEBOOK becomes 2, while any other constant keeps the
 * array default of 0.
 */
package com.ebay.app.userAccount.login.fragments;

import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider;

public final class SocialLoginProviderSwitchMap {
    public static final int[] $SwitchMap$com$ebay$app$userAccount$login$socialLogin$SocialLoginProvider = new int[SocialLoginProvider.values().length];

    static {
        $SwitchMap$com$ebay$app$userAccount$login$socialLogin$SocialLoginProvider[SocialLoginProvider.GOOGLE.ordinal()] = 1;
        $SwitchMap$com$ebay$app$userAccount$login$socialLogin$SocialLoginProvider[SocialLoginProvider.FACEBOOK.ordinal()] = 2;
    }
}
