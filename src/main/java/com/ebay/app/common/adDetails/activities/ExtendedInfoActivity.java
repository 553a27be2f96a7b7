/*
 * Hosts an ExtendedInfoFragment in a non-top-level screen. createIntent packs the extended info
 * and the ad into a bundle under "args", and the fragment receives the activity's arguments
 * whenever there are any.
 */
package com.ebay.app.common.adDetails.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.ExtendedInfoFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.extendedInfo.ExtendedInfo;
import com.ebay.app.common.utils.AppInstance;

public class ExtendedInfoActivity extends NavigationDrawerActivity {

    /**
     * Uses the application context, so the intent does not depend on the calling activity.
     */
    public static Intent createIntent(ExtendedInfo extendedInfo, Ad ad){
        Bundle args = new Bundle();
        args.putParcelable("extended_info", extendedInfo);
        args.putParcelable("ad", ad);

        Intent intent = new Intent(AppInstance.getInstance(), ExtendedInfoActivity.class);
        intent.putExtra("args", args);

        return intent;
    }

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.extended_info_activity;
    }

    @Override
    protected String getActivityTitle() {
        // No fixed title is supplied; onResume refreshes the action bar title each time the screen
        // returns.
        return null;
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }

    @Override
    protected BaseFragment getInitialFragment() {
        BaseFragment fragment = new ExtendedInfoFragment();
        Bundle args = getArguments();
        if(args!=null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateActionBarTitle();
    }
}
