package com.ebay.app.search.savedSearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.search.KeywordSearchJobTest;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.savedSearch.activities.SavedSearchActivity;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.savedSearch.fragments.SaveSearchDialog;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.LoginCredentials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved search: a signed-in user saves the search on the results screen; the backend holds it. */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserSavesSearch() throws Exception {
        UserAccountManager.getInstance().login(new LoginCredentials("ana@example.com", "secret1"));
        TestBackend.idleUntil("log-in", 20000, () -> UserAccountManager.getInstance().isLoggedIn());

        Bundle args = new Bundle();
        args.putParcelable("search-parameters", new SearchParametersFactory.Builder().setKeyword("ford").build());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAdListActivity.class).putExtra("args", args);
        FragmentActivity results = Robolectric.buildActivity(SearchAdListActivity.class, intent).setup().get();
        TestBackend.idleUntil("the results", 20000, () -> results.findViewById(R.id.adRecyclerView) != null
                && results.findViewById(R.id.adRecyclerView).isShown());

        assertTrue(shadowOf(results).clickMenuItem(R.id.save_search));
        TestBackend.idleUntil("the save dialog", 5000, () -> dialog(results) != null && dialog(results).getDialog() != null);
        View saveButton = dialog(results).getDialog().findViewById(R.id.done);
        saveButton.performClick();

        TestBackend.idleUntil("the saved search", 20000, () -> SavedSearchManager.getInstance().getTotalCount() == 1);
        // the list, loaded afresh from the backend, shows the saved search
        SavedSearchManager.getInstance().refresh();
        FragmentActivity list = Robolectric.buildActivity(SavedSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SavedSearchActivity.class)).setup().get();
        TestBackend.idleUntil("the saved searches list", 20000,
                () -> KeywordSearchJobTest.texts(list.getWindow().getDecorView()).contains("('ford')"));
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SaveSearchDialog.class.getName());
    }
}
