package com.ebay.app.contactPoster.activities;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.contactPoster.reply.ReplyToAdFragment;

/**
 * The reply form of an ad (its "ad" and optional "ReplyTemplate" arguments come in the "args"
 * extra, as ContactPosterIntentFactory puts them).
 */
public class ContactPosterActivity extends NavigationDrawerActivity {

    @Override
    protected BaseFragment getInitialFragment() {
        ReplyToAdFragment fragment = new ReplyToAdFragment();
        fragment.setArguments(getArguments());
        return fragment;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.ReplyToAd);
    }
}
