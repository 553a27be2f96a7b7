/*
 * A spoke label for the location and contact step. A click pushes a new ContactLocationFragment.
 * Building the summary may first write an email into the posting ad and then formats the full
 * address. Validity comes from isLocationComplete.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.fragments.contactInfo.universal.ContactLocationFragment;
import com.ebay.app.postAd.utils.AdDetailsFormatter;
import com.ebay.app.postAd.utils.PostAdValidator;
import com.ebay.app.userAccount.UserAccountManager;

public class LocationAndContactSpokeLabelView extends SpokeLabelView {

    public LocationAndContactSpokeLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Invoked when the user clicks the spoke
     * @param v The view clicked
     */
    private void openContactInfo(View v) {
        ContactLocationFragment contactLocationFragment = new ContactLocationFragment();
        getActivity().pushToStack(contactLocationFragment);
    }

    @Override
    protected OnClickListener getOnClickListener() {
        return ((View v) -> this.openContactInfo(v));
    }

    @Override
    protected String getSpokeSummaryText() {
        // Building the summary has a side effect: the ad's email may be overwritten here before
        // the address is formatted.
        if (shouldUseUserEmail()) {
            getPostingAd().setUserEmail(getUserEmail());
        }

        return new AdDetailsFormatter().buildFullAddress(getPostingAd());
    }

    private String getUserEmail() {
        // Keeps the ad's own email when it passes isValidEmail; otherwise falls back to the
        // logged-in username.
        if (MiscUtils.isValidEmail(getPostingAd().getUserEmail())) {
            return getPostingAd().getUserEmail();
        } else {
            return UserAccountManager.getInstance().getLoggedInUsername();
        }
    }

    private boolean shouldUseUserEmail() {
        // True whenever the new feature is off; with it on, only when StateUtils reports that the
        // email contact is in use.
        return !PostAdConfig2.getInstance().isNewFeatureEnabled() || (new StateUtils()).isUseEmailContact();
    }

    @Override
    public boolean isValid() {
        return isLocationComplete();
    }

    /**
     * Complete when the category is, or descends from, the configured alias category while
     * isPostingEnabled() holds and a location id is set. Failing that, PostAdValidator decides.
     * Example: a child of the alias category, posting enabled, location id "5" gives true without
     * running the validator.
     */
    private boolean isLocationComplete() {
        String categoryId = getPostingAd().getCategoryId();
        CategoryManager categoryManager = CategoryManager.getInstance();
        Category category = categoryManager.getCategory(categoryId);
        boolean isServicesCategory = category.equalsOrHasParent( AppConfig.instanceOf().getSearchRequestIdAlias());
        boolean requiresLocation = isPostingEnabled() && isServicesCategory;

        return (requiresLocation && !TextUtils.isEmpty(getPostingAd().getLocationId()))
                || (new PostAdValidator(getMetadata()).isValidForPost(getPostingAd()));
    }

    @Override
    protected int getHint() {
        return R.string.PostLocationAndContact;
    }
}
