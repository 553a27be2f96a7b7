/*
 * Shows the details of one ad, opened either from an ad id or from a deep link. If the launching
 * intent asks for editing or reposting, it decides after the ad loads where to send the user. The
 * choices are My Ads, linked login, or a toast followed by Home. createIntent nests the Ad under
 * "args", initAdFromArgumentsOrFinish picks it up, and getRepository lazily wraps it in a
 * SingleAdRepository. onAdLoaded runs on a background EventBus thread and makes the decision once
 * per ad id, posting screen changes through mHandler. A sticky TextHolder sets fromSplash, which
 * decides whether Home is opened before the activity finishes.
 */
package com.ebay.app.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.TextHolder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.SingleAdRepository;
import com.ebay.app.common.startup.SplashScreenActivity;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.activities.LinkedLoginActivity;
import com.ebay.core.logging.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class helps to show ad from Deeplink.
 * Not from a list of ads.
 */
public class SingleAdDetailsActivity extends VipAdDetailsActivity {

    /**
     * Built once from mAd on the first getRepository call. Later changes to mAd do not replace it.
     */
    private SingleAdRepository repository;
    /**
     * Defaults to true, so Home opens unless a TextHolder says the screen was not reached from the
     * splash screen.
     */
    private boolean fromSplash = true;
    /**
     * Holds the id of the ad already handled, so repeated load events for the same ad skip the
     * edit decision.
     */
    private String lastLoadedAdId = null;

    /**
     * Starts this activity for the ad with the given id.
     * @param context the context used to start the activity
     * @param adId the id of the ad
     */
    public static void startWithAdId(Context context, String adId) {
        // Only the id is known here, so a new Ad is built around it.
        context.startActivity(createIntent(new Ad(adId)));
    }

    public static Intent createIntent(Ad ad) {
        Bundle args = new Bundle();
        args.putParcelable("ad", ad);
        Intent intent = new Intent(AppInstance.getInstance(), SingleAdDetailsActivity.class);
        intent.putExtra("args", args);
        return intent;
    }

    @Override
    protected void initAdFromArgumentsOrFinish() {
        Bundle arguments = getArguments();
        // Without an "ad" entry, for example on a deep-link launch, the superclass reads the ad
        // from its own arguments.
        if (arguments != null && arguments.containsKey("ad")) {
            mAd = arguments.getParcelable("ad");
        } else {
            super.initAdFromArgumentsOrFinish();
        }
    }

    @Override
    public AdRepository getRepository() {
        if (repository == null) {
            repository = new SingleAdRepository(mAd);
        }
        return repository;
    }

    /**
     * This runs on a background thread, so every screen change below is posted through mHandler.
     * Worked example: a repostUrl is given, the ad is not expired and not in a restricted
     * category, and the user is logged in and owns it. That case reaches proceedAfterLoad(false),
     * which opens My Ads without automatic repost.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAdLoaded(AdPageSourceEvent adLoadedEvent) {
        // A null ad or an already-handled id only marks the deep link ready and sends the page
        // view.
        if (mAd != null && !mAd.getId().equals(lastLoadedAdId)) {
            lastLoadedAdId = mAd.getId();

            //check if need to open edit activity
            boolean editingBlocked = getIntent() != null && getIntent().getBooleanExtra("editingBlocked", false);
            String repostUrl = getIntent() != null ? getIntent().getStringExtra("repostUrl") : null;

            // When neither editingBlocked nor a repostUrl is present, the screen is a plain view
            // and no edit check happens.
            if (!editingBlocked && StringUtils.isBlank(repostUrl)) {
                setDeeplinkReadyToBeProcessed();
                sendVipPageViewIfNew();
                return;
            }

            boolean isExpired = mAd.isExpired();
            boolean restrictedEdit = isInRestrictedCategory(mAd);
            boolean userLoggedOut = !UserAccountManager.getInstance().isLoggedIn();
            boolean belongsToUser = mAd.belongsToSignedInUser();

            // Expiry wins over everything else. A restricted-category ad that the signed-in user
            // owns goes straight to automatic repost.
            if (isExpired || restrictedEdit) {
                if (isExpired) {
                    handleExpired();
                } else {
                    if (userLoggedOut || !belongsToUser) {
                        handleNotEditable();
                    } else {
                        proceedAfterLoad(true);
                    }
                }
            } else {
                if (editingBlocked) {
                    handleNotEditable();
                } else {
                    // A logged-out user is sent to linked login with the repostUrl, whether or not
                    // they own the ad.
                    if (userLoggedOut) {
                        openLinkedLogin(repostUrl);
                    } else {
                        if (belongsToUser) {
                            proceedAfterLoad(false);
                        } else {
                            handleNotEditable();
                        }
                    }
                }
            }

            // This is reached only on the edit path. The early return above leaves the sticky
            // event in place.
            EventBus.getDefault().removeStickyEvent(AdPageSourceEvent.class);
        } else {
            setDeeplinkReadyToBeProcessed();
            sendVipPageViewIfNew();
        }
    }

    @Override
    protected void showNotFoundErrorMessage() {
        // The deep-link bookkeeping is done first. After that, a missing ad follows the same
        // toast-and-leave path as an expired one.
        if (isLoadedFromDeeplink()) {
            setDeeplinkReadyToBeProcessed();
            sendVipPageViewIfError();
        }
        handleExpired();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TextHolder textHolder) {
        if (textHolder.getText() != null) {
            // Because the subscription is sticky, the last posted TextHolder is delivered on
            // registration. Only the splash screen's class name keeps fromSplash true.
            fromSplash = textHolder.getText().equals(SplashScreenActivity.class.getName());
        }
    }

    @Override
    protected void setDeeplinkReadyToBeProcessed() {
        super.setDeeplinkReadyToBeProcessed();
        // The stored deep-link path is cleared after marking it ready. For that reason, each
        // caller below builds its intent with buildIntentWithDeeplinkPath before calling this, or
        // the path would already be gone.
        clearDeeplinkPath();
    }

    private void openMyAds(boolean repostAutomatically) {

        Intent intent = new Intent(this, MyAdsActivity.class);
        intent.putExtra("adId", mAd.getId());
        intent.putExtra("repostAutomatically", repostAutomatically);
        intent.putExtra("ParentActivity", HomeActivity.class.getName());

        buildIntentWithDeeplinkPath(intent);

        setDeeplinkReadyToBeProcessed();
        sendVipPageViewIfNew();
        startActivity(intent);
    }

    /**
     * Open Home screen, only if Ad details opens after SplashScreen
     */
    private void openHome() {
        // When not reached from the splash screen, nothing starts here and the caller's finish
        // returns to the previous screen.
        if (fromSplash) {
            Intent intent = new Intent(this, HomeActivity.class);
            buildIntentWithDeeplinkPath(intent);
            setDeeplinkReadyToBeProcessed();
            sendVipPageViewIfNew();
            startActivity(intent);
        }
    }

    /**
     * Checks whether ad is available for editing and Proceeds after that
     *
     * @param repostAutomatically if true, it will automatically bring the user to the repost
     * flow after My Ads loads
     */
    private void proceedAfterLoad(final boolean repostAutomatically) {
        // A restricted ad only proceeds with automatic repost. Without repost it is reported as
        // not editable.
        if (!repostAutomatically && isInRestrictedCategory(mAd)) {
            handleNotEditable();
        } else {
            // The post is needed because onAdLoaded calls this from a background thread.
            mHandler.post(() -> openMyAdsAndFinish(repostAutomatically));
        }
    }

    /**
     * Opens MyAds screen and finish current screen
     * @param repostAutomatically if ad to reopen.
     */
    private void openMyAdsAndFinish(boolean repostAutomatically) {
        SingleAdDetailsActivity.this.openMyAds(repostAutomatically);
        SingleAdDetailsActivity.this.finish();
    }

    /**
     * Checks whether an ad is in a restricted category.
     */
    private boolean isInRestrictedCategory(final Ad mAd) {
        // Returns true if the ad's category equals, or has as an ancestor, any key in
        // PostAdConfig2's whitelist. An empty whitelist gives false.
        final Category masterCategory = CategoryManager.getInstance().getCategory(mAd.getCategoryId());
        for (String restrictedCategoryId : PostAdConfig2.getInstance().getWhitelistedKeys()) {
            if (masterCategory.equalsOrHasParent(restrictedCategoryId)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Opens LinkedLoginActivity
     */
    private void openLinkedLogin(String repostUrl) {
        final Intent intent = new Intent(this, LinkedLoginActivity.class);
        // The new task flag is set, and this activity finishes right after launching login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("repostUrl", repostUrl);
        buildIntentWithDeeplinkPath(intent);
        setDeeplinkReadyToBeProcessed();
        startActivity(intent);
        finish();
    }

    /**
     * Shows Expired Ad edit message to the User.
     */
    private void handleExpired() {
        // The work is posted so the toast and navigation run through mHandler, even when called
        // from the background subscriber.
        mHandler.post(() -> showExpiredMessage());
    }

    private void showExpiredMessage() {
        // The toast is shown first, then openHome, which may start nothing, and finish always
        // runs.
        ViewUtils.showToast(R.string.ExpiredAdIsNotAvailableToEdit, Toast.LENGTH_LONG);
        openHome();
        finish();
    }

    /**
     * Shows toast message, that the item is not editable.
     */
    private void handleNotEditable() {
        mHandler.post(() -> showNotEditableMessage());
    }

    private void showNotEditableMessage() {
        ViewUtils.showToast(R.string.SorryThisAdIsNotAvailableToEdit, Toast.LENGTH_LONG);
        openHome();
        finish();
    }

}
