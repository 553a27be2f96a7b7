/*
 * Shows an info item's text in the ad list and reports the INFO display type.
 */
package com.ebay.app.common.adapters.cards;

import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.models.AdInfo;

public class AdInfoViewHolder extends BaseAdViewHolder<AdInfo> {
    private TextView infoText;

    public AdInfoViewHolder(View itemView) {
        super(itemView);
        infoText = itemView.findViewById(R.id.info_text);
    }

    public void bind(AdInfo item) {
        // If the layout has no info_text view, the lookup gives null and binding leaves the row
        // unchanged.
        if (infoText != null) {
            infoText.setText(item.getInfo());
        }
    }

    public AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.INFO;
    }
}
