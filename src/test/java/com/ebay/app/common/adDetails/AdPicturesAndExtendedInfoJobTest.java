/*
 * One test walks three stops in order: the car's extended info, the house's gallery and zoom, and
 * then the house's map. Before the app starts, it registers a maps app that accepts geo: VIEW
 * intents. The private helper zoomed looks up a ViewPager afresh on every call, and the zoom
 * checks call it on each poll.
 */
package com.ebay.app.common.adDetails;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.viewpager.widget.ViewPager;

import com.ebay.app.MapsOnDevice;
import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.adDetails.activities.ExtendedInfoActivity;
import com.ebay.app.common.adDetails.activities.ZoomImageActivity;
import com.ebay.app.common.adDetails.views.AdDetailsAddress;
import com.ebay.app.search.activities.ViewAddressLocationActivity;
import com.google.android.gms.maps.model.CircleOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * An ad's extended info and pictures: the car's extended-info row opens its page with the backend's
 * properties; tapping the second picture of the house opens the zoomed gallery on it, and its
 * address opens the map with the circle around its place.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPicturesAndExtendedInfoJobTest {

    @Test
    public void extendedInfoOpensItsPageAndAPictureTheGallery() throws Exception {
        TestBackend.reset();
        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addCategory(Intent.CATEGORY_DEFAULT);
        maps.addDataScheme("geo");
        User.deviceHasApp("com.example.maps", maps);
        User user = User.start();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "nissan").pressAction(R.id.home_search_edittext);
        user.tap("Nissan Versa 2019").tap(user.scrollTo("Detalles del auto"));
        user.activity(ExtendedInfoActivity.class);
        user.sees("Marca");
        user.sees("nissan");
        user.sees("2019");

        // The three backs leave the extended-info page, the ad and the search results in turn,
        // returning to the screen with the home search box.
        user.back().back().back();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "casa").pressAction(R.id.home_search_edittext);
        // The counter 1/2 shows that the house ad has two pictures and that the gallery opens on
        // the first.
        user.tap("Casa con jardín en Zapopan").sees("1/2");
        user.swipeToNext(R.id.view_pager).sees("2/2");
        ViewPager pictures = (ViewPager) user.find(R.id.view_pager);
        // ViewPager keeps neighbouring pages laid out, so several picture items exist. The one
        // whose left edge equals the pager's scroll offset is the page on screen, which here is
        // the second.
        user.tap(user.find(view -> view.getId() == R.id.vip_image_view_pager_item && view.getLeft() == pictures.getScrollX()));
        user.activity(ZoomImageActivity.class);
        // The check re-queries zoomed on each poll because the zoom screen's pager may not exist
        // yet, and getCurrentItem 1 is the zero-based index of the second picture.
        user.waitFor("the zoomed second picture", () -> zoomed(user) != null && zoomed(user).getCurrentItem() == 1);
        assertEquals(2, zoomed(user).getAdapter().getCount());

        // back from the zoom, the ad's gallery stays on the picture that was zoomed
        user.back().sees("2/2");
        user.tap(user.find(view -> view instanceof AdDetailsAddress));
        user.activity(ViewAddressLocationActivity.class);
        user.waitFor("the circle on the map", () -> !MapsOnDevice.circles().isEmpty());
        CircleOptions circle = MapsOnDevice.circles().get(0);
        // The 1e-6 tolerance absorbs floating-point rounding of the circle's coordinates.
        assertEquals(20.72, circle.getCenter().latitude, 1e-6);
        assertEquals(-103.39, circle.getCenter().longitude, 1e-6);
    }

    /**
     * The lookup happens on every call, so a caller never keeps a view from an earlier screen.
     */
    private static ViewPager zoomed(User user) {
        return (ViewPager) user.find(view -> view instanceof ViewPager);
    }
}
