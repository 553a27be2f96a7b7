/*
 * Turns one failed account request, given as a status code and an optional message, into a series
 * of calls on an ErrorView. handleError picks a branch by status. A 403 shows the message text, or
 * the empty-error state, and then a sign-in or register prompt depending on login state. Any other
 * code shows a generic error, a no-network snackbar for 503 or 504, and then a retry or titled
 * dialog. Both branches end in showFallbackError, so each handleError makes at least three view
 * calls, while onRetry and onDismiss only forward to the view.
 */
package com.ebay.app.userAccount.views.profile;

import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.StringUtils;

public class AccountErrorHandler {
    private final int statusCode;
    private final String message;

    private final ErrorView errorView;
    private final UserAccountManager accountManager;

    /**
     * Public entry point that takes the account manager from its singleton; the package-private
     * constructor below lets a caller pass its own.
     */
    public AccountErrorHandler(ErrorView errorView, int statusCode, String message) {
        this(errorView, UserAccountManager.getInstance(), statusCode, message);
    }

    AccountErrorHandler(ErrorView errorView, UserAccountManager accountManager, int statusCode, String message) {
        this.errorView = errorView;
        this.accountManager = accountManager;
        this.statusCode = statusCode;
        this.message = message;
    }

    public void handleError() {
        if (statusCode == 403) {
            showErrorMessage();
            routeByLoginState();
        } else {
            errorView.showGenericError();
            checkNetworkError();
            showErrorDialog();
        }
        // Runs after either branch; e.g. status 500 with message "x" gives showGenericError,
        // showTitledError("x"), then showMessageWithLink("x").
        showFallbackError();
    }

    public void onRetry() {
        errorView.showAccountError();
    }

    public void onDismiss() {
        errorView.onErrorDismissed();
    }

    private void showErrorMessage() {
        if (StringUtils.isBlank(message)) {
            errorView.showEmptyError();
        } else {
            errorView.showErrorText(message);
        }
    }

    private void routeByLoginState() {
        if (accountManager.isLoggedIn()) {
            errorView.showSignIn();
        } else {
            errorView.showRegister();
        }
    }

    private void showErrorDialog() {
        if (StringUtils.isBlank(message)) {
            errorView.showRetry();
        } else {
            errorView.showTitledError(message);
        }
    }

    private void showFallbackError() {
        if (!StringUtils.isBlank(message)) {
            errorView.showMessageWithLink(message);
        } else if (statusCode == 403) {
            errorView.showRetryAction();
        } else {
            errorView.showFallback();
        }
    }

    private void checkNetworkError() {
        // Only these two codes add the snackbar, so a 500 shows the generic error and dialog
        // without it.
        if (statusCode == 503 || statusCode == 504) {
            errorView.showNoNetworkSnackBar();
        }
    }

    public interface ErrorView {
        void showGenericError();
        void showErrorText(String errorMessage);
        void showEmptyError();
        void showTitledError(String message);
        void showSignIn();
        void showMessageWithLink(String message);
        void showRetry();
        void showRegister();
        void showRetryAction();
        void showFallback();
        void showAccountError();
        void onErrorDismissed();
        void showNoNetworkSnackBar();
    }
}
