/*
 * Hosts the my-ads screen. It shows a MyAdsFragment, toggles an empty-state view, and turns per-ad
 * feature selections into a checkout bar with a running total. onStart registers with the EventBus
 * and adds three listeners to the profile manager and the ads repository, and onStop removes them
 * all, so callbacks arrive only while the screen is started. On each ads-list delivery, ad ids
 * from the launching intent are checked against the repository and lead to an automatic repost, an
 * edit or details screen, or a MyAdsOptions event. Selection changes arrive in onFeaturesLoaded,
 * which slides the bottom bar in or out through translationY and swaps it with the floating post
 * button.
 */
package com.ebay.app.myAds.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adDetails.RepostAdController;
import com.ebay.app.common.adDetails.events.RepostSuccessEvent;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.shortcuts.AppShortcutManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.FeaturesListener;
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.events.PurchaseCancelledEvent;
import com.ebay.app.featurePurchase.events.PurchaseStartedEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.myAds.MakePaymentDialogHelper;
import com.ebay.app.myAds.fragments.MyAdsFragment;
import com.ebay.app.myAds.options.MyAdsOptions;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.p2pPayments.activities.PayPalMarketingTutorialActivity;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.postAd.activities.EditAdActivity;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.settings.activities.SettingsActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.app.userAccount.views.AdListUserProfileView;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyAdsActivity extends NavigationDrawerActivity implements FeaturesListener {
    private View bottomButtonSet;
    private Button checkOutButton;
    private FloatingActionButton floatingActionButton;
    private View noAdsContainer;
    private PayPalConfig payPalManager;
    private AdListUserProfileView userProfileView;
    /**
     * Hidden offset in pixels for the bottom bar: translationY 0 means shown, this value means
     * pushed below the screen edge.
     */
    private int bottomBarHeight;
    private MyAdsFragment myAdsFragment;
    /**
     * Set true in onAnimationStart and false in onAnimationEnd, so show and hide also restart the
     * animation while it is mid-flight, not only when the bar sits at an end position.
     */
    private boolean isAnimating = false; // Whether the bottom bar is currently animating
    /**
     * Last state sent by trackFeatureAd; analytics fire only when this flips.
     */
    private boolean featureAdShown;
    /**
     * Read from the intent in onCreate and consumed once in onStart, where both this flag and the
     * intent extra are cleared so a later onStart does not reopen the payment page.
     */
    private boolean isLinkedOutToMyAds = false;
    /**
     * Assigned only by onUserProfileLoaded for the signed-in user; while null, isPayPalLinked
     * reports false.
     */
    private UserProfile userProfile;

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.my_ads_activity;
    }

    @Override
    protected String getActivityTitle() {
        return "";
    }

    /**
     * Registered in onStart, so every ads-list delivery while the screen is started re-runs the
     * intent routing below.
     */
    private AdRepository.AdRepositoryUpdateListener adUpdatedListener = new AdsDeliveryHandler();

    private class AdsDeliveryHandler extends AdRepository.AdRepositoryUpdateListener.NoOpAdRepositoryUpdateListener {
        @Override
        public void onDeliverAdsList(List<Ad> ads, boolean isCompleteList) {
            routeAdIntent();
        }

        /**
         * Reads four extras from the launching intent, each guarded against a null intent, then
         * decides between posting MyAdsOptions, reposting, or opening another screen.
         */
        private void routeAdIntent() {
            String editAdId = null;
            if (getIntent() != null) {
                editAdId = getIntent().getStringExtra("editAdIdKey");
            }

            //get the adId from the intent
            String adId = null;
            if (getIntent() != null) {
                adId = getIntent().getStringExtra("adId");
            }

            boolean editingBlocked = false;
            if (getIntent() != null) { editingBlocked = getIntent().getBooleanExtra("editingBlocked", false); }

            boolean repostAutomatically = false;
            if (getIntent() != null) { repostAutomatically = getIntent().getBooleanExtra("repostAutomatically", false); }

            //post the my ads event and stop if neither ad is in my ads repository
            MyAdsRepository myAdsRepository = MyAdsRepository.getInstance();
            Ad foundAd = myAdsRepository.getAd(adId);

            // When neither id is found, only the event is posted and the extras stay on the
            // intent, so a later delivery can try the routing again.
            boolean adIsNeitherMineNorOnServer = foundAd == null && myAdsRepository.getAd(editAdId) == null;
            if (adIsNeitherMineNorOnServer) {
                postMyAdsEvent();
                return;
            }

            //remove extras
            Intent intent = getIntent();

            // Extras are stripped before any repost or navigation so that a later list delivery
            // does not repeat the same action.
            intent.removeExtra("adId");
            intent.removeExtra("editAdIdKey");
            intent.removeExtra("editingBlocked");
            intent.removeExtra("repostAutomatically");

            setIntent(intent);

            // An automatic repost needs the ad found by adId; if only the edit id matched, foundAd
            // is null and the flow falls through to navigation.
            if (repostAutomatically && foundAd != null) {
                final RepostAdController controller = new RepostAdController(foundAd);
                controller.repost();

                postMyAdsEvent();
                return;
            }

            //Bring up the edit page, or the details page when editing is blocked or there is no ad to edit
            Class activityToStart = editingBlocked || StringUtils.isBlank(editAdId) ? MyAdsAdDetailsActivity.class : EditAdActivity.class;

            // With editingBlocked false and a non-blank edit id the target is EditAdActivity; a
            // blank edit id or editingBlocked true selects MyAdsAdDetailsActivity.
            Intent openListingScreen = new Intent(MyAdsActivity.this, activityToStart);
            Bundle args = new Bundle();
            openListingScreen.putExtra("args", args);
            openListingScreen.putExtra("ParentActivity", MyAdsActivity.class.getName());
            openListingScreen.putExtra("adId=", adId);
            openListingScreen.putExtra("editingBlocked", editingBlocked);
            openListingScreen.putExtra("editAdIdKey", editAdId);
            // Goes through launchWithDeeplink so the pending deeplink path is attached to this
            // intent and then cleared.
            launchWithDeeplink(openListingScreen);
        }
    }

    /**
     * Forwards loaded profiles to onUserProfileLoaded; added in onStart and removed in onStop.
     */
    private RepositoryListener.RepositoryListenerAdapter<UserProfile> userProfileListener = new RepositoryListener.RepositoryListenerAdapter<UserProfile>() {
        @Override
        public void onLoaded(String key, UserProfile value) {
            MyAdsActivity.this.onUserProfileLoaded(value);
        }
    };

    /**
     * Any list delivery, addition or removal can change the ad count, so each one recomputes the
     * empty state; updates leave the count alone and are ignored.
     */
    private AdRepository.AdRepositoryUpdateListener adsListListener = new AdRepository.AdRepositoryUpdateListener() {
        @Override
        public void onDeliverAdsList(List<Ad> ads, boolean isCompleteList) {
            updateEmptyState();
        }

        @Override
        public void onAdAdded(int position, Ad ad) {
            updateEmptyState();
        }

        @Override
        public void onAdRemoved(Ad ad) {
            updateEmptyState();
        }

        @Override
        public void onAdUpdated(Ad ad) {
        }
    };

    /**
     * Wrapped in runOnUiThread so repository callbacks can call it from any thread; the container
     * shows when logged out or when the repository holds zero ads.
     */
    private void updateEmptyState() {
        // Update the empty state on the UI thread
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If we're not logged in, or there are no ads to display then show the no ads container
                if (!UserAccountManager.getInstance().isLoggedIn() || MyAdsRepository.getInstance().getCurrentSize() == 0) {
                    showNoAdsContainer();
                } else {
                    hideNoAdsContainer();
                }
            }
        });
    }

    private void hideNoAdsContainer() {
        noAdsContainer.setVisibility(View.GONE);
    }

    private void showNoAdsContainer() {
        noAdsContainer.setVisibility(View.VISIBLE);
    }

    private void onUserProfileLoaded(UserProfile value) {
        // A profile whose user id differs from the signed-in user's is ignored, so the stored
        // profile and the carousel check only ever use the current account.
        if (value != null && UserAccountManager.getInstance().isLoggedIn() && UserAccountManager.getInstance().getUserId().equals(value.getUserId())) {
            this.userProfile = value;
            maybeStartMarketingCarousel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setupBottomButtons, which uses it as the bar's starting offset.
        bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.promote_bottom_bar_height);

        isLinkedOutToMyAds = getIntent() != null && getIntent().getBooleanExtra("isLinkedOutToMyAds", false);

        // Without ad split the bar is hidden and checkOutButton stays null; onFeaturesLoaded
        // checks the same flag before touching the button.
        if (AppConfig.instanceOf().isAdSplitEnabled()) {
            setupBottomButtons();
        } else {
            bottomButtonSet = findViewById(R.id.bottom_button_set);
            if (bottomButtonSet != null) {
                bottomButtonSet.setVisibility(View.GONE);
            }
        }

        floatingActionButton = findViewById(R.id.floating_action_button);
        floatingActionButton.setOnClickListener(view -> onPostAdClicked(view));
        // Must follow the floating button lookup, since the confirmation snackbar is anchored to
        // that view.
        showBumpUpConfirmationIfNeeded();

        userProfileView = findViewById(com.ebay.vivanuncios.mx.R.id.userProfileView);
        userProfileView.setVisibility(View.VISIBLE);
        // Marked not loaded here; onStart calls refresh on it.
        userProfileView.setLoaded(false);
        AppShortcutManager.getInstance(AppInstance.getInstance()).handleShortcutIntent(getArguments());

        payPalManager = PayPalConfig.getInstance();
        noAdsContainer = findViewById(R.id.my_ads_no_ads_container);
        // Starts visible; the updateEmptyState call in onStart decides the real state.
        noAdsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Logged-out users get an extra login-or-register tracking event; both cases then track the
     * click and open PostActivity.
     */
    private void onPostAdClicked(View view) {
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            new AnalyticsBuilder()
                    .useDefaultPageName()
                    .setCategoryName("PostAdCategory")
                    .setLabel("MyAds")
                    .trackSecondaryAction("LoginRegChoice");
        }

        new AnalyticsBuilder()
                .useDefaultPageName()
                .trackSecondaryAction("PostAdCTAClicked");
        gotoActivity(PostActivity.class);
    }

    private void maybeStartMarketingCarousel() {
        if (shouldStartMarketingCarousel()) {
            startPayPalTutorial();
            // The flag is cleared after the check so later profile loads do not relaunch the
            // tutorial; getArguments is non-null here because shouldStartMarketingCarousel just
            // checked it.
            getArguments().putBoolean("StartMarketingCarousel", false);
        }
    }

    private boolean shouldStartMarketingCarousel() {
        Bundle arguments = getArguments();
        return arguments != null && arguments.getBoolean("StartMarketingCarousel", false);
    }

    private void startPayPalTutorial() {
        // Launches only when PayPal is enabled and the profile is not linked; a profile that has
        // not loaded yet counts as not linked.
        if (!isPayPalLinked() && payPalManager.isPayPalEnabled()) {
            trackPayPalLinkBegin();
            Intent intent = new Intent(this, PayPalMarketingTutorialActivity.class);
            launchWithDeeplink(intent);
        }
    }

    boolean isPayPalLinked() {
        return userProfile != null && userProfile.isP2pPaypalLinked();
    }

    private void trackPayPalLinkBegin() {
        new AnalyticsBuilder()
                .setPageName("MyAdsMain")
                .setLabel("origin=PayPalIcon")
                .trackSecondaryAction("P2PPaymentLinkBegin");
    }

    private void showBumpUpConfirmationIfNeeded() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean("bump_up_confirmation", false)) {
            showRepostToast();
        }
    }

    private void showRepostToast() {
        Snackbar snackbar = ViewUtils.makeSnackbar(floatingActionButton, R.string.Repost_confirmationToast, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (userProfileView != null) {
            userProfileView.refresh();
        }

        UserProfileManager.getInstance().addListener(userProfileListener);
        MyAdsRepository.getInstance().addAdUpdatedListener(adUpdatedListener);
        MyAdsRepository.getInstance().addAdUpdatedListener(adsListListener);
        // Run right after the listeners are added, to catch changes that happened while the screen
        // was stopped.
        updateEmptyState();
        // When guests are allowed, the ads list is reloaded on every start; the result reaches
        // both repository listeners.
        if (AppConfig.instanceOf().isGuestAllowed()) {
            MyAdsRepository.getInstance().forceRefresh();
        }

        // Opens the payment page once, then clears the extra and the flag so it does not repeat.
        if (isLinkedOutToMyAds) {
            getIntent().removeExtra("isLinkedOutToMyAds");
            MakePaymentDialogHelper.getInstance().openPaymentPage((Activity) this);
            isLinkedOutToMyAds = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a signed-in user has a profile to refresh; the result arrives through
        // userProfileListener.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            UserProfileManager.getInstance().refreshProfile();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_ads_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            openSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        // Mirrors onStart, so no bus events or repository callbacks reach the activity after it
        // stops.
        EventBus.getDefault().unregister(this);
        UserProfileManager.getInstance().removeListener(userProfileListener);
        MyAdsRepository.getInstance().removeAdUpdatedListener(adUpdatedListener);
        MyAdsRepository.getInstance().removeAdUpdatedListener(adsListListener);
        super.onStop();
    }

    @Subscribe
    public void onEvent(PurchaseCancelledEvent event) {
        showProgressBar();
    }

    @Subscribe
    public void onEvent(PurchaseStartedEvent event) {
        hideProgressBar();

    }

    @Subscribe
    public void onEvent(RepostSuccessEvent event) {
        // A null bundle shows a plain reposted message; a bundle with nudge_bump_up shows a
        // snackbar that may offer a purchase; any other bundle shows nothing.
        Bundle repostBundle = event.getBundle();
        if (repostBundle == null) {
            showRepostedToast();
        } else {
            if (repostBundle.getBoolean("nudge_bump_up", false)) {
                PurchasableFeature promote = repostBundle.getParcelable("bump_up");
                showRepostSnackbar(event.getAd(), promote);
            }
        }
    }

    private void showRepostedToast() {
        Snackbar snackbar = ViewUtils.makeSnackbar(floatingActionButton, R.string.Reposted, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    private void showRepostSnackbar(Ad ad, PurchasableFeature promote) {
        Snackbar snackbar = ViewUtils.makeSnackbar(floatingActionButton, R.string.Reposted, Snackbar.LENGTH_LONG);
        // The purchase action is added only when a feature came with the event; its label comes
        // from FeatureEligibility's matching supported feature.
        if (promote != null) {
            snackbar.setAction(new FeatureEligibility().findSupportedFeature(promote).actionText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaseFeature(ad, promote);
                        }
                    });
        }
        snackbar.show();
    }

    /**
     * Builds a premium order for the single ad and feature at the MY_ADS selling point and starts
     * checkout from this activity.
     */
    protected void purchaseFeature(Ad ad, PurchasableFeature promote) {
        PurchasableItemOrder order = new PurchasableItemOrder(ad.getId(), FeatureConstants.SellingPoint.MY_ADS);
        order.addFeature(ad.getId(), promote);
        order.setPremium(true);
        AppConfig.instanceOf().createPurchaseFlow(this).startCheckout(order);
    }

    /**
     * Define the initial Fragment
     */
    @Override
    public BaseFragment getInitialFragment() {
        return new MyAdsFragment();
    }

    @Override
    protected void configureSupportActionBar() {
        // With no toolbar, no support action bar is set and the title is not updated.
        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            ActionBar ab = getSupportActionBar();

            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
                ab.setHomeButtonEnabled(isHomeButtonEnabled());
                ab.setDisplayShowTitleEnabled(isShowTitleEnabled());

                updateActionBarTitle();
            }
        }
    }

    /**
     * The fragment is found by its class name tag on first use and reused after that.
     */
    private MyAdsFragment getAdsFragment() {
        // Looks the fragment up by its tag once and caches it
        if (myAdsFragment == null) {
            myAdsFragment = (MyAdsFragment) getSupportFragmentManager().findFragmentByTag(MyAdsFragment.class.getName());
        }
        return myAdsFragment;
    }

    private void setupBottomButtons() {
        bottomButtonSet = findViewById(R.id.bottom_button_set);
        // The bar starts pushed down by its full height, hidden until onFeaturesLoaded sees a
        // positive total.
        bottomButtonSet.setTranslationY(bottomBarHeight);
        checkOutButton = bottomButtonSet.findViewById(R.id.place_order);
        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckoutClicked();
            }
        });
        checkOutButton.setText(R.string.CheckOut);
        Button cancel = bottomButtonSet.findViewById(R.id.cancel);
        cancel.setText(R.string.Cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFeatureSelection();
            }
        });
    }

    /**
     * Cancels the current feature selection
     */
    private void cancelFeatureSelection() {
        getAdsFragment().reloadAdapter();
    }

    /**
     * Handles checkout
     */
    private void onCheckoutClicked() {
        // Build the features order
        PurchasableItemOrder itemOrder = buildFeatureOrder();

        // Start the checkout sequence
        AppConfig.instanceOf().createPurchaseFlow(this).startCheckout(itemOrder);
    }

    /**
     * Ads with an empty feature list are skipped, e.g. {a1: [f1, f2], a2: []} yields an order
     * holding only a1 with two features.
     */
    private PurchasableItemOrder buildFeatureOrder() {
        Map<String, List<PurchasableFeature>> purchasableFeatures = getAdsFragment().getPurchasableFeatures();
        PurchasableItemOrder itemOrder = new PurchasableItemOrder(FeatureConstants.SellingPoint.MY_ADS);
        for (String adId : purchasableFeatures.keySet()) {
            if (!purchasableFeatures.get(adId).isEmpty()) {
                itemOrder.putFeatures(adId, purchasableFeatures.get(adId));
            }
        }
        return itemOrder;
    }

    private void hideFloatingButton() {
        floatingActionButton.hide();
    }

    private void showFloatingButton() {
        floatingActionButton.show();
    }

    /**
     * The id switches to the hidden one at once; the slide runs only if the bar is fully shown or
     * still animating, and it always starts from 0.
     */
    private void hideBottomButtonSet() {
        updateBottomBarId(false);
        if (bottomButtonSet.getTranslationY() == 0 || isAnimating) {
            animateBottomBar(0, bottomBarHeight);
        }
    }

    /**
     * Runs when the bar is not at 0 or still animating, and always animates from the full offset
     * up to 0.
     */
    private void showBottomButtonSet() {
        if (bottomButtonSet.getTranslationY() != 0 || isAnimating) {
            animateBottomBar(bottomBarHeight, 0);
        }
    }

    private void animateBottomBar(int startY, int endY) {
        // Animates translationY between absolute values, so a restart jumps to startY and does not
        // continue from the current position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomButtonSet, View.TRANSLATION_Y, startY, endY);
        int promoteBottomBarAnimTime = getResources().getInteger(R.integer.feature_selector_duration);
        animator.setDuration(promoteBottomBarAnimTime);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // Once the motion stops, the shown id is used only if the bar ended exactly at 0.
                updateBottomBarId(bottomButtonSet.getTranslationY() == 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void updateBottomBarId(boolean translationZeroY) {
        // After the id swap, the content view is forced to measure and lay out again against the
        // bar's new id.
        bottomButtonSet.setId(translationZeroY ? R.id.bottom_button_bar_shown : R.id.bottom_button_set);
        View content = findViewById(R.id.content);
        content.forceLayout();
        content.requestLayout();
    }

    @Override
    public void onFeaturesLoaded(Map<String, List<PurchasableFeature>> map) {
        // Without ad split the bottom bar was never set up, so feature changes are ignored.
        if (AppConfig.instanceOf().isAdSplitEnabled()) {
            BigDecimal total = MiscUtils.zeroAmount();
            int count = 0;
            // Counts features and sums prices over all ads, e.g. a1 priced 1.50 and 2.00 plus a2
            // priced 3.00 gives count 3 and total 6.50.
            for (String adId : map.keySet()) {
                List<PurchasableFeature> features = map.get(adId);

                if (features != null) {
                    count += features.size();
                    for (PurchasableFeature feature : features) {
                        total = total.add(feature.getPrice());
                    }
                }
            }

            Logger.logDebug(getClass().getSimpleName(), "Order total : " + total.toPlainString());
            if (isPositiveTotal(total)) {
                // The currency comes from the ad under the first map key; it is null when that ad
                // is not in the repository.
                Ad firstAd = MyAdsRepository.getInstance().getAd(map.keySet().iterator().next());

                String currencyCode = firstAd != null ? firstAd.getCurrencyCode() : null;

                hideFloatingButton();
                showBottomButtonSet();

                // With the numbers above, the label is the CheckOut string, then (3): and the
                // formatted 6.50.
                String totalLabel = getString(R.string.CheckOut) + "(" + count + "): ";
                PurchasableDisplayFormatter formatter = new PurchasableDisplayFormatter(this);
                totalLabel += formatter.formatCurrency(total, currencyCode);
                checkOutButton.setText(totalLabel);

                trackFeatureAd(true);
            } else {
                // A total of zero or less brings back the post button, hides the bar and resets
                // the label.
                showFloatingButton();
                hideBottomButtonSet();
                checkOutButton.setText(R.string.CheckOut);
                trackFeatureAd(false);
            }
        }
    }

    private void trackFeatureAd(boolean show) {
        // Only a change from the last reported state is tracked, so repeated calls with the same
        // value send nothing.
        if (show != featureAdShown) {
            new AnalyticsBuilder()
                    .useDefaultPageName()
                    .trackSecondaryAction(show
                            ? "FeatureAdBegin"
                            : "FeatureAdCancel");
        }
        featureAdShown = show;
    }

    protected boolean isPositiveTotal(BigDecimal total) {
        // compareTo returns 1 only when total is strictly greater than zero, so 0.00 returns
        // false.
        return total.compareTo(BigDecimal.ZERO) == 1;
    }

    private void postMyAdsEvent() {
        // Posts default MyAdsOptions to the bus; it is used when routing ends without opening
        // another screen.
        EventBus.getDefault().post(new MyAdsOptions());
    }

    private void launchWithDeeplink(Intent intent) {
        // The deeplink path is copied into the intent before it is cleared, then
        // MyAdsOptions(false) is posted before the activity starts.
        buildIntentWithDeeplinkPath(intent);
        clearDeeplinkPath();
        EventBus.getDefault().post(new MyAdsOptions(false));
        startActivity(intent);
    }
}
