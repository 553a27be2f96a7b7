/*
 * Covers the registration form reached from the drawer's log-in choice. The tests run a full
 * sign-up through the photo step and the mailed activation link, and they check that the form
 * comes back when the backend refuses a taken address. They also cover the photo step's camera and
 * gallery paths, the terms link, and the form's own checks on address and password. Each test
 * starts from a reset backend, and mail is read from the backend's test outbox.
 * showsBelowTheTopEdge is applied to the log-in choice, the mail notice and the welcome text.
 */
package com.ebay.app.userAccount.register;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.activities.WebViewActivity;
import com.ebay.app.imagepicker.library.ImagePickerActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.register.activate.ActivationActivity;
import com.ebay.app.userAccount.register.activities.RegistrationActivity;
import com.ebay.app.userAccount.register.events.RegistrationEvents;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registering from the log-in choice, then activating through the e-mailed link. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void newUserRegistersAndActivates() throws Exception {
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer);
        // The log-in choice is checked here, before the create-account tap replaces it.
        showsBelowTheTopEdge(user.sees(user.activity().getString(R.string.admarkt_block_register)));
        user.tap(R.id.new_login_choice_create_account);
        user.type(R.id.registrationGetStartedName, "Marta").type(R.id.registrationGetStartedEmailText, "marta@example.com")
                .type(R.id.registrationGetStartedPasswdText, "secret123");
        // Skipping the photo sends the registration; the next screen tells the user where the
        // activation link went.
        user.tap(R.id.registrationGetStartedContinueButton).tap(R.id.registration_add_photo_skip_button);
        showsBelowTheTopEdge(user.sees("Check your e-mail: we sent a link to marta@example.com."));

        // Takes the first mail of the outbox and checks it went to the address typed above, then
        // follows its link as a view intent, as a mail app would.
        JSONObject mail = new org.json.JSONArray(TestBackend.call("GET", "/_test/outbox")).getJSONObject(0);
        assertEquals("marta@example.com", mail.getString("to"));
        user.open(new Intent(Intent.ACTION_VIEW, Uri.parse(mail.getString("link"))));
        user.activity(ActivationActivity.class);
        // Reaching the activation screen with its welcome text means the link was accepted; the
        // checks below confirm the app signed in and the backend marked the address verified.
        showsBelowTheTopEdge(user.sees(user.activity().getString(R.string.Registration_welcome, user.activity().getString(R.string.app_name))));

        UserAccountManager accounts = UserAccountManager.getInstance();
        assertTrue(accounts.isLoggedIn());
        assertEquals("marta@example.com", accounts.getUserEmail());
        assertTrue(TestBackend.call("GET", "/api/users/marta@example.com/profile").contains("<user:user-email-verified>true<"));
    }

    @Test
    public void takenEmailBringsTheFormBackWithEachFieldKept() throws Exception {
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_create_account);
        user.type(R.id.registrationGetStartedName, "Ana María").type(R.id.registrationGetStartedEmailText, "ana@example.com")
                .type(R.id.registrationGetStartedPasswdText, "secret123");
        // The request goes out only once the photo step is left, so the photo is skipped here to
        // send it.
        user.tap(R.id.registrationGetStartedContinueButton).tap(R.id.registration_add_photo_skip_button);

        // the backend refuses the taken e-mail (409): the form shows again, each field with its own value
        user.waitFor("the form again", () -> user.find(R.id.registrationGetStartedContinueButton) != null);
        // Each EditText is read back by its own id, which catches values swapped between fields
        // and not only lost ones.
        assertEquals("Ana María", ((EditText) user.find(R.id.registrationGetStartedName)).getText().toString());
        assertEquals("ana@example.com", ((EditText) user.find(R.id.registrationGetStartedEmailText)).getText().toString());
        assertEquals("secret123", ((EditText) user.find(R.id.registrationGetStartedPasswdText)).getText().toString());
    }

    @Test
    public void cameraOfThePhotoStepStartsTheCamera() throws Exception {
        // Registers a camera app for ACTION_IMAGE_CAPTURE with the default category, so a capture
        // intent has an activity to resolve to on the test device.
        IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        User.deviceHasApp("com.example.camera", camera);
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_create_account);
        user.type(R.id.registrationGetStartedName, "Marta").type(R.id.registrationGetStartedEmailText, "marta@example.com")
                .type(R.id.registrationGetStartedPasswdText, "secret123");
        // allowPermissions comes twice: once for the photo step's request and once more after
        // Camera is chosen.
        user.tap(R.id.registrationGetStartedContinueButton).tap(R.id.registration_add_photo_button).allowPermissions().tap("Camera").allowPermissions();
        // with the camera allowed too, the camera app is asked for a picture into the app's file
        user.waitFor("the camera", () -> MediaStore.ACTION_IMAGE_CAPTURE.equals(user.handedToHost().get(user.handedToHost().size() - 1).getAction()));
        // handedToHost lists the intents passed outside the app; the last one must carry an
        // EXTRA_OUTPUT target, so the camera writes the picture to a file instead of returning a
        // thumbnail.
        assertNotNull(user.handedToHost().get(user.handedToHost().size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void galleryPhotoOfThePhotoStepShowsForConfirming() throws Exception {
        // the photo steps of the tests before stay subscribed to the loaded bus (a device starts a new process)
        ((Map<?, ?>) ReflectionHelpers.getField(EventBus.getDefault(), "subscriptionsByEventType")).remove(RegistrationEvents.class);
        // The bus is cleared before the start, so the photo step this start creates is the only
        // one subscribed.
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_create_account);
        user.type(R.id.registrationGetStartedName, "Marta").type(R.id.registrationGetStartedEmailText, "marta@example.com")
                .type(R.id.registrationGetStartedPasswdText, "secret123");
        // The gallery holds one file before the photo step opens, so the picker's first cell below
        // is that picture.
        user.galleryHolds(new File("stubs/backend/pictures/red.png"));
        user.tap(R.id.registrationGetStartedContinueButton).tap(R.id.registration_add_photo_button).allowPermissions().tap("Gallery");
        GridView gallery = (GridView) user.activity(ImagePickerActivity.class).findViewById(R.id.image_library_grid);
        user.tap(gallery.getChildAt(0)).tap(R.id.actionbar_done);
        user.activity(RegistrationActivity.class);
        // Confirming the photo sends the registration, as the skip button does in the other tests.
        user.tap(R.id.registration_photo_looksgood_button);
        user.sees("Check your e-mail: we sent a link to marta@example.com.");
        // the picked photo is uploaded and kept for the new account
        SharedPreferences kept = user.activity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        // The upload may end after the notice shows, so this polls LoginData until tempUrl holds
        // an http address; tempEmail ties the upload to the new account.
        user.waitFor("the uploaded photo", () -> kept.getString("tempUrl", "").startsWith("http"));
        assertEquals("marta@example.com", kept.getString("tempEmail", ""));
    }

    @Test
    public void termsLinkOfTheFormOpensTheTermsPage() throws Exception {
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_create_account);
        TextView legal = (TextView) user.find(R.id.registrationGetStartedTermsAndPolicyText);
        // Finds where the terms words start in the legal line and clicks the ClickableSpan at that
        // offset, as a tap on those words would.
        int terms = legal.getText().toString().indexOf(user.activity().getString(R.string.terms_of_use));
        ((Spanned) legal.getText()).getSpans(terms, terms, ClickableSpan.class)[0].onClick(legal);
        user.activity(WebViewActivity.class);
        // The WebViewContent extra names the page the web screen loads.
        assertEquals("TermsAndConditions", user.activity().getIntent().getStringExtra("WebViewContent"));
    }

    /** The screens of log-in and registration lay out their content from the top (it once lay above the screen's edge). */
    private static void showsBelowTheTopEdge(View view) {
        // getLocationOnScreen fills x, then y; a negative y means the view's top lies above the
        // screen.
        int[] onScreen = new int[2];
        view.getLocationOnScreen(onScreen);
        assertTrue(view + " starts above the screen, at " + onScreen[1], onScreen[1] >= 0);
    }

    @Test
    public void formRefusesABadEmailThenAShortPassword() throws Exception {
        User user = User.start();
        user.openDrawer().tap(R.id.signInButtonInDrawer).tap(R.id.new_login_choice_create_account);
        // The address has nothing after the @, so the form sets an error on the e-mail field and
        // does not go on.
        user.type(R.id.registrationGetStartedName, "Marta").type(R.id.registrationGetStartedEmailText, "marta@")
                .type(R.id.registrationGetStartedPasswdText, "secret123").tap(R.id.registrationGetStartedContinueButton);
        assertEquals(user.activity().getString(R.string.Registration_invalid_email),
                String.valueOf(((EditText) user.find(R.id.registrationGetStartedEmailText)).getError()));

        // With a valid address, the password check comes next. Three characters are refused, the
        // photo step never opens and the outbox stays empty, so no registration mail was sent.
        user.type(R.id.registrationGetStartedEmailText, "marta@example.com").type(R.id.registrationGetStartedPasswdText, "abc")
                .tap(R.id.registrationGetStartedContinueButton);
        assertNotNull(((EditText) user.find(R.id.registrationGetStartedPasswdText)).getError());
        assertNull(user.find(R.id.registration_add_photo_skip_button));
        assertEquals("[]", TestBackend.call("GET", "/_test/outbox").trim());
    }
}
