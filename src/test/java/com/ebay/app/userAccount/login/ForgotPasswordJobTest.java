/*
 * Asks for a password reset from the drawer's log-in choice and reads the reset mail from the
 * backend's test outbox. It opens the mail's link as a view intent and sets a new password on the
 * screen that opens. The end checks show that the app is signed in and that the backend accepts
 * only the new password.
 */
package com.ebay.app.userAccount.login;

import android.content.Intent;
import android.net.Uri;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.activities.ResetPasswordActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A forgotten password: asked for from the log-in choice, then set anew on the screen that the
 * e-mailed link opens, which signs the user in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void passwordIsResetThroughTheMailedLink() throws Exception {
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_forgot_password);
        // The address is typed with spaces and capitals; the confirmation shows it trimmed, with
        // its case kept.
        user.type(R.id.emailAddress, " Ana@Example.com ").tap(R.id.btnResetInForgotPassword);
        user.sees("We sent a link to reset your password to Ana@Example.com.");
        user.tap(R.id.dialog_button_positive);

        // Takes the first mail of the outbox and checks its kind before following its link, as a
        // mail app would.
        JSONObject mail = new JSONArray(TestBackend.call("GET", "/_test/outbox")).getJSONObject(0);
        assertEquals("password-reset", mail.getString("kind"));
        user.open(new Intent(Intent.ACTION_VIEW, Uri.parse(mail.getString("link"))));
        user.activity(ResetPasswordActivity.class);
        // Both fields end in a space; the login checks below show the stored password is the
        // trimmed one.
        user.type(R.id.password1, "nueva123 ").type(R.id.password2, "nueva123 ").tap(R.id.btnResetInResetPassword);
        user.sees(user.activity().getString(R.string.ResetPasswordSuccess));
        user.tap(R.id.dialog_button_positive);

        user.openDrawer().sees("ana@example.com");
        assertTrue(UserAccountManager.getInstance().isLoggedIn());
        // postForm returns the HTTP status: 401 for the old password, 200 for the new one.
        assertEquals(401, TestBackend.postForm("/api/users/login", "username=ana%40example.com&password=secret1"));
        assertEquals(200, TestBackend.postForm("/api/users/login", "username=ana%40example.com&password=nueva123"));
    }
}
