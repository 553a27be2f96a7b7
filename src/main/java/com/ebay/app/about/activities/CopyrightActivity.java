package com.ebay.app.about.activities;

import com.ebay.app.R;
import com.ebay.app.about.screens.CopyrightFragment;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;

public class CopyrightActivity extends NavigationDrawerActivity {

	@Override
	public BaseFragment getInitialFragment() {
		return new CopyrightFragment();
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Copyright);
	}

	@Override
	protected boolean atTopLevelScreen() {
		return false;
	}
}
