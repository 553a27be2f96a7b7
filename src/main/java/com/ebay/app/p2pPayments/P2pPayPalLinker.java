/*
 * Starts linking a PayPal account for peer-to-peer payments in a custom tab. link fetches a
 * session token for the configured funding type. On success it posts a confirmation event on the
 * default EventBus and opens the URL the provider builds from the token; on failure it posts the
 * error as an event. The tab client gets app-scheme timeout and cancel URIs when the linker is
 * built, and cancelLink cancels it. The caller owns the returned Disposable.
 */
package com.ebay.app.p2pPayments;

import android.content.Context;
import android.net.Uri;

import com.ebay.app.R;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;
import com.ebay.app.p2pPayments.events.P2pApiHolder;
import com.ebay.app.p2pPayments.events.P2pConfirmation;
import com.ebay.app.p2pPayments.callback.P2pCallback;
import com.ebay.app.p2pPayments.callback.model.P2pErrorResult;
import com.ebay.core.interfaces.AppSettingsCoreInterface;
import com.ebay.core.interfaces.CoreMarkerInterface;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class P2pPayPalLinker {
    private final Context context;
    private final AppConfig appConfig;
    private final CoreMarkerInterface accountProvider;
    private final AppSettingsCoreInterface settings;
    private final PayPalUrlProvider uriMapper;
    private final ApiService paypalService;
    /**
     * Opens the link URL in a custom tab. The timeout and cancel URIs are set on it once, in the
     * constructor.
     */
    private final CustomTabClient loadingDialog;

    public P2pPayPalLinker(final Context context,
                           final CoreMarkerInterface accountProvider,
                           final AppSettingsCoreInterface settings) {
        // Pulls in the config singleton, the URL provider from createP2pPaymentSender, the default
        // API repository and a new tab client. The package-private constructor takes all of these
        // directly.
        this(context,
            accountProvider,
            AppConfig.instanceOf(),
            settings,
            AppConfig.instanceOf().createP2pPaymentSender(),
            ApiRepositoryImpl.getDefault(),
            new CustomTabClient(context));
    }

    P2pPayPalLinker(final Context context,
                    final CoreMarkerInterface accountProvider,
                    final AppConfig appConfig,
                    final AppSettingsCoreInterface settings,
                    final PayPalUrlProvider uriMapper,
                    final ApiService paypalService,
                    final CustomTabClient loadingDialog) {
        this.context = context;
        this.accountProvider = accountProvider;
        this.settings = settings;
        this.uriMapper = uriMapper;
        this.paypalService = paypalService;
        this.appConfig = appConfig;
        this.loadingDialog = loadingDialog;
        // Set at construction, so both URIs are in place before any link call can open a URL.
        this.loadingDialog.setTimeoutUri(buildResultUri("timeout"));
        this.loadingDialog.setCancelUri(buildResultUri("cancel"));
    }

    public Disposable link() {
        return createLinkSubscription(accountProvider, settings);
    }

    public void cancelLink() {
        loadingDialog.cancel();
    }

    /**
     * For the result "cancel", this builds <scheme>://p2p-pay/paypal/link?result=cancel, where the
     * scheme comes from the url_scheme string resource.
     */
    private Uri buildResultUri(final String result) {
        return new Uri.Builder()
            .scheme(context.getString(R.string.url_scheme))
            .authority("p2p-pay")
            .appendPath("paypal")
            .appendPath("link")
            .appendQueryParameter("result", result)
            .build();
    }

    private Disposable createLinkSubscription(final CoreMarkerInterface accountProvider, final AppSettingsCoreInterface settings) {
        // A new funding source is created on each link call from the current account provider and
        // settings, so the funding type reflects them at that moment.
        final P2pFundingSource fundingSource = appConfig.createP2pPayments(accountProvider,settings);
        final String fundingType = fundingSource.getFundingType();

        return paypalService
            .getSessionToken(fundingType)
            .subscribeWith(new P2pCallback<String>() {
                @Override
                protected void handleSuccess(String result) {
                    // The confirmation event is posted before the tab opens, so listeners hear of
                    // the success first.
                    EventBus.getDefault().post(new P2pConfirmation());

                    // The raw session token result goes through the URL provider, which turns it
                    // into the address the tab loads.
                    loadingDialog.openUrl(uriMapper.parseUri(result).toString());
                }

                @Override
                protected void onError2(P2pErrorResult error) {
                    EventBus.getDefault().post(new P2pApiHolder(error));
                }
            });
    }
}
