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
        AppSettingsManager.getInstance().setServerKey("Staging");
        User user = User.start();
        user.tap(user.scrollTo("View all")).menu(R.id.debug).tap(user.scrollTo("Use map search")).tap(user.scrollTo("Done"));
        user.back().tap(user.scrollTo("View all")).menu(R.id.map_view);
        user.activity(MapSearchActivity.class);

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
}
