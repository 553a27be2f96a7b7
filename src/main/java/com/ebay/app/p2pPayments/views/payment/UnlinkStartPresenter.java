/*
 * Runs the PayPal unlink flow. It shows the configured explanation, then launches the unlink URL
 * in a custom tab with a progress bar. On success it closes the screen and posts a sticky
 * P2pRefund event. onUnlinkSuccess does nothing until startUnlink has run, because the stored
 * unlinkUrl marks the process as started.
 */
package com.ebay.app.p2pPayments.views.payment;

import android.content.Context;
import android.text.TextUtils;

import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;
import com.ebay.app.p2pPayments.events.P2pRefund;

import org.greenrobot.eventbus.EventBus;

public class UnlinkStartPresenter {

    public interface UnlinkStartView {
        void showProgressBar();
        void showSecondaryMessage(String secondaryMessage);
        void trackUnlinkBegin();
        Context getApplicationContext();
        void finish();
    }

    private final UnlinkStartView view;
    private final PayPalUrlProvider urlProvider;
    private final PayPalConfig config;
    private final CustomTabClient customTabClient;
    /**
     * Null until startUnlink; it stays set afterwards and serves as the started flag.
     */
    private String unlinkUrl;
    private EventBus eventBus;

    public UnlinkStartPresenter(UnlinkStartView view, PayPalUrlProvider urlProvider, PayPalConfig payPalConfig, CustomTabClient customTabClient) {
        this.view = view;
        this.urlProvider = urlProvider;
        this.config = payPalConfig;
        this.customTabClient = customTabClient;
    }

    /**
     * It shows the unlink message.
     */
    public void showUnlinkMessage() {
        // Throws IllegalArgumentException when the config yields null or empty text, so the view
        // is never given a blank message.
        String secondaryMessage = config.getSecondaryUnlinkMessage(view.getApplicationContext());
        if (TextUtils.isEmpty(secondaryMessage)) {
            throw new IllegalArgumentException("Hey dev you need to provide a proper unlinking secondary message");
        }
        view.showSecondaryMessage(secondaryMessage);
    }

    /**
     * It starts the unlink process by opening the configured url.
     */
    public void startUnlink() {
        unlinkUrl = urlProvider.getUnlinkUrl();

        if (TextUtils.isEmpty(unlinkUrl)) {
            throw new IllegalArgumentException("Hey dev you need to provide a Unlink url in the config file!");
        }

        view.trackUnlinkBegin();
        // Tracking is logged before the tab is launched; the progress bar is shown after the
        // launch call.
        customTabClient.launch(unlinkUrl);

        view.showProgressBar();
    }

    /**
     * It finishes the activity.
     */
    public void finishScreen() {
        view.finish();
    }

    /**
     * Closes the custom tab.
     */
    public void closeCustomTab() {
        customTabClient.close();
    }

    /**
     * Callback for when an unlink is successfully completed.
     */
    public void onUnlinkSuccess() {
        if(unlinkUrl == null)return; // We have not started the unlink process

        view.finish();
        // Sticky posting keeps the event on the bus, so subscribers registered after this screen
        // finishes still receive it.
        getEventBus().postSticky(new P2pRefund());
    }

    /**
     * Package-private so another bus can be supplied; otherwise getEventBus falls back to
     * EventBus.getDefault() on first use.
     */
    void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    private EventBus getEventBus() {
        if (eventBus == null) {
            setEventBus(EventBus.getDefault());
        }
        return eventBus;
    }

}
