/*
 * Shows the seller profile card on the ad details page. While started, the presenter is registered
 * on the default EventBus. Its sticky subscriptions receive the current ad, including one posted
 * before registration, and pass it to setAd. A null ad hides the card; otherwise the base
 * presenter takes the ad. The updateView override binds each section (ad count, member date,
 * verification, ratings, PayPal, name, image, response time) only once both the profile and a
 * non-ComFree ad are loaded.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.text.TextUtils;

import com.ebay.app.common.adDetails.events.AdPageEvent;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.views.AdDetailsUserProfileView;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ConnectivityChecker;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.userAccount.SellerInfoFormatter;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.app.userAccount.models.UserRatings;
import com.ebay.app.userAccount.views.profile.BaseUserPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdDetailsUserProfilePresenter extends BaseUserPresenter<AdDetailsUserProfileView> {

    public AdDetailsUserProfilePresenter(AdDetailsUserProfileView view) {
        this(view, null, AppConfig.instanceOf(), PayPalConfig.getInstance(), AppInstance.getInstance(), new SellerInfoFormatter(), UserProfileManager.getInstance(),
                UserAccountManager.getInstance(), new ConnectivityChecker());
    }

    private AdDetailsUserProfilePresenter(AdDetailsUserProfileView view, UserProfile profile, AppConfig appConfig, PayPalConfig paypalConfig, AppInstance appInstance,
            SellerInfoFormatter infoFormatter, UserProfileManager profileManager, UserAccountManager userAccountManager, ConnectivityChecker connectivityChecker) {
        super(view, profile, appInstance, infoFormatter, profileManager, appConfig, paypalConfig, userAccountManager, connectivityChecker);
    }

    @Override
    public void onStart() {
        // The isRegistered guard keeps repeated onStart calls from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Because the subscription is sticky, the last posted event of this type is delivered as soon
     * as the presenter registers. Both event types feed the same setAd path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        setAd(event.getAd());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageEvent event) {
        setAd(event.getAd());
    }

    @Override
    public void setAd(Ad ad) {
        if(!isAdPresent(ad)) {
            view.hide();
        } else {
            super.setAd(ad);
        }
    }
    
    /**
     * Protected so subclasses can change what counts as a present ad.
     */
    protected boolean isAdPresent(Ad ad) {
        return ad != null;
    }

    @Override
    protected void updateView() {
        // A ComFree ad hides the card even when the profile and ad are both loaded.
        boolean profileAndAdLoaded = getProfile() != null && getAd() != null && !getAd().isComFreeAd();
        if(!profileAndAdLoaded) {
            view.hide();
        } else {
            bindAdCount();
            bindMemberSince();
            bindVerification();
            bindRatings();
            // When PayPal is disabled, the logo is neither shown nor hidden; it keeps whatever
            // state the view already has.
            if(appConfig.createP2pPaymentConfig().isPayPalEnabled()) {
                bindPayPal();
            }

            String displayName = getDisplayNameOrFallback();
            if(TextUtils.isEmpty(displayName)) {
                view.hideDisplayName();
            } else {
                view.setDisplayName(displayName);
            }

            // The response time is bound after the card is shown, so it can still be hidden or
            // filled on a visible card.
            view.loadProfileImage();
            view.fadeIn();
            view.show();
            bindResponseTime();
        }
    }

    private void bindRatings() {
        UserRatings ratings = getProfile().getUserRatings();
        // No ratings object, or a total of zero or less, hides the ratings. For example, 4 ratings
        // averaging 4.5 show as (4.5, 4).
        if(ratings == null || ratings.getRatingCounts().getTotal() <= 0) {
            view.hideRatings();
        } else {
            view.setRatings(ratings.getAverageRating(), ratings.getRatingCounts().getTotal());
        }
    }

    private void bindPayPal() {
        if(getProfile().isP2pPaypalLinked()) {
            view.showPaypalLogo();
        } else {
            view.hidePaypalLogo();
        }
    }

    private void bindResponseTime() {
        String response = getResponseTime();
        // The response time needs both a non-empty text and the config's flag-ads-ready setting.
        if(TextUtils.isEmpty(response) || !appConfig.isFlagAdsReady()) {
            view.hideResponseTime();
        } else {
            view.setResponseTime(response);
        }
    }

    private void bindAdCount() {
        Integer activeCount = getActiveAdCount();
        if(activeCount != null) {
            view.setAdCount(activeCount.intValue());
        } else {
            view.hideAdCount();
        }
    }

    private void bindMemberSince() {
        if(hasRegistrationDate()) {
            view.setMemberSince(getFormattedRegistrationDate());
        } else {
            view.hideMemberSince();
        }
    }
    
    private void bindVerification() {
        if(!isContactable()) {
            view.hideVerification();
        } else {
            view.setVerificationText(getEmailVerifiedText());
            // The PayPal icon takes precedence over the email-verified icon. A contactable user
            // with neither gets the verification text but no icon call.
            if (canUsePaypal()) {
                view.showPaypalIcon();
            } else if (isEmailVerified()){                
                view.showEmailVerifiedIcon();
            }
        }
    }
    
}
