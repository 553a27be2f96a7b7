/*
 * Prompts the seller to add photos by opening the ad's edit screen. The provider creates it both
 * for ads with no photos and for ads with three or fewer, unless the category is excluded.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;
import android.content.Intent;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.postAd.activities.AbstractEditAdActivity;

/**
 * Tip used to tell users that their ad needs photos.
 */
public class AddPhotosTip extends AdPerformanceTip {

    public AddPhotosTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                // The event is logged first, with the label
                // "editButton=PerformanceTip;PerformanceTip=AdNeedsPhotos".
                trackEvent("EditAdBegin", buildTrackingLabel("PerformanceTip=AdNeedsPhotos"));
                // The edit intent is built from the ad id alone; the context held by the Runnable
                // only launches it.
                Intent intent = AbstractEditAdActivity.createEditIntent(ad.getId());
                context.startActivity(intent);
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.AddPhotosPerformanceTip;
    }

    @Override
    public int getButtonResId() {
        return R.string.Edit;
    }
}
