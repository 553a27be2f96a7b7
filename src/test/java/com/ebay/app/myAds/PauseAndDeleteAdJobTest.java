package com.ebay.app.myAds;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.myAds.adapters.MyAdsAdapter;
import com.ebay.app.myAds.fragments.MyAdsFragment;
import com.ebay.app.myAds.repositories.MyAdsRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;

/**
 * Pause and resume, then delete, one of the seed user's ads from My Ads; the backend holds each
 * change. The configured market offers no pause item in the list's menu, so the pause goes through
 * the repository that the screen's toggle calls; the resume is the row's Activate button.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseAndDeleteAdJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    private static boolean backendStatusIs(String adId, String status) {
        try {
            return TestBackend.call("GET", "/api/ads/" + adId).contains(">" + status + "<");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pauseResumeAndDeleteAnAd() throws Exception {
        MyAdsJobTest.signIn("ana@example.com", "secret1");
        MyAdsActivity activity = MyAdsJobTest.openMyAds();
        View root = activity.getWindow().getDecorView();
        TestBackend.idleUntil("ana's ads", 20000, () -> MyAdsJobTest.shows(root, "Busco laptop para estudiante"));

        Ad ad = MyAdsRepository.getInstance().getAd("1007");
        MyAdsRepository.getInstance().toggleAdActive(ad);
        TestBackend.idleUntil("the backend to pause the ad", 10000, () -> backendStatusIs("1007", "PAUSED"));

        String activate = activity.getString(R.string.Activate);
        TestBackend.idleUntil("the row's Activate button", 5000, () -> find(root, activate) != null);
        ((View) find(root, activate).getParent()).performClick();
        TestBackend.idleUntil("the backend to resume the ad", 10000, () -> backendStatusIs("1007", "ACTIVE"));

        MyAdsFragment fragment = (MyAdsFragment) activity.getSupportFragmentManager().findFragmentByTag(MyAdsFragment.class.getName());
        RecyclerView list = root.findViewById(com.ebay.vivanuncios.mx.R.id.adRecyclerView);
        MyAdsAdapter adapter = (MyAdsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (ad.equals(adapter.getItemAtPosition(i))) {
                fragment.onItemLongPressed(i);
            }
        }
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.DeleteAd));
        TestBackend.idleUntil("the delete dialog", 5000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), activity.getString(R.string.OK)).performClick();
        TestBackend.idleUntil("the backend to delete the ad", 10000,
                () -> { try { return !TestBackend.call("GET", "/api/ads?userIds=501").contains("id=\"1007\""); } catch (Exception e) { throw new AssertionError(e); } });
        assertNull(MyAdsRepository.getInstance().getAd("1007"));
    }
}
