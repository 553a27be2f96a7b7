package com.ebay.app;

import com.ebay.app.home.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start: splash, startup tasks against the backend, then home with seed ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void resetBackend() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void homeShowsTheBackendsSeedAds() throws Exception {
        User user = User.start();

        user.activity(HomeActivity.class);
        user.sees("Regalo escritorio de madera");
        user.sees("Celular usado con cargador");
    }
}
