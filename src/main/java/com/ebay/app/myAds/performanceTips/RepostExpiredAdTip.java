/*
 * Offers a fresh listing when an ad has expired. Its action opens PostActivity with a tracking
 * label and passes nothing about the expired ad.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.postAd.activities.PostActivity;

public class RepostExpiredAdTip extends AdPerformanceTip {

    public RepostExpiredAdTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, PostActivity.class);
                Bundle bundle = new Bundle();
                // The label is stored under "defaultGaLabel" in a bundle, which goes into the
                // intent as the "args" extra.
                bundle.putString("defaultGaLabel", "PerformanceTip=AdExpired");
                intent.putExtra("args", bundle);
                // With CLEAR_TOP, if a PostActivity already sits in the task, the activities above
                // it are closed rather than another copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.ListingHasExpired;
    }

    @Override
    public int getButtonResId() {
        return R.string.CreateNewListing;
    }
}
