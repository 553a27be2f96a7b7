/*
 * Controls the "post a similar ad" action on ad details. bind stores the ad and sets the view's
 * visibility. A click saves that ad in the preview store, then asks the view to start PostActivity
 * with a bundle that marks the similar-ad source. The type parameter lets subclasses work with
 * richer view types.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.postAd.PreviewAdStore;
import com.ebay.app.postAd.activities.PostActivity;

public class SimilarAdPresenter<T extends SimilarAdPresenter.SimilarAdView> {

    public static interface SimilarAdView {

        public void startPostActivity(Intent intent, Bundle bundle);
        public void setVisibility(int visibility);
    }

    private T view;
    private PreviewAdStore postHelper;
    private AppConfig appConfig;

    protected Ad ad;
    
    public SimilarAdPresenter(T view) {
        this(view, new PreviewAdStore(), AppConfig.instanceOf());
    }

    public SimilarAdPresenter(T view, PreviewAdStore postHelper, AppConfig appConfig) {
        this.view = view;
        this.postHelper = postHelper;
        this.appConfig = appConfig;
    }

    /**
     * bind must run before onPostSimilarClicked, because the click uses the stored ad.
     */
    public void bind(Ad ad) {
        this.ad = ad;
        view.setVisibility(isVisible() ? View.VISIBLE : View.GONE);
    }

    protected boolean isVisible() {
        // This needs a non-null ad, because the ZipRecruiter check dereferences it.
        return appConfig.isAdFlagged() && !ad.isZipRecruiterAd();
    }

    public void onPostSimilarClicked() {
        // The ad is saved in the store before the post screen is launched.
        postHelper.setPreviewAd(ad);
        launchPostActivity();
    }

    private void launchPostActivity() {
        Intent postActivity = new Intent();
        // The intent targets PostActivity through the application instance. The view starts it,
        // together with the bundle.
        postActivity.setClass(AppInstance.getInstance(), PostActivity.class);
        Bundle startPostBundle = new Bundle();
        startPostBundle.putString("StartSource", "VIP");
        startPostBundle.putString("defaultGaLabel", "src=SimilarAd");
        startPostBundle.putBoolean("FROM_SIMILAR_ADS", true);
        view.startPostActivity(postActivity, startPostBundle);
    }

}
