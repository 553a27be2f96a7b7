/*
 * Lets the user ask for a password reset link by entering an email address. The reset button
 * validates and trims the address, stores it, marks requestSent and hands it to
 * UserAccountManager. Results come back through the ForgotPasswordListener callbacks, which are
 * registered in onResume and removed in onPause, so nothing is received while the screen is
 * paused. A start shows the blocking progress bar, success shows a confirmation dialog that closes
 * the screen, and failure shows either an error dialog or a network snackbar. requestSent and
 * email are kept across recreation through the saved instance state.
 */
package com.ebay.app.userAccount.login.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.fragments.dialogs.NetworkFailureDialog;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.LoginTrackingHelper;

/**
 *  Describes the activity to reset a user password, they will be sent a link to enter
 *  the reset password flow at the given email address.
 */
public class ForgotPasswordActivity extends BaseActivity implements BaseDialogFragment.ButtonClickListener,
        BaseDialogFragment.ViewActionListener, NetworkFailureDialog.NetworkFailureListener,
        UserAccountManager.ForgotPasswordListener {

    /**
     * Gates handleResetFailure: errors are shown only once this screen has sent a request, and the
     * flag is restored after recreation.
     */
    private boolean requestSent = false;
    /**
     * Trimmed address captured when reset is tapped; it is both sent to the server and formatted
     * into the success dialog text.
     */
    private String email;
    private TextView greetingView;
    private MaterialEditText emailField;
    
    /**
     * Read from the intent before setupToolbar runs, because the toolbar title and the greeting
     * text both depend on it.
     */
    private boolean createPasswordMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        
        
        Intent i = getIntent();
        if (i != null) {
            Bundle args = i.getExtras();
            if (args != null) {
                createPasswordMode = args.getBoolean("createPasswordForFacebookUser", false);
            }
        }
        
        // Attempt to find the greeting view to fill with a message
        greetingView = (TextView) findViewById(R.id.greeting);
        
        
        // A message under "greeting_message", the key ResetPasswordActivity sends on error, is
        // shown in red; in create-password mode the text is then replaced but the red colour
        // stays.
        Bundle args = getArguments();
        if (greetingView != null) {
            if (args != null && args.containsKey("greeting_message")) {
                greetingView.setText(args.getString("greeting_message"));
                greetingView.setTextColor(getResources().getColor(R.color.errorRed));   
            }
            
            if (createPasswordMode) {
                greetingView.setText(getString(R.string.create_password_text));
            }
        }

        // Start-of-flow analytics fire only on a fresh launch, so a rotation does not count a
        // second "PasswordResetBegin".
        if (savedInstanceState != null) {
            requestSent = savedInstanceState.getBoolean("sentRequest");
            email = savedInstanceState.getString("emailAddress");
        } else {
            new AnalyticsBuilder().useDefaultPageName()
                    .setCategoryName("PasswordForgotten")
                    .trackSecondaryAction("PasswordResetBegin");
        }

        setupToolbar();
        emailField = (MaterialEditText) findViewById(R.id.emailAddress);
        emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        
        emailField = (MaterialEditText) findViewById(R.id.emailAddress);
        emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        Button resetButton = (Button) findViewById(R.id.btnResetInForgotPassword);

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Invalid input only sets the field error and sends nothing; on valid input the
                // keyboard is hidden and the trimmed email is stored before the request.
                if (validateEmailField()) {
                    InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    email = emailField.getText().toString().trim();

                    requestPasswordReset();
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowTitleEnabled(true);

            if (createPasswordMode) {
                ab.setTitle(R.string.create_password_title);
            } else {
                ab.setTitle(R.string.forgot_password_title);
            }
        }
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.forgot_password_root_view);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("sentRequest", requestSent);
        savedInstanceState.putString("emailAddress", email);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so this activity is removed from the manager's listeners whenever it
        // leaves the foreground.
        UserAccountManager.getInstance().removeForgotPasswordListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserAccountManager.getInstance().addForgotPasswordListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        // Back always closes the screen, with no extra tracking.
        finish();
    }

    @Override
    public void onForgotPasswordStarted() {
        showBlockingProgressBar();
    }

    @Override
    public void onForgotPasswordSucceeded() {
        showResetSuccess();
    }

    @Override
    public void onForgotPasswordError(ApiError error) {
        handleResetFailure(error);
    }

    /**
     * The flag is set before the call so that any error callback for this request passes the check
     * in handleResetFailure.
     */
    private void requestPasswordReset() {
        requestSent = true;
        UserAccountManager.getInstance().requestPasswordReset(email);
    }

    /**
     * The progress bar is hidden first on every path. An unknown-email error opens the failure
     * dialog, and its OK does not finish the screen, so the user can correct the address. Every
     * other error code is shown as the no-network snackbar.
     */
    private void handleResetFailure(ApiError error) {
        hideBlockingProgressBar();
        if (!requestSent) {
            return;
        }

        if (error.getErrorCode().equals(ApiErrorCode.NO_MATCHING_EMAIL_ERROR)) {
            new AlertDialogFragment.Builder("forgotPasswordFailureDialog")
                    .setPositiveButton(getString(R.string.OK))
                    .setPositiveListener(getClass())
                    .setCustomLayout(R.layout.forgot_password_result)
                    .setCustomLayoutListener(getClass())
                    .build()
                    .showDialog(this, getSupportFragmentManager());
        } else {
            showNoNetworkSnackBar();
        }
    }

    private void showResetSuccess() {
        hideBlockingProgressBar();
        
        // The category comes from LoginTrackingHelper, so it reflects how this screen was reached,
        // e.g. "R2S" when another screen started it for a result.
        new AnalyticsBuilder()
            .setPageName("PasswordForgotten")
            .setCategoryName(LoginTrackingHelper.getLoginSource(this))
            .trackSecondaryAction("PasswordResetSent");
        
        // Uses the same custom layout as the failure dialog; onViewAction fills it according to
        // the tag.
        new AlertDialogFragment.Builder("forgotPasswordSuccessDialog")
                .setPositiveButton(getString(R.string.OK))
                .setPositiveListener(getClass())
                .setCustomLayout(R.layout.forgot_password_result)
                .setCustomLayoutListener(getClass())
                .build()
                .showDialog(this, getSupportFragmentManager());
    }

    /**
     * Uses the same trimming as the click handler, so leading or trailing spaces never cause a
     * rejection; a valid address clears any earlier error.
     */
    private boolean validateEmailField() {
        String inputEmail = emailField.getText().toString().trim();
        if (MiscUtils.isValidEmail(inputEmail)) {
            emailField.setError(null);
            return true;
        } else {
            emailField.setError(getString(R.string.Invalid));
            return false;
        }
    }

    @Override
    public void onNetworkFailureDialogClick(Bundle args) {
        // Nothing to do when we click OK
    }

    /**
     * Only the success dialog closes the screen; OK on the failure dialog leaves it open.
     */
    @Override
    public void onClick(String dialogTag, int which, Bundle args) {
        if (dialogTag.equals("forgotPasswordSuccessDialog")) {
            finish();
        }
    }

    /**
     * Fills the shared result layout according to the tag. Failure gets a red-tinted icon and
     * fixed text; success gets a primary-tinted icon and the success string with the stored email
     * substituted. Any other tag leaves the views unchanged.
     */
    @Override
    public void onViewAction(String tag, View view, Bundle args) {
        ImageView iconView = (ImageView) view.findViewById(R.id.logo);
        TextView textView = (TextView) view.findViewById(R.id.forgot_password_text);

        if (tag.equals("forgotPasswordFailureDialog")) {
            int resourceId = R.drawable.ic_forgot_password_failure;
            iconView.setImageDrawable(ViewUtils.getTintedDrawable(resourceId, R.color.errorRed));
            textView.setText(getResources().getString(R.string.forgot_password_failure));
        } else if (tag.equals("forgotPasswordSuccessDialog")) {
            String formatString = getResources().getString(R.string.forgot_password_success);
            String message = String.format(formatString, email);
            int resourceId = R.drawable.ic_forgot_password_success;
            iconView.setImageDrawable(ViewUtils.getTintedDrawable(resourceId, R.color.primaryDark));

            textView.setText(message);
        }
    }
}
