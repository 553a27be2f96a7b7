package com.ebay.app.postAd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.TempImageDirs;
import com.ebay.app.imagepicker.library.ImagePickerActivity;
import com.ebay.app.postAd.fragments.FullScreenPictureFragment;
import com.ebay.app.postAd.fragments.contactInfo.universal.UniversalLocationFragment;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.postAd.views.DetailsSpokeLabelView;
import com.ebay.app.postAd.views.LocationAndContactSpokeLabelView;
import com.ebay.app.postAd.views.PostAdCategoryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting a new ad as a signed-in user does it from the drawer's Post; the form's steps serve the
 * other posting job tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAdJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        // a new process reads its own draft and edit folder (the classes kept those of the test before)
        ReflectionHelpers.setStaticField(DraftAd.class, "instance", null);
        ReflectionHelpers.setStaticField(TempImageDirs.class, "editTmpDir", AppInstance.getInstance().getExternalCacheDir() + File.separator + "editTmpImages");
    }

    @Test
    public void signedInUserPostsAnAdWithTwoPhotos() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1")
                .galleryHolds(new File("stubs/backend/pictures/red.png"), new File("stubs/backend/pictures/green.png"));
        user.openDrawer().tap("Post");
        // the photo screen asks for the storage permission, then where the pictures come from
        user.tap(R.id.postad_image_preview_overlay).allowPermissions().tap("Gallery");
        GridView gallery = (GridView) user.activity(ImagePickerActivity.class).findViewById(R.id.image_library_grid);
        user.tap(gallery.getChildAt(0)).tap(gallery.getChildAt(1)).tap(R.id.actionbar_done);
        user.waitFor("the two pictures", () -> DraftAd.getInstance().getDraftAd().getPictureCount() == 2);
        user.menu(R.id.done);

        fill(user, "Celular nuevo en su caja", "4500");
        user.tap(R.id.post_ad_button).tap(R.id.dialog_button_positive);
        user.waitFor("the ad with its two pictures on the backend", () -> pictures("Celular nuevo en su caja") == 2);
    }

    @Test
    public void anEditedPictureThatCannotBeReadIsNotAdded() throws Exception {
        IntentFilter editor = new IntentFilter(Intent.ACTION_EDIT);
        editor.addCategory(Intent.CATEGORY_DEFAULT);
        editor.addDataType("image/*");
        User.deviceHasApp("com.example.editor", editor);
        User user = User.start().signIn("ana@example.com", "secret1").galleryHolds(new File("stubs/backend/pictures/red.png"));
        user.openDrawer().tap("Post");
        user.tap(R.id.postad_image_preview_overlay).allowPermissions().tap("Gallery");
        GridView gallery = (GridView) user.activity(ImagePickerActivity.class).findViewById(R.id.image_library_grid);
        user.tap(gallery.getChildAt(0)).tap(R.id.actionbar_done);
        user.waitFor("the picture", () -> DraftAd.getInstance().getDraftAd().getPictureCount() == 1);
        user.tap(R.id.photo1).tap(R.id.edit);
        // the editor hands back a picture of the app's that is gone: its copy fails
        Intent chooser = user.handedToHost().get(user.handedToHost().size() - 1);
        Uri gone = Uri.parse("content://" + user.activity().getPackageName() + "/cache/gone.jpg");
        shadowOf(user.activity()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(gone));
        FullScreenPictureFragment picture = (FullScreenPictureFragment) ((FragmentActivity) user.activity())
                .getSupportFragmentManager().findFragmentByTag(FullScreenPictureFragment.class.getName());
        user.waitFor("the copy's outcome", () -> !picture.isProgressBarVisible());
        assertEquals(1, DraftAd.getInstance().getDraftAd().getPictureCount());
    }

    @Test
    public void typedAddressThatIsNotFoundIsMarkedOnTheField() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap("Post");
        user.tap(spoke(user, LocationAndContactSpokeLabelView.class)).tap(R.id.universal_contact_location_clickable);
        EditText address = (EditText) user.type(R.id.universal_address_entry, "Calle Sin Nombre 123").find(R.id.universal_address_entry);
        // saving a changed address looks it up first; the device's geocoder knows no place
        user.menu(R.id.save);
        String notFound = user.activity().getString(R.string.post_ad_universal_location_address_location_not_found);
        user.waitFor("the address marked as not found", () -> notFound.equals(String.valueOf(address.getError())));
    }

    @Test
    public void thePostedPriceGoesInTheMarketsCurrency() throws Exception {
        // the ad goes by the XML mapper that remote config can choose; the app's override settings stand in
        AppInstance.getInstance().getSharedPreferences(AppSettingsManager.configOverridesKey, Context.MODE_PRIVATE)
                .edit().putString("bUseTikXmlParser", "true").commit();
        User user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap("Post");
        fill(user, "Celular nuevo en su caja", "4500");
        user.tap(R.id.post_ad_button).tap(R.id.dialog_button_positive);
        user.waitFor("the ad on the backend", () -> pictures("Celular nuevo en su caja") >= 0);
        assertTrue("the price went in another currency", ad("Celular nuevo en su caja").contains("<types:currency-iso-code><types:value>MXN<"));
    }

    /** The number of pictures of the signed-in seed user's ad of this title on the backend; -1 if none. */
    private static int pictures(String title) {
        String ad = ad(title);
        return ad == null ? -1 : ad.split("<pic:picture[ >]", -1).length - 1;
    }

    /** The backend's XML of the signed-in seed user's ad of this title; null if none. */
    private static String ad(String title) {
        try {
            for (String ad : TestBackend.call("GET", "/api/ads?userIds=501").split("</ad:ad>")) {
                if (ad.contains(">" + title + "<")) {
                    return ad;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Fills the post form: category, details, location and contact, price, title and description. */
    static void fill(User user, String title, String price) throws InterruptedException {
        user.tap(spoke(user, PostAdCategoryView.class));
        user.tap("Electrónica").tap("Celulares").tap(R.id.done);
        user.tap(spoke(user, DetailsSpokeLabelView.class));
        user.tap(R.id.two_radios_first_option).back();
        user.tap(spoke(user, LocationAndContactSpokeLabelView.class));
        user.type(R.id.universal_contact_name, "Ana").type(R.id.universal_contact_phone, "5512345678");
        user.tap(R.id.universal_contact_location_clickable);
        // the place is picked on the map (the Maps host): it hands the location back as the picker does
        UniversalLocationFragment map = (UniversalLocationFragment) ((FragmentActivity) user.activity())
                .getSupportFragmentManager().findFragmentByTag(UniversalLocationFragment.class.getName());
        map.onLocationPicked("101", "");
        user.menu(R.id.save).back();
        // the typed price counts once the next field takes the focus
        user.type(R.id.price_text, price);
        user.type(R.id.titleEditText, title).type(R.id.descriptionEditText, "Sin uso, con cargador y factura.");
    }

    /** The tap target of one of the form's fields that open their own screen. */
    static View spoke(User user, Class<? extends View> field) throws InterruptedException {
        View[] found = new View[1];
        user.waitFor(field.getSimpleName(), () -> (found[0] = user.find(field::isInstance)) != null);
        return found[0].findViewById(R.id.spoke_label_clickable_area);
    }

    static boolean backendHolds(String path, String text) {
        try {
            return TestBackend.call("GET", path).contains(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
