/*
 * Signs in before each test and opens, from the drawer's message box, the Ford Focus conversation
 * that the reset backend holds, so every test begins in that chat. Tests then act through the chat
 * UI and check the result through backend endpoints, or step back to the inbox list. Some
 * subscribe directly to the message box library's error streams to see failures the screen does
 * not show. The helpers read the conversation as the signed-in user or post raw HTTP requests as
 * another user, which lets the buyer write to the same conversation mid-test.
 */
package com.ebay.app.messageBoxSdk;

import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrevex.messageBox.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity;
import com.ebay.app.messageBoxSdk.converters.ConversationMappingKt;
import com.ebay.app.messageBox.models.Conversation;
import com.belrevex.messageBox.fragments.conversationList.ConversationListFragment;
import com.belrevex.messageBox.models.ConversationFlag;
import com.belrevex.messageBox.models.ConversationState;
import com.belrevex.messageBox.models.MessageBoxError;
import com.belrevex.messageBox.repositories.ConversationRepository;
import com.belrevex.messageBox.repositories.CurrentConversationManager;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in seller's chat: the message box's list, the conversation's messages, sending, reporting and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxJobTest {

    private User user;

    @Before
    public void openTheSeedConversation() throws Exception {
        TestBackend.reset();
        user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap("Message box").tap("Ford Focus 2015");
        user.activity(MessageBoxSdkChatActivity.class);
    }

    @Test
    public void readsTheConversationAndSendsAMessage() throws Exception {
        user.sees("Hola, ¿sigue disponible?");
        user.sees("Sí, todavía está disponible.");

        // The compose field is located by its hint text and cast to EditText for typing.
        EditText field = (EditText) user.sees(RuntimeEnvironment.getApplication().getString(R.string.mb_string_compose_message_hint));
        assertNotNull("the photo button shows no icon", ((ImageButton) user.find(R.id.mb_id_sendImageButton)).getDrawable());
        ImageButton send = (ImageButton) user.find(R.id.mb_id_sendButton);
        // Whitespace-only input counts as blank, so the send button must stay disabled.
        user.type(field, "   ");
        assertFalse("a blank message can't be sent", send.isEnabled());
        // getCurrent picks the image for the button's present state; comparing instances across
        // disabled and enabled shows the image switches.
        Drawable disabled = send.getDrawable().getCurrent();
        user.type(field, "¿Me lo deja en 140 mil?");
        assertNotSame("the send button looks the same enabled and disabled", disabled, send.getDrawable().getCurrent());
        user.tap(send);
        user.sees("¿Me lo deja en 140 mil?");
        user.waitFor("the message on the backend", () -> conversation().contains("¿Me lo deja en 140 mil?"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of message-content tags: "a<t>b<t>c<t>" gives 4 pieces, hence 3 tags, the two
        // earlier messages plus the one just sent, with no duplicate.
        assertEquals(3, conversation().split("<user:msg-content>", -1).length - 1);

        user.tap(R.id.mb_id_sendImageButton);
        user.sees(RuntimeEnvironment.getApplication().getString(R.string.mb_string_send_photo_dialog_title));
    }

    @Test
    public void reportsTheConversation() throws Exception {
        user.menu(R.id.mb_menu_conversation_flag);
        user.tap(RuntimeEnvironment.getApplication().getString(com.ebay.app.R.string.ReportConversationButtonText));
        user.sees(RuntimeEnvironment.getApplication().getString(com.ebay.app.R.string.conversation_reported_by_me));
        // The record names the conversation and 501, the id under which the signed-in user's
        // conversations are read.
        user.waitFor("the report on the backend", () -> backend("/_test/flags").contains("\"conversationId\": \"c1\", \"by\": \"501\""));
    }

    /** A report that fails (the chat deleted meanwhile on another device) leaves reporting working: once the buyer writes again and the seller answers, the next report reaches the backend. */
    @Test
    public void aFailedReportLeavesTheNextOneWorking() throws Exception {
        // CopyOnWriteArrayList because the subscription may add errors on another thread while
        // waitFor reads the list.
        List<MessageBoxError> errors = new CopyOnWriteArrayList<>();
        Disposable watch = ConversationRepository.Companion.getInstance().getErrors().subscribe(errors::add);
        // Deleting the conversation behind the app's back makes the report below fail on the
        // backend.
        TestBackend.callAsUser("DELETE", "/api/users/501/conversations/c1");
        user.menu(R.id.mb_menu_conversation_flag);
        user.tap(RuntimeEnvironment.getApplication().getString(com.ebay.app.R.string.ReportConversationButtonText));
        user.waitFor("the report to fail", () -> !errors.isEmpty());
        // Stops collecting once the first failure is seen.
        watch.dispose();

        // Logs in as the buyer directly over HTTP; the pattern captures the text between
        // user-token> and the next <, used below as the buyer's token in the authorization header.
        Matcher token = Pattern.compile("user-token>([^<]+)<").matcher(post("/api/users/login", "application/x-www-form-urlencoded",
                "username=luis%40example.com&password=secret2", null));
        // find must succeed before group(1) can be read; a login answer without a token fails
        // here.
        assertTrue(token.find());
        // The buyer writes to c1 first, then the seller answers through the UI; only after both
        // does the test report again.
        post("/api/replies/reply-to-ad-conversation", "application/xml", "<reply><conversation-id>c1</conversation-id><message>¿Sigue en pie?</message></reply>",
                "id=\"502\", token=\"" + token.group(1) + "\"");
        user.type((EditText) user.sees(RuntimeEnvironment.getApplication().getString(R.string.mb_string_compose_message_hint)), "Sí, aquí sigue.");
        user.tap(R.id.mb_id_sendButton);
        user.waitFor("the message on the backend", () -> conversation().contains("Sí, aquí sigue."));
        user.menu(R.id.mb_menu_conversation_flag);
        user.tap(RuntimeEnvironment.getApplication().getString(com.ebay.app.R.string.ReportConversationButtonText));
        // The same flag record as in the single-report test must appear, showing the earlier
        // failure did not block later reports.
        user.waitFor("the second report on the backend", () -> backend("/_test/flags").contains("\"conversationId\": \"c1\", \"by\": \"501\""));
    }

    @Test
    public void deletesTheConversation() throws Exception {
        user.menu(R.id.mb_menu_conversation_delete);
        user.activity(MessageBoxSdkActivity.class);
        user.waitFor("the conversation gone from the list", () -> user.find("Ford Focus 2015") == null);
        // The list and the backend are checked separately, since the row could leave the screen
        // while the delete still fails on the backend.
        user.waitFor("the conversation gone from the backend", () -> !backend("/api/users/501/conversations").contains("uid=\"c1\""));
    }

    /** Back on the list, the row marks who wrote last, and a second tap opens one chat: deleting it shows the list again, not another copy of the chat. */
    @Test
    public void aTapOnTheListOpensOneChat() throws Exception {
        user.back(); // one back from the chat returns to the inbox that opened it
        user.activity(MessageBoxSdkActivity.class);
        user.sees("Ford Focus 2015");
        // A null drawable is mapped to 0 so the assertEquals fails with its message instead of
        // shadowOf throwing on null.
        Drawable status = ((ImageView) user.find(R.id.mb_id_conversationStatusImage)).getDrawable();
        assertEquals("the row marks Ana's own reply as the last message", R.drawable.mb_image_reply, status == null ? 0 : shadowOf(status).getCreatedFromResId());
        user.tap("Ford Focus 2015");
        user.activity(MessageBoxSdkChatActivity.class);
        // Deleting from the chat must land on the inbox; a second copy of the chat left on the
        // back stack would come up instead.
        user.menu(R.id.mb_menu_conversation_delete);
        user.activity(MessageBoxSdkActivity.class);
    }

    /** A chat whose conversation the backend can't load shows the error: no new chat with no ad in its place (whose ad the chat's analytics would look up by an empty id). */
    @Test
    public void aChatThatCantLoadIsAnErrorNotANewChat() throws Exception {
        // Leaving the chat first puts the inbox, not the seeded chat, under the chat opened by the
        // intent.
        user.back();
        user.open(MessageBoxSdkChatActivity.intentForConversation("c9"));
        CurrentConversationManager chat = CurrentConversationManager.Companion.getInstance();
        // Empty is the state before the load ends; the wait ends on any other state, and the
        // assertion then rules out Content.
        user.waitFor("the chat's load to end", () -> !(chat.getCurrentConversation() instanceof ConversationState.Empty));
        assertFalse("the failed load is an error, not a new chat", chat.getCurrentConversation() instanceof ConversationState.Content);
    }

    /** A conversation that can no longer be written to (blocked by the backend) reads as reported, not as an open chat. */
    @Test
    public void aBlockedConversationReadsAsReported() {
        // Runs without the UI: only the blocked flag is set, and blockingGet waits for the
        // mapping's single result.
        Conversation blocked = new Conversation();
        blocked.setIsBlocked(true);
        assertTrue(ConversationMappingKt.loadConversation(blocked).blockingGet().getFlagState() instanceof ConversationFlag.FlaggedByMe);
    }

    /** The inbox's list, its view made anew (back from the back stack), passes on each chat error once. */
    @Test
    public void aRecreatedListPassesOnEachErrorOnce() throws Exception {
        user.back();
        ConversationListFragment list = null;
        // The list sits as a child fragment of one of the activity's fragments; the loop keeps the
        // last match, and a missing list leaves null, which fails on the next line.
        for (Fragment host : user.activity(MessageBoxSdkActivity.class).getSupportFragmentManager().getFragments()) {
            for (Fragment child : host.getChildFragmentManager().getFragments()) {
                if (child instanceof ConversationListFragment) {
                    list = (ConversationListFragment) child;
                }
            }
        }
        // Detaching and reattaching with commitNow tears down and rebuilds the list's view
        // synchronously, the case under test.
        list.getParentFragmentManager().beginTransaction().detach(list).commitNow();
        list.getParentFragmentManager().beginTransaction().attach(list).commitNow();
        List<MessageBoxError> errors = new CopyOnWriteArrayList<>();
        Disposable watch = list.getErrors().subscribe(errors::add);
        TestBackend.callAsUser("DELETE", "/api/users/501/conversations/c1");
        // Both callbacks are empty, so the delete's failure is seen only through the list's error
        // stream.
        ConversationRepository.Companion.getInstance().deleteConversation("c1").subscribe(() -> { }, error -> { });
        user.waitFor("the delete to fail", () -> !errors.isEmpty());
        // Lets pending work run after the first error, so a second delivery of the same error
        // would be counted before the size check.
        user.settle();
        watch.dispose();
        assertEquals(1, errors.size());
    }

    private static String conversation() {
        return backend("/api/users/501/conversations/c1");
    }

    /** Answers the body of a post to the backend, made as the user that the authorization names, if any. */
    private static String post(String path, String type, String body, String userAuthorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestBackend.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        // The login call passes null, so it goes out without a user header.
        if (userAuthorization != null) {
            connection.setRequestProperty("X-ECG-Authorization-User", userAuthorization);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status below 400 passes; otherwise the message names the path and code instead of an
        // IOException from reading the body.
        assertTrue(path + " answered " + connection.getResponseCode(), connection.getResponseCode() < 400);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the backend answers the signed-in user. */
    private static String backend(String path) {
        try {
            return TestBackend.callAsUser("GET", path);
        } catch (Exception e) {
            // Wraps the checked exception so the helper can be called inside waitFor lambdas;
            // AssertionError fails the test.
            throw new AssertionError(e);
        }
    }
}
