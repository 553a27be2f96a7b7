package com.ebay.app.search.refine;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.search.KeywordSearchJobTest;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.models.SearchParametersFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Refine: a category or a sort chosen in the refine drawer narrows or orders the results. */
@RunWith(RobolectricTestRunner.class)
public class RefineSearchJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void drawerNarrowsResults() throws Exception {
        FragmentActivity results = allAds();
        RecyclerView drawer = results.findViewById(R.id.refine_container_recyclerview);
        results.findViewById(R.id.chips_refine_button).performClick();
        clickRow(drawer, "Category");
        TestBackend.idleUntil("the categories", 3000, () -> KeywordSearchJobTest.texts(drawer).contains("Autos Y Veh"));
        clickRow(drawer, "Autos Y Veh");
        TestBackend.idleUntil("the category's ads", 20000,
                () -> titles(results).contains("Motoneta Italika 150") && !titles(results).contains("Casa con"));
    }

    /** The top ad stays first; the others come cheapest first (by date, the laptop precedes the phone). */
    @Test
    public void drawerSortsResults() throws Exception {
        FragmentActivity results = allAds();
        RecyclerView drawer = results.findViewById(R.id.refine_container_recyclerview);
        results.findViewById(R.id.chips_refine_button).performClick();
        clickRow(drawer, "Sort By Label");
        TestBackend.idleUntil("the sorts", 3000, () -> KeywordSearchJobTest.texts(drawer).contains("PRICE_ASCENDING"));
        clickRow(drawer, "PRICE_ASCENDING");
        TestBackend.idleUntil("the ads by price", 20000,
                () -> titles(results).startsWith("Ford Focus 2015\nRegalo escritorio de madera\nCelular usado"));
        clickRow(drawer, "Sort By Label"); // the drawer keeps the list open into the next test
    }

    /** The results screen for all ads, as the app starts it, once it shows them. */
    static FragmentActivity allAds() throws InterruptedException {
        Bundle args = new Bundle();
        args.putParcelable("search-parameters", new SearchParametersFactory.Builder().build());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAdListActivity.class).putExtra("args", args);
        FragmentActivity results = Robolectric.buildActivity(SearchAdListActivity.class, intent).setup().get();
        TestBackend.idleUntil("all ads", 20000, () -> titles(results).contains("Nissan Versa 2019"));
        return results;
    }

    /** The titles of the ads that the results list holds. */
    static String titles(FragmentActivity results) {
        RecyclerView list = results.findViewById(R.id.adRecyclerView);
        StringBuilder out = new StringBuilder();
        AdListRecyclerViewAdapter adapter = list == null ? null : (AdListRecyclerViewAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItemAtPosition(i) instanceof Ad) {
                out.append(((Ad) adapter.getItemAtPosition(i)).getTitle()).append('\n');
            }
        }
        return out.toString();
    }

    /** Clicks the drawer row that shows the text. */
    static void clickRow(RecyclerView drawer, String text) {
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (KeywordSearchJobTest.texts(drawer.getChildAt(i)).contains(text)) {
                drawer.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + KeywordSearchJobTest.texts(drawer));
    }
}
