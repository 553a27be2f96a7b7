/*
 * Ad details screen for recommended ads. It reads a repository ID from its arguments and looks the
 * repository up through a factory that subclasses supply. The action bar title is refreshed on
 * every resume.
 */
package com.ebay.app.recommendations.activities;

import android.os.Bundle;

import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.recommendations.repositories.BaseRecommendedAdRepository;
import com.ebay.app.recommendations.repositories.BaseRecommendedAdRepositoryFactory;

/**
 * A base activity to display recommended ads.
 */
public abstract class BaseRecommendedAdDetailsActivity extends VipAdDetailsActivity {

    /**
     * The ID the recommended ads repository is looked up by
     */
    protected String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Falls back to the installation ID when no ID argument is given. The ID is assigned
        // before super.onCreate so that getRepository already has it if it is called during
        // creation.
        mId = getArguments().getString("ID", AppSettingsManager.getInstance().getInstallationId());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateActionBarTitle();
    }

    @Override
    public BaseRecommendedAdRepository getRepository() {
        return getRepositoryFactory().getRepository(mId);
    }

    protected abstract BaseRecommendedAdRepositoryFactory getRepositoryFactory();

}
