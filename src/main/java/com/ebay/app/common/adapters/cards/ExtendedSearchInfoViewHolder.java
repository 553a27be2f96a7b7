/*
 * Shows a summary of extended search results in the ad list, choosing among four string resources
 * by whether there were no local results and whether there was exactly one extended result.
 */
package com.ebay.app.common.adapters.cards;

import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.models.ExtendedSearchInfo;

public class ExtendedSearchInfoViewHolder extends BaseAdViewHolder<ExtendedSearchInfo> {

    protected TextView infoText;

    public ExtendedSearchInfoViewHolder(View itemView) {
        super(itemView);
        infoText = itemView.findViewById(R.id.info_text);
    }

    @Override
    public void bind(ExtendedSearchInfo item) {
        if (infoText != null) {
            infoText.setText(buildResultsText(item.getTotalLocalResults(), item.getTotalExtendedResults()));
        }
    }

    /**
     * Example: local 0 and extended 1 gives the no-results singular text; local 5 and extended 12
     * gives the some-results plural text with "12" filled in. An extended count of 0 falls into
     * the plural branch.
     */
    private String buildResultsText(int totalLocal, int totalExtended) {
        String resultsText;
        if (totalLocal == 0) {
            if(totalExtended == 1) {
                resultsText = context.getString(R.string.ExtendedSearchNoResultsSingular);
            } else {
                resultsText = context.getString(R.string.ExtendedSearchNoResultsPlural, String.valueOf(totalExtended));
            }
        } else {
            if (totalExtended == 1) {
                resultsText = context.getString(R.string.ExtendedSearchSomeResultsSingular);
            } else {
                resultsText = context.getString(R.string.ExtendedSearchSomeResultsPlural, String.valueOf(totalExtended));
            }
        }
        return resultsText;
    }

    @Override
    public AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.EXTENDED_SEARCH_INFO;
    }
}
