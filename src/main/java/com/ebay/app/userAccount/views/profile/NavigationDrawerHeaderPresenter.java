/*
 * Drives the navigation drawer's header from the signed-in account rather than from a user picked
 * by the caller. onStart registers this presenter as a weak login-state listener and an EventBus
 * subscriber. It then shows the sign-in container or starts listening for the current profile, and
 * onStop undoes both registrations. When the base class posts updateView, the header shows the
 * profile container with a placeholder image, the name if the view holds one, and the account
 * email. A photo-removal event resets the header image on the main thread.
 */
package com.ebay.app.userAccount.views.profile;

import android.app.Activity;

import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.edit.events.RemoveUserPhotoEvent;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.app.userAccount.views.NavigationDrawerHeader;
import com.ebay.core.logging.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for the user profile header of the navigation drawer.
 */
public class NavigationDrawerHeaderPresenter extends BaseUserPresenter<NavigationDrawerHeader> implements UserAccountManager.LoginStateListener {

    public NavigationDrawerHeaderPresenter(NavigationDrawerHeader navigationDrawerHeader) {
        this(navigationDrawerHeader, UserAccountManager.getInstance(), UserProfileManager.getInstance(), AppInstance.getInstance());
    }

    protected NavigationDrawerHeaderPresenter(NavigationDrawerHeader navigationDrawerHeader, UserAccountManager userAccountManager, UserProfileManager userProfileManager, ResourceProvider context) {
        // Starts with no profile; the base listener fills it once the signed-in user's profile
        // loads.
        super(navigationDrawerHeader, null, userAccountManager, context, userProfileManager);
    }

    /**
     * LoginStateListener callback, not used by this presenter.
     *
     * @param isLoggedIn is the user logged in or not.
     */
    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        // intentionally empty
    }

    @Override
    public void onLogoutStateChanged(boolean loggedOut) {
        // Skips the update when no activity is found or it is finishing, so a closing screen is
        // not redrawn.
        Activity attachedActivity = MiscUtils.findActivity(view.getContext());
        if(attachedActivity != null && !attachedActivity.isFinishing()) {
            updateDisplay(loggedOut);
        }
    }

    @Override
    public void onStart() {
        // Listen for any profile changes
        boolean isLoggedIn = accountManager.isLoggedIn();
        updateDisplay(isLoggedIn);
        accountManager.addWeakLoginStateListener(this);

        // The isRegistered guard keeps repeated onStart calls from registering twice, which
        // EventBus treats as an error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        accountManager.removeLoginStateListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void getDefaultName() {
        view.closeDrawer();
        view.promptSignIn();
    }

    private void updateDisplay(boolean isLoggedIn) {
        if (isLoggedIn) {
            // Refreshes the signed-in user's profile; the header is drawn later, when setProfile
            // posts updateView.
            startListening(userProfileManager);
        } else {
            // Shows the sign-in prompt and hides the profile in one step.
            view.showSignInContainer();
        }
    }

    @Override
    protected void updateView() {
        view.showProfileContainer();
        view.loadPlaceholderImage();

        // Tests the name the view already holds, not the value of getDisplayName.
        if (hasDisplayName()) {
            view.showDisplayName();
        } else {
            view.hideNameView();
        }

        if (hasUserId()) {
            // getUserId returns the account email, so this passes the email to setEmail.
            view.setEmail(getUserId());
        } else {
            view.hideEmail();
        }
    }

    @Override
    protected String getDisplayName() {
        // Reads the manager's current profile instead of the stored one, so
        // getDisplayNameOrFallback follows the signed-in user.
        UserProfile currentProfile = userProfileManager.getCurrentProfile();
        return currentProfile != null ? currentProfile.getDisplayName() : "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileImageRemoved(RemoveUserPhotoEvent event) {
        view.resetProfileImage();
    }

    private boolean hasDisplayName() {
        return !StringUtils.isBlank(view.getDisplayName());
    }

    private boolean hasUserId() {
        return !StringUtils.isBlank(getUserId());
    }

    private String getUserId() {
        return accountManager.getUserEmail();
    }
}
