package com.ebay.app.userAccount.register;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.activities.LoginActivity;
import com.ebay.app.userAccount.register.activate.ActivationActivity;
import com.ebay.app.userAccount.register.activate.error.ActivationCompleteFragment;
import com.ebay.app.userAccount.register.activities.RegistrationActivity;
import com.ebay.app.userAccount.register.fragments.EmailSentFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering from the login screen's choice, then activating with the e-mailed token as the
 * activation link opens ActivationActivity (UniversalDeepLinkActivity's "args").
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void newUserRegistersAndActivates() throws Exception {
        Intent login = new Intent().setClass(AppInstance.getInstance(), LoginActivity.class).putExtra("topBlurbText", (String) null);
        LoginActivity choice = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        choice.findViewById(R.id.new_login_choice_create_account).performClick();
        Intent registration = shadowOf(choice).getNextStartedActivity();
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, registration).setup().get();
        ((EditText) form.findViewById(R.id.registrationGetStartedName)).setText("Marta");
        ((EditText) form.findViewById(R.id.registrationGetStartedEmailText)).setText("marta@example.com");
        ((EditText) form.findViewById(R.id.registrationGetStartedPasswdText)).setText("secret123");
        form.findViewById(R.id.registrationGetStartedContinueButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.findViewById(R.id.registration_add_photo_skip_button).performClick();
        TestBackend.idleUntil("the e-mail sent screen", 15000,
                () -> form.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EmailSentFragment);

        JSONArray outbox = new JSONArray(TestBackend.call("GET", "/_test/outbox"));
        assertEquals("marta@example.com", outbox.getJSONObject(0).getString("to"));
        Bundle args = new Bundle();
        args.putString("token", outbox.getJSONObject(0).getString("token"));
        args.putString("signature", null);
        Intent link = new Intent(AppInstance.getInstance(), ActivationActivity.class)
                .putExtra("activity", ActivationActivity.class.getName()).putExtra("args", args);
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, link).setup().get();
        TestBackend.idleUntil("the activation complete screen", 15000,
                () -> activation.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ActivationCompleteFragment);
        UserAccountManager accounts = UserAccountManager.getInstance();
        assertTrue(accounts.isLoggedIn());
        assertEquals("marta@example.com", accounts.getUserEmail());
        assertTrue(TestBackend.call("GET", "/api/users/marta@example.com/profile").contains("<user:user-email-verified>true<"));
    }
}
