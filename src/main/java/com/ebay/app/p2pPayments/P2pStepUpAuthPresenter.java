/*
 * Fetches peer-to-peer funding options for a client id and funding type. Depending on the
 * response, it either opens a step-up authentication web view or posts the options on the event
 * bus. start sends the request and returns its Disposable, and the callback checks both the
 * response and the cancelled flag. cancel only stops the web view from opening: a later success is
 * still posted as a funding options result, and errors are posted as error events in either case.
 */
package com.ebay.app.p2pPayments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.p2pPayments.activities.P2pStepUpAuthWebViewActivity;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;
import com.ebay.app.p2pPayments.events.P2pErrorEvent;
import com.ebay.app.p2pPayments.events.P2pFundingOptionsResult;
import com.ebay.app.p2pPayments.callback.P2pCallback;
import com.ebay.app.p2pPayments.callback.model.P2pErrorResult;
import com.ebay.app.p2pPayments.models.P2pFundingOptionsList;
import com.ebay.core.interfaces.AppSettingsCoreInterface;
import com.ebay.core.interfaces.CoreMarkerInterface;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class P2pStepUpAuthPresenter {

    private final ApiService apiService;
    private final P2pFundingSource fundingSource;
    private final EventBus eventBus;
    private final String clientId;
    private final PayPalUrlProvider uriMapper;
    /**
     * Set by cancel and read in the success callback. It is never reset, so after cancel this
     * presenter opens no step-up view again.
     */
    private boolean cancelled = false;

    P2pStepUpAuthPresenter(final String clientId,
                           final ApiService apiService,
                           final P2pFundingSource fundingSource,
                           final PayPalUrlProvider uriMapper,
                           final EventBus eventBus) {
        this.apiService = apiService;
        this.eventBus = eventBus;
        this.clientId = clientId;
        this.fundingSource = fundingSource;
        this.uriMapper = uriMapper;
    }

    /**
     * Builds a presenter from the app-wide config, the default API repository and the default
     * EventBus. The funding source is created from the given marker interface and settings.
     */
    public static P2pStepUpAuthPresenter create(final String clientId,
                                                final CoreMarkerInterface coreMarkerInterface,
                                                final AppSettingsCoreInterface appSettings) {
        return new P2pStepUpAuthPresenter(
            clientId,
            ApiRepositoryImpl.getDefault(),
            AppConfig.instanceOf().createP2pPayments(coreMarkerInterface, appSettings),
            AppConfig.instanceOf().createP2pPaymentSender(),
            EventBus.getDefault());
    }

    private P2pCallback<P2pFundingOptionsList> createCallback(final Context context) {
        return new P2pCallback<P2pFundingOptionsList>() {
            @Override
            protected void handleSuccess(P2pFundingOptionsList result) {
                // If step-up is required but cancel was called, control falls to the else branch
                // and posts whatever options the result holds.
                if (result.isStepUpRequired() && !cancelled) {
                    final Uri uri = result.getStepUpRedirectUri();
                    // The redirect URI passes through the URL provider before launch, so the web
                    // view loads the provider's version of it.
                    final Uri parsedUri = uriMapper.parseUri(uri.toString());
                    launchStepUpWebView(context, parsedUri.toString());
                } else {
                    eventBus.post(new P2pFundingOptionsResult(result.getOptions()));
                }
            }

            @Override
            protected void onError2(P2pErrorResult error) {
                // The error code and message are split out of the error result into a plain event.
                eventBus.post(new P2pErrorEvent(error.getErrorCode(), error.getError()));
            }
        };
    }


    /**
     * Each call sends a new request with a fresh callback that captures this context; the caller
     * disposes the returned Disposable.
     */
    public Disposable start(final Context context) {
        final String fundingType = fundingSource.getFundingType();
        return apiService.getP2pFundingOptions(clientId, fundingType).subscribeWith(createCallback(context));
    }


    private void launchStepUpWebView(final Context context, final String uri) {
        final Intent intent = new Intent(context, P2pStepUpAuthWebViewActivity.class);
        // The step-up URL is passed to the activity in the "step_up_url" extra.
        intent.putExtra("step_up_url", uri);
        context.startActivity(intent);
    }

    public void cancel() {
        cancelled = true;
    }
}
