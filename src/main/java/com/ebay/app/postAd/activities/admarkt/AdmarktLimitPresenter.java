/*
 * Fills the posting-limit screen by pushing the values given at construction into the activity.
 * updateView sets the limit subtitle, then the ad title, then the registration option. finishFlow
 * sets up the activity's views and then its listeners, and onCancel closes the screen.
 */
package com.ebay.app.postAd.activities.admarkt;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.admarkt.AdmarktConfig;
import com.ebay.app.postAd.activities.PostAdmarktLimitActivity;

public class AdmarktLimitPresenter {
    
    private PostAdmarktLimitActivity activity;
    private Context context;
    private AdmarktConfig admarktChecker;
    private int adLimit;
    private String adTitle;

    public AdmarktLimitPresenter(PostAdmarktLimitActivity activity, 
                                Context context, 
                                AdmarktConfig admarktChecker, 
                                int adLimit, 
                                String adTitle) {
        this.activity = activity;
        this.context = context;
        this.admarktChecker = admarktChecker;
        this.adLimit = adLimit;
        this.adTitle = adTitle;
    }

    public void finishFlow() {
        activity.initViews();
        activity.initListeners();
    }

    public void showLimitMessage() {
        // A positive limit is passed as the single format argument of the
        // admarkt_block_limit_subtitle string; for example, 5 is formatted into that text. A zero
        // or negative limit hides the subtitle instead.
        if (adLimit > 0) {
            String message = String.format(
                    context.getResources().getString(R.string.admarkt_block_limit_subtitle),
                    adLimit);
            activity.showLimitSubtitle(message);
        } else {
            activity.hideLimitSubtitle();
        }
    }

    public void onCancel() {
        activity.closeScreen();
    }

    public void showAdTitle() {
        activity.showAdTitle(adTitle);
    }

    public void handleBlockedState() {
        // Config is queried again on each call, so the next updateView picks up any change in
        // admarktChecker.
        if (admarktChecker.isRegistrationEnabled()) {
            activity.showRegistrationOption();
        } else {
            activity.hideRegistrationOption();
        }
    }

    public void updateView() {
        showLimitMessage();
        showAdTitle();
        handleBlockedState();
    }
}
