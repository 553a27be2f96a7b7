package com.ebay.app.search.refine;

import android.widget.EditText;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Refine, on all ads (an empty search from home): the refine drawer's sort orders the results; a
 * price range, applied as the drawer closes, narrows them.
 */
@RunWith(RobolectricTestRunner.class)
public class RefineSearchJobTest {

    @Test
    public void drawerSortsAndNarrowsByPrice() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.tap(R.id.home_search_edittext).pressAction(R.id.home_search_edittext);
        user.sees("Regalo escritorio de madera");

        // the top ad stays first; the others come cheapest first
        user.tap(R.id.chips_refine_button).tap("Sort by").tap("Precio: menor a mayor");
        user.waitFor("the ads by price", () -> {
            String shown = user.screen();
            return shown.indexOf("Ford Focus 2015") < shown.indexOf("Regalo escritorio de madera")
                    && shown.indexOf("Regalo escritorio de madera") < shown.indexOf("Celular usado con cargador");
        });

        user.tap(user.scrollTo("Price")).tap(user.scrollTo("Price range"));
        user.type((EditText) user.scrollTo("Minimum price"), "10000");
        user.type((EditText) user.scrollTo("Maximum price"), "200000");
        user.tap("Apply");
        // from 10,000 to 200,000: the flat (12,000), the scooter (18,500) and the two cars
        user.waitFor("the ads from 10,000 to 200,000", () -> user.screen().contains("Departamento amueblado en renta")
                && !user.screen().contains("Regalo escritorio de madera") && !user.screen().contains("Celular usado con cargador"));
    }
}
