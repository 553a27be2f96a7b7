/*
 * Lets a user choose a new password after opening a reset link. onCreate shows only the progress
 * bar. Each onResume reads the id, signature and token from the intent's URI, registers with
 * UserAccountManager, and either loads a greeting or shows one from known values; showGreeting
 * then reveals the form. Submitting goes through the PasswordValidator, which receives this
 * activity as its ResetPasswordView, and then to UserAccountManager.resetPassword; the outcome
 * arrives through onLogoutSucceeded or onLogoutError, and OK on the success dialog logs in with
 * the new password. Missing link data, incomplete greetings when not logged in, and load errors
 * send the user to ForgotPasswordActivity.
 */
package com.ebay.app.userAccount.login.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.EcgAuthenticationManager;
import com.ebay.app.userAccount.login.LoginTrackingHelper;
import com.ebay.app.userAccount.login.greeting.PasswordResetGreeting;
import com.ebay.app.userAccount.login.listener.PasswordValidator;
import com.ebay.app.userAccount.models.LoginCredentials;
import com.ebay.core.logging.StringUtils;

public class ResetPasswordActivity extends BaseActivity implements BaseDialogFragment.ButtonClickListener,
        BaseDialogFragment.ViewActionListener, UserAccountManager.LoginStateListener,
        UserAccountManager.LoginCallbacks, ResetPasswordView {

    private PasswordValidator validator;
    /**
     * Both start empty rather than null. userEmail is saved across recreation; while it is blank,
     * onResume may request the greeting and loginWithCredentials logs in with userId instead.
     */
    private String userId = "";
    private String userEmail = "";
    /**
     * Kept across recreation together with userEmail, so a restored screen can greet without
     * reloading.
     */
    private String nickname;
    /**
     * signature and resetToken are re-read from the link on every onResume and are not saved.
     */
    private String signature;
    private String resetToken;
    /**
     * These tags tell onClick which dialog it is answering.
     */
    private String tokenFailureDialogTag = "resetPasswordTokenFailureDialog";
    private String successDialogTag = "resetPasswordSuccessDialog";
    private MaterialEditText password1Field;
    private MaterialEditText password2Field;
    private TextView greetingView;
    private TextView instructionView;

    @Override
    public View getRootView() {
        return findViewById(R.id.reset_password_root_view);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setTitle(R.string.forgot_password_title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked on every creation, including recreation after rotation.
        new AnalyticsBuilder().track("PasswordResetForm");
        setContentView(R.layout.reset_password);
        // Everything but the progress bar stays hidden until showGreeting calls showContent.
        hideContent();

        setupToolbar();
        // Overrides the forgot-password title that setupToolbar sets.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.reset_password_title);
        }

        password1Field = (MaterialEditText) findViewById(R.id.password1);
        password1Field.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        ViewUtils.maskPassword(password1Field);

        password2Field = (MaterialEditText) findViewById(R.id.password2);
        password2Field.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        ViewUtils.maskPassword(password2Field);

        // The validator is given this activity as its ResetPasswordView; the request is sent only
        // when validate returns true.
        validator = new PasswordValidator(this);
        Button resetButton = (Button) findViewById(R.id.btnResetInResetPassword);

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validator.validate()) {
                    InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    submitNewPassword();
                }
            }
        });

        greetingView = (TextView) findViewById(R.id.greeting);
        instructionView = (TextView) findViewById(R.id.instruction);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only email and nickname are saved; the link values come back from the intent.
        savedInstanceState.putString("mUserEmail", userEmail);
        savedInstanceState.putString("mUserNickname", nickname);
    }

    /**
     * Android calls this after onStart and before onResume, so restored values are in place when
     * onResume checks userEmail, and the greeting is shown without a reload.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            userEmail = state.getString("mUserEmail");
            nickname = state.getString("mUserNickname");
        }
        super.onRestoreInstanceState(state);
    }

    private void hideContent() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_actionbar).setVisibility(View.GONE);
        findViewById(R.id.greeting).setVisibility(View.GONE);
        findViewById(R.id.instruction).setVisibility(View.GONE);
        findViewById(R.id.password1).setVisibility(View.GONE);
        findViewById(R.id.password2).setVisibility(View.GONE);
        findViewById(R.id.btnResetInResetPassword).setVisibility(View.GONE);
    }

    private void showContent() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.toolbar_actionbar).setVisibility(View.VISIBLE);
        findViewById(R.id.greeting).setVisibility(View.VISIBLE);
        findViewById(R.id.instruction).setVisibility(View.VISIBLE);
        findViewById(R.id.password1).setVisibility(View.VISIBLE);
        findViewById(R.id.password2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnResetInResetPassword).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without URI data there is no id, token or signature to send, so the user is forwarded to
        // ForgotPasswordActivity with an error message and this screen finishes.
        Uri data = getIntent().getData();

        if (data == null) {
            showForgotPasswordWithMessage(getString(R.string.ResetPasswordError));
        } else {
            userId = data.getQueryParameter("id");
            signature = data.getQueryParameter("signature");
            // The token's query parameter name comes from the app config rather than a fixed key.
            resetToken = data.getQueryParameter(AppConfig.instanceOf().getIndexingConfig().getTokenKey());

            // Registered on every resume and removed in onPause, so callbacks arrive only while
            // this screen is in front.
            UserAccountManager.getInstance().addLoginStateListener(this);
            UserAccountManager.getInstance().addLoginCallbacks(this);

            // The greeting is fetched only when no email is known yet and the feature is on.
            // Otherwise the nickname is shown, falling back to userId: with a null nickname and id
            // "42", the greeting names "42".
            if (StringUtils.isBlank(userEmail) && AppConfig.instanceOf().isResetPasswordGreetingEnabled()) {
                UserAccountManager.getInstance().loadPasswordResetGreeting(userId, resetToken, signature);
            } else {
                showGreeting(nickname, userId);
            }
        }
    }

    @Override
    protected void onPause() {
        UserAccountManager.getInstance().removeLoginStateListener(this);
        UserAccountManager.getInstance().removeLoginCallbacks(this);

        // Clears the authentication manager's pending subscriptions when the screen is paused.
        EcgAuthenticationManager.Companion.getInstance().clearDisposables();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Unlike the Up button, Back also finishes this screen after going to the parent.
        trackCancel();
        goToParentActivity();
        finish();
    }

    private void trackCancel() {
        new AnalyticsBuilder()
                .setCategoryName("PasswordResetForm")
                .setPageName("PasswordResetForm")
                .trackSecondaryAction("PasswordResetCancel");
    }

    private void submitNewPassword() {
        new AnalyticsBuilder()
                .setCategoryName("PasswordResetForm")
                .setPageName("PasswordResetForm")
                .trackSecondaryAction("PasswordResetAttempt");
        // The trimmed first password is sent; userEmail may still be empty when the greeting was
        // skipped.
        UserAccountManager.getInstance().resetPassword(userEmail, userId, resetToken, signature, password1Field.getText().toString().trim());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                trackCancel();
                goToParentActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The second parameter is only a fallback name, used when the nickname is empty; if both are
     * empty the user is sent to ForgotPasswordActivity instead. Setting the instruction's top
     * margin to 0 dp pulls it up under the greeting.
     */
    private void showGreeting(String nickname, String userEmail) {
        ViewGroup.MarginLayoutParams instructionLayoutParams = (ViewGroup.MarginLayoutParams) instructionView.getLayoutParams();
        String userName = TextUtils.isEmpty(nickname) ? userEmail : nickname;

        if (!TextUtils.isEmpty(userName)) {
            greetingView.setText(String.format(getString(R.string.ResetPasswordGreeting), userName));
            instructionLayoutParams.setMargins(instructionLayoutParams.leftMargin, ViewUtils.dpToPx(this, 0),
                    instructionLayoutParams.rightMargin, instructionLayoutParams.bottomMargin);
            instructionView.setLayoutParams(instructionLayoutParams);

            showContent();
            greetingView.setVisibility(View.VISIBLE);
        } else {
            goToForgotPassword();
        }
    }

    @Override
    public void onLoginStarted() {
        showBlockingProgressBar();
    }

    @Override
    public void onLogoutSucceeded() {
        hideBlockingProgressBar();

        // Reached after a successful reset: it tracks success and shows a dialog whose OK triggers
        // loginWithCredentials.
        new AnalyticsBuilder().setCategoryName("PasswordForgotten")
                .setPageName("PasswordResetForm")
                .trackSecondaryAction("PasswordResetSuccess");

        new AlertDialogFragment.Builder(successDialogTag)
                .setMessage(getString(R.string.ResetPasswordSuccess))
                .setPositiveButton(getString(R.string.OK))
                .setPositiveListener(this.getClass())
                .build()
                .showDialog(this, getSupportFragmentManager());
    }

    @Override
    public void onLogoutError(ApiError error) {
        new AnalyticsBuilder().setCategoryName("PasswordResetForm")
                .setPageName("PasswordResetForm")
                .setLabel("error=" + error.getMessage())
                .trackSecondaryAction("PasswordResetFail");

        // Network failures hide the progress bar and show a snackbar, leaving the form for another
        // try. Any other error shows its message in a dialog whose OK goes to
        // ForgotPasswordActivity.
        if (error.getErrorCode().equals(ApiErrorCode.NETWORK_FAILURE_ERROR)) {
            hideBlockingProgressBar();
            showNoNetworkSnackBar();
        } else {
            new AlertDialogFragment.Builder(tokenFailureDialogTag)
                    .setMessage(error.getMessage())
                    .setPositiveButton(getString(R.string.OK))
                    .setPositiveListener(this.getClass())
                    .build()
                    .showDialog(this, getSupportFragmentManager());
        }
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        // nothing to do
    }

    /**
     * Navigates home whatever the flag's value.
     */
    @Override
    public void onLogoutStateChanged(boolean loggedIn) {
        goToHome();
    }

    /**
     * The greeting is used only when it carries both a user id and an email. Otherwise a logged-in
     * user goes home and anyone else goes back to ForgotPasswordActivity.
     */
    @Override
    public void onLoginSucceeded(PasswordResetGreeting greeting) {
        if (greeting != null && greeting.getUserId() != null && greeting.getUserEmail() != null) {
            nickname = greeting.getUserNickname();
            userEmail = greeting.getUserEmail();
            showGreeting(nickname, userEmail);
        } else if (UserAccountManager.getInstance().isLoggedIn()) {
            goToHome();
        } else {
            goToForgotPassword();
        }
    }

    @Override
    public void onLoginError(ApiError error) {
        hideBlockingProgressBar();

        new AnalyticsBuilder().setCategoryName("PasswordResetForm")
                .setPageName("PasswordResetForm")
                .setLabel("error=" + error.getMessage())
                .trackSecondaryAction("PasswordResetFail");

        // Tracks the failure and hands the server's message to ForgotPasswordActivity to display.
        showForgotPasswordWithMessage(error.getMessage());
    }

    /**
     * The message goes into a nested bundle stored under the "args" extra, keyed
     * "greeting_message", the key ForgotPasswordActivity reads from its arguments.
     */
    private void showForgotPasswordWithMessage(String message) {
        Bundle args = new Bundle();
        args.putString("greeting_message", message);
        Intent i = new Intent(this, ForgotPasswordActivity.class);
        i.putExtra("args", args);

        startActivity(i);
        finish();
    }

    @Override
    public void onClick(String dialogTag, int which, Bundle args) {
        if (dialogTag.equals(tokenFailureDialogTag)) {
            goToForgotPassword();
        } else if (dialogTag.equals(successDialogTag)) {
            loginWithCredentials();
        }
    }

    /**
     * Does nothing if already logged in. Otherwise logs in with the email, or with userId when the
     * email is blank, plus the same trimmed password that was just sent for the reset.
     */
    private void loginWithCredentials() {
        UserAccountManager userAccountManager = UserAccountManager.getInstance();
        if (userAccountManager.isLoggedIn()) {
            return;
        }
        new AnalyticsBuilder().useDefaultPageName()
                .setCategoryName(LoginTrackingHelper.getLoginSource(this))
                .trackSecondaryAction("LoginAttempt");
        String login = StringUtils.isBlank(userEmail) ? userId : userEmail;
        LoginCredentials credentials = new LoginCredentials(login, password1Field.getText().toString().trim(), null, null, false);
        UserAccountManager.getInstance().loginWithCallback(credentials, null, LoginTrackingHelper.getLoginSource(this));
    }

    @Override
    public void onViewAction(String tag, View view, Bundle args) {

    }

    private void goToHome() {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Unlike showForgotPasswordWithMessage, starts the screen without a message.
     */
    private void goToForgotPassword() {
        Intent i = new Intent(this, ForgotPasswordActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * These four methods implement ResetPasswordView; both getters trim their field.
     */
    @Override
    public String getPassword() {
        return password1Field.getText().toString().trim();
    }

    @Override
    public String getConfirmPassword() {
        return password2Field.getText().toString().trim();
    }

    @Override
    public void setPasswordError(String error) {
        password1Field.setError(error);
    }

    @Override
    public void setConfirmPasswordError(String error) {
        password2Field.setError(error);
    }
}
