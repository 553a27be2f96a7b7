package com.ebay.app.common.tutorial;

import android.view.ViewGroup;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.activities.NavBarTutorialActivity;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.home.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The navigation bar tutorial: with the nav bar switched on (the debug dialog's override of the
 * remote A/B test) and the tutorial marked unseen (its reset there), the app's next start shows it
 * once; leaving it goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void theNextStartShowsTheNavBarTutorialOnce() throws Exception {
        AppSettingsManager.getInstance().setServerKey("Staging");
        User user = User.start();
        user.tap(user.scrollTo("View all")).menu(R.id.debug);
        user.tap(user.scrollTo("Enable nav bar")).tap(user.scrollTo("Reset navbar tutorial")).tap(user.scrollTo("Done"));

        user = User.start();
        ViewGroup page = (ViewGroup) user.sees(user.activity().getString(R.string.nav_bar_tutorial_page_1)).getParent();
        assertTrue("the first page shows no picture", page.getChildAt(0).getHeight() > 0);
        user.activity(NavBarTutorialActivity.class);
        user.tap("Skip");
        user.activity(HomeActivity.class);

        User.start().activity(HomeActivity.class);
    }
}
