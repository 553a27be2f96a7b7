package com.ebay.app.search.savedSearch;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.search.savedSearch.activities.SavedSearchActivity;
import com.ebay.app.userAccount.UserAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Saved search: a signed-in user saves the search of the results screen under a name; home's card
 * leads to the saved searches list, which shows it; pressed and deleted there, it leaves the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchJobTest {

    @Test
    public void savesListsAndDeletesASearch() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.signIn("ana@example.com", "secret1").tap("Cancel"); // the location prompt that home shows then
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "ford").pressAction(R.id.home_search_edittext);
        user.sees("Ford Focus 2015");
        user.menu(R.id.save_search).type(R.id.saved_search_name, "Autos Ford").tap(R.id.done);
        user.waitFor("the saved search in the backend", () -> alerts().contains("Autos Ford"));
        user.tap("OK").back().tap(user.scrollTo("See all of your saved searches")).activity(SavedSearchActivity.class);
        user.longPress("Autos Ford").tap("Delete Saved Search");
        user.waitFor("the saved search out of the backend", () -> !alerts().contains("Autos Ford"));
    }

    private static String alerts() {
        try {
            return TestBackend.callAsUser("GET", "/api/users/" + UserAccountManager.getInstance().getUserId() + "/alerts");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
