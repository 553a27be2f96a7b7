package com.ebay.app.userAccount.login;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.userAccount.login.activities.ForgotPasswordActivity;
import com.ebay.app.userAccount.login.activities.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking for a password reset from the login screen's "forgot password" link. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void resetLinkIsSentToTheSeedUser() throws Exception {
        Intent login = new Intent().setClass(AppInstance.getInstance(), LoginActivity.class).putExtra("topBlurbText", (String) null);
        LoginActivity choice = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        choice.findViewById(R.id.new_login_choice_forgot_password).performClick();
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(choice).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.emailAddress)).setText("ana@example.com");
        screen.findViewById(R.id.btnResetInForgotPassword).performClick();
        TestBackend.idleUntil("the success dialog", 15000,
                () -> screen.getSupportFragmentManager().findFragmentByTag("forgotPasswordSuccessDialog") != null);

        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("forgotPasswordSuccessDialog");
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.forgot_password_text)).getText().toString().contains("ana@example.com"));
        JSONObject mail = new org.json.JSONArray(TestBackend.call("GET", "/_test/outbox")).getJSONObject(0);
        assertEquals("password-reset", mail.getString("kind"));
        assertEquals("ana@example.com", mail.getString("to"));
    }
}
