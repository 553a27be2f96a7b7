/*
 * Both tests reset the backend, start the app and dismiss the first screen with Done before using
 * the drawer. One test checks each drawer row by the activity that opens and a text that screen
 * shows. The other signs in and then checks the drawer header.
 */
package com.ebay.app.common.activities;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.favorites.activities.FavoritesActivity;
import com.ebay.app.home.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;

/** The navigation drawer: opened from home's indicator and from a screen's toolbar, it goes to the screen tapped. */
@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationJobTest {

    @Before
    public void resetBackend() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void drawerGoesToItsScreens() throws Exception {
        User user = User.start();
        user.tap("Done");

        user.openDrawer().tap("Favorites");
        user.activity(FavoritesActivity.class);
        user.sees("No favorites yet");

        user.openDrawer().tap("Home");
        user.activity(HomeActivity.class);
        // Seeing a listed ad's title confirms that home loaded its backend content, not only that
        // the activity opened.
        user.sees("Celular usado con cargador");
    }

    @Test
    public void headerShowsTheSignedInUser() throws Exception {
        User user = User.start();
        user.tap("Done");

        user.signIn("ana@example.com", "secret1").openDrawer();
        user.sees("ana@example.com");
        // When a user is signed in, the drawer's sign-in button is absent from the view tree, so
        // find returns null.
        assertNull(user.find(R.id.signInButtonInDrawer));
    }
}
