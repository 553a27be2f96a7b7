package com.ebay.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.app.home.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The program's start: splash, startup tasks against the backend, then home with seed ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void resetBackend() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void homeShowsTheBackendsSeedAds() throws Exception {
        Activity shown = Start.launch(20000);

        assertEquals(HomeActivity.class, shown.getClass());
        List<String> titles = new ArrayList<>();
        collectTexts(shown.getWindow().getDecorView(), R.id.ad_title, titles);
        assertTrue("seed ads on home: " + titles, titles.contains("Regalo escritorio de madera"));
        assertTrue("seed ads on home: " + titles, titles.contains("Celular usado con cargador"));
    }

    private static void collectTexts(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
