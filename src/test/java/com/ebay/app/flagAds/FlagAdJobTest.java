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
import com.ebay.app.common.activities.SingleAdDetailsActivity;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.flagAds.ui.FlagAdDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        String report = adPage.getString(R.string.ReportAd);
        TestBackend.idleUntil("the report action", 20000, () -> find(adPage.getWindow().getDecorView(), report) != null);
        find(adPage.getWindow().getDecorView(), report).performClick();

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
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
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
}
