package com.ebay.app.flagAds;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.adDetails.AdDetailsJobTest;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.views.AdDetailsFooter;
import com.ebay.app.common.activities.SingleAdDetailsActivity;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.flagAds.ui.FlagAdDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

/** Reports an ad from its page: picks the first reason of the report dialog and sends it to the backend. */
@RunWith(RobolectricTestRunner.class)
public class FlagAdJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void reportsAnAd() throws Exception {
        Activity adPage = Robolectric.buildActivity(SingleAdDetailsActivity.class,
                SingleAdDetailsActivity.createIntent(new Ad("1002"))).setup().get();
        AdDetailsJobTest.showWindow(adPage);
        TestBackend.idleUntil("the ad's details", 20000, () -> EventBus.getDefault().getStickyEvent(AdPageSourceEvent.class) != null);
        // This market's config keeps the footer's report action hidden (FooterVisibilityPolicy), so
        // the test shows it as the footer's presenter would, then clicks it.
        AdDetailsFooter footer = find(adPage.getWindow().getDecorView(), AdDetailsFooter.class);
        footer.showUserActions(EventBus.getDefault().getStickyEvent(AdPageSourceEvent.class).getAd());
        find(footer, adPage.getString(R.string.ReportAd)).performClick();

        TestBackend.idleUntil("the report dialog's reasons", 10000, () -> dialogView(adPage) != null
                && ((RadioGroup) dialogView(adPage).findViewById(R.id.flag_options)).getChildCount() > 0);
        View dialog = dialogView(adPage);
        RadioGroup reasons = dialog.findViewById(R.id.flag_options);
        reasons.check(reasons.getChildAt(0).getId());
        ((EditText) dialog.findViewById(R.id.flag_email_input)).setText("pepe@example.com");
        dialog.findViewById(R.id.done).performClick();

        TestBackend.idleUntil("the report in the backend", 20000, () -> {
            try {
                String flags = TestBackend.call("GET", "/_test/flags");
                return flags.contains("\"adId\": \"1002\"") && flags.contains("InappropriateContent") && flags.contains("pepe@example.com");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static View dialogView(Activity activity) {
        for (androidx.fragment.app.Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlagAdDialogFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        return (T) find(view, type::isInstance);
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
