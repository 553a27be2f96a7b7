/*
 * Signs in, fills the post form with PostAdJobTest.fill, and checks that the typed description
 * ends inside its scrolling box. It then opens the preview and looks for the title and the price
 * shown with a thousands separator.
 */
package com.ebay.app.postAd;

import android.view.View;
import android.widget.EditText;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.postAd.activities.PreviewAdDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Previewing a new ad before posting it: the ad's page shows what was typed. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAdJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void thePreviewShowsTheTypedTitleAndPrice() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap("Post");
        PostAdJobTest.fill(user, "Celular nuevo en su caja", "4500");
        EditText description = (EditText) user.find("Sin uso, con cargador y factura.");
        View box = user.find(R.id.descriptionNestedScroll);
        int[] text = new int[2];
        int[] boxAt = new int[2];
        description.getLocationOnScreen(text);
        box.getLocationOnScreen(boxAt);
        // The text's bottom is its top on screen plus its top padding plus its laid-out height.
        // For example, a box at y 500 with height 200 requires the text to end by y 700.
        assertTrue("the description runs out of its box", text[1] + description.getTotalPaddingTop() + description.getLayout().getHeight() <= boxAt[1] + box.getHeight());
        user.tap(R.id.preview_ad_button);
        user.activity(PreviewAdDetailsActivity.class);
        user.sees("Celular nuevo en su caja");
        // The 4500 typed in the form shows formatted as 4,500.
        user.sees("4,500");
    }
}
