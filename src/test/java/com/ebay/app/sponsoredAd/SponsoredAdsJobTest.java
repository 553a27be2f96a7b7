package com.ebay.app.sponsoredAd;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.TestBackend;
import com.ebay.app.home.models.LandingScreenWidget;
import com.ebay.app.home.models.SponsoredBelowFoldWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Ad services are not rebuilt: the home screen's below-the-fold ad asks the ad network through the
 * ad SDK, gets no ad, and the widget gives the slot up with its view hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsoredAdsJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void homeAdSlotRunsWithNoAdAndHides() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SponsoredBelowFoldWidget widget = new SponsoredBelowFoldWidget();
        widget.onAttach(activity);
        assertEquals(LandingScreenWidget.State.LOADING, widget.getState());

        TestBackend.idleUntil("the empty ad answer", 10000, () -> widget.getState() == LandingScreenWidget.State.ERROR);
        assertEquals(View.GONE, widget.getAdView().getVisibility());
        widget.onDestroy(activity);
    }
}
