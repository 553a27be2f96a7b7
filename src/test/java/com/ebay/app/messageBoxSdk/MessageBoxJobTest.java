package com.ebay.app.messageBoxSdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.messageBox.R;
import com.ebay.app.Start;
import com.ebay.app.TestBackend;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.LoginCredentials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserSeesTheSeedConversationAndOpensIt() throws Exception {
        UserAccountManager.getInstance().login(new LoginCredentials("ana@example.com", "secret1"));
        TestBackend.idleUntil("log-in and its conversations", 10000, () -> UserAccountManager.getInstance().isLoggedIn()
                && ConversationRepositoryImpl.getInstance().isLoaded());
        Application app = RuntimeEnvironment.getApplication();

        MessageBoxSdkActivity inbox = Robolectric.buildActivity(MessageBoxSdkActivity.class,
                new Intent(app, MessageBoxSdkActivity.class)).setup().get();
        RecyclerView list = inbox.findViewById(R.id.mb_id_conversationRecyclerView);
        TestBackend.idleUntil("the seed conversation", 10000,
                () -> list.getChildCount() == 1 && textOf(inbox).contains("Ford Focus 2015"));

        list.getChildAt(0).performClick();
        Intent[] open = new Intent[1];
        TestBackend.idleUntil("the chat to open", 10000, () -> {
            Intent next = shadowOf(inbox).getNextStartedActivity();
            if (next != null && MessageBoxSdkChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                open[0] = next;
            }
            return open[0] != null;
        });
        // the chat screen opens on it (its messages don't show yet: see the README)
        Robolectric.buildActivity(MessageBoxSdkChatActivity.class, open[0]).setup();
    }

    private static String textOf(Activity activity) {
        StringBuilder tree = new StringBuilder();
        Start.printTree(activity.getWindow().getDecorView(), "", tree);
        return tree.toString();
    }

}
