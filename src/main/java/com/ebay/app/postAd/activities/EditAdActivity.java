package com.ebay.app.postAd.activities;

import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.postAd.fragments.PostAdFragment;

/**
 * Edits one of the user's ads, started with createEditIntent(adId), in the same form as posting.
 */
public class EditAdActivity extends AbstractEditAdActivity {

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Edit);
    }

    @Override
    protected BaseFragment getInitialFragment() {
        PostAdFragment fragment = new PostAdFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
