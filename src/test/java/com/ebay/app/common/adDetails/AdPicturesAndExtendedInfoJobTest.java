package com.ebay.app.common.adDetails;

import androidx.viewpager.widget.ViewPager;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.adDetails.activities.ExtendedInfoActivity;
import com.ebay.app.common.adDetails.activities.ZoomImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * An ad's extended info and pictures: the car's extended-info row opens its page with the backend's
 * properties; tapping the second picture of the house opens the zoomed gallery on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPicturesAndExtendedInfoJobTest {

    @Test
    public void extendedInfoOpensItsPageAndAPictureTheGallery() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "nissan").pressAction(R.id.home_search_edittext);
        user.tap("Nissan Versa 2019").tap(user.scrollTo("Detalles del auto"));
        user.activity(ExtendedInfoActivity.class);
        user.sees("Marca");
        user.sees("nissan");
        user.sees("2019");

        user.back().back().back();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "casa").pressAction(R.id.home_search_edittext);
        user.tap("Casa con jardín en Zapopan").sees("1/2");
        user.swipeToNext(R.id.view_pager).sees("2/2");
        ViewPager pictures = (ViewPager) user.find(R.id.view_pager);
        user.tap(user.find(view -> view.getId() == R.id.vip_image_view_pager_item && view.getLeft() == pictures.getScrollX()));
        user.activity(ZoomImageActivity.class);
        user.waitFor("the zoomed second picture", () -> zoomed(user) != null && zoomed(user).getCurrentItem() == 1);
        assertEquals(2, zoomed(user).getAdapter().getCount());
    }

    private static ViewPager zoomed(User user) {
        return (ViewPager) user.find(view -> view instanceof ViewPager);
    }
}
