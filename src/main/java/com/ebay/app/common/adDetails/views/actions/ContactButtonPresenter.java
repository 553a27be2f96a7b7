/*
 * Configures a single apply button for an ad, taking the first match in order: a TreebayAd with a
 * non-blank external URL, a zip-recruiter ad while the external partner config is enabled, or a
 * non-blank job link while its config flag is on. Each match sets the button text, hands the ad to
 * the matching show method and re-shows the button if it was already shown; a null ad or no match
 * hides the view. The view type is generic so subclasses can reach extra methods on buttonView.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.externalPartner.models.TreebayAd;
import com.ebay.core.logging.StringUtils;

public class ContactButtonPresenter<B extends ContactButtonPresenter.ContactButtonView> {

    protected AppConfig appConfig;
    protected B buttonView;

    public ContactButtonPresenter(B view) {
        this(AppConfig.instanceOf(), view);
    }

    public ContactButtonPresenter(AppConfig appConfig, B contactButtonView) {
        this.appConfig = appConfig;
        this.buttonView = contactButtonView;
    }

    public void bind(Ad ad) {
        if (ad == null) {
            buttonView.setVisibility(View.GONE);
        } else if (isTreebayApplyAd(ad)) {
            // The cast relies on isTreebayApplyAd having passed its instanceof check.
            buttonView.setButtonText(((TreebayAd) ad).getListing().getClickOutButtonText());
            buttonView.showTreebayApply(ad);
            refreshButton();
        } else if (appConfig.createExternalPartner().isEnabled() && ad.isZipRecruiterAd() ) {
            buttonView.setButtonText(appConfig.createExternalPartner().getButtonText());
            buttonView.showZipRecruitApply(ad);
            refreshButton();
        } else if  (isApplyByJobLink(ad)) {
            buttonView.setButtonText(R.string.apply_now);
            buttonView.showJobLinkApply(ad);
            refreshButton();
        } else {
            buttonView.setVisibility(View.GONE);
        }
    }

    public void bindUnlessHidden(Ad ad, boolean isHidden) {
        bind(isHidden ? ad : null);
    }

    private void refreshButton() {
        // showButton is called only when the view reports the button already shown, so binding
        // alone does not reveal a hidden button.
        if (buttonView.isButtonShown()) {
            buttonView.showButton();
        }
    }

    private boolean isTreebayApplyAd(Ad ad) {
        // Anything that is not a TreebayAd returns false before the cast.
        return ad instanceof  TreebayAd  && !StringUtils.isBlank(((TreebayAd) ad).getListing().getExternalUrl());
    }

    private boolean isApplyByJobLink(Ad ad) {
        return appConfig.isPaypalSandboxEnabled() && !StringUtils.isBlank(ad.getJobLink()) ;
    }

    public interface ContactButtonView {
        boolean isButtonShown();

        void showJobLinkApply(Ad ad);

        void showZipRecruitApply(Ad ad);

        void showTreebayApply(Ad ad);

        void showButton();

        void setButtonText(String buttonText);

        void setButtonText(int buttonTextId);

        void setVisibility(int visibility);
    }
}
