/*
 * Gives post-ad subclasses shared access to the hosting posting screen: each getter casts the
 * view's context to PostAdBaseActivity and reads the category metadata, ad, contextual features or
 * editing flag from it. When that cast yields null, the getters fall back to builder-made empty
 * metadata, a new Ad or an empty list. Subclasses implement validity and error display, and call
 * validatePost or refreshActivity to have the activity save its state. The category and location
 * helpers prefer the ad's own ids and otherwise use values from StateUtils; a missing location is
 * also written back into the ad and the draft saved.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.postAd.activities.PostAdBaseActivity;

import java.util.ArrayList;

public abstract class PostAdBaseView extends LinearLayout {
    public PostAdBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostAdBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CategoryPostMetadata getMetadata() {
        PostAdBaseActivity activity = getActivity();
        if (activity == null) {
            return new CategoryPostMetadata.Builder().build();
        } else {
            return activity.getCategoryPostMetadata();
        }
    }

    public Ad getPostingAd() {
        PostAdBaseActivity activity = getActivity();
        if (activity == null) {
            return new Ad();
        } else {
            return activity.getAd();
        }
    }

    /**
     * True only when an activity exists and reports editing; with no activity the result is false.
     */
    public boolean isPostingEnabled() {
        PostAdBaseActivity activity = getActivity();
        return activity != null && activity.isEditing();
    }

    public ArrayList<PurchasableFeature> getContextualFeatures() {
        PostAdBaseActivity activity = getActivity();
        if (activity != null) {
            return activity.getContextualFeatures();
        }
        return new ArrayList<PurchasableFeature>();
    }

    /**
     * The context is cast directly, so the view must be hosted by a PostAdBaseActivity; the null
     * checks in callers cover only a null context.
     */
    protected PostAdBaseActivity getActivity() {
        return (PostAdBaseActivity) getContext();
    }

    protected FragmentActivity getFragmentActivity(){
        return (FragmentActivity)getContext();
    }

    public abstract boolean isValid();

    public abstract void clearError();
    public abstract void showError();

    /**
     * Passes showErrors through to the activity's saveIfRequested; without an activity the post
     * counts as valid.
     */
    protected boolean validatePost(boolean showErrors) {
        PostAdBaseActivity activity = getActivity();
        boolean isValid = true;
        if (activity != null) {
            isValid = activity.saveIfRequested(showErrors);
        }
        return isValid;
    }

    public abstract int getFirstInvalidViewPosition();

    public void refreshActivity(){
        PostAdBaseActivity activity = getActivity();
        if (activity != null) {
            activity.saveDraft();
        }

    };

    /**
     * Returns the current category id.
     */
    protected String getPostFlowCategoryId() {
        // A null or empty id on the ad falls back to the category id kept by StateUtils, and the
        // ad itself is left unchanged.
        String categoryId = getPostingAd().getCategoryId();
        return TextUtils.isEmpty(categoryId) ? new StateUtils().getPostAdCategoryId() : categoryId;
    }

    /**
     * Returns the current location id.
     */
    protected String getPostFlowLocationId() {
        // A missing location is copied from StateUtils into the ad and the draft is saved, so
        // later calls find it on the ad and skip this branch.
        if (TextUtils.isEmpty(getPostingAd().getLocationId())) {
            String locationId = new StateUtils().getPostAdLocationId();
            getPostingAd().setLocationId(locationId);
            refreshActivity();
        }
        return getPostingAd().getLocationId();
    }
}
