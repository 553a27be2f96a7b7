package com.ebay.app.userAccount.login.socialLogin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.userAccount.login.LoginTrackingHelper;

/**
 * A base class for handling social login.
 * <p/>
 * The class keeps a single instance referencing the social login implementation of the provider in use.
 */
public abstract class SocialLoginHandler {
    /**
     * One handler per process; it is replaced when a different provider starts, and cleared by
     * clearInstance, logoutAll and cancelLogin.
     */
    private static SocialLoginHandler instance;
    protected SocialLoginCallback callback;
    protected SocialLoginProvider provider = null;

    protected void logLoginEvent(SocialLoginProvider provider, String gaEvent) {
        logEvent(provider, gaEvent, null);
    }

    /**
     * Assigns the static instance as a side effect; provider is expected to be GOOGLE or FACEBOOK.
     */
    private static SocialLoginHandler createHandler(SocialLoginProvider provider) {
        if (SocialLoginProvider.GOOGLE.equals(provider)) {
            instance = getProviderFactory().createDefaultFlow();
        } else if (SocialLoginProvider.FACEBOOK.equals(provider)) {
            instance = getProviderFactory().getProvider();
        }

        // Stored provider
        instance.provider = provider;

        return instance;
    }

    /**
     * provider must be non-null. A handler is reused only for the same provider, and the callback
     * is replaced on every call, so the latest caller gets the results.
     */
    public static SocialLoginHandler start(SocialLoginProvider provider, SocialLoginCallback callback, Fragment hostFragment, View source) {
        // Determine whether the instance exists first
        boolean instanceExists = (instance != null);

        // Ensure the instance is referencing the correct provider
        if (!instanceExists || (!provider.equals(instance.provider))) {
            // Either it doesn't exist or it is referencing the wrong LoginHandler
            instance = createHandler(provider);
        }

        instance.setCallback(callback);
        instance.startLogin(hostFragment, source);
        return instance;
    }

    public static SocialLoginHandler getInstance() {
        return instance;
    }


    /**
     * Detaching the callback keeps later asynchronous events on the old handler from reaching its
     * former caller.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.callback = null;
        }
        instance = null;
    }

    /**
     * Both logging methods use custom dimension index 19; here the category comes from
     * textDimension instead of the login source.
     */
    protected void logEventWithDimension(SocialLoginProvider provider, String gaEvent, String eventLabel, String textDimension) {
        Activity parentActivity = null;
        if (callback != null) {
            parentActivity = callback.getActivity2();
        }
        new AnalyticsBuilder()
                .setDimension(Integer.valueOf(19), provider.getAnalyticsCustomDimensionName())
                .setCategoryName(textDimension)
                .setPageName(AnalyticsUtils.getLastPageViewName())
                .setLabel(eventLabel)
                .trackSecondaryAction(gaEvent);
    }

    protected void logEvent(SocialLoginProvider provider, String gaEvent, String eventLabel) {
        // With no callback, the login source is looked up with a null activity.
        Activity parentActivity = callback == null ? null : callback.getActivity2();
        new AnalyticsBuilder()
                .setDimension(Integer.valueOf(19), provider.getAnalyticsCustomDimensionName())
                .setCategoryName(LoginTrackingHelper.getLoginSource(parentActivity))
                .setPageName(AnalyticsUtils.getLastPageViewName())
                .setLabel(eventLabel)
                .trackSecondaryAction(gaEvent);
    }

    /**
     * Uses new handlers rather than the current instance, so logout runs even if no login was
     * started in this process.
     */
    public static void logoutAll() {
        SocialLoginHandler googleLoginHandler = getProviderFactory().createDefaultFlow();
        SocialLoginHandler fbLoginHandler = getProviderFactory().getProvider();
        googleLoginHandler.logout();
        fbLoginHandler.logout();
        clearInstance();
    }

    public static boolean isAnyProviderLoggedIn() {
        SocialLoginHandler googleLoginHandler = getProviderFactory().createDefaultFlow();
        SocialLoginHandler fbLoginHandler = getProviderFactory().getProvider();
        // Always false while debug is enabled.
        return !AppSettingsManager.getInstance().isDebugEnabled() && (fbLoginHandler.isLoggedIn() || googleLoginHandler.isLoggedIn());
    }

    private static SocialLoginConfig getProviderFactory() {
        return AppConfig.instanceOf().createSocialLoginConfig();
    }

    public void setCallback(SocialLoginCallback callback) {
        this.callback = callback;
    }

    public abstract void startLogin(Fragment hostFragment, View source);

    public abstract void logout();

    protected abstract boolean isLoggedIn();

    public abstract void onLoginSuccess();

    public abstract boolean handlesRequestCode(int requestCode);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * For logging cancelled result to analytics and notifying the callback that login is done.
     *
     * @param provider Cancelled login provider.
     */
    protected void cancelLogin(SocialLoginProvider provider) {
        logLoginEvent(provider, "LoginCancel");
        // Cleared before the callback runs, so the next start builds a new handler; a late event
        // with no callback is ignored.
        instance = null;
        if (callback != null) {
            callback.onLoginCancelled(provider);
        }
    }

    /**
     * For logging login failed result to analytics and logout the current user.
     */
    public abstract void onLoginFailed();

}
