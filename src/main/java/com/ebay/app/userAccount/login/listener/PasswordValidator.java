/*
 * Checks the password fields of a ResetPasswordView against the configured minimum length and
 * against the confirmation field, and writes a localized error into the view for the first rule
 * that fails.
 */
package com.ebay.app.userAccount.login.listener;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.userAccount.login.activities.ResetPasswordView;

public class PasswordValidator {

    private ResetPasswordView view;
    private Context context;
    private AppConfig config;

    public PasswordValidator(ResetPasswordView view) {
        this(AppConfig.instanceOf(), view, AppInstance.getInstance());

    }
    protected PasswordValidator(AppConfig config, ResetPasswordView view, Context context) {
        this.view = view;
        this.config = config;
        this.context = context;
    }

    public boolean validate() {
        boolean isValid;
        if (view.getPassword().isEmpty()) {
            view.setPasswordError(context.getString(R.string.Invalid));
            isValid = false;
        } else if (view.getPassword().length() < config.getMinPasswordLength()) {
            // Both the plural form and the inserted count come from the configured minimum; with a
            // minimum of 6, a four-character password shows the MinimumCharacterCount text for 6.
            view.setPasswordError(context.getResources().getQuantityString(R.plurals.MinimumCharacterCount, config.getMinPasswordLength(), config.getMinPasswordLength()));
            isValid = false;
        } else if (!view.getPassword().equals(view.getConfirmPassword())) {
            view.setConfirmPasswordError(context.getString(R.string.Passwords_dont_match));
            isValid = false;
        } else {
            // The checks stop at the first failure, so each call sets at most one error, and only
            // the confirmation error is cleared on success.
            view.setConfirmPasswordError(null);
            isValid = true;
        }
        return isValid;
    }

}
