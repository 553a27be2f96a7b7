/*
 * Drives the e-mail reply path through the screens. A shared helper resets the backend, signs in,
 * searches for an ad, opens its e-mail form and accepts the terms. One test sends a reply and
 * checks the backend's outbox and the confirmation dialog; the other checks the form's up
 * navigation. Both tests rely on the helper running first, since it is the only place the backend
 * is reset.
 */
package com.ebay.app.contactPoster;

import android.graphics.Rect;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.contactPoster.activities.ContactPosterActivity;
import com.ebay.app.home.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A signed-in user replies by e-mail to an ad that takes no chat, from its page: the reply reaches the seller through the backend. */
@RunWith(RobolectricTestRunner.class)
public class ContactPosterJobTest {

    @Test
    public void signedInUserRepliesToAnAdByEmail() throws Exception {
        User user = opensTheEmailForm();
        user.type(R.id.name, "Ana").type(R.id.your_message, "¿Acepta cambios?").menu(R.id.email_reply_send_button);

        // Sending is asynchronous, so the outbox is polled rather than read once; TestBackend.call
        // throws a checked exception that the lambda cannot throw, hence the wrap in
        // RuntimeException.
        user.waitFor("the reply in the outbox", () -> {
            try {
                String outbox = TestBackend.call("GET", "/_test/outbox");
                return outbox.contains("reply-to-ad") && outbox.contains("Acepta cambios");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The outbox is read again only after the poll found the reply, so the seller's address
        // check cannot race the send.
        assertTrue(TestBackend.call("GET", "/_test/outbox").contains("luis@example.com"));

        // "Message sent": its OK shows (the dialog's content leaves it room) and closes the form
        View ok = user.sees(user.activity().getString(R.string.OK));
        // getGlobalVisibleRect returns false when no part of the view is visible, so this catches
        // an OK button pushed off screen by the dialog's content.
        assertTrue("the dialog's OK has no room on screen", ok.getGlobalVisibleRect(new Rect()));
        // its survey: the four answers show, the thanks not yet
        for (String answer : new String[] {"Very dissatisfied", "Somewhat dissatisfied", "Somewhat satisfied", "Very satisfied"}) {
            assertTrue(answer + " has no room on screen", user.sees(answer).getGlobalVisibleRect(new Rect()));
        }
        assertNull(user.find("Thanks for your feedback!"));
        user.tap(ok);
        // Both conditions are needed: leaving the form alone could mean any other screen, while
        // the e-mail button shows it is the ad's page that came back.
        user.waitFor("the ad's page again", () -> !(user.activity() instanceof ContactPosterActivity)
                && user.find(R.id.ad_details_bottom_button_email) != null);
    }

    @Test
    public void upOnTheEmailFormGoesHome() throws Exception {
        opensTheEmailForm().tap("Navigate up").activity(HomeActivity.class);
    }

    private static User opensTheEmailForm() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.signIn("ana@example.com", "secret1");
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "escritorio").pressAction(R.id.home_search_edittext);
        user.tap("Regalo escritorio de madera").tap(R.id.ad_details_bottom_button_email).tap("Accept");
        user.activity(ContactPosterActivity.class);
        return user;
    }
}
