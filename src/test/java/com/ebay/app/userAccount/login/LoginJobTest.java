package com.ebay.app.userAccount.login;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Signing in through the login screen, opened as NavigationDrawerActivity.gotoLoginActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    private LoginActivity signIn(String email, String password) {
        Intent intent = new Intent().setClass(AppInstance.getInstance(), LoginActivity.class).putExtra("topBlurbText", (String) null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        activity.findViewById(R.id.new_login_choice_sign_in).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.new_login_fragment_email)).setText(email);
        ((EditText) activity.findViewById(R.id.new_login_fragment_password)).setText(password);
        activity.findViewById(R.id.new_login_fragment_continue).performClick();
        return activity;
    }

    @Test
    public void seedUserSignsInWithTheBackendProfile() throws Exception {
        LoginActivity activity = signIn("ana@example.com", "secret1");
        UserAccountManager accounts = UserAccountManager.getInstance();
        TestBackend.idleUntil("the login screen to close", 15000, activity::isFinishing);
        assertTrue(accounts.isLoggedIn());
        assertEquals("501", accounts.getUserId());
        TestBackend.idleUntil("the profile", 10000, () -> "Ana".equals(accounts.getCurrentUserDisplayName()));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        LoginActivity activity = signIn("ana@example.com", "wrong");
        TestBackend.idleUntil("the error dialog", 15000,
                () -> activity.getSupportFragmentManager().findFragmentByTag("errorDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialog");
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(UserAccountManager.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }
}
