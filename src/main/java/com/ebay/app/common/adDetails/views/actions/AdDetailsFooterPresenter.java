/*
 * Decides what the ad-details footer shows: the view count, the post time or status, a "not
 * available" label, and the user-action buttons. bindFooter picks a branch by the kind of ad and
 * calls the private update helpers, which write straight to the footer view. The nested policy
 * decides whether user actions appear, based on a config flag and on the ad's kind and owner. The
 * default constructors take AppConfig from the shared instance, for both the policy and the
 * presenter.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.views.AdDetailsFooter;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.DateUtils;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.messageBox.TimeFormatter;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import java.util.Date;

public class AdDetailsFooterPresenter {

    private static final String TAG = Logger.tagFor(AdDetailsFooterPresenter.class);

    public static class FooterVisibilityPolicy {

        private AppConfig appConfig;

        public FooterVisibilityPolicy() {
            this(AppConfig.instanceOf());
        }

        public FooterVisibilityPolicy(AppConfig appConfig) {
            this.appConfig = appConfig;
        }

        public boolean shouldShowFooter(Ad ad) {
            // User actions need all four conditions: the config's block flag, a non-null ad, an ad
            // that is not ZipRecruiter, and an ad not owned by the signed-in user. A failure on
            // any of them hides the actions.
            return appConfig.isBlockAllowed() && ad != null && !ad.isZipRecruiterAd() && !ad.belongsToSignedInUser();
        }
    }

    protected AdDetailsFooter footer;
    private FooterVisibilityPolicy visibilityPolicy;
    private AppConfig appConfig;

    public AdDetailsFooterPresenter(AdDetailsFooter footer) {
        this(new FooterVisibilityPolicy(), footer, AppConfig.instanceOf());
    }

    public AdDetailsFooterPresenter(FooterVisibilityPolicy policy, AdDetailsFooter footer, AppConfig appConfig) {
        this.footer = footer;
        this.visibilityPolicy = policy;
        this.appConfig = appConfig;
    }

    public void bindFooter(Ad ad) {
        // Treebay ads keep the footer but show only the not-available label and the actions.
        // ZipRecruiter and preview ads hide the whole footer. Every other ad gets a view count, a
        // timestamp (unless it is CAS) and the actions.
        if(ad.isTreebayAd()) {
            footer.setVisibility(View.VISIBLE);
            // The ad id is set before any content call, in both visible branches.
            footer.setAdId(ad); // Set for tracking purposes
            footer.hideViewCount();
            footer.hideTimeStamp();
            footer.showNotAvailableLabel();
            updateContactInfo(ad);
        } else if(ad.isZipRecruiterAd()) {
            footer.setVisibility(View.GONE);
        } else if(ad.isPreviewAd()) {
            footer.setVisibility(View.GONE);
        }
        else {
            footer.setVisibility(View.VISIBLE);
            footer.setAdId(ad); // Set for tracking purposes
            updateViewCount(ad);
            if(ad.isCASAd()) {
                footer.hideTimeStamp();
            } else {
                updateTimestamp(ad);
            }
            updateContactInfo(ad);
        }
    }

    private void updateViewCount(Ad ad) {
        Log.e(TAG, "ad views: " + ad.getAdViewCount() + " was returned!");

        // The formatted string only decides whether a value exists. The raw string is parsed
        // separately to choose the plural form. For example, "12" gives statsNumber 12 with the
        // formatted text shown. A raw value that is not an integer, such as "12.5", makes parseInt
        // throw and ends on the not-available label.
        String stats = MiscUtils.formatFloat(ad.getAdViewCount());
        // If viewCount is blank display Views = 0 orelse Not available depending on
        // if locationId has been set.
        if (!StringUtils.isBlank(stats)) {
            try {
                // Display valid viewCount.
                int statsNumber = Integer.parseInt(ad.getAdViewCount());
                footer.setViewCount(R.plurals.AdVisitCounter, statsNumber, stats);
                footer.showViewCount();
            } catch (NumberFormatException e) {
                // If viewCount from API is NaN return default behaviour for missing value.
                Log.e(TAG,
                        "Old stats API did not return a valid value for ad view count: " + ad.getAdViewCount()
                                + " was returned!",
                        e);
                // Display Label: Not available
                footer.hideViewCount();
                footer.showNotAvailableLabel();
            }
        }
        else {
            // IF locationId has been set
            if (appConfig.isLocationSet()) {
                // Display Label: Not available
                footer.hideViewCount();
                // When the count is blank, the location setting decides between "not available"
                // and an explicit zero count.
                footer.showNotAvailableLabel();
            }
            else {
                // Display Label: Views = 0
                footer.setViewCount(R.plurals.AdVisitCounter, 0, "0");
                footer.showViewCount();
            }
        }
    }

    private void updateContactInfo(Ad ad) {
        // Treebay and standard ads share this policy check, so its rules apply to both.
        if (visibilityPolicy.shouldShowFooter(ad)) {
            footer.showUserActions(ad);
        } else {
            footer.hideUserActions();
        }
    }

    private void updateTimestamp(Ad ad) {
        if (ad != null) {
            // Pending ads show a status name instead of a date. It is looked up by the status
            // enum's ordinal, so the resource array's order must match the enum order.
            if (ad.isPending()) {
                footer.setStatus(R.array.AdStatusNames, ad.getStatus().ordinal());
            } else {
                // Display ad posting date
                String date = formatPostDate(ad);
                // A blank result means the ad had no post date, as formatPostDate returns "" in
                // that case.
                if (StringUtils.isBlank(date)) {
                    footer.setTimeStamp(R.string.UnknownDate);
                } else {
                    footer.setTimeStamp(date);
                }
            }
        } else {
            // A null ad shows the unknown-date text rather than failing.
            footer.setTimeStamp(R.string.UnknownDate);
        }
    }

    private String formatPostDate(Ad ad) {
        Date postDate = ad.getPostDateOrNull();
        if (postDate == null) {
            return "";
        }

        TimeFormatter timeFormatter = new TimeFormatter();
        String sinceString = timeFormatter.formatAgo(postDate);
        // The relative "ago" text is preferred. An empty result falls back to the absolute
        // formatted date.
        return TextUtils.isEmpty(sinceString) ? DateUtils.formatDate(postDate) : sinceString;
    }

}
