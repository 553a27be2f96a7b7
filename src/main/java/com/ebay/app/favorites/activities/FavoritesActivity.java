/*
 * Hosts the favorites screen inside the navigation drawer, showing a watchlist fragment first, and
 * listens on the default EventBus while started. Shadow events toggle the bottom shadow on the
 * main thread, and a sticky session timeout event leads to one Apptentive engagement.
 */
package com.ebay.app.favorites.activities;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.apptentive.ApptentiveEventState;
import com.ebay.app.common.apptentive.ApptentiveStateStore;
import com.ebay.app.common.apptentive.SessionTimeoutEvent;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.favorites.fragments.WatchlistFragment;
import com.ebay.app.sponsoredAd.markers.HideBottomShadowEvent;
import com.ebay.app.sponsoredAd.markers.ShowBottomShadowEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesActivity extends NavigationDrawerActivity {

    @Override
    protected void onStart() {
        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // repeated onStart from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with onStart, so events posted while stopped are not delivered;
        // sticky ones still reach the next registration.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public BaseFragment getInitialFragment() {
        return new WatchlistFragment();
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Favorites);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowBottomShadowEvent event) {
        showBottomShadow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideBottomShadowEvent event) {
        hideBottomShadow();
    }

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.favorites_activity;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SessionTimeoutEvent sessionTimeoutEvent) {
        // Removing the sticky event first keeps it from being redelivered on the next onStart, so
        // the engagement below happens once per posted event.
        EventBus.getDefault().removeStickyEvent(sessionTimeoutEvent);
        ApptentiveStateStore.getInstance().setSessionState(this, ApptentiveEventState.SENT);
        Apptentive.engage(FavoritesActivity.this, "Session_length_5min");
    }
}
