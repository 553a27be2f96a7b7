/*
 * Card whose state follows the login status on every call: SKIP for logged-in users,
 * READY_TO_DISPLAY otherwise.
 */
package com.ebay.app.home.models;

import com.ebay.app.userAccount.UserAccountManager;

public class SignInCardWidget extends LandingScreenWidget {

    @Override
    public State getState() {
        return UserAccountManager.getInstance().isLoggedIn() ? State.SKIP : State.READY_TO_DISPLAY;
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.SIGN_IN_CARD;
    }

    @Override
    public String getTrackingName() {
        return "SignInCard";
    }
}
