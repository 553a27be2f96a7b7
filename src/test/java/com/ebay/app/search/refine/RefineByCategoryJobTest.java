/*
 * Runs an empty search from home to reach all ads, then narrows them in the refine drawer three
 * times: a top category, a sub-category within it, then one attribute value. Each step waits until
 * an ad inside the new scope shows and an ad outside it is gone, because the results reload after
 * each choice rather than at once.
 */
package com.ebay.app.search.refine;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Refine, on all ads: a category, then its sub-category, then an attribute of it, each narrow the results. */
@RunWith(RobolectricTestRunner.class)
public class RefineByCategoryJobTest {

    @Test
    public void subCategoryThenAttributeNarrowResults() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.tap(R.id.home_search_edittext).pressAction(R.id.home_search_edittext);
        user.sees("Regalo escritorio de madera");

        user.tap(R.id.chips_refine_button).tap("Category").tap("Autos Y Vehículos");
        user.waitFor("the vehicles", () -> user.screen().contains("Motoneta Italika 150") && !user.screen().contains("Regalo escritorio de madera"));
        user.tap(user.scrollTo("Autos"));
        user.waitFor("the cars", () -> user.screen().contains("Nissan Versa 2019") && !user.screen().contains("Motoneta Italika 150"));
        user.tap(user.scrollTo("Marca")).tap(user.scrollTo("Nissan"));
        user.waitFor("the Nissan alone", () -> user.screen().contains("Nissan Versa 2019") && !user.screen().contains("Ford Focus 2015"));
    }
}
