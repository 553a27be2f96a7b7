package com.ebay.app.postAd.activities;

import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.postAd.fragments.PostAdFragment;

/**
 * Posts a new ad. The ad starts empty (a draft is offered by the post form itself) and the form
 * gets the intent's extras, such as shared pictures or a failed post's message.
 */
public class PostActivity extends PostAdBaseActivity {

    @Override
    protected Ad loadAdFromIntent() {
        // getAd makes a new ad with a local id on first use.
        return null;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Post);
    }

    @Override
    protected BaseFragment getInitialFragment() {
        PostAdFragment fragment = new PostAdFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public void closeActivity() {
        finish();
    }
}
