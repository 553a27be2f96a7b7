/*
 * Search entry screen that swaps between recent searches and keyword suggestions as the user
 * types, then opens SearchAdListActivity with the chosen parameters. Text changes reach
 * onQueryChanged through the TextWatcher. An empty query shows a RecentSearchFragment, and any
 * other query shows the cached SearchSuggestionsFragment. Results are launched from four places:
 * keyboard submit, a suggestion click, a recent-search click and an ACTION_SEARCH intent. All four
 * end in launchSearchResults. When the activity stops without finishing, the field is cleared and
 * recent searches are shown again.
 */
package com.ebay.app.search.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ebay.app.R;
import com.ebay.app.abTesting.DominantCategoryAbTest;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.utils.Callback;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.recentSearch.ui.RecentSearchFragment;
import com.ebay.app.search.results.SearchSuggestionsFragment;
import com.ebay.app.search.views.SearchEditText;
import com.ebay.app.search.views.SearchSuggestionsView;

/**
 * This Activity is launched via search view. It will either show recent searches or on going search
 */
public class SearchActivity extends NavigationDrawerActivity implements TextWatcher, TextView.OnEditorActionListener, Callback, RecentSearchFragment.SearchSelectionListener, SearchSuggestionsView.KeywordListener {

    /**
     * Cached suggestions fragment. It is set to null whenever a recent-searches fragment is built,
     * so the next non-empty query creates a fresh one.
     */
    private SearchSuggestionsFragment searchFragment;
    private SearchEditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until setupSearchView assigns searchEditText, getQueryText returns "" and hasQuery is
        // false, so getInitialFragment then picks the recent-searches fragment.
        setupSearchView();
    }

    @Override
    protected void onStop(){
        // Remove any saved query and load default recent search fragment when exit activity
        resetToRecentSearches();
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // Stores the new intent so later getIntent calls see it rather than the one that first
        // started the activity.
        setIntent(newIntent);
        handleSearchIntent(newIntent);
    }

    @Override
    protected BaseFragment getInitialFragment() {
        if (hasQuery()) {
            return getSearchFragment();
        } else {

            return createRecentSearchFragment(); }
    }

    /**
     * Drops the suggestions fragment and creates a new recent searches fragment
     * @return New RecentSearchFragment every time
     */
    private BaseFragment createRecentSearchFragment() {
        // Dropping the reference makes the next getSearchFragment build a new suggestions fragment
        // instead of reusing one that was replaced.
        searchFragment = null;
        return new RecentSearchFragment();
    }

    private BaseFragment getSearchFragment() {
        if (searchFragment == null) {
            searchFragment = new SearchSuggestionsFragment();
        }
        return searchFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean rtn = super.onPrepareOptionsMenu(menu);
        MenuItem clearItem = menu.findItem(R.id.clear_search);
        // The clear action shows only while there is text. onQueryChanged calls
        // invalidateOptionsMenu so this check runs again after each edit.
        if (clearItem!=null) clearItem.setVisible(!getQueryText().isEmpty());
        return rtn;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_search) {
            // Setting the text to null fires afterTextChanged with "", which swaps back to recent
            // searches.
            clearQuery();
            new AnalyticsBuilder().trackSecondaryAction("SearchClearClicked");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupSearchView() {
        searchEditText = (SearchEditText) findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setHint(getString(R.string.Search));
        searchEditText.setTextColor(getColorRes(R.color.textPrimaryDarkBackground));
        searchEditText.setHintTextColor(getColorRes(R.color.textHintDarkBackground));
        // Focus is requested in a posted runnable so it runs after the current layout pass. It is
        // skipped when a query is already present.
        if (!hasQuery()) {
            searchEditText.post(new Runnable() {
                @Override
                public void run() {
                    searchEditText.requestFocus();
                }
            });
        }
    }

    protected boolean handleSearchIntent(final Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);

            // The text is set with the watcher detached, so no suggestions fragment is swapped in.
            // The launch is posted so it runs after the field update.
            setQueryText(query);
            searchEditText.post(new Runnable() {
                @Override
                public void run() {
                    launchSearchResults(buildSearchParameters(query));
                }
            });
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // #region TextWatcher
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        final String query = s.toString();
        onQueryChanged(query);
    }

    /**
     * Both branches post their work and check isActivityResumed, so no fragment transaction runs
     * while the activity is paused. For example, typing "bike" swaps in suggestions on "b" and
     * only updates them for "i", "k" and "e". Deleting back to "" swaps recent searches in, unless
     * they are already showing.
     */
    protected void onQueryChanged(final String query) {
        if (!query.isEmpty()) {
            invalidateOptionsMenu();
            searchEditText.post(new Runnable() {
                @Override
                public void run() {
                    if (isActivityResumed()) {
                        if (searchFragment!=null && searchFragment.isAdded()){
                            searchFragment.setSuggestions(query);
                        }
                        else{
                            replaceStack(getSearchFragment());
                            // Runs the replace transaction at once, so the suggestions fragment is
                            // attached before setSuggestions is called on it.
                            getSupportFragmentManager().executePendingTransactions();
                            searchFragment.setSuggestions(query);
                        }
                    }
                }
            });
        } else {
            invalidateOptionsMenu();
            searchEditText.post(new Runnable() {
                @Override
                public void run() {
                    if (isActivityResumed()) {
                         FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment currentFrag =  fragmentManager.findFragmentById(R.id.content);
                        // Avoids rebuilding the recent-searches fragment on every empty-text event
                        // while it is already the content fragment.
                        if (!(currentFrag instanceof RecentSearchFragment)){
                            replaceStack(createRecentSearchFragment());
                        }
                    }
                }
            });

        }
    }

    // #endregion

    /**
     * Sets the query text without triggering the TextChangedListener
     * @param query The searched query string
     */
    private void setQueryText(String query) {
        // Remove text listener so that setting the text does not trigger it
        searchEditText.removeTextChangedListener(this);
        // The setText call sits between removing and re-adding the listener, so this change alone
        // bypasses onQueryChanged.
        searchEditText.setText(query);
        searchEditText.addTextChangedListener(this);
    }

    protected void clearQuery() {
        // Unlike setQueryText, this leaves the watcher attached, so clearing drives the normal
        // fragment swap.
        searchEditText.setText(null);
    }

    private SearchParameters buildSearchParameters(String query) {
        // Combines the current category, the selected location ids, the stored search distance and
        // the typed keyword.
        SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder()
                .setCategoryId(CategoryManager.getCurrentCategoryId())
                .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds())
                .setMaxDistance(new StateUtils().getSearchDistance())
                .setKeyword(query);
        return builder.build();
    }

    private void launchSearchResults(SearchParameters searchParameters) {
        Bundle args = new Bundle();
        // Parameters whose category equals CategoryManager.getCurrentCategoryId() are rebuilt with
        // search redirect set from the A/B test. All others pass unchanged.
        args.putParcelable("search-parameters", searchParameters.getCategoryId().equals(CategoryManager.getCurrentCategoryId())
                ? new SearchParametersFactory.Builder(searchParameters).setAllowSearchRedirect(new DominantCategoryAbTest().isEnabled()).build()
                : searchParameters);
        Intent intent = new Intent(this, SearchAdListActivity.class);
        // The target reads its parameters from the "args" bundle; "ParentActivity" carries this
        // class's name.
        intent.putExtra("args", args);
        intent.putExtra("ParentActivity", this.getClass().getName());
        startActivity(intent);
    }

    private void resetToRecentSearches() {
        // Does nothing when the activity is finishing or the field is already empty.
        if (!isFinishing() && hasQuery()) {
            setQueryText(null);
            BaseFragment fragment = createRecentSearchFragment();
            // commitAllowingStateLoss is used because this runs from onStop, after instance state
            // may already be saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.search_activity;
    }

    @Override
    protected void configureSupportActionBar() {
        // Builds the toolbar from this activity's own layout and applies the inherited home, up
        // and title flags.
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
            supportActionBar.setHomeButtonEnabled(isHomeButtonEnabled());
            supportActionBar.setDisplayShowTitleEnabled(isShowTitleEnabled());
            updateActionBarTitle();
        }
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // #region SearchSuggestionClickListener
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onSearchSuggestionClicked(SearchParameters searchParameters) {
        new AnalyticsBuilder().trackSecondaryAction("SearchSuggestionClicked");
        launchSearchResults(searchParameters);
    }

    @Override
    public void onSuggestionKeywordUpdated(String updatedKeyword) {
        // The watcher stays attached here, so the updated keyword flows through onQueryChanged and
        // refreshes the suggestions.
        searchEditText.setText(updatedKeyword);
        new AnalyticsBuilder().trackSecondaryAction("SearchSuggestionKeywordUpdateClicked");
    }

    // #endregion

    /**
     * Fired when user clicks on recent search item
     * @param searchParameters object containing search query
     */
    @Override
    public void onSearchSelected(SearchParameters searchParameters) {
        new AnalyticsBuilder().trackSecondaryAction("RecentSearchClicked");
        launchSearchResults(searchParameters);
    }

    private boolean hasQuery() {
        return !getQueryText().isEmpty();
    }

    private String getQueryText() {
        // Returns "" until the field exists, so hasQuery is safe to call before setupSearchView.
        if (searchEditText != null) {
            return searchEditText.getText().toString();
        }
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // #region Keyboard Search
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME search action submits at once. Enter or IME_NULL submits on key up, or at once
        // when no key event is attached, so one press submits once, and its down event is still
        // consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch();
            return true;
        } else if (actionId == EditorInfo.IME_NULL || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                submitSearch();
            }
            return true;
        }

        return false;
    }

    private void submitSearch() {
        // The current text is used as is, so an empty field still launches a search with an empty
        // keyword.
        launchSearchResults(buildSearchParameters(getQueryText()));
        new AnalyticsBuilder().trackSecondaryAction("SearchKeyboardEnterClicked");
    }

    // #endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // #region Callback
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onComplete() {
        // Hides the soft keyboard for whichever view holds focus and clears that focus. Nothing
        // happens when no view is focused.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    // #endregion

}
