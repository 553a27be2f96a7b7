/*
 * Holds the message box feature flags and texts, each with a default value, and exposes them
 * through getters. canChatAbout and canContact combine these flags with properties of an ad and
 * the user's login state. buildLegalText builds a legal notice from string resources and turns its
 * labels into links. Callers reach an instance in one of two ways: fromAppConfig returns the
 * instance AppConfig holds, and getInstance returns a static default built here.
 */
package com.ebay.app.messageBox.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.userAccount.UserAccountManager;

import java.util.Arrays;
import java.util.List;

public class MessageBoxConfig {
    /**
     * Built when the class loads, using UserAccountManager.getInstance(). This object is separate
     * from the one fromAppConfig returns, so the two can differ.
     */
    private static MessageBoxConfig instance =
            new MessageBoxConfig();
    private final UserAccountManager userAccount;
    protected boolean contactEnabled = false;
    protected boolean chatEnabled = false;
    protected boolean showChatButton = false;
    protected boolean emailEnabled = false;
    protected boolean privacyNoticeShown = false;
    protected boolean chatAvailable = false;
    protected boolean autoCloseEnabled = false;
    /**
     * Canned responses, attachments, the prompt, the email option, phone contact and separated
     * email/chat default to on. All other flags default to off, and the texts default to fixed or
     * empty values.
     */
    protected boolean showCannedResponses = true;
    protected boolean showAttachments = true;
    protected boolean autoDealerAdsHidden = false;
    protected boolean jobsAdsHidden = false;
    protected String pictureMessageText = "Here is a picture";
    protected String anonymousName = "";
    protected SpannableString legalText = new SpannableString("");
    protected boolean emailPreferred = false;
    protected int maxCannedResponses = 0;
    protected boolean promptEnabled = true;
    protected boolean displayNamePromptNeeded = false;
    protected boolean emailOptionShown = true;
    protected boolean phoneEnabled = true;
    protected boolean emailAndChatSeparated = true;

    public MessageBoxConfig(UserAccountManager account) {
        this.userAccount = account;
    }

    public MessageBoxConfig() {
        this(UserAccountManager.getInstance());
    }

    /**
     * Get the {@link com.ebay.app.messageBox.config.MessageBoxConfig} from the property {@link
     * AppConfig#getMessageBoxConfig()}.
     *
     * @return A MessageBoxConfig
     */
    public static MessageBoxConfig fromAppConfig() {
        return AppConfig.instanceOf().getMessageBoxConfig();
    }

    /**
     * @return The shared default instance
     */
    public static MessageBoxConfig getInstance() {
        return instance;
    }

    public boolean isChatAvailable() {
        return chatAvailable;
    }

    public boolean isChatAllowed() {
        // Both flags must be on. chatAvailable is a separate flag, used only by canChatAbout to
        // decide whether the ad's own chat setting applies.
        return chatEnabled && contactEnabled;
    }

    public SpannableString getLegalTextValue() {
        return legalText;
    }

    public boolean isShowChatButton() {
        return showChatButton;
    };

    public boolean isPrivacyNoticeShown() {
        return privacyNoticeShown;
    }

    @SuppressLint("StringFormatInvalid")
    protected SpannableString buildLegalText(final int baseString) {
        String anonymise = AppInstance.getInstance().getString(R.string.message_box_anonymise);
        String anonymiseUrl = AppInstance.getInstance().getString(R.string.message_box_anonymise_url);
        String termsOfUse = AppInstance.getInstance().getString(R.string.message_box_terms_of_use);
        String termsOfUseUrl = AppInstance.getInstance().getString(R.string.message_box_terms_of_use_url);
        String privacyPolicy = AppInstance.getInstance().getString(R.string.message_box_privacy_policy);
        String privacyPolicyUrl = AppInstance.getInstance().getString(R.string.message_box_privacy_policy_url);

        // check the number of format specifiers in the base text to determine whether the anonymise link should be
        // included.
        String baseText = AppInstance.getInstance().getString(baseString);
        // With three or more specifiers, the labels fill them in the order anonymise, terms of
        // use, privacy policy. With fewer, only terms of use and privacy policy are passed.
        int formatSpecifierCount = MiscUtils.countFormatSpecifiers(baseText);
        String legalText = formatSpecifierCount >= 3
                ? AppInstance.getInstance().getString(baseString, anonymise, termsOfUse, privacyPolicy)
                : AppInstance.getInstance().getString(baseString, termsOfUse, privacyPolicy);

        SpannableString ss = new SpannableString(legalText);

        // An empty anonymise label is skipped here because indexOf of an empty string returns 0,
        // which would place a zero-length link at the start.
        int anonymiseTextLocation = !TextUtils.isEmpty(anonymise) ? legalText.indexOf(anonymise) : -1;
        int termsTextLocation = legalText.indexOf(termsOfUse);
        int privacyTextLocation = legalText.indexOf(privacyPolicy);

        if (anonymiseTextLocation != -1) {
            ss.setSpan(new URLSpan(anonymiseUrl), anonymiseTextLocation,
                    anonymiseTextLocation + anonymise.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Each span covers the first occurrence of its label in the formatted text and opens the
        // matching resource URL.
        ss.setSpan(new URLSpan(termsOfUseUrl), termsTextLocation, termsTextLocation + termsOfUse.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new URLSpan(privacyPolicyUrl), privacyTextLocation, privacyTextLocation + privacyPolicy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    /**
     * Reads only the ad's own contact settings; no flag in this config affects the result.
     */
    public boolean isEmailContactMethodEnabled(Ad ad) {
        return ad.isContactMethodEnabled(Ad.ContactMethod.EMAIL);
    }

    public boolean canChatAbout(Ad ad) {
        // When contact is disabled, the answer is always false. A logged-out user is refused for
        // jobs or auto-dealer ads when jobsAdsHidden is set. Next, if chat is available and the ad
        // lists contact methods, the ad's CHAT setting decides. Otherwise, any ad that is not a
        // dealer ad is allowed.
        if (isContactEnabled()) {
            if (!userAccount.isLoggedIn() && isJobsAdsHidden() && (ad.isJobsAd() || ad.isAutoDealerAd())) {
                return false;
            }
            if (isChatAvailable() && ad.hasContactMethodsSpecified()) {
                return ad.isContactMethodEnabled(Ad.ContactMethod.CHAT);
            } else {
                return !ad.isDealerAd();
            }

        }
        return false;
    }

    public boolean canContact(Ad ad) {
        // This adds a login condition on top of canChatAbout. For example, a logged-out user with
        // both hidden flags off gets false even when canChatAbout returns true.
        return canChatAbout(ad) && (userAccount.isLoggedIn() || isAutoDealerAdsHidden() || isJobsAdsHidden());
    }

    public boolean isAutoCloseEnabled() {
        return autoCloseEnabled;
    }

    public boolean isShowCannedResponses() {
        return showCannedResponses;
    }

    public boolean isShowAttachments() {
        return showAttachments;
    }

    public boolean isJobsAdsHidden() {
        return jobsAdsHidden;
    }

    public boolean isAutoDealerAdsHidden() {
        return autoDealerAdsHidden;
    }

    public boolean isPromptEnabled() {
        return promptEnabled;
    }

    public String getPictureMessageText() {
        return pictureMessageText;
    }

    public String getAnonymousName() {
        return anonymousName;
    }

    public boolean isEmailPreferred() {
        return emailPreferred;
    }

    public int getMaxCannedResponses() {
        return maxCannedResponses;
    }

    public void preferEmail() {
        // Only the "userPrefersEmail" preference is written. The emailPreferred field is left
        // unchanged, so isEmailPreferred does not reflect this call.
        SharedPreferences preferences = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("userPrefersEmail", true);
        editor.apply();
    }

    public boolean isEmailOptionShown() {
        return emailOptionShown;
    }

    /**
     * @return whether email and chat are separate contact methods; when false, Ad treats them as one
     */
    public boolean isEmailAndChatSeparated() {
        return emailAndChatSeparated;
    }

    public boolean isPhoneEnabled() {
        return phoneEnabled;
    }

    public boolean isDisplayNamePromptNeeded() {
        return displayNamePromptNeeded;
    }

    /**
     * The text is rebuilt from resources on every call, unlike the legalText field that
     * getLegalTextValue returns.
     */
    public SpannableString getLegalRequirements() {
        return buildLegalText(R.string.message_box_legal_requirements);
    }

    public SpannableString getDealerLegalRequirements() {
        return buildLegalText(R.string.email_dealer_legal_requirements);
    }

    public List<String> getBuyerCannedResponses() {
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        String[] buyerCannedResponseArray = AppInstance.getInstance().getStringArrayById(R.array.buyer_message_box_canned_responses);
        return Arrays.asList(buyerCannedResponseArray);
    }

    public List<String> getSellerCannedResponses() {
        String[] sellerCannedResponseArray = AppInstance.getInstance().getStringArrayById(R.array.seller_message_box_canned_responses);
        return Arrays.asList(sellerCannedResponseArray);
    }

    public boolean isContactEnabled() {
        return contactEnabled;
    }
}
