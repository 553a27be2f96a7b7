package com.ebay.app.common.shortcuts;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.myAds.activities.MyAdsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher's shortcuts that the app publishes at its start open the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void theMyAdsShortcutOpensMyAds() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1");
        ShortcutInfo myAds = AppInstance.getInstance().getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(shortcut -> shortcut.getId().equals("shortcutmyads")).findFirst().get();

        user.open(myAds.getIntent());

        user.activity(MyAdsActivity.class);
        user.sees("Busco laptop para estudiante");
    }
}
