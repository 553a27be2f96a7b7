package com.ebay.app.myAds;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Resume and delete the seed user's ads from My Ads; the backend holds each change. The row's
 * Activate resumes her paused ad, the ad page's menu deletes another. (This market's config offers
 * no pause: AdMenuUtil adds it only where ad widgets are allowed.)
 */
@RunWith(RobolectricTestRunner.class)
public class PauseAndDeleteAdJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    static boolean backendHolds(String path, String text) {
        try {
            return TestBackend.call("GET", path).contains(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void resumeFromTheRowAndDeleteFromTheAdsPage() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap(user.scrollTo("My ads"));
        user.sees("Busco laptop para estudiante");

        user.tap(user.scrollTo(user.activity().getString(R.string.Activate)));
        user.waitFor("the backend to resume the ad", () -> backendHolds("/api/ads/1010", ">ACTIVE<"));

        user.tap(user.scrollTo("Departamento amueblado en renta"));
        user.activity(MyAdsAdDetailsActivity.class);
        // the performance sheet opens over the ad; back folds it to its handle, below the ad's title
        View sheet = user.find(R.id.ad_performance_bottom_sheet);
        user.waitFor("the performance sheet open", () -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        user.back();
        View title = user.find(R.id.adTitle);
        user.waitFor("the ad's title above the folded sheet", () -> {
            int[] titleAt = new int[2];
            int[] sheetAt = new int[2];
            title.getLocationOnScreen(titleAt);
            sheet.getLocationOnScreen(sheetAt);
            return titleAt[1] + title.getHeight() <= sheetAt[1];
        });
        user.menu(R.id.DeleteAd).tap(user.activity().getString(R.string.OK));
        user.activity(MyAdsActivity.class);
        user.waitFor("the backend to delete the ad", () -> !backendHolds("/api/ads?userIds=501", "id=\"1005\""));
    }
}
