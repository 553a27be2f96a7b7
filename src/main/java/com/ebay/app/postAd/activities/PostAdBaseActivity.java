/*
 * Hosts both posting and editing of an ad: it holds the ad being worked on, its category post
 * metadata and a list of contextual purchasable features, and serves them to fragments through
 * PostAdHost. In onCreate it hands off to onAdReady when a subclass reports a pending ad intent;
 * otherwise it asks the subclass for the ad through loadAdFromIntent. When an ad being edited has
 * no loaded details, it fetches them behind a blocking progress bar before showing the initial
 * fragment. Contextual features and the car report option are carried across recreation in the
 * saved-instance bundle, and activity results are routed by request code to the fragment that
 * asked.
 */
package com.ebay.app.postAd.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.categories.CategoryPostMetadataCache;
import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.CameraUtils;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.fragments.FullScreenPictureFragment;
import com.ebay.app.postAd.fragments.PostAdFragment;
import com.ebay.app.postAd.fragments.PostAdPicturesFragment;
import com.ebay.app.postAd.models.CarReportOption;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.postAd.repositories.PriceAnalysisRepository;

import java.util.ArrayList;

/**
* This abstract activity holds common code for posting and editing an ad.
*/
public abstract class PostAdBaseActivity extends NavigationDrawerActivity implements PostAdHost {

    /**
     * Lets a fragment run its own step on back press; only one listener is held at a time, and it
     * cannot stop the default back handling.
     */
    public interface BackPressListener {
        void onBack();
    }

    private BackPressListener backPressListener = null;
    /**
     * May stay null until initAd or getAd runs; getAd creates one lazily.
     */
    protected Ad ad;
    protected CategoryPostMetadata categoryPostMetadata;
    /**
     * Replaced by the saved list in onCreate whenever a saved state exists.
     */
    private ArrayList<PurchasableFeature> contextualFeatures = new ArrayList<>();

    /**
     * These flags are read through the public getters below; this class itself only clears
     * pendingReload.
     */
    protected boolean finishOnResume = false;
    protected boolean pendingReload = false;
    protected boolean resumeRequested;

    private CarReportOption carReportOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate runs, so the values are already in place during the
        // superclass's creation steps.
        if (savedInstanceState != null) {
            contextualFeatures = savedInstanceState.getParcelableArrayList("ContextualFeatures");
            carReportOption = savedInstanceState.getParcelable("CarReportOption");
        }
        super.onCreate(savedInstanceState);

        // hasPendingAdIntent is false unless a subclass overrides it, so by default onCreate
        // always goes through initAd.
        if (hasPendingAdIntent()) {
            onAdReady();
        } else {
            initAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including recreation on a configuration change, so price analysis
        // state does not outlive this activity instance.
        PriceAnalysisRepository.getPriceAnalysisRepository().reset();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same check as onCreate but with no initAd fallback: a new intent without a pending ad
        // leaves the current ad untouched.
        if (hasPendingAdIntent()) {
            onAdReady();
        }
    }

    protected void initAd() {
        ad = loadAdFromIntent();
        // Clearing mFirstPass here and again in loadAdDetails marks that the first screen must
        // wait for the details fetch.
        if (needsAdDetails()) {
            mFirstPass = false;
        }

        if (needsAdDetails()) {
            loadAdDetails();
        }
    }

    protected abstract Ad loadAdFromIntent();

    protected void onAdReady() {
    }

    protected boolean hasPendingAdIntent() {
        return false;
    }

    /**
     * True only for a non-null ad without loaded details while editing, so a new post never
     * triggers a fetch.
     */
    private boolean needsAdDetails() {
        return ad != null && !ad.getDetailsLoaded() && isEditing();
    }

    private void loadAdDetails() {
        mFirstPass = false;

        // The bar is hidden only on the success path; on failure the activity finishes instead.
        showBlockingProgressBar();
        new AdDetailsLoader().refreshAd(ad, adDetailsListener);
    }

    /**
     * The callback's ad parameter shadows the field, so the refreshed ad is cached as a copy in
     * MyAdsRepository but not assigned to this.ad here.
     */
    AdDetailsLoader.Callback2 adDetailsListener = new AdDetailsLoader.Callback2() {
        @Override
        public void onAdLoaded(Ad ad) {
            hideBlockingProgressBar();
            if (isEditing()) {
                MyAdsRepository.getInstance().putAdInCache(ad.makeCopy());
            }

            replaceStack(getInitialFragment());
        }

        @Override
        public void onAdLoadFailed(ApiError apiError) {
            // if we failed because of network connection, report it in the result
            if (apiError.getErrorCode() == ApiErrorCode.NETWORK_FAILURE_ERROR) {
                // Only a network failure sets this distinct result code; other errors finish with
                // whatever result was already set.
                setResult(88581);
            }
            finish();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate.
        outState.putParcelableArrayList("ContextualFeatures", contextualFeatures);
        outState.putParcelable("CarReportOption", carReportOption);
        super.onSaveInstanceState(outState);
    }

    /*------------------------------------------------------------------
    Member Access
    ----------------------------------------------------------------- */
    @Override
    public void resetAd() {
        // Clears the saved draft and the repository's current ad, then starts a blank Ad; unlike
        // getAd, no local id is assigned here.
        DraftAd.getInstance().clear();
        MyAdsRepository.getInstance().clearCurrentAd();
        ad = new Ad();
    }

    @Override
    public abstract boolean isEditing();

    @Override
    public Ad getAd() {
        // getAd therefore never returns null, and a lazily created ad always has a local id.
        if (ad == null) {
            ad = new Ad();
            ad.setLocalId();
        }

        return ad;
    }

    @Override
    public void setAd(Ad ad) {
        this.ad = ad;
    }

    @Override
    public CategoryPostMetadata getCategoryPostMetadata() {
        // Looked up only while the field is null: the cached entry for the ad's category, else an
        // empty built instance; setting null forces a fresh lookup on the next call.
        if (categoryPostMetadata == null) {
            categoryPostMetadata = CategoryPostMetadataCache.getInstance().getCached(getAd().getCategoryId());
            if (categoryPostMetadata == null) {
                categoryPostMetadata = new CategoryPostMetadata.Builder().build();
            }
        }
        return categoryPostMetadata;
    }

    @Override
    public void setCategoryPostMetadata(CategoryPostMetadata categoryPostMetadata) {
        this.categoryPostMetadata = categoryPostMetadata;
    }

    /*------------------------------------------------------------------
    Activity Result Handling
    ----------------------------------------------------------------- */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = null;

        // Forward the result to the fragment that started the request
        if (requestCode == 1840 || requestCode == 13) {
            String tag = PostAdFragment.class.getName();
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        } else if (requestCode == 1) {
            String tag = FullScreenPictureFragment.class.getName();
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        } else if (requestCode == 4 || requestCode == CameraUtils.CAPTURE_REQUEST_CODE) {
            String tag = PostAdPicturesFragment.class.getName();
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        } else if (requestCode == 19) {
            String tag = PostAdFragment.class.getName();
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        }

        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (backPressListener != null) {
            backPressListener.onBack();
        }

        super.onBackPressed();
    }

    @Override
    public void saveDraft() {
        // Only a new ad without an id is saved as a draft; edits never are.
        if (!isEditing() && isUnsavedAd(getAd())) {
            DraftAd.getInstance().saveDraft(getAd());
        }
    }

    public void addContextualFeature(PurchasableFeature feature) {
        // Duplicates are judged by PurchasableFeature equality, so an equal feature added twice is
        // kept once.
        if (!contextualFeatures.contains(feature)) {
            contextualFeatures.add(feature);
        }
    }

    @Override
    public ArrayList<PurchasableFeature> getContextualFeatures() {
        // Returns the held list itself, so callers that change it change this activity's state.
        return contextualFeatures;
    }

    /**
     * Saves the draft if save was requested.
     *
     * @param saveRequested Whether or not to save draft.
     * @return Always true.
     */
    public boolean saveIfRequested(boolean saveRequested) {
        if (saveRequested) {
            saveDraft();
        }
        return true;
    }

    private boolean isUnsavedAd(Ad ad) {
        // An ad counts as unsaved when it has no id, such as one created by getAd or resetAd.
        return ad != null && !ad.hasId();
    }

    public void setBackPressListener(BackPressListener listener) {
        this.backPressListener = listener;
    }

    public boolean isFinishOnResume() {
        return finishOnResume;
    }

    public boolean isResumeRequested() {
        return resumeRequested;
    }

    public boolean isPendingReload() {
        return pendingReload;
    }

    public void clearPendingReload() {
        pendingReload = false;
    }
}
