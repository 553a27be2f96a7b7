/*
 * Decides what the post-complete screen shows and reports the post result to analytics. Its state
 * (ad, isNewAd, isUserManagedAd) comes from the fragment arguments in initialize on first
 * creation, or from the saved state in inflateViews on recreation. saveState writes the same keys
 * back. inflateViews has the fragment bind its views, then fills in the header, details, limit
 * text and icon, each chosen by whether the ad is payable, user-managed or neither.
 */
package com.ebay.app.admarkt.post.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ebay.app.R;
import com.ebay.app.admarkt.post.AdmarktPostCompleteFragment;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.postAd.events.AdLimitInfo;
import com.ebay.app.userAccount.UserAccountManager;

import org.greenrobot.eventbus.EventBus;

public class AdmarktPostCompletePresenter {

    private AdmarktPostCompleteFragment view;

    private Context context;

    private UserAccountManager userAccount;

    private AnalyticsBuilder analytics;

    private Ad ad;
    private boolean isNewAd;
    private boolean isUserManagedAd;

    public AdmarktPostCompletePresenter(AdmarktPostCompleteFragment view, Context context) {
        // Uses the shared account manager and a new analytics builder; the four-argument form lets
        // both be passed in.
        this(view, context, UserAccountManager.getInstance(), new AnalyticsBuilder());
    }

    public AdmarktPostCompletePresenter(AdmarktPostCompleteFragment view, Context context,
                                        UserAccountManager userAccount, AnalyticsBuilder analytics) {
        this.view = view;
        this.context = context;
        this.userAccount = userAccount;
        this.analytics = analytics;
    }

    /**
     * Arguments are read only when icicle is null. Tracking runs only then too, so recreation
     * is not tracked again.
     */
    public void initialize(Bundle icicle, Bundle bundle) {
        // read the initial state from the fragment arguments
        if (icicle == null) {
            readSavedState(bundle);
            trackPostResult(ad, isNewAd);
        }
    }

    /**
     * Missing boolean keys read as false, and a null bundle leaves all three fields as they were.
     */
    private void readSavedState(Bundle savedState) {
        if (null != savedState) {
            ad = savedState.getParcelable("ad");
            isNewAd = savedState.getBoolean("isNewAd");
            isUserManagedAd = savedState.getBoolean("isUserManagedAd");
        }
    }


    public void inflateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            readSavedState(savedInstanceState);
        }

        // bindViews must run before the setters below, since they skip any widget that is not yet
        // bound.
        view.bindViews(inflater, container);
        setHeader();
        setDetails();
        // The sticky AdLimitInfo is read before it is removed, so the limit text is shown once. A
        // later recreation finds no event and leaves the text unset.
        applyLimitInfo();
        clearStickyEvent();
        showPendingIcon();
    }

    private void applyLimitInfo() {
        AdLimitInfo limitInfoEvent = EventBus.getDefault().getStickyEvent(AdLimitInfo.class);
        if (limitInfoEvent != null) {
            String limitInfo = limitInfoEvent.getLimitInfoText();
            view.setLimitInfo(limitInfo);
        }
    }

    private void clearStickyEvent() {
        EventBus.getDefault().removeStickyEvent(AdLimitInfo.class);
    }

    private void showPendingIcon() {
        if (isPayableAd()) {
            view.setCompleteIcon(R.drawable.complete_pending);
        }
    }

    /**
     * Payable is checked first, so a payable ad that is also user-managed still gets
     * AdNotPostedYet.
     */
    private void setHeader() {
        int header;
        if (isPayableAd()) {
            header = R.string.AdNotPostedYet;
        } else if (isUserManagedAd) {
            header = R.string.Success_exclamation;
        } else {
            header = R.string.AdPostedConfirmPlease;
        }

        view.setStatusHeader(context.getString(header));
    }

    /**
     * The chosen template is formatted with one value: the brand name for payable and user-managed
     * ads, otherwise the contact email. For example, an edited user-managed ad (isNewAd false, not
     * payable) gets PostSuccessEditedAd filled with brand_name.
     */
    private void setDetails() {
        int description;
        String email;
        if (isPayableAd()) {
            email = context.getString(R.string.brand_name);
            description = userAccount.isLoggedIn() ? R.string.PostPaymentNeededLoggedIn : R.string.PostPaymentNeededLoggedOut;
        } else if (isUserManagedAd) {
            email = AppInstance.getInstance().getString(R.string.brand_name);
            description = isNewAd ? R.string.PostSuccessNewManagedAd : R.string.PostSuccessEditedAd;
        } else {
            email = getContactEmail();
            description = R.string.PostSuccessConfirmAd;
        }

        String descriptionTemplate = context.getString(description);
        if (descriptionTemplate != null) {
            String details = String.format(descriptionTemplate, email);
            view.setStatusDetails(details);
        }
    }

    private boolean isPayableAd() {
        return ad.isPayable();
    }

    /**
     * Falls back in order: the ad's own email if it is non-empty, then the logged-in user's email,
     * then the email address in the user store.
     */
    private String getContactEmail() {
        if (ad != null && !TextUtils.isEmpty(ad.getUserEmail())) {
            return ad.getUserEmail();
        } else {
            if (userAccount.isLoggedIn()) {
                return userAccount.getUserEmail();
            } else {
                return userAccount.getUserStore().getEmailAddress();
            }
        }
    }

    public void saveState(Bundle b) {
        b.putParcelable("ad", ad);
        b.putBoolean("isNewAd", isNewAd);
        b.putBoolean("isUserManagedAd", isUserManagedAd);
    }

    /**
     * An ad posted as new is tracked as "PostAdSuccess", an edited one as "EditAdSuccess".
     */
    private void trackPostResult(Ad ad, boolean isNewAd) {
        String eventName = isNewAd ? "PostAdSuccess" : "EditAdSuccess";

        analytics.setAd(ad).track(eventName);
    }

    /**
     * Opens the web view with the "AdmarktLearnMore" key and records a "CasLearnMoreClicked"
     * secondary action under the same category name used for the post result.
     */
    public void onLearnMoreClicked() {
        view.openWebView("AdmarktLearnMore");

        String eventName = isNewAd ? "PostAdSuccess" : "EditAdSuccess";

        analytics.setCategoryName(eventName)
                .trackSecondaryAction("CasLearnMoreClicked");
    }
}
