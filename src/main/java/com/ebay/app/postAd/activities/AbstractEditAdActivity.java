package com.ebay.app.postAd.activities;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ListTagHandler;
import com.ebay.app.myAds.repositories.MyAdsRepository;

/**
 * This abstract base class provides common functionality for editing activities.
 */
public abstract class AbstractEditAdActivity extends PostAdBaseActivity {

    // Cached copy of the ad currently being edited
    private static Ad cachedEditAd;
    private Ad originalAd;

    /**
     * Factory method for creating correctly configured edit ad intents.
     */
    public static Intent createEditIntent(String adId) {
        // Clearing the static cache makes loadAdFromIntent copy the ad fresh from MyAdsRepository
        // instead of reusing an earlier edit.
        cachedEditAd = null;
        Intent intent = new Intent();
        intent.setClass(AppInstance.getInstance(), EditAdActivity.class);
        intent.putExtra("editAdIdKey", adId);
        return intent;
    }

    @Override
    protected Ad loadAdFromIntent() {
        // Load the ID
        String id = getIntent().getStringExtra("editAdIdKey");

        // Snapshot the original Ad before it gets overwritten
        snapshotOriginal(id);

        // Check to see if we are reloading an edit ad
        if (cachedEditAd != null && cachedEditAd.getId().equals(id)) {
            // The same id means the activity was recreated, so the edits already made to the
            // cached copy are kept.
            return cachedEditAd;
        } else if (!TextUtils.isEmpty(id) && MyAdsRepository.getInstance().getAd(id) != null) {
            // Else we are loading a new edit ad - make a copy of the ad from the MyAdsRepository
            cachedEditAd = MyAdsRepository.getInstance().getAd(id).makeCopy();
            // Strips carriage returns and turns newlines into <br/> so line breaks survive
            // Html.fromHtml. For example, "a\r\nb" becomes "a<br/>b".
            if (!TextUtils.isEmpty(cachedEditAd.getDescription())) {
                cachedEditAd.setFormattedDescription(Html.fromHtml(cachedEditAd.getDescription().replace("\r", "").replace("\n", "<br/>"), null, new ListTagHandler()));
            }
            // The copy, not the repository's own ad, becomes the current ad, so edits do not
            // change the stored ad.
            MyAdsRepository.getInstance().setCurrentAd(cachedEditAd);
            return cachedEditAd;
        } else {
            return null;
        }
    }

    protected void revertToOriginal() {
        // originalAd stays null when the intent had no id or the repository had no such ad.
        MyAdsRepository.getInstance().putAdInCache(originalAd);
        resetAd();
    }

    /**
     * Called before the cached copy is built, so it records the ad as the repository held it.
     */
    private void snapshotOriginal(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Ad existing = MyAdsRepository.getInstance().getAd(id);
        if (existing != null) {
            originalAd = existing.makeCopy();
        }
    }

    @Override
    public boolean isEditing() {
        return true;
    }
}
