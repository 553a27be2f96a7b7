package com.ebay.app.postAd;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.postAd.fragments.dialogs.PostAdDraftSelectionDialog;
import com.ebay.app.postAd.views.PostAdTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.ebay.app.postAd.PostAdJob.find;

@RunWith(RobolectricTestRunner.class)
public class PostAdDraftJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void theUnpostedAdIsKeptAndOfferedAgain() throws Exception {
        PostAdJob.signIn();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PostActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<PostActivity> first = PostAdJob.shown(Robolectric.buildActivity(PostActivity.class, intent).setup());
        View root = first.get().getWindow().getDecorView();
        PostAdJob.waitFor("the post form", 10000, () -> find(root, PostAdTitleView.class) != null);
        find(root, PostAdTitleView.class).getTitleText().setText("Bicicleta de montaña");
        PostAdJob.waitFor("the saved draft", 10000, () -> app.getSharedPreferences("draft", Context.MODE_PRIVATE)
                .getString("draft", "").contains("Bicicleta de montaña"));
        first.pause().stop().destroy();

        PostActivity second = PostAdJob.shown(Robolectric.buildActivity(PostActivity.class, intent).setup()).get();
        PostAdJob.waitFor("the draft offer", 10000, () -> second.getSupportFragmentManager()
                .findFragmentByTag(PostAdDraftSelectionDialog.class.getName()) != null);
        PostAdDraftSelectionDialog offer = (PostAdDraftSelectionDialog) second.getSupportFragmentManager()
                .findFragmentByTag(PostAdDraftSelectionDialog.class.getName());
        offer.getDialog().findViewById(R.id.saved_draft).performClick();
        View form = second.getWindow().getDecorView();
        PostAdJob.waitFor("the draft in the form", 10000, () -> "Bicicleta de montaña".equals(find(form, PostAdTitleView.class).getTitle()));
    }
}
