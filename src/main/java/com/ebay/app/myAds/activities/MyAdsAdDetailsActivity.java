/*
 * Shows the details screen for the signed-in seller's own ad on top of the VIP details activity,
 * with edit, delete, activate or deactivate and pay-to-activate actions plus an ad performance
 * bottom sheet. onCreate sends logged-out users to MyAdsActivity; otherwise it fills a missing
 * "position" argument from the published ads list before the superclass starts. While the screen
 * is started, a listener on MyAdsRepository reacts to updates of the shown ad with a snackbar and
 * posts an AdPageSourceEvent. onAdLoaded receives that event type on a background thread and runs
 * a one-time activation, clears a stored payable ad id and reports a blocked edit. Delete dialogs
 * report back through onClick, keyed by dialog tag, and a confirmed delete ends the screen.
 */
package com.ebay.app.myAds.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.PageType;
import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.events.EditingBlockedEvent;
import com.ebay.app.common.adDetails.events.RepostFailEvent;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.StatusBarHeightUtil;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.myAds.AdMenuUtil;
import com.ebay.app.myAds.deletion.DeleteAdRequest;
import com.ebay.app.myAds.fragments.dialogs.DeleteReasonDialog;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.myAds.repositories.PublishedAdsRepository;
import com.ebay.app.myAds.views.AdPerformanceBottomSheet;
import com.ebay.app.postAd.activities.AbstractEditAdActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.StringUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Represents a single Ad Details Screen for the customer's own ad.
 * Displays functionality to edit and delete the ad.
 */
public class MyAdsAdDetailsActivity extends VipAdDetailsActivity {
    /**
     * Cached in onCreateOptionsMenu so onPrepareOptionsMenu can change their visibility; they stay
     * null until the menu has been inflated.
     */
    private MenuItem editMenuItem;
    private MenuItem deleteMenuItem;
    /**
     * Looked up in setupBottomSheet and used again by onBackPressed to collapse the sheet before
     * leaving the screen.
     */
    private AdPerformanceBottomSheet adPerformanceBottomSheet;

    /**
     * Created once in the constructor, so the same instance that onStart adds is the one onStop
     * removes.
     */
    private AdRepository.AdRepositoryUpdateListener adUpdatedListener;

    @Override
    public AdRepository getRepository() {
        return getMyAdsRepository();
    }

    public MyAdsAdDetailsActivity(){
        this.adUpdatedListener = new AdUpdatedListener();
    }

    @Override
    protected void onStart() {
        // Registered only between onStart and onStop, so updates arrive only while the screen is
        // visible.
        MyAdsRepository.getInstance().addAdUpdatedListener(adUpdatedListener);
        super.onStart();
    }

    @Override
    protected void onStop() {
        MyAdsRepository.getInstance().removeAdUpdatedListener(adUpdatedListener);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Arguments are adjusted here, before super.onCreate, so the added position is already
        // present when the superclass starts.
        Bundle extras = getArguments();
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            startActivity(MyAdsActivity.class);
            finish();
        }
        else if(extras == null || !extras.containsKey("position")) {

            // If no position was passed, look up the ad's position in the
            // published ads list.
            int position = findAdPosition();
            // A result of -1 means the ad was not found, and the arguments are left without a
            // position.
            if (position >= 0) {
                if (extras == null) {
                    extras = new Bundle();
                    // A newly created bundle is stored under the intent's "args" extra so the
                    // position put into it below travels with the intent.
                    getIntent().putExtra("args", extras);
                }
                extras.putInt("position", position);
            }
        }
        // The superclass runs even after the logged-out branch has called finish.
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, by which point the content view must already contain the
        // bottom sheet view.
        setupBottomSheet();
    }

    @Override
    protected int getActivityLayoutResId() {
       return AppConfig.instanceOf().getAdDetailsView().getLayoutResId(mAd);
    }

    /**
     * Gives the performance sheet its elevation, sizes it once to fill the space under the toolbar
     * and status bar, and ties its state changes to scrolling and the left drawer.
     */
    private void setupBottomSheet() {
        adPerformanceBottomSheet = (AdPerformanceBottomSheet) findViewById(R.id.ad_performance_bottom_sheet);

        // Give the bottom sheet its elevation
        ViewCompat.setElevation(adPerformanceBottomSheet,
                getResources().getDimensionPixelSize(R.dimen.default_elevation));

        // Once the layout has a height, size the bottom sheet to the space below the toolbar and status bar
        adPerformanceBottomSheet.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Returning false cancels this draw pass, so drawing waits until the
                        // coordinator has a height; a missing coordinator counts as height 0.
                        CoordinatorLayout coordinator = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
                        int height = coordinator != null ? coordinator.getHeight() : 0;

                        if (height > 0) {
                            // The listener removes itself before resizing, so the height is set
                            // only once.
                            adPerformanceBottomSheet.getViewTreeObserver().removeOnPreDrawListener(this);
                            // For example, a 1920 px coordinator with a 168 px toolbar and a 63 px
                            // status bar gives the sheet 1920 - (168 + 63) = 1689 px.
                            adPerformanceBottomSheet.getLayoutParams().height = height
                                    - (getToolbarHeight() + StatusBarHeightUtil
                                    .getInstance().getStatusBarHeight(getResources().getConfiguration()));
                            adPerformanceBottomSheet.requestLayout();
                            return true;
                        }
                        return false;
                    }

                    private int getToolbarHeight() {
                        // Toolbar height is taken from its laid-out bounds and counts as 0 when
                        // there is no toolbar.
                        return mActionBarToolbar != null ? mActionBarToolbar.getBottom() - mActionBarToolbar.getTop(): 0;
                    }
                });

        BottomSheetBehavior.from(adPerformanceBottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Holds the previous state so a drag or settle can tell which resting state it started
            // from; it begins as collapsed.
            int lastState = BottomSheetBehavior.STATE_COLLAPSED;

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                adPerformanceBottomSheet.updateChevron(newState);

                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:
                        // When a drag or settle starts from either resting state, collapsed or
                        // expanded, the details scroll view returns to the top.
                        if (lastState == BottomSheetBehavior.STATE_COLLAPSED) {
                            scrollToTop();
                        } else if (lastState == BottomSheetBehavior.STATE_EXPANDED) {
                            scrollToTop();
                        }
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        // Collapsing resets the scroll and unlocks the left drawer that the
                        // expanded state locks.
                        scrollToTop();
                        unlockLeftDrawer();
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        lockLeftDrawer();
                        break;
                    default:
                        break;
                }

                lastState = newState;
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            private void scrollToTop() {
                mAdDetailsScrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Returns the index of the first published ad whose id exactly equals the intent's "adId="
     * extra. It returns -1 when the intent, its extras or the id are missing or empty, or when
     * nothing matches. For example, if the published list holds ids A, B and C and the extra is B,
     * the result is 1.
     */
    public int findAdPosition() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String adId = getIntent().getExtras().getString("adId=");
            if (!TextUtils.isEmpty(adId)){
                List<Ad> adsList = PublishedAdsRepository.getInstance().getPublishedAds();
                for (int i=0; i < adsList.size(); i++){
                    if (adsList.get(i).getId().equals(adId))
                        return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void initAdFromArgumentsOrFinish() {
        // Only initialize the ad from the arguments if it hasn't been set already.
        if (null == mAd) {
            super.initAdFromArgumentsOrFinish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is inflated before the two items are looked up, because findItem returns only
        // items already in the menu.
        inflater.inflate(R.menu.my_ads_ad_details_menu, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        deleteMenuItem = menu.findItem(R.id.DeleteAd);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The superclass prepares the menu first; the method then always returns true, so the menu
        // is shown.
        super.onPrepareOptionsMenu(menu);
        if (editMenuItem != null) {
            // Edit shows only for an active or delayed ad, and delete only for an ad that is not
            // uploading; with no ad, both are hidden.
            editMenuItem.setVisible(canShowEditAction());
        }
        if (deleteMenuItem != null) {
        	deleteMenuItem.setVisible(canShowDeleteAction());
        }

        // Adds the ad-specific items whose ids (ActivateAd, DeactivateAd, PayToActivateAd) are
        // handled in onOptionsItemSelected.
        AdMenuUtil.addAdMenuItems(mAd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            startEditAd();
            return true;
        }
        if (item.getItemId() == R.id.DeleteAd) {
            showDeleteAdDialog();
            return true;
        }
        // Activate and deactivate share one handler, because the repository toggles the ad's
        // current state.
        if (item.getItemId() == R.id.ActivateAd || item.getItemId() == R.id.DeactivateAd) {
            toggleAdActive();
            return true;
        }
        if (item.getItemId() == R.id.PayToActivateAd) {
            payToActivateAd();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(adPerformanceBottomSheet);
        // Back first collapses an open sheet, and only a back press while the sheet is collapsed
        // leaves the screen.
        if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    public MyAdsRepository getMyAdsRepository(){
        return MyAdsRepository.getInstance();
    }

    @Override
    protected void requestAdDetails(Ad ad, AdDetailsLoader.Callback2 listener) {
        // Each refresh uses a new AdDetailsLoader for the given ad and callback.
        new AdDetailsLoader().refreshAd(ad, listener);
    }

    /**
     * Runs on an EventBus background thread, so the toast below goes through mHandler rather than
     * being shown here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAdLoaded(AdPageSourceEvent e) {
        boolean shouldActivateAd = getIntent().getExtras().getBoolean("shouldActivateAd", false);
        if (shouldActivateAd) {
            // The flag is reset at once, so the activation request runs at most once per intent
            // even when this event arrives again after an update. Only a PENDING ad is activated.
            getIntent().putExtra("shouldActivateAd", false);

            if (e.getAd().getStatus() == Ad.AdStatus.PENDING) {
                // Start the activate ad process
                new AnalyticsBuilder()
                        .setAd(mAd)
                        .useDefaultPageName()
                        .trackSecondaryAction("ActivateAdAttempt");
                MyAdsRepository.getInstance().toggleAdActive(e.getAd());
            }
        }

        clearLastPostedPayableAdId();
        // The flag is read and removed together, so the toast and EditingBlockedEvent appear only
        // on the first load.
        boolean showEditingBlocked = getEditingBlockedValue();
        if (showEditingBlocked) {
            EventBus.getDefault().post(new EditingBlockedEvent());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showToast(R.string.SorryThisAdIsNotAvailableToEdit, Toast.LENGTH_LONG);
                }
            });
        }
    }

    // Reads the "editingBlocked" flag from the intent and removes it so it is only handled once.
    private boolean getEditingBlockedValue() {
        Intent intent = getIntent();
        // A missing intent or extra counts as false.
        boolean editingBlocked = intent != null && intent.getBooleanExtra("editingBlocked", false);
        if (intent != null) {
            intent.removeExtra("editingBlocked");
            // The modified intent is stored back so later getIntent calls no longer see the flag.
            setIntent(intent);
        }
        return editingBlocked;
    }

    // Clears the stored last posted payable ad id once that ad's details have been loaded.
    private void clearLastPostedPayableAdId() {
        if (mAd == null) return;

        SharedPreferences sharedPreferences = AppInstance.getInstance().getSharedPreferences("PostedAdData", MODE_PRIVATE);
        // A missing entry reads as empty and is left alone; only an id equal to the shown ad's id
        // is removed.
        String lastPostedPayableAdId = sharedPreferences.getString("lastPostedPayableAdId", "");
        if (!TextUtils.isEmpty(lastPostedPayableAdId) && lastPostedPayableAdId.equals(mAd.getId())) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("lastPostedPayableAdId");
            // apply writes the change in the background without blocking this thread.
            editor.apply();
        }
    }

    private boolean canShowEditAction() {
        return null != mAd && (mAd.isActive() || mAd.isDelayed());
    }

    private boolean canShowDeleteAction() {
        return mAd != null && !mAd.isUploading();
    }

    private void startEditAd() {
        new AnalyticsBuilder()
                .setAd(mAd)
                .setPageName("VIP")
                .trackSecondaryAction("EditAdBegin");
        // The edit screen is opened with only the ad's id.
        startActivity(AbstractEditAdActivity.createEditIntent(mAd.getId()));
    }

    private void showDeleteAdDialog() {
        new AnalyticsBuilder()
                .setAd(mAd)
                .setPageName("VIP")
                .trackSecondaryAction("DeleteAdBegin");

        Bundle callbackBundle = new Bundle();
        // isFirstRunPending picks the reason dialog, which gets the ad under "ad"; otherwise a
        // confirm dialog gets a one-item list under "ads". Each dialog's tag selects its case in
        // onClick.
        if (AppConfig.instanceOf().isFirstRunPending()) {
            callbackBundle.putParcelable("ad", mAd);
            DeleteReasonDialog.createInstance(callbackBundle, this).show(
                    this, getSupportFragmentManager(), "deleteReasonDialog");
        } else {
            ArrayList<Ad> activeAd = new ArrayList<>();
            activeAd.add(mAd);
            callbackBundle.putParcelableArrayList("ads", activeAd);

            AlertDialogFragment fragment = new AlertDialogFragment.Builder("confirmUserAdDelete")
                    .setTitle(getString(R.string.deleteAdTitle))
                    .setMessage(getString(activeAd.size() > 1 ? R.string.deleteAdMessageMulti : R.string.deleteAdMessage))
                    .setPositiveButton(getString(R.string.OK))
                    .setPositiveListener(this.getClass())
                    .setNegativeButton(getString(R.string.Cancel))
                    .setNegativeListener(this.getClass())
                    .setCallbackObject(callbackBundle)
                    .build();
            fragment.showDialog(this, getSupportFragmentManager());
        }
    }

    private void toggleAdActive() {
        if (mAd == null) return;

        new AnalyticsBuilder()
                .setAd(mAd)
                .setPageName("VIP")
                .trackSecondaryAction(!mAd.isActive() ? "ActivateAdAttempt" : "DeactivateAdAttempt");
        getMyAdsRepository().toggleAdActive(mAd);
    }

    private void payToActivateAd() {
        if (mAd == null) return;

        AnalyticsBuilder analyticsBuilder = new AnalyticsBuilder()
                .setAd(mAd)
                .setPageName("VIP");
        analyticsBuilder.trackSecondaryAction("ActivateAdBegin");
        analyticsBuilder.trackSecondaryAction("ActivateAdAttempt") ;

        // Checkout is started for this ad's id with the seller VIP selling point.
        AppConfig.instanceOf().createPurchaseFlow(this)
                .startCheckout(new PurchasableItemOrder(mAd.getId(), FeatureConstants.SellingPoint.SELLER_VIP));
    }

    @Override
    public void onClick(final String tag, int which, Bundle callbackObject) {
        switch (tag) {
            case "confirmUserAdDelete":
                List<Ad> adsList = callbackObject.getParcelableArrayList("ads");
                if (adsList != null) {
                    for (Ad ad : adsList) {
                        // Each ad in the list is logged and, on a positive button, deleted before
                        // finish is called.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            new AnalyticsBuilder()
                                    .setAd(ad)
                                    .setPageName("VIP")
                                    .trackSecondaryAction("DeleteAdCancel");
                        } else if (which == DialogInterface.BUTTON_POSITIVE) {
                            new AnalyticsBuilder()
                                    .setAd(ad)
                                    .setPageName("VIP")
                                    .trackSecondaryAction("DeleteAdAttempt");

                            getMyAdsRepository().deleteAd(ad);
                            finish();
                        }
                    }
                }
                break;
            case "deleteReasonDialog":
                Ad ad = callbackObject.getParcelable("ad");
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    new AnalyticsBuilder()
                            .setAd(ad)
                            .setPageName("VIP")
                            .trackSecondaryAction("DeleteAdCancel");
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    DeleteAdRequest deleteRequest =
                            AppConfig.instanceOf().isFirstRunPending() ? new DeleteAdRequest(callbackObject) : null;
                    getMyAdsRepository().deleteAdInternal(ad, deleteRequest);
                    finish();
                }
                break;
        }
    }

    private void showRepostFailure(ApiError reason) {
        AlertDialogFragment fragment = new AlertDialogFragment.Builder("repostAdFailure")
                .setTitle(getString(R.string.oops))
                .setMessage(reason.getMessage())
                .setPositiveButton(getString(R.string.OK))
                .setPositiveListener(this.getClass())
                .build();
        fragment.showDialog(this, getSupportFragmentManager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RepostFailEvent repostFailEvent) {
        // Only a failure for the ad shown here opens the dialog; the handler runs on the main
        // thread, where dialogs can be shown.
        if (repostFailEvent.getAd().equals(mAd)) {
            showRepostFailure(repostFailEvent.getError());
        }
    }

    @Override
    protected PageType getPageType() {
        // Marks this screen as the seller VIP page and turns off AdSense, DFP and similar-ads
        // sections.
        return PageType.SELLER_VIP;
    }

    @Override
    protected String getPageName() {
        return "sVIP";
    }

    @Override
    protected boolean showAdSenseAds() {
        return false;
    }

    @Override
    protected boolean showDfpAds() {
        return false;
    }

    @Override
    public boolean showSimilarAds() {
        return false;
    }

    /**
     * Extends the no-op listener, so only ad updates are handled and other repository callbacks
     * are ignored.
     */
    private class AdUpdatedListener extends AdRepository.AdRepositoryUpdateListener.NoOpAdRepositoryUpdateListener {
        @Override
        public void onAdUpdated(final Ad ad) {
            if (isCurrentAd(ad)) {
                // The snackbar goes through runOnUiThread, so the thread the repository calls back
                // on does not matter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.makeSnackbar(
                                getRootView(),
                                R.string.yourListingHasBeenUpdated,
                                Snackbar.LENGTH_LONG
                        ).show();
                    }
                });

                // Posting the updated ad as an AdPageSourceEvent lets subscribers, including
                // onAdLoaded, react to the new data.
                EventBus.getDefault().post(
                        new AdPageSourceEvent(
                                ad,
                                PageType.SELLER_VIP
                        )
                );
            }
        }

        private boolean isCurrentAd(Ad ad) {
            // Ids are compared ignoring case, and a null ad on either side never matches.
            return mAd != null &&
                    ad != null &&
                    StringUtils.equalsIgnoreCase(mAd.getId(), ad.getId());
        }
    }
}
