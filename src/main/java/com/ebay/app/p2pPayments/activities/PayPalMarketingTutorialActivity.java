/*
 * Tutorial screen that promotes linking a payment account and drives the link attempt through
 * EventBus events. An IntHolder event carrying a screen number either shows the EULA first, saving
 * the number in screen, or starts a P2pPayPalLinker right away. A "eulaDialog" result can then
 * lead to retryLinking with the saved number. Confirmation and API error events hide the progress
 * bar, and a sticky receipt or funding request closes the screen. Events arrive only between
 * onStart and onStop, and any link still held is cancelled in onDestroy.
 */
package com.ebay.app.p2pPayments.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.DialogEvent;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.tutorial.TutorialContent;
import com.ebay.app.common.tutorial.TutorialView;
import com.ebay.app.common.state.IntHolder;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.EulaManager;
import com.ebay.app.p2pPayments.P2pPayPalLinker;
import com.ebay.app.p2pPayments.callback.model.P2pErrorResult;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.events.P2pApiHolder;
import com.ebay.app.p2pPayments.events.P2pConfirmation;
import com.ebay.app.p2pPayments.events.P2pFundingRequest;
import com.ebay.app.p2pPayments.events.P2pPaymentReceipt;
import com.ebay.core.interfaces.AppSettingsCoreInterface;
import com.ebay.core.interfaces.CoreMarkerInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayPalMarketingTutorialActivity extends BaseActivity {

    private EulaManager eulaDialogHelper = new EulaManager();
    /**
     * Created anew for each link attempt and cleared on destroy; it is null before the first
     * attempt.
     */
    private P2pPayPalLinker linkPresenter;
    private TutorialView tutorialView;
    /**
     * Screen number saved while the EULA is shown, so that retryLinking logs the same value.
     */
    private int screen;

    public static void launch(Context context) {
        // A null context does nothing.
        if (context != null) {
            Intent intent = new Intent(context, PayPalMarketingTutorialActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        logPrimerShown();

        PayPalConfig payPalConfig = AppConfig.instanceOf().createP2pPaymentConfig();
        // getSettings caches its content statically, so the tutorial shows whatever the first call
        // produced. That content is null when the config does not override createSettings.
        TutorialContent tutorialContent = payPalConfig.getSettings();
        tutorialView = new TutorialView(this, tutorialContent);
        setContentView(tutorialView);
    }

    @Override
    public View getRootView() {
        return getWindow().getDecorView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if an object registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // Sticky events posted while the screen is stopped are delivered again on the next
        // register in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (tutorialView != null) {
            tutorialView.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (linkPresenter != null) {
            linkPresenter.cancelLink();
            linkPresenter = null;
        }
        tutorialView = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder event) {
        // Example: an event with value 2 while the EULA is still needed saves 2 and shows the
        // dialog. Otherwise the event shows progress, logs screen=2 and starts linking.
        if (eulaDialogHelper.shouldShowEula()) {
            screen = event.getValue();
            new EulaManager().showEula(this);
        } else {
            showProgressBar();
            logLinkAttempt(event.getValue());
            createLinkPresenter(AppInstance.getInstance(), AppSettingsManager.getInstance());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DialogEvent dialogEvent) {
        if ("eulaDialog".equals(dialogEvent.getDialogName())) {
            // Only a dialog named "eulaDialog" is handled; EulaManager decides from the result
            // whether to run retryLinking.
            eulaDialogHelper.onDialogResult(dialogEvent.getResult(), () -> retryLinking());
        }
    }

    private void retryLinking() {
        logLinkAttempt(screen);
        createLinkPresenter(AppInstance.getInstance(), AppSettingsManager.getInstance());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P2pConfirmation confirmation) {
        hideProgressBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P2pApiHolder apiHolder) {
        hideProgressBar();
        P2pErrorResult result = apiHolder.getApi();
        if (result != null) {
            // A network failure shows a snackbar instead of the error screen; both paths log the
            // failure code.
            if (ApiErrorCode.NETWORK_FAILURE_ERROR == result.getErrorCode()) {
                showNoNetworkSnackBar();
            } else {
                P2pErrorActivity.start(this, result.getError());
            }

            logLinkFailure(result.getErrorCode());
        }
    }


    /**
     * Sticky, so a receipt posted before this screen registered still closes it on register.
     * Removing the event keeps it from closing the next subscriber that registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(P2pPaymentReceipt receipt) {
        // clear the sticky event before closing
        EventBus.getDefault().removeStickyEvent(receipt);
        finish();
    }

    /**
     * Same handling as the receipt: any funding request ends the tutorial.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(P2pFundingRequest request) {
        // clear the sticky event before closing
        EventBus.getDefault().removeStickyEvent(request);
        finish();
    }

    private void createLinkPresenter(CoreMarkerInterface markerInterface, AppSettingsCoreInterface appSetting) {
        linkPresenter = new P2pPayPalLinker(this, markerInterface, appSetting);
        // The disposable returned by link() is handed to the base activity's tracker.
        addRxDisposable(linkPresenter.link());
    }

    private void logLinkAttempt(int screenType) {
        new AnalyticsBuilder()
                .setPageName("P2PPaymentLinkPrimer")
                .setLabel("screen=" + screenType)
                .trackSecondaryAction("P2PPaymentLinkAttempt");
    }

    /**
     * A null code is logged as "err=" with nothing after it.
     */
    private void logLinkFailure(ApiErrorCode code) {
        new AnalyticsBuilder()
                .setPageName("P2PPaymentLinkPrimer")
                .setLabel("err=" + (code != null ? code.toString() : ""))
                .trackSecondaryAction("P2PPaymentLinkFail");
    }

    /**
     * Logged on each onCreate, including recreation after a configuration change.
     */
    private void logPrimerShown() {
        new AnalyticsBuilder().track("P2PPaymentLinkPrimer");
    }
}
