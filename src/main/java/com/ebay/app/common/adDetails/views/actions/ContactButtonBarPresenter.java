/*
 * Chooses which contact buttons (chat, email, SMS, phone, buy) an ad's contact bar shows and
 * whether the bar is visible. canContact gates everything: null ads, the user's own ads, expired,
 * deleted or archived ads, ads from the partner sources it checks, and job-link apply ads never
 * get the bar. bind sets each button and then animates a hidden bar in unless attributes are
 * shown, in which case it hides the bar; bindIfAllowed either runs bind or just shows or hides the
 * bar.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.view.View;

import com.ebay.app.common.adDetails.views.AdDetailsContactButtonBar;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.core.logging.StringUtils;

public class ContactButtonBarPresenter {

    private AppConfig appConfig;
    private AdDetailsContactButtonBar buttonBar;

    public ContactButtonBarPresenter(AdDetailsContactButtonBar buttonBar) {
        this(AppConfig.instanceOf(), buttonBar);
    }

    public ContactButtonBarPresenter(AppConfig appConfig, AdDetailsContactButtonBar buttonBar) {
        this.appConfig = appConfig;
        this.buttonBar = buttonBar;
    }

    public void bind(Ad ad, boolean shouldShowAttributes) {
        if (canContact(ad)) {
            buttonBar.setChatVisible(ad.isChatEnabledForThisAd());
            buttonBar.setEmailVisible(contactByEmail(ad));
            buttonBar.setSmsVisible(ad.acceptsSMS());
            buttonBar.setPhoneVisible(ad.acceptsPhoneCalls());
            buttonBar.setBuyVisible(hasCasWebsite(ad));

            // A hidden bar with attributes off animates in over 250 ms; attributes on hide the
            // bar; a bar already showing with attributes off is left as it is.
            if (buttonBar.isHidden() && !shouldShowAttributes) {
                buttonBar.animateIn(250L);
            } else if (shouldShowAttributes) {
                buttonBar.setVisibility(View.GONE);
            }
        } else {
            buttonBar.setVisibility(View.GONE);
        }
    }

    protected boolean canContact(Ad ad) {
        // A null ad returns false before any getter runs, so both bind methods hide the bar for
        // it.
        return ad != null && !ad.belongsToSignedInUser() && !ad.isZipRecruiterAd() && !ad.isExpired() && !ad.isDeleted() && !ad.isArchived() && !ad.isTreebayAd() && !isJobLinkApply(ad);
    }

    private boolean isJobLinkApply(Ad ad) {
        // Counts only when that config flag is on and the job link is not blank.
        return appConfig.isPaypalSandboxEnabled() && !StringUtils.isBlank(ad.getJobLink()) ;
    }

    private boolean hasCasWebsite(Ad ad) {
        // Buy needs the CAS provider enabled, a CAS ad and a non-null external website URI.
        return appConfig.createCasProvider().isEnabled() && ad.isCASAd() && ad.getCASExternalWebsiteUri() != null;
    }

    private boolean contactByEmail(Ad ad) {
        // CAS ads use their EMAIL contact-method value directly; other ads show email only when
        // chat is off, so those two are never both visible for a non-CAS ad.
        if(ad.isCASAd()) {
            return ad.getContactMethodValue(Ad.ContactMethod.EMAIL);
        }
        return !ad.isChatEnabledForThisAd() && ad.isEmailEnabledForAd();
    }

    public void bindIfAllowed(Ad ad, boolean shouldShowAttributes, boolean forceShow) {
        // forceShow runs the full bind; otherwise an allowed ad only gets show(), keeping each
        // button's visibility from earlier binds.
        if (forceShow) {
            bind(ad, shouldShowAttributes);
        } else if (isContactAllowed(ad)) {
            buttonBar.show();
        } else {
            buttonBar.setVisibility(View.GONE);
        }
    }

    private boolean isContactAllowed(Ad ad) {
        return canContact(ad);
    }
}
