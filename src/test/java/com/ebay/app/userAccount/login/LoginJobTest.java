/*
 * Two sign-in tests from the drawer against a freshly reset backend. One signs the seed user in
 * and checks the drawer and the account manager's user id. The other sends a wrong password and
 * checks that the failure dialog shows, the log-in form stays open and nobody is signed in.
 */
package com.ebay.app.userAccount.login;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Signing in from the drawer's sign-in, through the log-in form. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void seedUserSignsInAndTheDrawerShowsTheBackendProfile() throws Exception {
        User user = User.start();
        user.activity(HomeActivity.class);
        // Spaces and capitals in the address are typed on purpose; the drawer below must still
        // show the address trimmed and in lower case.
        user.signIn(" Ana@Example.com ", "secret1");

        user.openDrawer();
        user.sees("Ana");
        user.sees("ana@example.com");
        assertEquals("501", UserAccountManager.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnTheForm() throws Exception {
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_sign_in);
        // the empty fields say what they take
        assertEquals(R.id.new_login_fragment_email, user.sees(user.activity().getString(R.string.Email)).getId());
        assertEquals(R.id.new_login_fragment_password, user.sees(user.activity().getString(R.string.Password)).getId());
        user.type(R.id.new_login_fragment_email, "ana@example.com").type(R.id.new_login_fragment_password, "wrong");
        user.tap(R.id.new_login_fragment_continue);

        // The title is taken from the string resources, so the check follows whatever wording the
        // app ships.
        user.sees(user.activity().getString(R.string.loginFailureDialogTitle));
        user.activity(LoginActivity.class);
        assertFalse(UserAccountManager.getInstance().isLoggedIn());
    }
}
