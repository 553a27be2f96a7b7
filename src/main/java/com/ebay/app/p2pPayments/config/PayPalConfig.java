/*
 * Abstract per-market settings for peer-to-peer payments. They cover a remote-config switch, fee
 * and amount rules that each subclass supplies, and string resources for help, terms, account and
 * wallet links and messages. getInstance delegates to AppConfig, and PayPalUrlProvider reads the
 * protected URL getters. Optional features default to off, and NullPayPalConfig answers false or
 * null for every abstract and flag method it overrides. Tutorial content is built by
 * createSettings and cached in a static field shared by every instance and subclass.
 */
package com.ebay.app.p2pPayments.config;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper;
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationHelper;
import com.ebay.app.common.models.MyAdsPaypalNudge;
import com.ebay.app.common.tutorial.TutorialContent;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.myAds.repositories.MyAdsRepository;

import java.math.BigDecimal;

public abstract class PayPalConfig {

    /**
     * Set by the protected constructor; the public no-argument constructor fills them from shared
     * singletons.
     */
    protected final FirebaseConfigWrapper firebaseConfig;
    protected final LocationHelper locationHelper;
    protected final MyAdsRepository myAdsRepository;

    /**
     * Public, static and not final, so a change made anywhere is seen by every config.
     */
    public static int maxAmount = 10000;
    public static int decimalPlaces = 2;

    public static PayPalConfig getInstance() {
        return AppConfig.instanceOf().createP2pPaymentConfig();
    }

    /**
     * Holds the first non-null result of createSettings for the whole process, whichever subclass
     * produced it.
     */
    private static TutorialContent cachedSettings;

    public PayPalConfig() {
        // Pulls the shared singletons on every construction, including NullPayPalConfig.
        this(FirebaseRemoteConfigManager.getConfig(), LocationHelper.INSTANCE, MyAdsRepository.getInstance());
    }

    protected PayPalConfig(FirebaseConfigWrapper firebaseConfig, LocationHelper locationHelper, MyAdsRepository myAdsRepository) {
        this.firebaseConfig = firebaseConfig;
        this.locationHelper = locationHelper;
        this.myAdsRepository = myAdsRepository;
    }

    public boolean isDefaultEnabled() {
        return false;
    }

    public boolean isPayPalEnabled() {
        // Reads the remote key "bP2PPaypalEnabled", passing isDefaultEnabled, false in this class,
        // as the default value.
        return firebaseConfig.getBoolean("bP2PPaypalEnabled", isDefaultEnabled());
    }

    public boolean isPayPalAvailable() {
        // Same as isPayPalEnabled unless a subclass overrides it; NullPayPalConfig returns false
        // for both.
        return isPayPalEnabled();
    }

    public MyAdsPaypalNudge createMyAdsNudge() {
        return new MyAdsPaypalNudge();
    }

    /**
     * @return whether PayPal is enabled and the region check also passes.
     */
    public boolean isPayPalFullyEnabled() {
        // The base isRegionRestricted() returns false, so this follows isPayPalEnabled() unless a
        // subclass overrides it.
        return isPayPalEnabled() && !isRegionRestricted();
    }

    /**
     * NullPayPalConfig returns null, so callers holding that config get null for any input.
     */
    public abstract BigDecimal parseAmount(String amountString);

    protected boolean isRegionRestricted() {
        return false;
    }

    /**
     * Public, unlike the other URL getters, which are protected and reached through
     * PayPalUrlProvider in this package.
     */
    public String getHelpDeskUrl(AppInstance appInstance) {
        return appInstance.getString(R.string.helpDeskURL);
    }

    protected String getCustomerSupportUrl(AppInstance appInstance) {
        return appInstance.getString(R.string.paypal_customer_support_url);
    }

    protected String getTermsUrl(AppInstance appInstance) {
        return appInstance.getString(R.string.paypal_see_terms_url);
    }

    protected String getTransactionFeesText(AppInstance appInstance) {
        return appInstance.getString(R.string.paypal_transaction_fees);
    }

    protected String getProtectionUrl(AppInstance appInstance) {
        return appInstance.getString(R.string.paypal_protection_url);
    }

    protected String getUnlinkUrl(AppInstance appInstance) {
        return appInstance.getString(R.string.paypal_unlink_url);
    }

    protected String getAccountUrl(AppInstance appInstance) {
        return appInstance.getString(R.string.paypal_account_url);
    }

    /**
     * QA variant, picked by PayPalUrlProvider whenever the server key is not "Production"; the
     * wallet pair below works the same way.
     */
    protected String getAccountUrlQa(AppInstance appInstance) {
        return appInstance.getString(R.string.paypal_account_url_qa);
    }

    protected String getWalletUrl(AppInstance appInstance) {
        return appInstance.getString(R.string.paypal_wallet_url);
    }

    protected String getWalletUrlQa(AppInstance appInstance) {
        return appInstance.getString(R.string.paypal_wallet_url_qa);
    }

    public String getSellerFulfilledMessage(Context context, String name) {
        return context.getString(R.string.SellerFulfilledPaymentMessage, name);
    }

    public String getBuyerProtectionText(AppInstance appInstance) {
        // Formats the protection resource with the brand name as its argument. The failure and
        // unlink messages below do the same with the app name.
        return String.format(appInstance.getString(R.string.p2p_buyer_verification_paypal_protection), appInstance.getString(R.string.brand_name));
    }

    public String getSecondaryFailureMessage(Context context) {
        return String.format(context.getString(R.string.P2pFailureSecondaryPlatformMessage), context.getString(R.string.app_name));
    }

    public String getSecondaryUnlinkMessage(Context context) {
        return String.format(context.getString(R.string.P2pUnlinkSecondaryMessage), context.getString(R.string.app_name));
    }

    // lazily created once and shared by all instances
    public TutorialContent getSettings() {
        // A null from createSettings leaves the cache empty, so the next call builds again. Once
        // the cache is non-null, content from any later subclass is never built.
        if (cachedSettings == null) {
            cachedSettings = createSettings();
        }
        return cachedSettings;
    }

    public boolean isSecondaryFlowEnabled() {
        return false;
    }

    public boolean isAdditionalFlowEnabled() {
        return false;
    }

    /**
     * Fee amounts supplied per market; NullPayPalConfig returns null for all three.
     */
    public abstract BigDecimal getFixedFee();

    public abstract BigDecimal getPercentageFee();

    public abstract BigDecimal getMaxFee();

    public abstract boolean isBuyerProtectionEligible();

    public abstract boolean isSellerFeeApplicable();

    public abstract boolean isLinkAllowed();

    public boolean isSellerPaymentsEnabled() {
        return false;
    }

    public String getNotificationTitleKey() {
        return "title";
    }

    public String getNotificationBodyKey() {
        return "gcm.notification.body";
    }

    protected TutorialContent createSettings() {
        // Returns null in this class, so getSettings yields null unless a subclass overrides this
        // method.
        return null;
    }

    /**
     * Inert config: every flag it overrides returns false and every amount null, so
     * isPayPalFullyEnabled is also false. Only createMyAdsNudge returns a real object, the same as
     * the base class.
     */
    public static class NullPayPalConfig extends PayPalConfig {
        @Override
        public MyAdsPaypalNudge createMyAdsNudge() {
            return new MyAdsPaypalNudge();
        }

        @Override
        public BigDecimal parseAmount(String amountString) {
            return null;
        }

        @Override
        public boolean isPayPalEnabled() {
            return false;
        }

        @Override
        public boolean isPayPalAvailable() {
            return false;
        }

        @Override
        public BigDecimal getFixedFee() {
            return null;
        }

        @Override
        public BigDecimal getPercentageFee() {
            return null;
        }

        @Override
        public BigDecimal getMaxFee() {
            return null;
        }

        @Override
        public boolean isBuyerProtectionEligible() {
            return false;
        }

        @Override
        public boolean isSellerFeeApplicable() {
            return false;
        }

        @Override
        public boolean isLinkAllowed() {
            return false;
        }

        @Override
        public boolean isSellerPaymentsEnabled() {
            return false;
        }
    }
}
