/*
 * Category picker built on HierarchicalFilterDialog that browses the category tree from
 * CategoryManager, leaving out categories excluded by PostAdConfig2 and, when required, freebie
 * children. Next to the tree it can show a short list of suggested categories. Suggestions passed
 * to the Builder or kept across a saved state are shown directly; otherwise they are fetched for
 * the title in onResume, deduplicated and capped, and the request is dropped in onPause. Picking a
 * suggestion or a tree item clears the selection in the other list, and each selection change is
 * posted as a ValueSelectionEvent carrying whether a suggestion is chosen.
 */
package com.ebay.app.common.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.categories.models.CategorySuggestionList;
import com.ebay.app.common.models.HierarchicalItem;
import com.ebay.app.common.models.Suggestion;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.events.ValueSelectionEvent;
import com.ebay.app.postAd.repositories.CategorySuggestionRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CategoryFilterDialog extends HierarchicalFilterDialog<Category>
{
    /**
     * Holds the pending suggestion request; it is cleared in onPause so a result cannot arrive
     * while the dialog is paused.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable(); //disposable for suggestions
    private List<Suggestion> suggestions;
    private String title;
    private ExtraAdapter adapter;

    /**
     * Collects the settings and builds the dialog in one step; withSuggestions is package-private.
     */
    public static class Builder
    {
        private String selectedId;
        private String listKey;
        private String title;
        private String categoryId;
        private boolean mustBeLeaf;
        private List<Suggestion> suggestions;

        public Builder(){}

        public Builder withSelectedId(String selectedId){
            this.selectedId = selectedId;
            return this;
        }

        public Builder withCategoryId(String categoryId){
            this.categoryId = categoryId;
            return this;
        }

        public Builder withListKey(String listKey){
            this.listKey = listKey;
            return this;
        }

        public Builder withTitle(String title){
            this.title = title;
            return this;
        }

        public Builder withMustBeLeaf(boolean mustBeLeaf){
            this.mustBeLeaf = mustBeLeaf;
            return this;
        }

        Builder withSuggestions(List<Suggestion> suggestions){
            this.suggestions = suggestions;
            return this;
        }

        /**
         * categoryId is resolved to the filter root through CategoryManager, and selectedId is
         * stored in the errorMessage field, which getSelectionError returns.
         */
        public CategoryFilterDialog build(){
            CategoryFilterDialog dialog = new CategoryFilterDialog();
            dialog.setFilterArguments(CategoryManager.getInstance().getFilterCategory(categoryId), mustBeLeaf, listKey);
            dialog.errorMessage = selectedId;
            dialog.suggestions = suggestions;
            dialog.title = title;
            return dialog;
        }
    }


    public static Builder newBuilder(){
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is filled by the superclass onCreateView, so that call must come first.
        rootView.findViewById(R.id.click_out_category).setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only non-null values are saved, so onCreate restores null for any that were absent. A
        // restored suggestion list means onResume shows it without fetching again.
        if (suggestions != null){
            outState.putParcelableArrayList("SUGGESTIONS", new ArrayList<Parcelable>(suggestions));
        }
        if (title != null){
            outState.putString("TITLE", title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            suggestions = savedInstanceState.getParcelableArrayList("SUGGESTIONS");
            title = savedInstanceState.getString("TITLE");
        }
    }

    @Override
    protected Category findItem(String itemId)
    {
        return findCategory(itemId);
    }

    @Override
    protected int getTitleResId()
    {
        return R.string.SelectYourCategory;
    }

    /**
     * Any CategoryFilterDialog already under the same tag is dismissed before this one is shown,
     * and with a null manager nothing is shown. Both calls go through the resumed-activity checks
     * of the base class.
     */
    public void showDialog(Activity activity, FragmentManager fm, String tag)
    {
        if(fm != null){
            Fragment fragment = fm.findFragmentByTag(tag);
            if(fragment != null && fragment instanceof CategoryFilterDialog){
                ((CategoryFilterDialog) fragment).dismiss();
            }
            show(activity, fm, tag);
        }
    }

    @Override
    protected int getFilterTitleResId()
    {
        return R.string.AllCategories;
    }

    @Override
    protected boolean isExpandable(String categoryId)
    {
        return true;
    }

    @Override
    protected List<Category> loadChildren(String parentId)
    {
        // The mustBeLeaf argument selects the child list without freebie categories. parentId must
        // name a known category.
        List<Category> categories = getArguments().getBoolean("mustBeLeaf") ? ((Category)CategoryManager.getInstance().findCategory(parentId)).getChildCategoriesWithoutFreebie() :
                                                                                ((Category)CategoryManager.getInstance().findCategory(parentId)).getChildren();
        return removeExcluded(categories);
    }

    private List<Category> removeExcluded(List<Category> items){
        // Each excluded id is looked up and removed, in place, from the list that was passed in;
        // ids that are not in the list leave it unchanged.
        for(String exclusion: PostAdConfig2.getInstance().getExcludedCategoryIds()){
            items.remove(CategoryManager.getInstance().findCategory(exclusion));
        }
        return items;
    }

    protected Category findCategory(String categoryId)
    {
        return CategoryManager.getInstance().findCategory(categoryId);
    }

    @Override
    protected void onSelectionChanged(String newCategoryId)
    {
        boolean suggestionSelected = false;
        if (extraListView != null)
        {
            // Every row of the suggestion list is read as a Suggestion, and the flag tells
            // listeners whether the new category came from a suggestion.
            for (int i = 0; i < extraListView.getCount(); i++)
            {
                Suggestion suggestion = (Suggestion) extraListView.getItemAtPosition(i);
                if (suggestion.isSelected())
                {
                    suggestionSelected = true;
                    break;
                }
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new ValueSelectionEvent(newCategoryId, suggestionSelected));
    }

    @Override
    protected String getParentId(String parentId){
        Category category = (Category)CategoryManager.getInstance().findCategory(parentId);
        // Returns null for a category with no parent, that is, a top-level one.
        return category.getParent() != null ? category.getParent().getId() : null;
    }

    @Override
    protected boolean isLeaf(String categoryId){
        return ((Category)CategoryManager.getInstance().findCategory(categoryId)).getChildren().size() > 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int parentPosition, long id)
    {
        // The superclass handles the click first for both lists, and the parent's id tells a
        // suggestion row from a tree row.
        super.onItemClick(parent, view, parentPosition, id);
        if(parent.getId() == R.id.extra_list){
            Suggestion suggestion = ((Suggestion) extraListView.getItemAtPosition(parentPosition));
            // Suggestions act as a single-choice group that can also be cleared. Tapping the
            // chosen one unselects it and resets the breadcrumb to "0"; tapping another unselects
            // all, selects it, and moves the breadcrumb to its category.
            if(suggestion.isSelected()){
                suggestion.setSelected(false);
                adapter.notifyDataSetChanged();
                refreshBreadcrumb("0");
            }else{
                for (int i = 0; i < extraListView.getCount(); i++)
                {
                    ((Suggestion) extraListView.getItemAtPosition(i)).setSelected(false);
                }
                suggestion.setSelected(true);
                adapter.notifyDataSetChanged();
                refreshBreadcrumb(suggestion.getCategoryId());
            }
        }else{
            if (extraListView != null)
            {
                // A tree click clears every suggestion, and the adapter is refreshed only if one
                // had been selected.
                boolean isItemSelected = false;
                for (int i = 0; i < extraListView.getCount(); i++)
                {
                    Suggestion suggestion = (Suggestion) extraListView.getItemAtPosition(i);
                    isItemSelected = isItemSelected || suggestion.isSelected();
                    suggestion.setSelected(false);
                }
                if(isItemSelected){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected boolean showChildCount()
    {
        return false;
    }

    @Override
    public String getSelectionError()
    {
        return errorMessage;
    }

    @Override
    protected String getChildCountText(String categoryId)
    {
        return "";
    }

    @Override
    protected boolean hasTitleButton()
    {
        return false;
    }

    @Override
    protected void onTitleButtonClicked()
    {
        //does nothing
    }

    @Override
    public List<Suggestion> getSuggestions()
    {
        return suggestions;
    }

    @Override
    protected int getExtraTitleResId()
    {
        return R.string.SuggestedCategories;
    }

    private void loadSuggestions(String title, List<Suggestion> suggestions){
        if (suggestions != null){
            showSuggestionAdapter(suggestions);
        }else if(PostAdConfig2.getInstance().getMaxCategorySuggestions() > 0 && title.length() > PostAdConfig2.getInstance().getMinSuggestionTitleLength()){
            disposables.add(CategorySuggestionRepository.getInstance().getSuggestions(title)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> onSuggestionsSubscribed(disposable))
                    .subscribe(s -> onSuggestionsLoaded(s), e -> onSuggestionsError(e)));
        }else{
            hideExtraHeader();
        }
    }

    /**
     * Reveals the extra content area as soon as the request starts.
     */
    private void onSuggestionsSubscribed(io.reactivex.disposables.Disposable disposable){
        showExtraContent();
    }

    private void onSuggestionsError(Throwable e){
        // Results are ignored once the fragment is detached, since its views may be gone.
        if(isAdded()){
            hideExtraProgress();
            showEmptyState();
        }
    }

    private void onSuggestionsLoaded(CategorySuggestionList s){
        if(isAdded()) {
            hideExtraProgress();
            applySuggestions(s);
        }
    }

    private void applySuggestions(CategorySuggestionList s)
    {
        // An empty result is stored as the suggestions, so a later onResume takes the non-null
        // path and shows the empty state instead of fetching again.
        if (s.getSuggestions().size() == 0)
        {
            suggestions = s.getSuggestions();
            showEmptyState();
            return;
        }
        // Duplicates are dropped in arrival order using Suggestion equality, and the list is then
        // cut to the configured maximum. For example, six results with one duplicate give five
        // unique ones, and a maximum of 3 keeps the first three.
        Set<Suggestion> filteredSet = new LinkedHashSet<Suggestion>(s.getSuggestions());
        int suggestionMaxCount = PostAdConfig2.getInstance().getMaxCategorySuggestions();
        int suggestionLimitCount = filteredSet.size() < suggestionMaxCount ? filteredSet.size() : suggestionMaxCount;
        List<Suggestion> rawSuggestions = new ArrayList<>(filteredSet);
        LinkedHashSet<Suggestion> trimmedSuggestions = new LinkedHashSet<>(rawSuggestions.subList(0, suggestionLimitCount));
        suggestions = new ArrayList<>(trimmedSuggestions);
        showSuggestionAdapter(suggestions);
        trackSuggestions(suggestions);
    }

    private void trackSuggestions(List<Suggestion> suggestions){
        // Builds a label numbered from 1 and sends it as a secondary action; for example, ids 10
        // and 20 give "categoryId1=10;categoryId2=20;".
        StringBuilder label = new StringBuilder();
        int counter = 1;
        for(Suggestion suggestion:suggestions){
            label.append("categoryId" + counter).append("=").append(suggestion.getCategoryId()).append(";");
            counter++;
        }
        new AnalyticsBuilder().setLabel(label.toString()).trackSecondaryAction("CategorySuggestionLoaded");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Suggestions load only when a title was given. This runs on every resume, so a request
        // dropped in onPause is retried until a result has been stored.
        if(title != null){
            loadSuggestions(title, suggestions);
        }
    }

    @Override
    public void onPause(){
        // Disposes any pending request, so a response that arrives later is never delivered.
        disposables.clear();
        super.onPause();
    }

    /**
     * An empty list hides the extra header instead of showing an empty adapter. Otherwise a new
     * adapter replaces the old one, and onItemClick then refreshes the new one.
     */
    private void showSuggestionAdapter(List<Suggestion> suggestions){
        if (suggestions.size() == 0){
            showEmptyState();
            return;
        }

        adapter = new ExtraAdapter(getActivity(), suggestions);
        showAdapter(adapter);
        hideExtraProgress();
    }

    private void showEmptyState(){
        hideExtraHeader();
    }

    /**
     * Displays suggestion names with a radio button, taking each row's checked state from the
     * Suggestion's own selected flag.
     */
    private static class ExtraAdapter extends BaseAdapter implements Serializable
    {
        private List<Suggestion> suggestions;
        private Context context;

        ExtraAdapter(Context context, List<Suggestion> suggestions)
        {
            this.context = context;
            this.suggestions = suggestions;
        }

        @Override
        public int getCount()
        {
            return suggestions.size();
        }

        @Override
        public Object getItem(int i)
        {
            return suggestions.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are inflated once and reused through a ViewHolder kept in the tag; the child
            // count view is always hidden.
            if (convertView == null) {
                LayoutInflater mainInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mainInflater.inflate(R.layout.filter_list_item, parent, false);
                holder = new ViewHolder();
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.childCount = (TextView) convertView.findViewById(com.ebay.vivanuncios.mx.R.id.child_count);
                holder.childCount.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(suggestions.get(i).getName());
            // The checked state is read through the parent, which must be a ListView, so it
            // reflects the item the list reports at that position.
            Suggestion suggestion = ((Suggestion) ((ListView) parent).getItemAtPosition(i));
            holder.radioButton.setChecked(suggestion != null && suggestion.isSelected());
            return convertView;
        }

        static class ViewHolder
        {
            RadioButton radioButton;
            TextView title;
            TextView childCount;
        }
    }
}
