/*
 * Reposts one ad for the logged-in user and reports the result as a RepostSuccessEvent or
 * RepostFailEvent. While a repost is running, a sticky AdEvent for the ad is posted, and it is
 * removed at either ending. Analytics are tracked at the attempt, the success and the failure. The
 * optional extra text and page bundle are kept in fields and stay set for later repost calls on
 * the same instance.
 */
package com.ebay.app.common.adDetails;

import android.os.Bundle;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.AdEvent;
import com.ebay.app.common.adDetails.events.RepostFailEvent;
import com.ebay.app.common.adDetails.events.RepostSuccessEvent;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.userAccount.UserAccountManager;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Reposts in three steps: repostAd, then a details refresh, then getAdsStats. Any failure ends in
 * onRepostFail. Both outcomes hand adEvent to g after f received it at the start.
 */
public class RepostAdController {
    private final UserAccountManager userManager;
    private final ApiService adService;
    private final Ad ad;
    /**
     * A single instance is created per controller, so the object posted sticky is the same one
     * that removeStickyEvent later removes.
     */
    private final AdEvent adEvent;
    private String extraInfo;
    /**
     * Null unless repostWithBundle was used; it is only passed on in the success event.
     */
    private Bundle pageBundle;

    public RepostAdController(ApiService adService, UserAccountManager userManager, Ad ad) {
        this.ad = ad;
        this.adService = adService;
        this.userManager = userManager;
        adEvent = new AdEvent(this.ad);
    }

    /**
     * Uses the default API repository and the shared user account manager.
     */
    public RepostAdController(Ad ad){
        this(ApiRepositoryImpl.getDefault(), UserAccountManager.getInstance(),
                ad);
    }

    /**
     * Reposts the ad; the extra text is appended to the analytics label.
     */
    public void repostWithExtra(String extra) {
        extraInfo = extra;
        repost();
    }

    public void repostWithBundle(Bundle bundle){
        pageBundle = bundle;
        repost();
    }

    /**
     * The sticky post lets subscribers that register after the repost starts still see which ad is
     * being reposted.
     */
    public void repost(){
        EventBus.getDefault().postSticky(adEvent);
        trackRepost("RepostAdAttempt");
        // A successful report only moves on to the details refresh. The repost counts as
        // successful after getAdsStats.
        adService.repostAd(userManager.getLoggedInIdentifier(), ad).enqueue(new SimpleApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                handleReportSuccess(data);
            }
            @Override
            public void onFail(ApiError error) {
                onRepostFail();
            }

            public void handleReportSuccess(Void data){
                loadAdDetails();
            }
        });
    }

    /**
     * Sends the ad as a one-element AdList with count 1. The returned list is ignored, and only
     * whether the call succeeds matters.
     */
    private void postAdList() {
        List<Ad> adList = new ArrayList<>();
        adList.add(ad);
        AdList repostAdList = new AdList(adList.size(), adList);

        adService.getAdsStats(userManager.getLoggedInIdentifier(), repostAdList).enqueue(new SimpleApiCallback<AdList>() {
                @Override
                public void onSuccess(AdList data) {
                    handleSaveSuccess(data);
                }

                @Override
                public void onFail(ApiError error) {
                    onRepostFail();
                }

                public void handleSaveSuccess(AdList data){
                    onRepostSuccess();
                }
        });
    }

    /**
     * The success event is posted before the sticky AdEvent is removed, so subscribers can still
     * read it while handling success.
     */
    private void onRepostSuccess() {
        trackRepost("RepostAdSuccess");
        EventBus.getDefault().post(new RepostSuccessEvent(ad, pageBundle));
        EventBus.getDefault().removeStickyEvent(adEvent);
    }

    private void onRepostFail(){
        trackRepost("RepostAdFail");
        EventBus.getDefault().post(new RepostFailEvent(ad, createRepostError()));
        EventBus.getDefault().removeStickyEvent(adEvent);
    }

    /**
     * Every failure, whatever its cause, becomes the same BIZ_ERROR with HTTP 400 and the
     * localized repost-failure text, and the underlying error is not passed on.
     */
    private ApiError createRepostError() {
        return new ApiError(ApiErrorCode.BIZ_ERROR, HttpURLConnection.HTTP_BAD_REQUEST, AppInstance.getInstance().getString(R.string.Repost_failure));
    }

    /**
     * A new loader is created for each refresh. detailsListener stays reachable through this
     * controller and through the loader's pending set.
     */
    private void loadAdDetails() {
        AdDetailsLoader loader = new AdDetailsLoader();
        loader.refreshAd(ad, detailsListener);
    }

    /**
     * The label is the days until expiry, plus extraInfo after a semicolon when present; for
     * example, 5 days with extra text "promo" gives "DaysLeft=5;promo".
     */
    private void trackRepost(String action) {
        String label = "DaysLeft=" + ad.daysUntilAdExpires();
        if (!TextUtils.isEmpty(extraInfo)) {
            label += ";" + extraInfo;
        }
        new AnalyticsBuilder()
                    .setAd(ad)
                    .useDefaultPageName()
                    .setLabel(label)
                    .trackSecondaryAction(action);
    }

    private AdDetailsLoader.Callback2 detailsListener = new AdDetailsLoader.Callback2() {
        @Override
        public void onAdLoaded(Ad ad) {
            // Expiry is checked on the controller's original ad, not on the refreshed ad passed
            // in.
            if (!RepostAdController.this.ad.isExpired()) {
                // The refreshed ad is cached as soon as the stats call is enqueued, whether or not
                // that call later succeeds.
                postAdList();
                MyAdsRepository.getInstance().putAdInCache(ad);
            } else {
                onRepostFail();
            }
        }

        @Override
        public void onAdLoadFailed(ApiError error) {
            onRepostFail();
        }
    };
}
