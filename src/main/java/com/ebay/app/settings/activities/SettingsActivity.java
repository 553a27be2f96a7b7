package com.ebay.app.settings.activities;

import android.content.Intent;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.p2pPayments.events.P2pCancellation;
import com.ebay.app.p2pPayments.events.P2pRefund;
import com.ebay.app.settings.notifications.SettingsPreferenceFragment;
import com.ebay.app.userAccount.UserAccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends NavigationDrawerActivity {

    @Override
    public BaseFragment getInitialFragment() {
        return new SettingsPreferenceFragment();
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super.onStart; onStop calls c before super.onStop, so the two calls mirror
        // each other.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent(i);

        // Replaces the stored intent so later getIntent calls see the newest one, not the one that
        // started the activity.
        setIntent(i);
    }


    @Override
    protected String getActivityTitle() {
        return getString(R.string.Settings);
    }

    /**
     * Sticky, so a refund posted before this screen subscribed is still delivered; runs on the
     * main thread because it may finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(P2pRefund p2pRefund) {
        clearSessionAndFinish();
        // Runs after clearSessionAndFinish, whether or not that returned early.
        EventBus.getDefault().removeStickyEvent(P2pRefund.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(P2pCancellation p2pCancellation) {
        clearSessionAndFinish();
        EventBus.getDefault().removeStickyEvent(P2pCancellation.class);
    }

    /**
     * Clears the user profile state when a user is signed in, then closes the screen.
     */
    private void clearSessionAndFinish() {
        // With no logged-in user the profile is left untouched and the screen stays open.
        if (TextUtils.isEmpty(UserAccountManager.getInstance().getUserId())) {
            return;
        }

        final UserProfileManager userProfileManager = UserProfileManager.getInstance();
        // A cached profile is evicted first, so the reload below replaces it with the changed
        // payment state; the reload runs either way.
        if (userProfileManager.getCurrentProfile() != null) {
            userProfileManager.refreshCurrentProfile();
        }
        userProfileManager.refreshProfile();

        // The screen closes only after the profile calls above have run.
        finish();
    }
}
