/*
 * Shows a card with sign-in and register buttons. Both listeners are attached once in the
 * constructor because they use no card data, so bind does nothing. Each click looks up the app
 * activity from the holder's context and does nothing, not even analytics, when none is found.
 */
package com.ebay.app.home.adapters.viewHolders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.home.models.SignInCardWidget;
import com.ebay.app.userAccount.login.activities.LoginActivity;
import com.ebay.app.userAccount.register.activities.RegistrationActivity;

/**
 * ViewHolder to display the Sign in card
 *
 * It prompts the user to Sign in or Register.
 *
 */

public class SignInCardViewHolder extends WidgetViewHolder<SignInCardWidget> {
    private TextView signInButton;
    private TextView registerButton;

    public SignInCardViewHolder(View itemView) {
        super(itemView);

        // These views are used without null checks, so the layout must contain both ids.
        this.signInButton = (TextView) itemView.findViewById(R.id.sign_in_login_button);
        this.registerButton = (TextView) itemView.findViewById(R.id.sign_in_register_button);

        setupLoginClick();
        setupRegisterClick();
    }

    private void setupRegisterClick() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
                if(activity != null) {
                    new AnalyticsBuilder()
                            .setCategoryName("Homepage")
                            .setLabel("SignInCard")
                            .trackSecondaryAction("SignInCardRegister");

                    // Registration is opened through the activity's own navigation helper, unlike
                    // login, which builds its intent below.
                    activity.gotoActivity(RegistrationActivity.class);
                }
            }
        });
    }

    private void setupLoginClick() {
        signInButton.setOnClickListener(v -> onLoginClicked(v));
    }

    private void onLoginClicked(final View v) {
        NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
        if (activity != null) {
            new AnalyticsBuilder()
                    .setCategoryName("Login")
                    .setLabel("SignInCard")
                    .trackSecondaryAction("LoginBegin");

            // The login intent carries "userLoginOnly" set to true inside an "args" bundle and
            // targets LoginActivity.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("userLoginOnly", true);
            intent.putExtra("args", bundle);
            intent.setClass(getContext(), LoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Nothing to bind: the content comes from the layout and the listeners were set in the
     * constructor.
     */
    @Override
    public void bind(final SignInCardWidget card) {}
}
