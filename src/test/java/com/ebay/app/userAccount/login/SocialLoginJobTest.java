package com.ebay.app.userAccount.login;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Signing in with Facebook from the log-in form, with the remote flags for Facebook and Google
 * log-in on through the app's config overrides. The Facebook sign-in service is a stand-in, which
 * each test has answer as the Facebook account of an e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    /** Starts the program with both sign-in services on and opens the log-in form, its Facebook answering as the account. */
    private static User openLoginFormAs(String facebookEmail) throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettingsManager.configOverridesKey, Context.MODE_PRIVATE).edit()
                .putString("bSupportsFacebookLogin", "true").putString("bSupportsGoogleLogin", "true").commit();
        LoginManager.getInstance().answerNextLoginAs(facebookEmail);
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_sign_in);
        user.sees(user.activity().getString(R.string.common_signin_button_text_long));
        return user;
    }

    @Test
    public void facebookAccountOfAKnownEmailSignsIn() throws Exception {
        User user = openLoginFormAs("luis@example.com");

        user.tap(user.activity().getString(R.string.facebook_login_message));

        user.activity(HomeActivity.class);
        user.openDrawer().sees("luis@example.com");
        assertEquals("502", UserAccountManager.getInstance().getUserId());
    }

    @Test
    public void facebookAccountOfAnUnknownEmailIsOfferedAnAccount() throws Exception {
        User user = openLoginFormAs("nadie@example.com");

        user.tap(user.activity().getString(R.string.facebook_login_message));

        user.sees(user.activity().getString(R.string.register_no_account_exists_title, user.activity().getString(R.string.brand_name)));
        assertFalse(UserAccountManager.getInstance().isLoggedIn());
    }
}
