package com.ebay.app.common.adDetails;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.app.TestBackend;
import com.ebay.app.common.activities.SingleAdDetailsActivity;
import com.ebay.app.common.models.ad.Ad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Opens a seed ad as the app opens one by its id, and waits for the backend's details and similar ads. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailsJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void showsTheAdAndItsSimilarAds() throws Exception {
        Activity activity = Robolectric.buildActivity(SingleAdDetailsActivity.class,
                SingleAdDetailsActivity.createIntent(new Ad("1002"))).setup().get();
        View root = showWindow(activity);
        // title, price, location and description of ad 1002, then the similar ad of its category
        TestBackend.idleUntil("the ad's details and similar ads", 20000, () -> {
            String shown = texts(root);
            return shown.contains("Nissan Versa 2019") && shown.contains("189,000") && shown.contains("Guadalajara")
                    && shown.contains("Poco kilometraje, aire acondicionado.") && shown.contains("Ford Focus 2015");
        });
    }

    /**
     * Robolectric's window session on this SDK leaves an activity's window hidden (window
     * visibility GONE), so the views that listen only while their window shows never hear the ad;
     * this tells the window that the app is visible, as the window manager does.
     */
    public static View showWindow(Activity activity) {
        View root = activity.getWindow().getDecorView();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(root, "getViewRootImpl"),
                "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /** The texts of the shown text views under the view, one a line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
