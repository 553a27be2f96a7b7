package com.ebay.app.myAds;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.app.TestBackend;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.LoginCredentials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** My ads: a signed-in seed user opens My Ads from the drawer and sees their ads from the backend. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    /** Signs the seed user in through the account manager that the log-in screen calls. */
    static void signIn(String email, String password) throws Exception {
        UserAccountManager.getInstance().login(new LoginCredentials(email, password));
        TestBackend.idleUntil("log-in", 20000, () -> UserAccountManager.getInstance().isLoggedIn());
    }

    static MyAdsActivity openMyAds() {
        return Robolectric.buildActivity(MyAdsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAdsActivity.class)).setup().get();
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void signedInUserSeesOwnAds() throws Exception {
        signIn("ana@example.com", "secret1");
        View root = openMyAds().getWindow().getDecorView();
        TestBackend.idleUntil("ana's ads", 20000, () -> shows(root, "Busco laptop para estudiante"));
        List<String> ids = new ArrayList<>();
        for (Ad ad : MyAdsRepository.getInstance().getCachedAds()) {
            ids.add(ad.getId());
        }
        assertEquals(Arrays.asList("1007", "1005", "1003", "1001"), ids);
    }
}
