/*
 * Starts the app under Robolectric on a reset test backend, reads the dynamic shortcuts the app
 * registered with the platform's ShortcutManager, and opens each shortcut's intent as the launcher
 * would. Each test then checks which activity came up and that it shows an ad the backend serves.
 */
package com.ebay.app.common.shortcuts;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher's shortcuts that the app publishes at its start open the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutJobTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset backend, so one test's sign-in or changes do not carry
        // into the other.
        TestBackend.reset();
    }

    @Test
    public void theMyAdsShortcutOpensMyAds() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1");

        user.open(shortcut("shortcutmyads").getIntent());

        user.activity(MyAdsActivity.class);
        user.sees("Busco laptop para estudiante");
    }

    /** The search shortcut carries no keyword: it opens the list of all ads to browse. */
    @Test
    public void theSearchShortcutOpensTheAdsToBrowse() throws Exception {
        User user = User.start();

        user.open(shortcut("shortcutsearch").getIntent());

        user.activity(BrowseAdListActivity.class);
        user.sees("Ford Focus 2015");
    }

    /**
     * Picks the dynamic shortcut by id; findFirst().get() throws NoSuchElementException when no
     * published shortcut has that id, which fails the test.
     */
    private static ShortcutInfo shortcut(String id) {
        return AppInstance.getInstance().getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(shortcut -> shortcut.getId().equals(id)).findFirst().get();
    }
}
