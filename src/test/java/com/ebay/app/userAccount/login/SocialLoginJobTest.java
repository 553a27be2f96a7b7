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

/**
 * Signing in with Facebook from the log-in form, with the remote flags for Facebook and Google
 * log-in on through the app's config overrides. The Facebook sign-in service is a stand-in, which
 * the test has answer as the account of a known e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void facebookAccountOfAKnownEmailSignsIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettingsManager.configOverridesKey, Context.MODE_PRIVATE).edit()
                .putString("bSupportsFacebookLogin", "true").putString("bSupportsGoogleLogin", "true").commit();
        LoginManager.getInstance().answerNextLoginAs("luis@example.com");
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_sign_in);
        user.sees(user.activity().getString(R.string.common_signin_button_text_long));

        user.tap(user.activity().getString(R.string.facebook_login_message));

        user.activity(HomeActivity.class);
        user.openDrawer().sees("luis@example.com");
        assertEquals("502", UserAccountManager.getInstance().getUserId());
    }
}
