package com.ebay.app.common.activities;

import android.content.Intent;
import android.net.Uri;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.register.activate.ActivationActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Links handed to the app from outside (a browser, an e-mail) open the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void aLinkToAnAdOpensThatAd() throws Exception {
        User user = User.start();

        user.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.classifieds.example/ads/1004")));

        user.activity(SingleAdDetailsActivity.class);
        user.sees("Casa con jardín en Zapopan");
    }

    @Test
    public void theEmailedActivationLinkActivatesTheAccount() throws Exception {
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_create_account);
        user.type(R.id.registrationGetStartedName, "Marta").type(R.id.registrationGetStartedEmailText, "marta@example.com")
                .type(R.id.registrationGetStartedPasswdText, "secret123").tap(R.id.registrationGetStartedContinueButton);
        user.tap(R.id.registration_add_photo_skip_button);

        String link = new JSONArray(TestBackend.call("GET", "/_test/outbox")).getJSONObject(0).getString("link");
        user.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        user.activity(ActivationActivity.class);
        user.waitFor("the sign-in", () -> UserAccountManager.getInstance().isLoggedIn());
        assertEquals("marta@example.com", UserAccountManager.getInstance().getUserEmail());
        assertTrue(TestBackend.call("GET", "/api/users/marta@example.com/profile").contains("<user:user-email-verified>true<"));
    }
}
