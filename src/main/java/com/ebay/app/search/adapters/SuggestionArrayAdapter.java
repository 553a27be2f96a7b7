/*
 * Builds rows for a search suggestion dropdown in ListView style, caching child views in a tag
 * holder. Regular suggestions show a keyword and an optional category name. Cross-promotion
 * suggestions hide that layout and bind a dedicated promo view instead. Whether any cross-promo
 * entry exists is checked once at construction, and the result decides for every row whether the
 * keyword update image is hidden or clickable.
 */
package com.ebay.app.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.models.Suggestion;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.views.SearchSuggestionsView;
import com.ebay.app.search.views.XPromoSearchSuggestionsView;

import java.util.List;

public class SuggestionArrayAdapter extends ArrayAdapter<Suggestion> implements Filterable {

    private SearchSuggestionsView.KeywordListener keywordListener;

    private int layoutResId;
    private LayoutInflater inflater;
    private List<Suggestion> suggestions;

    private boolean hasCrossPromo = false;

    public SuggestionArrayAdapter(Context context, int layoutResId, List<Suggestion> suggestions) {
        super(context, layoutResId, suggestions);

        // The context must implement KeywordListener, otherwise the cast throws a
        // ClassCastException.
        keywordListener = (SearchSuggestionsView.KeywordListener) context;

        this.layoutResId = layoutResId;
        this.suggestions = suggestions;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The presence check runs once over the list given here. Later changes to that list do not
        // update hasCrossPromo.
        markCrossPromoPresence();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        // new objects are only created if they are needed
        if (convertView == null) {

            convertView = inflater.inflate(layoutResId, parent, false);
            SuggestionViewHolder holder = new SuggestionViewHolder();

            // assign tags and views to fields
            holder.suggestionLayout = (LinearLayout) convertView.findViewById(R.id.search_suggestions_view);
            holder.keywordView = (TextView) convertView.findViewById(R.id.keyword);
            holder.categoryView = (TextView) convertView.findViewById(R.id.category);
            holder.crossPromoView = (XPromoSearchSuggestionsView) convertView.findViewById(R.id.cross_promotion);
            holder.updateImageView = (ImageView) convertView.findViewById(R.id.update_keyword_image);

            convertView.setTag(holder);
        }

        // Recycled views reuse the holder stored in their tag, so the findViewById lookups run
        // only once per inflated row.
        SuggestionViewHolder holder = (SuggestionViewHolder) convertView.getTag();
        Suggestion suggestion = suggestions.get(position);

        // if is not cross promo, fill with suggestion information
        if (!suggestion.isCrossPromoSuggestion()) {
            holder.suggestionLayout.setVisibility(View.VISIBLE);
            holder.crossPromoView.setVisibility(View.GONE);

            // Fill in keyword
            holder.keywordView.setText(suggestion.getName());

            // Fill in category
            if (isEmptyCategory(suggestion.getCategoryId())) {
                holder.categoryView.setVisibility(View.GONE);
            } else {
                String suggestionCategoryId = suggestion.getCategoryId();
                holder.categoryView.setVisibility(View.VISIBLE);
                // The name comes from the CategoryManager lookup of the suggestion's category id.
                holder.categoryView.setText(MiscUtils.getCategoryName(
                        suggestionCategoryId,
                        CategoryManager.getInstance().getCategory(suggestionCategoryId).getName()));
            }
        }
        // if it is a cross promo suggestion, just bind it to extra view
        else {
            holder.suggestionLayout.setVisibility(View.GONE);
            holder.crossPromoView.setVisibility(View.VISIBLE);

            holder.crossPromoView.bindSuggestion(suggestion);
        }

        // set suggestion keyword image clickable or not (depending on cross promo)
        if (hasCrossPromo) {
            holder.updateImageView.setVisibility(View.GONE);
        } else {
            holder.updateImageView.setOnClickListener(v -> onSuggestionAdClicked(suggestion, v));
        }

        return convertView;
    }

    private class SuggestionViewHolder {

        public LinearLayout suggestionLayout;

        public TextView keywordView;

        public TextView categoryView;

        public XPromoSearchSuggestionsView crossPromoView;

        public ImageView updateImageView;
    }

    /**
     * Only the suggestion's name is forwarded, and the clicked view is not used.
     */
    private void onSuggestionAdClicked(Suggestion suggestion, View v) {
        keywordListener.onSuggestionKeywordUpdated(suggestion.getName());
    }

    /**
     * Stops at the first cross-promo suggestion found, since one is enough to set the flag.
     */
    private void markCrossPromoPresence() {
        for (Suggestion suggestion : suggestions) {
            if (suggestion.isCrossPromoSuggestion()) {
                hasCrossPromo = true;
                break;
            }
        }
    }

    private boolean isEmptyCategory(String suggestionCategoryId) {
        return suggestionCategoryId == null || suggestionCategoryId.length() == 0 || suggestionCategoryId.equals("0");
    }
}
