/*
 * Exposes both password entries and their error display, as implemented by ResetPasswordActivity.
 */
package com.ebay.app.userAccount.login.activities;

public interface ResetPasswordView {
    void setPasswordError(String errorMessage);
    void setConfirmPasswordError(String errorMessage);
    String getPassword();
    String getConfirmPassword();
}
