package com.ebay.app.search.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.views.SearchEditText;

/**
 * A search results screen with the keyword box in its toolbar. While the box has focus the
 * screen is in search mode; the keyboard's search key (or leaving search mode) runs the search of
 * the typed keyword, and the clear item empties the box.
 */
public abstract class SearchKeywordActivity extends RefineSearchActivity {

    protected SearchEditText keywordSearchView;
    protected boolean mIsSearchMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keywordSearchView = findViewById(R.id.search_edit_text);
        if (keywordSearchView != null) {
            setupSearchEditText(keywordSearchView);
        }
    }

    /**
     * Fills the box with the search's keyword and makes it run the search.
     */
    protected void setupSearchEditText(SearchEditText keywordSearchView) {
        keywordSearchView.setText(searchParameters != null ? searchParameters.getKeyword() : "");
        keywordSearchView.setOnFocusChangeListener((v, hasFocus) -> {
            mIsSearchMode = hasFocus;
            invalidateOptionsMenu();
        });
        keywordSearchView.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                onComplete();
                return true;
            }
            return false;
        });
    }

    /**
     * Shows the keyword of the current search in the box.
     */
    public void updateSearchBar(String keyword) {
        if (keywordSearchView != null && !TextUtils.equals(keywordSearchView.getText(), keyword)) {
            keywordSearchView.setText(keyword);
        }
    }

    /**
     * Ends search mode and, if the keyword changed, runs its search.
     */
    public void onComplete() {
        if (keywordSearchView == null) {
            return;
        }
        String keyword = keywordSearchView.getText() == null ? "" : keywordSearchView.getText().toString().trim();
        mIsSearchMode = false;
        hideKeyboard();
        keywordSearchView.clearFocus();
        if (searchParameters == null || !keyword.equals(searchParameters.getKeyword())) {
            SearchParameters parameters = createSearchParametersForKeyword(keyword);
            if (shouldRedirectToCategory(parameters.getCategoryId())) {
                return;
            }
            logSearchEvent("ResultsSearch");
            performSearch(parameters, true, false);
        }
    }

    /**
     * Called when the keyboard went away: search mode ends without a search.
     */
    public void onSoftKeyboardHidden() {
        mIsSearchMode = false;
        if (keywordSearchView != null) {
            keywordSearchView.clearFocus();
        }
    }

    /**
     * Hides the keyboard unless the keyword box is what has the focus.
     */
    protected void hideKeyboardIfNotSearchField() {
        if (keywordSearchView == null || !keywordSearchView.isFocused()) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindow() != null && getWindow().getDecorView() != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Whether a search in this category must be sent elsewhere instead of run here.
     */
    protected boolean shouldRedirectToCategory(String categoryId) {
        return false;
    }

    /**
     * Whether the category's ads can be shown on the map: any category of the site's tree.
     */
    protected boolean isCategoryKeyword(String categoryId) {
        return categoryId != null && CategoryManager.getInstance().getItem(categoryId) != null;
    }

    /**
     * Whether the screen hides the keyword box.
     */
    protected boolean shouldHideSearchBar() {
        return false;
    }

    /**
     * Whether the screen has a title of its own rather than the one of a saved search.
     */
    protected boolean isTitledNonSavedSearch() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search_keyword, menu);
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        MenuItem clear = menu.findItem(R.id.clear_search);
        if (clear != null) {
            clear.setVisible(mIsSearchMode);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_search && keywordSearchView != null) {
            keywordSearchView.setText("");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
