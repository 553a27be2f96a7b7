/*
 * A spoke label for the ad details step. A click pushes the details fragment, passing whether the
 * spoke is currently in error. A DetailsUpdatedEvent refreshes the summary, which is built from
 * the posting ad's attributes. The spoke counts as valid only when every required attribute is
 * filled and the ad type passes AdTypeValidator against the metadata.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.postAd.AdTypeValidator;
import com.ebay.app.postAd.events.DetailsUpdatedEvent;
import com.ebay.app.postAd.fragments.PostAdDetailsFragment;
import com.ebay.app.postAd.utils.AdDetailsFormatter;
import com.ebay.app.postAd.utils.AttributeValidator;

import org.greenrobot.eventbus.Subscribe;

public class DetailsSpokeLabelView extends SpokeLabelView {

    public DetailsSpokeLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Invoked when the user clicks the spoke
     * @param v The view clicked
     */
    private void openDetails(View v) {
        // hasError() is read at click time, so the fragment opens knowing whether the spoke was
        // flagged.
        getActivity().pushToStack(PostAdDetailsFragment.Companion.newInstance(hasError()));
    }

    @Override
    protected OnClickListener getOnClickListener() {
        return (v -> this.openDetails(v));
    }

    @Subscribe
    public void onEvent(DetailsUpdatedEvent event){
        // Rebuilds the summary text when details change elsewhere.
        updateSummary();
    }

    @Override
    protected String getSpokeSummaryText() {
        return (new AdDetailsFormatter()).buildAttributeSummary(getPostingAd(), getMetadata());
    }

    @Override
    public boolean isValid() {
        // Both checks must pass; a new validator instance is built on each call.
        return (new AttributeValidator()).areRequiredAttributesFilled(getPostingAd())
                && new AdTypeValidator(getPostingAd().getAdType(), getMetadata()).isValid();
    }

    @Override
    protected int getHint() {
        return R.string.PostDetails;
    }
}
