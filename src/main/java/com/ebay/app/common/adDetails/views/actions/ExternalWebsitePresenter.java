/*
 * Shows or hides a website button for an ad and handles its click. The click logs an analytics
 * action, reports a featured-URL click counter for eligible ads, and asks the view to open the
 * website with a business name. bindAd must run before a click, because it stores the ad and the
 * URI that the click uses. setUserProfile is optional and only affects the business name.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.net.Uri;
import android.text.TextUtils;

import com.ebay.app.common.adDetails.AdCounterTracker;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.AdCounterType;
import com.ebay.app.userAccount.models.UserProfile;

public class ExternalWebsitePresenter {

    public static interface ExternalWebsiteView {

        public void showWebsiteButton();

        public void hideWebsiteButton();

        public void openWebsite(Uri uri, String businessName);
    }

    private ExternalWebsiteView view;
    private AnalyticsBuilder tracker;

    private Ad ad;
    private UserProfile userProfile;
    private Uri externalWebsiteUri;

    public ExternalWebsitePresenter(ExternalWebsiteView view, AnalyticsBuilder tracker) {
        this.tracker = tracker;
        this.view = view;
    }

    public ExternalWebsitePresenter(ExternalWebsiteView view) {
        this(view, new AnalyticsBuilder());
    }

    /**
     * The ad must be non-null, since its URI is read directly. A null URI hides the button.
     */
    public void bindAd(Ad ad) {
        this.ad = ad;
        externalWebsiteUri = ad.getExternalWebsiteUri();
        if(externalWebsiteUri != null) {
            view.showWebsiteButton();
        } else {
            view.hideWebsiteButton();
        }
    }

    public void onWebsiteClicked() {
        trackVipClick();

        // The click counter is skipped for CAS, ComFree and Treebay ads.
        if(ad != null && isTrackableAd(ad)) {
            //track ad counter for non CAS ads that have a valid external website
            AdCounterTracker counterTracker = new AdCounterTracker();
            counterTracker.reportCounter(AdCounterType.FEATURED_URL_CLICK, ad);
        }

        // Without a profile the name stays empty. With one, the name falls back from the CAS
        // business name to the display name to the URI host. For example, an empty CAS name and
        // the display name "Garden Tools" give "Garden Tools".
        String businessName = "";
        if(userProfile != null) { // CAS business name, else the displayName, else the website host
            if(!TextUtils.isEmpty(userProfile.getCasBusinessName()))
                businessName = userProfile.getCasBusinessName();
            else if(!TextUtils.isEmpty(userProfile.getDisplayName()))
                businessName = userProfile.getDisplayName();
            else
                businessName = externalWebsiteUri.getHost();
        }
        view.openWebsite(externalWebsiteUri, businessName);

    }

    private boolean isTrackableAd(Ad ad) {
        return !ad.isCASAd() && !ad.isComFreeAd() && !ad.isTreebayAd();
    }

    private void trackVipClick() {
        // The builder chain attaches the ad, the default page name, the VIP category and the
        // button label, then fires the secondary action.
        tracker.setAd(ad).useDefaultPageName().setCategoryName("VIP").setLabel("btn=WebsiteURL").trackSecondaryAction("R2SExternalBegin");
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
