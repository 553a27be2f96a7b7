package com.ebay.app.common.adDetails.views.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.PageType;
import com.ebay.app.common.adDetails.views.AdDetailsImagePager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.PageRange;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.featurePurchase.FeatureConstants.FeatureDisplay;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig;

import java.util.List;
import java.util.Map;

public class AdImagePagerPresenter implements ViewPager.OnPageChangeListener {
    
    private Ad ad;
    private int selectedPage = 0;
    private int pageCount = 0;
    private AppConfig appConfig;
    protected AdDetailsImagePager pager;
    private int scrollPosition;

    protected AdImagePagerPresenter(AppConfig appConfig, AdDetailsImagePager pager) {
        this.appConfig = appConfig;
        this.pager = pager;
    }

    public AdImagePagerPresenter(AdDetailsImagePager pager) {
        this(AppConfig.instanceOf(), pager);
    }

    public void bindPager(Ad ad, PageType pageType) {
        if(ad != null) {
            this.ad = ad;
            updateBadges(ad);
            pageCount = countPages(ad);
            pager.setAd(ad);
            pager.setOffScreenPageLimit(getOffScreenPageLimit());
            // ZipRecruiter ads use images from the partner config, and countPages fixes their page
            // count at 1.
            if(ad.isZipRecruiterAd()) {
                pager.setAdapterItems(AppConfig.instanceOf().createExternalPartner().getZipRecruiterImageUrls());
            } else {
                if (ad.hasVideos()) {
                    for (List<String> uris : ad.getVideos().values()) {
                        pager.setAdapterItems(uris);
                    }
                }
                List<String> pictures = ad.getPictures().getImagePanelPictureList();
                // Pictures are appended after any video items, so videos come first in the pager.
                pager.appendAdapterItems(pictures);
            }
            if (isSponsoredVisible(ad, pageType)) {
                // Notify the viewPager to update the offsets for Ad's second page as we don't get pageChanged event for first page by default. ViewPager doesn't send pageChangeListener for
                // first page by default
                pager.onPageChangedForZoom(0);
            }
            if(pageCount > 0) {
                //Update the total count and current count
                updatePageCounter();
            } else {
                // Ad has no pictures, so hide the image count
                pager.hideImageCount();
            }
        } else {
            // Resetting the count means any later page selection hides the counter.
            pageCount = 0;
            pager.hideImageCount();
            pager.stopAdapter();
        }
        //Update the adapter
        pager.notifyAdapterChanged();
    }

    /**
     * Refresh the page if the adId passed corresponds to the current loaded AD
     */
    public void refreshIfCurrent(String adId) {
        // An empty id, or no ad bound yet, does nothing.
        if (!TextUtils.isEmpty(adId) && ad != null && adId.equals(ad.getId())) {
            pager.showPlaceholder();
        }
    }

    private boolean isSponsoredVisible(Ad ad, PageType pageType) {
        return pageType != PageType.SELLER_VIP && SponsoredAdConfig.getInstance().isEligibleForGallery(ad, false);
    }

    public void onImageScrolled(PageRange pageRange) {
        if (pageRange.inclusive) {
            scrollPosition = pageRange.end;
            // Example: start=1000 gives gap 200, and end=-100 gives alpha (100/200)=0.5, so the
            // counter alpha is 0.4. Any end >= 0 clamps to 1. A start below 5 gives gap 0 and
            // skips the update, avoiding a divide by zero.
            int parallaxGap = (int) (pageRange.start * 0.2);
            if (parallaxGap > 0) {
                float alpha = Math.min(1.0f, (pageRange.end + parallaxGap) / (float)parallaxGap);
                pager.setImageCountViewAlpha(0.8f * alpha);
                pager.setFeatureFlagAlpha(alpha);
           }
        }
    }

    private int getOffScreenPageLimit() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pager.getContext());
        // Defaults to 1 when the preference was never written.
        return sharedPreferences.getInt("VIPOffScreenPageLimit", 1);
    }

    public boolean isPastThreshold() {
        Context context = pager.getContext();
        // scrollPosition holds the last inclusive range end. The threshold is 150dp scrolled
        // upward.
        return scrollPosition <= ViewUtils.dpToPx(context, -150);
    }
    
    public void clearTransitionName() {
        if (isPastThreshold()) {
            pager.setImageViewPagerTransitionName(null);
        }
    }

    private int countPages(Ad ad) {
        int pageCount;
        if(ad.isZipRecruiterAd()) {
            pageCount = 1;
        } else {
            pageCount = ad.getPicturesAndVideosCount();
        }
        return pageCount;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //DO NOTHING
    }

    @Override
    public void onPageSelected(int position) {
        //Always set the selected page first
        setSelectedPage(position);
        // Pages at or past pageCount, such as extra gallery items beyond the ad's own media, hide
        // the counter.
        if (position >= pageCount) {
            pager.hideImageCount();
        } else {
            // Update the counter text when a page is selected.
            updatePageCounter();
        }

        pager.onPageChangedForZoom(position);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        //DO NOTHING
    }
    
    public int getSelectedPage() {
        return selectedPage;
    }
    
    public void setSelectedPage(int page) {
        this.selectedPage = page;
        // Selecting a page also updates whether the DFP gallery ad is clickable.
        pager.setDfpGalleryAdClickable(page);
    }

    private void updatePageCounter() {
        // Display is 1-based: selectedPage 0 with 5 pages shows "1/5".
        pager.setImageCountText(Integer.toString(selectedPage+1) + "/" + Integer.toString(pageCount));
    }

    public void updateBadges(Ad ad) {
        Map<FeatureDisplay, List<String>> theFeatureMap = appConfig.getFeatureDisplayMap();
        List<String> theFeatureLabelsList = theFeatureMap.get(FeatureDisplay.FEATURE_FLAG);
        // Rules are checked in order and the first match wins, so order sets banner priority. A
        // missing list hides the banner.
        if (theFeatureLabelsList != null) {
            // Profile show feature label if belongs to superpremium ad promo and if the ad is eligible
            if (theFeatureLabelsList.contains("SUPER_PREMIUM_AD") && ad.isPremium()) {
                pager.showFeatureBanner(R.string.PackagePremium, R.color.feature_premium);
                // Profile show feature label if belongs to premium ad promo and if the ad is eligible
            } else if (theFeatureLabelsList.contains("PREMIUM_AD") && ad.isFeatured()) {
                pager.showFeatureBanner(R.string.PackageFeatured, R.color.feature_featured);
                // Profile show feature label if belongs to top ad promo and if the ad is eligible
            } else if (theFeatureLabelsList.contains("AD_GP_TOP_AD") && ad.isTopAd()) {
                pager.showFeatureBanner(R.string.PromoteTopAd, R.color.feature_top_ad);
                // Profile show feature label if belongs to urgent promo and if the ad is eligible
            } else if (theFeatureLabelsList.contains("AD_URGENT") && ad.isUrgent()) {
                pager.showFeatureBanner(R.string.PromoteUrgent, R.color.feature_urgent);
                // Profile show feature label if belongs to featured promo and if the ad is eligible
            } else if (theFeatureLabelsList.contains("AD_FEATURED") && ad.isFeatured()) {
                pager.showFeatureBanner(R.string.FeatureFeaturedLabel, R.color.feature_featured);
                // Profile show feature label if belongs to reduced promo and if the ad is eligible
            } else if (theFeatureLabelsList.contains("AD_REDUCED") && ad.isReduced()) {
                pager.showFeatureBanner(R.string.PromoteReduced, R.color.feature_reduced);
            } else {
                pager.hideFeatureBanner();
            }
        } else {
            pager.hideFeatureBanner();
        }
    }
}
