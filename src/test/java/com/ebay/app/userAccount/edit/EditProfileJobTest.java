/*
 * Drives the profile editor of a signed-in seed user: first a display name change, with the
 * empty-name check on the way, then a gallery picture. Each change is saved from the editor's menu
 * and read back from the backend's profile document. A second test changes the display name
 * through the profile manager alone, with no screen, and waits until the backend holds it. The
 * backend is reset before each test, so the seed profile starts unchanged.
 */
package com.ebay.app.userAccount.edit;

import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.imagepicker.library.ImagePickerActivity;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.userAccount.edit.activities.EditUserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Changing the display name, then the picture, on the profile editor, opened from the picture of My Ads' profile
 * header (the user closes the picture source dialog that opens with it).
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void newDisplayNameShowsInTheAppAndOnTheBackend() throws Exception {
        User user = User.start();
        user.signIn("ana@example.com", "secret1");
        user.openDrawer().tap("My ads").tap(R.id.userProfileImage);
        user.activity(EditUserProfileActivity.class);
        user.back();
        assertEquals("Ana", ((EditText) user.sees("Ana")).getText().toString());

        // An empty name shows the Required error and disables the save item, so the menu cannot
        // send a blank name.
        user.type(R.id.user_profile_name_edit, "");
        user.sees("Required");
        assertFalse(((Toolbar) user.find(R.id.toolbar_actionbar)).getMenu().findItem(R.id.editUserProfileSave).isEnabled());

        // Saving returns to My Ads; both its header and the backend's profile must carry the new
        // name.
        user.type(R.id.user_profile_name_edit, "Ana Beltrán").menu(R.id.editUserProfileSave);

        user.activity(MyAdsActivity.class);
        user.sees("Ana Beltrán");
        assertTrue(TestBackend.call("GET", "/api/users/501/profile").contains("<user:display-name>Ana Beltrán<"));

        // opened again, the editor takes a picture from the gallery: the uploaded picture's address stays on the profile
        user.galleryHolds(new File("stubs/backend/pictures/red.png")).tap(R.id.userProfileImage);
        user.activity(EditUserProfileActivity.class);
        user.tap("Gallery");
        GridView gallery = (GridView) user.activity(ImagePickerActivity.class).findViewById(R.id.image_library_grid);
        // The gallery grid holds only the one file put there above, so its first cell is that
        // picture; done confirms the choice.
        user.tap(gallery.getChildAt(0)).tap(R.id.actionbar_done);
        user.activity(EditUserProfileActivity.class);
        user.menu(R.id.editUserProfileSave);
        user.activity(MyAdsActivity.class);
        // Only checks that an http address is stored, since the address the upload gets is not
        // fixed by the test.
        assertTrue(TestBackend.call("GET", "/api/users/501/profile").matches("(?s).*<user:user-picture-url>http[^<]+</user:user-picture-url>.*"));
        // opened again, the editor shows the kept picture, without the badge that asks for one
        user.tap(R.id.userProfileImage).activity(EditUserProfileActivity.class);
        assertNotNull(user.find(R.id.user_profile_image_view_image));
        assertNull(user.find(R.id.user_profile_image_view_plus));
    }

    @Test
    public void chatDisplayNameIsSentToTheBackend() throws Exception {
        User user = User.start();
        user.signIn("ana@example.com", "secret1");

        // No screen is involved here, so reaching the backend depends on the manager alone; the
        // wait polls until the profile shows the name.
        UserProfileManager.getInstance().saveDisplayName("Anita");

        user.waitFor("the backend's display name", () -> {
            try {
                return TestBackend.call("GET", "/api/users/501/profile").contains("<user:display-name>Anita<");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
