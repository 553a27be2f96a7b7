package com.ebay.app.common.debug;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.abTesting.AbTestsManager;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The debug dialog of a test build (a server other than production selected): opened from a
 * list's toolbar, it switches map search on, and the lists then offer the map view.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugDialogJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void theDebugDialogSwitchesMapSearchOn() throws Exception {
        AppSettingsManager.getInstance().setServerKey("Staging");
        User user = User.start();
        user.tap(user.scrollTo("View all"));

        user.menu(R.id.debug).tap(user.scrollTo("Use map search")).tap(user.scrollTo("Done"));

        user.back().tap(user.scrollTo("View all"));
        user.sees("Map view");
    }

    /** Cancel leaves the settings as they were. */
    @Test
    public void cancelKeepsTheSettings() throws Exception {
        AppSettingsManager.getInstance().setServerKey("Staging");
        User user = User.start();
        user.tap(user.scrollTo("View all"));

        user.menu(R.id.debug).tap(user.scrollTo("Use map search")).tap(user.scrollTo("Cancel"));

        user.back().tap(user.scrollTo("View all"));
        user.activity(BrowseAdListActivity.class);
        user.sees("Ford Focus 2015");
        assertNull(user.find("Map view"));
    }

    /** Firebase tests put in groups report each group's label, ';'-separated, a switched test its new group's alone. */
    @Test
    public void theTestGroupsLabelsAreReported() throws Exception {
        AppSettingsManager.getInstance().setServerKey("Staging");
        User user = User.start();
        user.tap(user.scrollTo("View all"));

        for (String[] test : new String[][] {{"sGlobalDominantCategory", "aTracking"}, {"sGlobalDominantCategory", "bTracking"}, {"sBucketingTestAA", "aTracking"}}) {
            user.menu(R.id.debug).tap(R.id.new_firebase_overrides_spinner).tap(user.scrollTo(test[0]))
                    .tap(R.id.spinner_status).tap(test[1]).tap("Save").tap(user.scrollTo("Done"));
        }

        assertEquals("GBLANDROID-5614-b;GBLANDROID_7360_A", AbTestsManager.INSTANCE.buildAbLabelParam());
    }
}
