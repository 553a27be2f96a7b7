package com.ebay.app.search.map;

import com.ebay.app.MapsOnDevice;
import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.search.activities.ClusterAdListActivity;
import com.ebay.app.search.map.activities.MapSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/**
 * Map search (switched on in a test build's debug dialog): the map shows the markers of the
 * backend's map histogram (drawn by the Play services stand-in, MapsOnDevice); tapping the marker
 * over Coyoacán zooms in until it is one cluster, whose list shows the cluster's ads.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSearchJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void aClustersListShowsItsAds() throws Exception {
        User user = openMapSearch();

        for (int taps = 0; taps < 10 && !(user.activity() instanceof ClusterAdListActivity); taps++) {
            user.waitFor("the map's markers", () -> !MapsOnDevice.markers().isEmpty());
            MapsOnDevice.tapMarkerNear(19.35, -99.16);
            user.settle();
        }

        user.activity(ClusterAdListActivity.class);
        user.sees("Ford Focus 2015");
        user.sees("Departamento amueblado en renta");
        assertFalse(user.screen(), user.screen().contains("Motoneta Italika 150"));
    }

    /** A marker of one ad, at the closest zoom, shows that ad under the map rather than a list. */
    @Test
    public void aSingleAdsMarkerShowsItsAdUnderTheMap() throws Exception {
        User user = openMapSearch();

        for (int taps = 0; taps < 10 && user.find("Casa con jardín en Zapopan") == null; taps++) {
            user.waitFor("the map's markers", () -> !MapsOnDevice.markers().isEmpty());
            MapsOnDevice.tapMarkerNear(20.72, -103.39);
            user.settle();
        }

        user.sees("Casa con jardín en Zapopan");
        user.activity(MapSearchActivity.class);
    }

    /** A test build's map search: switched on in the debug dialog, opened from the list of all ads. */
    private static User openMapSearch() throws InterruptedException {
        AppSettingsManager.getInstance().setServerKey("Staging");
        User user = User.start();
        user.tap(user.scrollTo("View all")).menu(R.id.debug).tap(user.scrollTo("Use map search")).tap(user.scrollTo("Done"));
        user.back().tap(user.scrollTo("View all")).menu(R.id.map_view);
        user.activity(MapSearchActivity.class);
        return user;
    }
}
