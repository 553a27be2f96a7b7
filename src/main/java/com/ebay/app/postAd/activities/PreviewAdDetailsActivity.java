/*
 * Shows a read-only preview of an ad being posted or edited on the ad-details screen, with menus,
 * ads and similar ads turned off. Static factories pack the ad id, an edit flag and a
 * required-fields flag into an "args" bundle. initAdFromArgumentsOrFinish takes the draft ad for
 * new posts or the repository's current ad for edits and runs it through AdPreviewBuilder. The
 * bottom bar holds only a post button, visible only when required fields are filled, and tapping
 * it finishes with RESULT_OK; each resume sends a preview screen view to analytics.
 */
package com.ebay.app.postAd.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.activities.SingleAdDetailsActivity;
import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.AdPreviewBuilder;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.postAd.transmission.PostAdAnalytics;
import com.ebay.app.postAd.views.PostAdBottomButtonBar;
import com.ebay.core.logging.StringUtils;

public class PreviewAdDetailsActivity extends SingleAdDetailsActivity {
    private boolean requiredFieldsFilled = false;
    private boolean isEditAd = false;

    /**
     * The required-fields flag is false, so the post button stays hidden.
     */
    public static Intent createPreviewIntent(String adId, boolean isEditAd) {
        Bundle b = new Bundle();
        b.putBoolean("RequiredFieldsFilled", false);

        return buildIntent(b, adId, isEditAd);
    }

    public static Intent createRequiredFieldsPreviewIntent(String adId, boolean isEditAd) {
        Bundle b = new Bundle();
        b.putBoolean("RequiredFieldsFilled", true);
        return buildIntent(b, adId, isEditAd);
    }

    /**
     * The "adId=" key, equals sign included, must match the read in initAdFromArgumentsOrFinish;
     * the reorder flag brings an existing preview forward instead of stacking a new one.
     */
    private static Intent buildIntent(Bundle b, String adId, boolean isEditAd) {
        b.putString("adId=", adId);
        b.putBoolean("IsEditAd", isEditAd);
        Intent i = new Intent(AppInstance.getInstance(), PreviewAdDetailsActivity.class);
        i.putExtra("args", b);
        i.putExtra("ParentActivity", PostAdBaseActivity.class.getName());
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return i;
    }

    @Override
    protected void initAdFromArgumentsOrFinish() {
        Bundle b = getArguments();

        if (b != null) {
            String adId = b.getString("adId=");
            // A non-edit preview, or an edit with a blank id, uses the draft; for example IsEditAd
            // true with adId "" still shows the draft. Otherwise the repository's current ad is
            // used, then its stored copy for that id.
            if (!b.getBoolean("IsEditAd", false) || StringUtils.isBlank(adId)) {
                mAd = DraftAd.getInstance().getDraftAd();
            } else {
                mAd = MyAdsRepository.getInstance().getCurrentAd();
                // Fall back to the repository copy of the ad
                if (mAd == null)
                    mAd = MyAdsRepository.getInstance().getAd(adId);
            }

            // With no arguments or no ad found, the superclass handling decides what happens.
            if (mAd != null) {
                AdPreviewBuilder builder = new AdPreviewBuilder(getApplicationContext());
                mAd = builder.buildPreview(mAd);
                return;
            }
        }
        super.initAdFromArgumentsOrFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // Read after super.onCreate but before openHome, which relies on requiredFieldsFilled
            // to show or hide the bar.
            requiredFieldsFilled = b.getBoolean("RequiredFieldsFilled", false);
            isEditAd = b.getBoolean("IsEditAd", false);
        }

        openHome();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("RequiredFieldsFilled", requiredFieldsFilled);
        outState.putBoolean("IsEditAd", isEditAd);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so openHome has already used the argument values; these restored
        // values matter only for later reads such as the screen name sent on resume.
        requiredFieldsFilled = savedInstanceState.getBoolean("RequiredFieldsFilled", false);
        isEditAd = savedInstanceState.getBoolean("IsEditAd", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // handleExpired only sends the analytics screen view, so one is sent on every resume,
        // including returns from other screens.
        handleExpired();
    }

    @Override
    protected void requestAdDetails(Ad ad, AdDetailsLoader.Callback2 listener) {
        // A new loader is made per request, and the given listener receives the outcome.
        AdDetailsLoader adDetailsLoader = new AdDetailsLoader();
        adDetailsLoader.refreshAd(ad, listener);
    }

    private void openHome() {
        // The layout returned by getActivityLayoutResId must contain a PostAdBottomButtonBar under
        // this id.
        PostAdBottomButtonBar buttonBar = (PostAdBottomButtonBar) findViewById(R.id.bottom_button_bar_shown);
        buttonBar.showPostButtonOnly();
        buttonBar.setPostAdButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        if (requiredFieldsFilled) {
            buttonBar.show();
        } else {
            buttonBar.hide();
        }
    }

    private void handleExpired() {
        PostAdAnalytics analytics = new PostAdAnalytics();
        // The screen name depends only on isEditAd: EditAdPreview for edits, PostAdPreview
        // otherwise.
        analytics.sendScreen(mAd, isEditAd ? "EditAdPreview" : "PostAdPreview");
    }

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.preview_ad_details_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the preview shows no options items.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected boolean showDfpAds() {
        return false;
    }

    @Override
    protected boolean showAdSenseAds() {
        return false;
    }

    @Override
    public boolean showSimilarAds() {
        return false;
    }
}
