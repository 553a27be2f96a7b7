package com.ebay.app.postAd;

import android.view.View;

import com.ebay.app.TestBackend;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.activities.AbstractEditAdActivity;
import com.ebay.app.postAd.activities.EditAdActivity;
import com.ebay.app.postAd.views.PostAdTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ebay.app.postAd.PostAdJob.find;

@RunWith(RobolectricTestRunner.class)
public class EditAdJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserEditsTheTitleOfHisAd() throws Exception {
        PostAdJob.signIn();
        MyAdsRepository.getInstance().getAds(true, false);
        PostAdJob.waitFor("the user's ads", 10000, () -> MyAdsRepository.getInstance().getAd("1001") != null);

        // As the ad's details in My Ads start it.
        EditAdActivity activity = PostAdJob.shown(Robolectric.buildActivity(EditAdActivity.class, AbstractEditAdActivity.createEditIntent("1001")).setup()).get();
        View root = activity.getWindow().getDecorView();
        PostAdJob.waitFor("the ad in the form", 10000, () -> find(root, PostAdTitleView.class) != null
                && "Ford Focus 2015".equals(find(root, PostAdTitleView.class).getTitle()));

        find(root, PostAdTitleView.class).getTitleText().setText("Ford Focus 2015 como nuevo");
        PostAdJob.submit(activity);
        PostAdJob.idleUntilBackendHolds("/api/ads/1001", "Ford Focus 2015 como nuevo");
    }
}
