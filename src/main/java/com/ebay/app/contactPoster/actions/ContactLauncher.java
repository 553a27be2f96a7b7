package com.ebay.app.contactPoster.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adDetails.activities.ZoomImageActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.ContactOption;
import com.ebay.app.common.events.DialogEvent;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.EulaManager;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.widgets.ContactButton;
import com.ebay.app.contactPoster.ContactPosterIntentFactory;
import com.ebay.app.messageBox.DisplayNamePromptPolicy;
import com.ebay.app.messageBox.activities.MessageBoxDisplayNameActivity;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.search.map.activities.MapClusterAdDetailsActivity;
import com.ebay.app.search.map.activities.MapSingleAdDetailsActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Starts contact flows for an ad by chat, email, phone or SMS. The Context is held weakly, so
 * getContext() returns null once the screen is collected.
 */
public class ContactLauncher {
    private static final String TAG = Logger.tagFor(ContactLauncher.class);

    private UserAccountManager userAccount;
    private ContactAction contactAction;
    private MessageBoxConfig messageBoxManager;
    private EulaManager eulaManager = new EulaManager();

    private WeakReference<Context> contextRef;

    private String contactSource;
    private String gaLabel;


    public ContactLauncher(Context context) {
        contextRef = new WeakReference<>(context);
        userAccount = UserAccountManager.getInstance();
        contactAction = ContactAction.getInstance();
        messageBoxManager = MessageBoxConfig.fromAppConfig();
        EventBus.getDefault().register(this);
    }

    /**
     * Start the launcher.  Subscribe to event bus, if not already subscribed, and try resume pending
     * contact if can be resumed.
     */
    public void start() {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // Runs after registration so a contact deferred for login continues when the screen
        // returns.
        contactAction.resumePendingContact();
    }

    /**
     * Stop the launcher.  Unsubscribe from event bus.
     */
    public void stop() {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Clear any resources used by Intent launcher.
     */
    public void destroy() {
        // ContactAction is a process-wide singleton, so this call also reaches other launchers
        // that share it.
        contactAction.dispose();
    }


    /**
     * Triggered from contact options action on view ad
     */
    public void contactWithOptions(Ad ad, ContactOption option) {
        // The option's label becomes the GA label; the source is always "VIP".
        contactInternal(ad, option.getMethod(), option.getButton(), option.getLabel(), "VIP", true);
    }

    /**
     * Contact an ad via this Launcher for specified {@link Ad.ContactMethod}.
     * Tracks the contact from the VIP as normal.
     *
     * @param ad        The ad we are contacting about
     * @param method    The method via which to contact.
     * @param button    Optional. If this is non-null, we will call {@link ContactButton#showProgress()}
     *                  while loading, and {@link ContactButton#hideProgress()} when it
     *                  completes.
     */
    public void contact(final Ad ad, final Ad.ContactMethod method, final ContactButton button) {
        contactInternal(ad, method, button, null, "VIP",true);
    }

    /**
     * Contact an ad via this Launcher for specified {@link Ad.ContactMethod}.
     * Tracks the contact as normal.
     *
     * @param ad            The ad we are contacting about
     * @param method        The method via which to contact.
     * @param button        Optional. If this is non-null, we will call {@link ContactButton#showProgress()}
     *                      while loading, and {@link ContactButton#hideProgress()} when it
     *                      completes.
     * @param contactSource The name of the source of the contact
     */
    public void contactWithLabel(final Ad ad, final Ad.ContactMethod method,
                                 final ContactButton button, String contactSource) {
        contactInternal(ad, method, button, null, contactSource, true);
    }

    /**
     * Contact an ad via this Launcher for specified {@link Ad.ContactMethod}.
     * This method is designed to provide functionality used internally by this class without tracking
     *
     * @param ad            The ad we are contacting about
     * @param method        The method via which to contact.
     * @param button        Optional. If this is non-null, we will call {@link ContactButton#showProgress()}
     *                      while loading, and {@link ContactButton#hideProgress()} when it
     *                      completes.
     */
    private void contactSilently(final Ad ad, final Ad.ContactMethod method, final ContactButton button) {
        contactInternal(ad, method, button, null, "VIP",false);
    }

    /**
     * Contact an ad via this Launcher for specified {@link Ad.ContactMethod}.
     *
     * @param ad        The ad we are contacting about
     * @param method    The method via which to contact.
     * @param contactSource The name of the source of the contact
     * @param button    Optional. If this is non-null, we will call {@link ContactButton#showProgress()}
     *                  while loading, and {@link ContactButton#hideProgress()} when it
     *                  completes.
     * @param shouldTrack True indicates that contact events should be tracked, otherwise false.
     */
    private void contactInternal(final Ad ad, final Ad.ContactMethod method,
                             final ContactButton button, String gaLabel, String contactSource,
                             boolean shouldTrack) {
        if (ad == null) return;
        // gaLabel and contactSource live on the instance and are read later by addTrackingArgs and
        // trackContactEvent. A later call overwrites them before callbacks of an earlier one use
        // them.
        this.gaLabel = gaLabel;
        this.contactSource = contactSource;
        // Start contact flow
        switch (method) {
            case CHAT:
                // Chat requires login. When logged out, only the login nudge with request code 10
                // is shown.
                if (!UserAccountManager.getInstance().isLoggedIn()) {
                    new AnalyticsBuilder()
                            .useDefaultPageName()
                            .setCategoryName(this.contactSource)
                            .setLabel("Message")
                            .trackSecondaryAction("LoginRegChoice");
                    showLoginNudge(ad, method);
                } else {
                    if (hasExistingConversation(ad)) {
                        if (new DisplayNamePromptPolicy().shouldShowDisplayNamePrompt()) {
                            openMessageBoxDisplayName();
                        } else {
                            startContact(ad);
                        }
                    } else {
                        if (new DisplayNamePromptPolicy().shouldShowDisplayNamePrompt()) {
                            openMessageBoxDisplayName();
                        } else {
                            startContact(ad);
                        }
                    }
                }
                break;
            case EMAIL:
                // After EULA acceptance the flow reruns through contact(), which resets gaLabel to
                // null and the source to "VIP".
                if (eulaManager.shouldShowEula()) {
                    showEulaThen(ad, () -> retryContact(ad, method, button));
                } else {
                    if (!UserAccountManager.getInstance().isLoggedIn()) {
                        new AnalyticsBuilder()
                                .useDefaultPageName()
                                .setCategoryName(this.contactSource)
                                .setLabel("Email")
                                .trackSecondaryAction("LoginRegChoice");
                        showLoginNudge(ad, method);
                    } else {
                        // When email is disabled for the ad, nothing happens and no feedback is
                        // given.
                        if (ad.isEmailEnabledForAd()) {
                            startEmailContact(ad);
                        }
                    }
                }
                break;
            case PHONE:

                // Begin events are sent before the number is resolved, so they count attempts that
                // later fail. EULA retries go through contactSilently and are not counted twice.
                if(shouldTrack) {
					trackContactEvent(ad, "R2SPhoneBegin", "Call");
                }

                // ContactAction performs the EULA, login and number checks; CallbackBase only
                // reacts to the outcome.
                contactAction.contact(ad, getContext(), ContactAction.ContactActionType.PHONE_CALL, new CallbackBase(ad, method, button) {
                    @Override
                    protected void launchIntent(Uri uri) {
                        dialPhone(uri);
                    }
                });
                break;
            case SMS:
                if(shouldTrack) {
					trackContactEvent(ad, "R2SSMSBegin", "SMS");
                }

                contactAction.contact(ad, getContext(), ContactAction.ContactActionType.SMS, new CallbackBase(ad, method, button) {
                    @Override
                    protected void launchIntent(Uri uri) {
                        sendSms(ad, uri);
                    }
                });
                break;
        }
    }

    private void retryContact(final Ad ad, final Ad.ContactMethod method, final ContactButton button) {
        contact(ad, method, button);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DialogEvent event) {
        // Only results of the dialog tagged "eulaDialog" are forwarded.
        if ("eulaDialog".equals(event.getDialogTag())) {
            eulaManager.onDialogResult(event.getResult(), null);
        }
    }

    /**
     * Mutates and returns the same Bundle. GaLabel is added only when non-blank; the category is
     * always set.
     */
    private Bundle addTrackingArgs(final Bundle args) {

        if (!StringUtils.isBlank(gaLabel)) {
            args.putString("GaLabel", gaLabel);
        }
        args.putString("ContactUserBeginCategory", getContactCategory());

        return args;
    }

    /**
     * View Ad Contact Category
     */
    public String getContactCategory() {
        // Zoom screens report their own page name, defaulting to "VIPGallery", and map ad screens
        // report "MapVIP". Anything else, including no activity found, is "VIP".
        NavigationDrawerActivity currentActivity = MiscUtils.findAppActivity(getContext());
        if (currentActivity != null && currentActivity instanceof ZoomImageActivity) {
            ZoomImageActivity zoomActivity = ((ZoomImageActivity) currentActivity);
            if (zoomActivity.getGaPageName() != null) {
                return zoomActivity.getGaPageName();
            } else {
                return "VIPGallery";
            }
        } else if (currentActivity != null && (currentActivity instanceof MapClusterAdDetailsActivity || currentActivity instanceof MapSingleAdDetailsActivity)) {
            return "MapVIP";
        }
        return "VIP";
    }

    public void startContact(Ad ad) {
        Intent intent = new ContactPosterIntentFactory().createIntentForAd(ad);
        Bundle args = intent.getBundleExtra("args");
        // Keeps any args the factory put in the intent and adds the tracking keys to them.
        args = (args == null ? new Bundle() : args);
        intent.putExtra("args", addTrackingArgs(args));
        startActivitySafely(intent);
    }

    public void startEmailContact(Ad ad) {
        Intent intent = new ContactPosterIntentFactory().createContactIntent(ad);
        Bundle args = intent.getBundleExtra("args");
        args = (args == null ? new Bundle() : args);
        intent.putExtra("args", addTrackingArgs(args));
        startActivitySafely(intent);
    }


    private void showEulaThen(Ad ad, Runnable runnable) {
        new AnalyticsBuilder()
                .setAd(ad)
                .track("EULAReply");
        // The runnable is what runs once the user accepts the EULA.
        eulaManager.setOnAcceptCallback(runnable);
        eulaManager.showEula(MiscUtils.findAppActivity(getContext()));
    }

    private void dialPhone(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(uri);
        try {
            startActivitySafely(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.logWarningWithError(TAG, "Attempt to dial on a device which does not support phone", ex);
        }
    }

    private void startActivityForResultSafely(Intent intent, int requestCode) {
        NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
        // Does nothing when no app activity is found or it is finishing, so a launch after the
        // screen closes is dropped.
        if (activity != null && !activity.isFinishing()) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private void startActivitySafely(Intent intent) {
        NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
        // Same guard as above: no activity, or a finishing one, means the intent is dropped.
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        }
    }


    /**
     * Tracks the start of a contact action.
     *
     * @param ad   the currently displayed ad.
     * @param action     action to track.
     * @param label      label to associate with action.
     */
    private void trackContactEvent(Ad ad, String action, String label) {
        // When login will be required, an extra LoginRegChoice event precedes the action event.
        if (!UserAccountManager.getInstance().isLoggedIn() && AppConfig.instanceOf().isPushRequired()) {
            new AnalyticsBuilder()
                    .setAd(ad)
                    .setCategoryName(contactSource)
                    .useDefaultPageName()
                    .setLabel(label)
                    .trackSecondaryAction("LoginRegChoice");
        }
        
        new AnalyticsBuilder().setAd(ad)
                .setCategoryName(contactSource)
                .useDefaultPageName()
                .trackSecondaryAction(action);
    }

    private boolean hasExistingConversation(Ad ad) {
        Conversation conversation = ConversationRepositoryImpl.getInstance().getConversationForAd(ad);
        // Needs at least one message, chat allowed for the ad, and a logged-in user. A
        // conversation with no messages counts as none.
        return conversation != null
                && !conversation.getConversationMessages().isEmpty()
                && messageBoxManager.canChatAbout(ad)
                && userAccount.isLoggedIn();
    }

    /**
     * Inner class, so it keeps the launcher reachable while ContactAction holds it, including as a
     * pending contact.
     */
    abstract class CallbackBase implements ContactAction.ContactCallback {
        private final Ad ad;
        private final Ad.ContactMethod method;
        private ContactButton button;

        CallbackBase(Ad ad, Ad.ContactMethod method, ContactButton button) {
            this.ad = ad;
            this.method = method;
            this.button = button;
        }

        protected abstract void launchIntent(Uri uri);

        @Override
        public void onLoadingStarted() {
            if (button != null) {
                button.showProgress();
            }
        }

        @Override
        public void onUriReady(Uri uri) {
            if (button != null) {
                button.hideProgress();
            }
            // A null Uri, which comes from an empty resolved number, only stops the progress. No
            // intent starts and no toast is shown.
            if (uri != null) {
                launchIntent(uri);
            }
        }

        @Override
        public void onNoNumber() {
            // The toast shows only when a button was given, so callers without a button get no
            // feedback.
            if (button != null) {
                button.hideProgress();
                ViewUtils.showToast(R.string.PhoneNumberNotAvailable, Toast.LENGTH_LONG);
            }
        }

        /**
         * The retry is not tracked, because the Begin event was already sent for this attempt.
         */
        private void retry() {
            contactSilently(ad, method, button);
        }

        @Override
        public void onEulaRequired() {
            showEulaThen(ad, this::retry);
        }
    }

    private void showLoginNudge(Ad ad, Ad.ContactMethod method) {
        Bundle loginArgs = new Bundle();
        loginArgs = addTrackingArgs(loginArgs);
        loginArgs.putParcelable("ad", ad);

        NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
        if (activity != null) {
            // Request code 10 for chat, 21 for every other method.
            int requestCode = method == Ad.ContactMethod.CHAT? 10 : 21;
            activity.gotoLoginActivity(null, getContext().getResources().getString(R.string.LoginNudgeText), requestCode, loginArgs);
        }
    }

    private void openMessageBoxDisplayName() {
        Intent intent = new Intent(getContext(), MessageBoxDisplayNameActivity.class);
        // The display-name result returns to the app activity under request code 6263.
        startActivityForResultSafely(intent, 6263);
    }

    private void sendSms(Ad ad, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        // Prefills "Re: " plus the ad title; a null title yields "Re: null".
        intent.putExtra("sms_body", "Re: "+ad.getTitle());
        try {
            startActivitySafely(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.logWarningWithError(TAG, "Attempt to SMS on a device which does not support SMS", ex);
        }
    }

    public Context getContext() {
        // Null once the Context is collected; callers pass it on without checking.
        return contextRef.get();
    }
}
