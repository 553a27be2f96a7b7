/*
 * Runs a PayPal checkout for a single-ad feature order inside a WebView and watches each
 * navigation for the configured success and cancel markers. On a success URL it either applies the
 * purchased features or reconciles the payment, depending on AppConfig.isAgeVerified(). On a
 * cancel URL it tracks the cancel and hands back to the activity. Each step is posted as a sticky
 * EventBus event that this same fragment consumes while resumed, so a result arriving while paused
 * is delivered on the next resume. Outcomes end in a success dialog, a return to My Ads or an
 * error dialog, with analytics tracked along the way. The url, post data, order, order id and
 * error message survive recreation through instance state.
 */
package com.ebay.app.featurePurchase.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsParams;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.WebViewFragment;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.NetworkUtils;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.FeatureRequestBuilder;
import com.ebay.app.featurePurchase.PaymentReconcileRequestBuilder;
import com.ebay.app.featurePurchase.activities.FeaturePurchaseBaseActivity;
import com.ebay.app.featurePurchase.events.ApiResponseEvent;
import com.ebay.app.featurePurchase.events.PayPalWebViewStateEvent;
import com.ebay.app.featurePurchase.events.PurchaseCompletedEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.raw.RawApplyPurchasedFeaturesRequestBody;
import com.ebay.app.featurePurchase.models.raw.RawFeatureOrderResponse;
import com.ebay.app.featurePurchase.models.raw.RawReconcilePaymentRequest;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.userAccount.UserAccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the button and custom-view listener for the dialogs it builds, because each builder is
 * given getClass() so the callbacks come back to this fragment type.
 */
public class PayPalCheckoutFragment extends WebViewFragment implements BaseDialogFragment.ButtonClickListener, BaseDialogFragment.ViewActionListener {
    private static final String ORDER_COMPLETED_DIALOG_TAG = "orderCompleted";
    /**
     * Bundle key for an optional custom message, written by showOrderCompletedDialog and read back
     * in onViewAction.
     */
    private static final String ORDER_COMPLETED_MESSAGE_KEY = "orderCompletedMessage";
    private static final String ORDER_PROGRESS_DIALOG_TAG = "orderProgress";

    /**
     * These keys are used both for the fragment arguments and for saved instance state, so
     * onCreate can read either source the same way.
     */
    static final String EXTRA_FEATURED_ORDER = "feature_order";
    static final String PAYMENT_ORDER_ID = "orderId";
    static final String EXTRA_ERROR_DIALOG_MESSAGE = "errorDialogMessage";

    /**
     * Both markers are read from AppConfig once per instance and matched as plain substrings of
     * each intercepted URL.
     */
    private String successUrlMarker = AppConfig.instanceOf().getPaypalConfirmUrl();
    private String cancelUrlMarker = AppConfig.instanceOf().getPaypalCancelUrl();

    private PurchasableItemOrder order;
    private Ad ad;
    private FeatureEligibility featureChecker = new FeatureEligibility();
    private String orderId;
    /**
     * Filled from the "tx" query parameter of the success URL and only sent when the
     * isNetworkAvailable config flag picks it in getApplyOrderId.
     */
    private String transactionId;
    private String postData;
    /**
     * Keeps PostAdPaidCancel from being tracked more than once per fragment instance.
     */
    private boolean cancelTracked = false;

    /**
     * Set by showOrderError and saved in instance state, so the failure label is still available
     * after recreation.
     */
    private String errorDialogMessage; // Important for non-successful tracking

    /**
     * Latched to true by the first success URL, after which shouldOverrideUrlLoading swallows
     * every further navigation.
     */
    private boolean urlHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read the arguments (if we're newly created)
        Bundle bundle = getArguments();
        // Arguments are read first, and saved state then overwrites them on recreation.
        // errorDialogMessage only ever comes from saved state.
        if (bundle != null) {
            url = bundle.getString("WebViewFragment.url");
            postData = bundle.getString("WebViewFragment.postData");
            order = bundle.getParcelable(EXTRA_FEATURED_ORDER);
            orderId = bundle.getString(PAYMENT_ORDER_ID);
        }

        if (savedInstanceState != null) {
            url = savedInstanceState.getString("WebViewFragment.url");
            postData = savedInstanceState.getString("WebViewFragment.postData");
            order = savedInstanceState.getParcelable(EXTRA_FEATURED_ORDER);
            orderId = savedInstanceState.getString(PAYMENT_ORDER_ID);
            errorDialogMessage = savedInstanceState.getString(EXTRA_ERROR_DIALOG_MESSAGE);
        }

        // Precondition: an order must come from the arguments or the saved state, because it is
        // dereferenced here and in the lines below. The single-order check only runs in test mode.
        if (AppSettingsManager.getInstance().isTestMode() && !order.isSingleAd()) {
            throw new IllegalStateException("PayPal Web Fragment only supports single orders");
        }

        // Track before we kick off the paypal flow
        notifyPurchaseActivity("FeatureAdAttempt", "checkout", orderId);
        new AnalyticsBuilder().setAd(MyAdsRepository.getInstance().getAd(order.getSingleAdId())).track("OrderPayment");

        // The looked-up ad feeds every analytics call below and is the object marked active when
        // an activate-ad order succeeds.
        ad = MyAdsRepository.getInstance().getAd(order.getSingleAdId());
    }

    @Override
    public void onPause() {
        super.onPause();
        // While unregistered, any sticky events posted here stay queued and are delivered as soon
        // as onResume registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true)
    public void onEvent(PurchaseCompletedEvent event) {
        // The sticky event is cleared before acting, so a later re-registration does not deliver
        // it a second time.
        EventBus.getDefault().removeStickyEvent(PurchaseCompletedEvent.class);
        handleOrderCompleted();
    }

    @Subscribe(sticky = true)
    public void onEvent(ApiResponseEvent event) {
        EventBus.getDefault().removeStickyEvent(ApiResponseEvent.class);

        if (isProgressBarVisible()) {
            hideProgressBar();
        }

        // Dismissal is posted through mHandler rather than run inline, so it happens after this
        // event callback returns.
        dismissProgressDialogAsync();

        ApiError apiError = event.getResponse();
        // A network failure gets the dedicated network dialog, whose click is handled in
        // onNetworkFailureDialogClick. Any other API error shows its message in the error dialog.
        if (apiError.getErrorCode() == ApiErrorCode.NETWORK_FAILURE_ERROR) {
            startNetworkFailureDialog();
        }
        else {
            showOrderError(apiError.getMessage());
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(PayPalWebViewStateEvent event) {
        EventBus.getDefault().removeStickyEvent(PayPalWebViewStateEvent.class);

        // Maps each WebView state to its action: APPLY_PURCHASED_FEATURES and CALL_RECONCILE start
        // the API calls, ORDER_COMPLETED re-posts as a PurchaseCompletedEvent, and
        // CANCEL_PAYMENT_FROM_WEBVIEW runs the back handling.
        switch (event.getState()) {
            case COMPLETE_ORDER_PROGRESS:
                showCompletingOrderDialog();
                break;
            case ORDER_COMPLETED:
                postOrderCompleted();
                break;
            case APPLY_PURCHASED_FEATURES:
                applyPurchasedFeatures();
                break;
            case CALL_RECONCILE:
                reconcilePayment();
                break;
            case CANCEL_PAYMENT_FROM_WEBVIEW:
                handleBack();
                break;
        }
    }

    private void postOrderCompleted() {
        // Posted as sticky so that completion reached while the fragment is paused still triggers
        // handleOrderCompleted on resume.
        EventBus.getDefault().postSticky(new PurchaseCompletedEvent());
    }

    private void postOrderFailed(ApiError apiError) {
        EventBus.getDefault().postSticky(new ApiResponseEvent(apiError));
    }

    private void handleOrderCompleted () {
        dismissProgressDialogAsync();
        // A null message leaves no callback bundle, so onViewAction keeps the default text of the
        // completion layout.
        showOrderSuccess(null);
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and its client and listeners are cleared before
        // destroy(), so nothing calls back into this fragment afterwards.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.setWebViewClient(null);
            webView.setOnLongClickListener(null);
            webView.setOnTouchListener(null);

            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that onCreate reads, which keeps the checkout page and order intact
        // across recreation.
        outState.putString("WebViewFragment.url", url);
        outState.putString("WebViewFragment.postData", postData);
        outState.putString(PAYMENT_ORDER_ID, orderId);
        outState.putParcelable(EXTRA_FEATURED_ORDER, order);
        outState.putString(EXTRA_ERROR_DIALOG_MESSAGE, errorDialogMessage);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void configureWebView() {
        // The PayPal pages need JavaScript, hence the lint suppression above.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // disable the longclick
        webView.setOnLongClickListener(v -> true);
        // The long-click listener consumes the event by returning true, and long-click is also
        // turned off on the view.
        webView.setLongClickable(false);

        // clear the form data
        WebViewDatabase.getInstance(AppInstance.getInstance()).clearFormData();
        webView.setOnTouchListener((v, event) -> onWebViewTouch(v, event));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // Once a success URL was handled, further loads are ignored
                if (urlHandled) return true;

                // The suffix is added before the marker checks, so it also reaches
                // storeTransactionId and loadUrl. For example, a URL ending in ?tx=ABC becomes
                // ?tx=ABC&m=1, and getQueryParameter("tx") still returns ABC.
                url += "&m=1";

                if (isSuccessUrl(url)) {
                    urlHandled = true;
                    // The age-verified flag selects the path: applying features needs the
                    // transaction id taken from this URL, while reconciling uses the stored
                    // orderId.
                    if (AppConfig.instanceOf().isAgeVerified()) {
                        storeTransactionId(url);
                        EventBus.getDefault().postSticky(new PayPalWebViewStateEvent(PayPalWebViewStateEvent.State.APPLY_PURCHASED_FEATURES));
                    } else {
                        EventBus.getDefault().postSticky(new PayPalWebViewStateEvent(PayPalWebViewStateEvent.State.CALL_RECONCILE));
                    }
                }
                else if (isCancelUrl(url)) {
                    // Unlike the success branch, urlHandled is not latched here, so later
                    // navigations are still inspected.
                    EventBus.getDefault().postSticky(new PayPalWebViewStateEvent(PayPalWebViewStateEvent.State.CANCEL_PAYMENT_FROM_WEBVIEW));
                }
                else {
                    // Any other URL is loaded by hand in the same WebView, and the true return
                    // below stops the default handling in every branch.
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isProgressBarVisible()) {
                    hideProgressBar();
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Connectivity is checked on every resource load. retryShown is cleared in onClick
                // once a dialog button has been handled.
                if (!NetworkUtils.isNetworkAvailable(AppInstance.getInstance())) {
                    showRetryDialog();
                }

                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL decision, including whether to proceed, is delegated to the networking
                // config along with the test-mode flag.
                AppConfig.instanceOf().getNetworkingConfig().onReceivedSslError(AppSettingsManager.getInstance().isTestMode(), handler, error);
            }
        });
    }

    private static boolean onWebViewTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Requests focus on press and release so the WebView becomes focused when touched.
                // Returning false lets the WebView still handle the touch itself.
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }

        return false;
    }

    private void storeTransactionId(String successUrl) {
        // Returns null when the success URL has no tx parameter, and that null is what
        // getApplyOrderId would then send.
        transactionId = Uri.parse(successUrl).getQueryParameter("tx");
    }

    @Override
    protected void loadUrl() {
        if (url != null) {
            // Non-empty post data turns the first load into a POST. getBytes() encodes it with the
            // platform default charset. Nothing loads when url is null.
            if (TextUtils.isEmpty(postData)) {
                webView.loadUrl(url);
            } else {
                webView.postUrl(url, postData.getBytes());
            }
        }
    }

    @Override
    public void onClick(String tag, int which, Bundle data) {
        // Every dialog button clears the progress bar before the tag-specific handling below.
        hideProgressBar();

        switch (tag) {
            case ORDER_COMPLETED_DIALOG_TAG:
                // Positive button: a logged-in user goes through gotoLoginActivity to My Ads, and
                // anyone else goes to PostActivity.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (UserAccountManager.getInstance().isLoggedIn()) {
                        gotoLoginActivity(MyAdsActivity.class);
                    }
                    else {
                        gotoActivity(PostActivity.class);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // User has clicked NegativeButton to post another ad.
                    gotoActivity(PostActivity.class);
                }

                // The fragment finishes after any button on the completion dialog.
                finish();
                break;
            case "errorDialog":
                // Each failure branch tracks with the label built from errorDialogMessage. A paid
                // post-ad order returns to My Ads instead of calling finish().
                if (isPostAdPaidOrder()) {
                    trackPostAd("PostAdPaidFail", true);
                    ((FeaturePurchaseBaseActivity) getActivity()).returnToMyAds(order);

                    if (AppConfig.instanceOf().isEditAllowed()) {
                        //Apptentive - User Engagement
                        Apptentive.engage(getActivity(), "Post_Ad_Failed");
                    }
                }
                else if (isActivateAd()) {
                    trackActivateAd("ActivateAdFail", true);
                    finish();
                } else {
                    trackOrderPayment("FeatureAdFail", true);
                    if (AppConfig.instanceOf().isEditAllowed()) {
                        //Apptentive - User Engagement
                        Apptentive.engage(getActivity(), "Feature_Ad_Fail");
                    }
                    finish();
                }

                break;
            case "webViewRetry":
                // Positive retries the same load, including a POST if there is post data.
                // Otherwise a promoted, bumped or paid post-ad order returns to My Ads, and any
                // other order pops the back stack.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    loadUrl();
                }
                else {
                    if (isPromotedOrBumped() || isPostAdPaidOrder()) {
                        ((FeaturePurchaseBaseActivity) getActivity()).returnToMyAds(order);
                    }
                    else {
                        popStack();
                    }
                }

                break;
        }

        // Reset after every dialog click so the retry dialog can be shown again.
        retryShown = false;
    }

    @Override
    public void onNetworkFailureDialogClick(Bundle data) {
        // If the paypal webview is for post then return to post activity to check for state otherwise go to login
        if (isPostAdPaidOrder() || isPromotedOrBumped()) {
            ((FeaturePurchaseBaseActivity) getActivity()).returnToMyAds(order);
        } else {
            // Any order that is not promoted, bumped or paid post-ad goes to My Ads through the
            // login path and then finishes.
            gotoLoginActivity(com.ebay.app.myAds.activities.MyAdsActivity.class);
            finish();
        }
    }

    @Override
    public void onViewAction(String tag, View view, Bundle data) {
        // Only fills the custom text when a message bundle was attached, and the
        // handleOrderCompleted path never attaches one.
        if (tag.equals(ORDER_COMPLETED_DIALOG_TAG) && data != null) {
            String dialogMessage = data.getString(ORDER_COMPLETED_MESSAGE_KEY);
            if (dialogMessage != null) {
                ((TextView)view.findViewById(R.id.PromoteDetailText)).setText(dialogMessage);
            }
        }
    }

    /**
     * Tracks the cancelled payment and hands control back to the activity.
     */
    public void handleBack() {
        // For a paid post-ad order the cancel is tracked once and skipped on later calls. For an
        // activate-ad order it is tracked every time. The activity's handleBack always runs last.
        if (isPostAdPaidOrder() && !cancelTracked) {
            // Do not re-track if we've noted this cancel once
            cancelTracked = true;
            trackPostAd("PostAdPaidCancel", false);
        }
        else if (isActivateAd()) {
            trackActivateAd("ActivateAdCancel", false);
        }

        ((FeaturePurchaseBaseActivity) getActivity()).handleBack();
    }

    private void showOrderSuccess(String dialogMessage) {
        if (isProgressBarVisible()) {
            hideProgressBar();
        }

        // Success analytics run before any navigation, so they are recorded even when the fragment
        // returns to My Ads right away.
        new AnalyticsBuilder().setAd(ad).track("OrderSuccess");
        notifyPurchaseActivity("FeatureAdSuccess", "purchase", orderId);

        if (AppConfig.instanceOf().isEditAllowed()) {
            //Apptentive - User Engagement
            Apptentive.engage(getActivity(), "Feature_Ad_Success");
        }
        if (isActivateAd()) {
            // Updates the cached ad in memory so it shows as active before My Ads is refreshed.
            ad.setActive(true); // Update local ad.
            trackActivateAd("ActivateAdSuccess", false);
        }

        // Promoted or bumped orders go straight back to My Ads. Any other order gets the
        // confirmation dialog.
        if (isPromotedOrBumped()) {
            ((FeaturePurchaseBaseActivity) getActivity()).returnToMyAds(order);
        } else {
            showOrderCompletedDialog(dialogMessage);
        }

        // The my ads data is now out of date and should be refreshed.
        MyAdsRepository.getInstance().markCacheStale();
        // Also drops the cached purchasable features for this ad, so the next feature screen
        // fetches them again.
        PurchasableFeatureRepository.getInstance().invalidate(order.getSingleAdId());
    }

    private void showOrderCompletedDialog(String dialogMessage) {
        // Update the login timestamp
        UserAccountManager.getInstance().refreshLoginTimestamp();
        final Bundle dialogCallbackBundle ;
        if (dialogMessage != null) {
            // The bundle exists only when there is a message, and it is handed back to
            // onViewAction as the dialog's callback data.
            dialogCallbackBundle = new Bundle();
            dialogCallbackBundle.putString(ORDER_COMPLETED_MESSAGE_KEY, dialogMessage);
        }
        else {
            dialogCallbackBundle =  null;
        }
        AlertDialogFragment dialog;
        // The post-ad variant adds a negative "post another ad" button, which onClick sends to
        // PostActivity.
        if (isPostAdOrder()) {
            dialog = new AlertDialogFragment.Builder(ORDER_COMPLETED_DIALOG_TAG)
                    .setTitle(getString(R.string.OrderConfirmation))
                    .setPositiveButton(getString(R.string.MyAds))
                    .setPositiveListener(getClass())
                    .setNegativeButton(getString(R.string.PostAnotherAd))
                    .setNegativeListener(getClass())
                    .setCustomLayout(R.layout.promote_order_complete_view)
                    .setCustomLayoutListener(getClass())
                    .setCallbackObject(dialogCallbackBundle)
                    .build();
        } else {
            dialog = new AlertDialogFragment.Builder(ORDER_COMPLETED_DIALOG_TAG)
                    .setTitle(getString(R.string.OrderConfirmation))
                    .setPositiveButton(getString(R.string.MyAds))
                    .setPositiveListener(getClass())
                    .setCustomLayout(R.layout.promote_order_complete_view)
                    .setCustomLayoutListener(getClass())
                    .setCallbackObject(dialogCallbackBundle)
                    .build();
        }

        dialog.showDialog(getActivity(), getFragmentManager());
    }

    private void showCompletingOrderDialog() {
        if (isProgressBarVisible()) {
            hideProgressBar();
        }

        // The tag is what dismissProgressDialog later looks up, so both must stay the same.
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(ORDER_PROGRESS_DIALOG_TAG)
                                                            .setCustomLayout(R.layout.completing_order)
                                                            .setCustomLayoutListener(getClass())
                                                            .build();

        dialog.showDialog(getActivity(), getFragmentManager());
    }

    private void showOrderError(String message) {
        if (isProgressBarVisible()) {
            hideProgressBar();
        }

        // Stored before the dialog is shown so the fail tracking in onClick can add the message as
        // an error label.
        errorDialogMessage = message;
        showErrorDialog(null, null, message, null);
    }

    private void reconcilePayment() {
        PaymentReconcileRequestBuilder requestBuilder = new PaymentReconcileRequestBuilder();
        // The reconcile request uses the order's payment method and the orderId from the
        // arguments, not the PayPal transaction id.
        RawReconcilePaymentRequest request = requestBuilder.buildRequestWithoutResponse(order.getPaymentMethod(), orderId);
        ApiRepositoryImpl.getDefault().reconcilePayment(request).enqueue(new SimpleApiCallback<RawFeatureOrderResponse>() {
            @Override
            public void onSuccess(RawFeatureOrderResponse orderResponse) {
                handleOrderResponse(orderResponse);
            }

            // The response body is ignored, and any success is turned into a sticky completion
            // event.
            void handleOrderResponse(RawFeatureOrderResponse featureOrderResponse) {
                postOrderCompleted();
            }

            @Override
            public void onFail(ApiError apiError) {
                // A failure is turned into a sticky ApiResponseEvent, which dismisses the progress
                // dialog and shows an error.
                postOrderFailed(apiError);
            }
        });
        // The WebView is hidden and the progress dialog shown right after enqueueing. Either
        // sticky result event later dismisses the dialog.
        webView.setVisibility(View.INVISIBLE);
        showCompletingOrderDialog();
    }

    private void applyPurchasedFeatures() {
        FeatureRequestBuilder requestBuilder = new FeatureRequestBuilder();
        // When isNetworkAvailable is true the body carries "PayPal" and transactionId. Otherwise
        // it carries the order's payment method label and orderId.
        RawApplyPurchasedFeaturesRequestBody featuredOrder = requestBuilder.buildRequestBody(order, getApplyOrderId(), getPaymentMethod());

        // The callback mirrors reconcilePayment: a success posts completion, a failure posts an
        // ApiResponseEvent.
        ApiRepositoryImpl.getDefault().applyPurchasedFeatures(order.getSingleAdId(), featuredOrder).enqueue(new SimpleApiCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                handleApplyResponse(aVoid);
            }

            void handleApplyResponse(Void featureOrderResponse) {
               postOrderCompleted();
            }

            @Override
            public void onFail(ApiError apiError) {
                postOrderFailed(apiError);
            }
        });

        webView.setVisibility(View.INVISIBLE);
        showCompletingOrderDialog();
    }

    private String getPaymentMethod() {
        // The config flag chooses plain PayPal over the order's own payment method
        if (AppConfig.instanceOf().isNetworkAvailable()) {
            return "PayPal";
        }
        else {
            return order.getPaymentMethod().getLabel();
        }
    }

    private String getApplyOrderId() {
        // The config flag chooses the PayPal transaction id over the order id
        if (AppConfig.instanceOf().isNetworkAvailable()) {
            return transactionId;
        }
        else {
            return orderId;
        }
    }

    private boolean isSuccessUrl(String url) {
        // A plain contains check, so the marker matches anywhere in the URL, including inside its
        // query string.
        return url.contains(successUrlMarker);
    }

    private boolean isCancelUrl(String url) {
        return url.contains(cancelUrlMarker);
    }

    private void dismissProgressDialogAsync() {
        // Runs on mHandler, so the fragment manager is queried after the current event callback
        // has finished.
        mHandler.post(() -> dismissProgressDialog());
    }

    private void dismissProgressDialog() {
        Fragment progressDialog = getFragmentManager().findFragmentByTag(ORDER_PROGRESS_DIALOG_TAG);
        // When no progress dialog with that tag is showing, nothing happens.
        if (progressDialog != null) {
            ((BaseDialogFragment) progressDialog).forceDismiss();
        }
    }

    private boolean isPromotedOrBumped() {
        return order.isPromoted() || order.isBumped();
    }

    private boolean isPostAdPaidOrder() {
        // True only for a promoted order whose matching feature is also a configured feature.
        return isPostAdOrder() && isActivateAd();
    }

    private boolean isPostAdOrder() {
        return order.isPromoted();
    }

    private boolean isActivateAd() {
        PurchasableFeature feature = order.getMatchingFeature();
        // False when the order has no matching feature, and otherwise FeatureEligibility decides.
        return feature != null && featureChecker.isConfiguredFeature(feature);
    }

    private void trackActivateAd(String eventName, boolean isError) {
        AnalyticsBuilder builder = new AnalyticsBuilder()
                .setAd(ad)
                .setPageName("OrderPayment");

        if (isError) {
            // errorDialogMessage is null if no error dialog has been shown in this instance or
            // restored from saved state.
            builder.appendLabel(AnalyticsParams.buildErrorParam(errorDialogMessage));
        }

        builder.trackSecondaryAction(eventName);
    }

    private void trackPostAd(String eventName, boolean isError) {
        // Same pattern as trackActivateAd, but attributed to the PostAdSummary page under the
        // OrderPayment category.
        AnalyticsBuilder builder = new AnalyticsBuilder()
                .setAd(ad)
                .setPageName("PostAdSummary")
                .setCategoryName("OrderPayment");

        if (isError) {
            builder.appendLabel(AnalyticsParams.buildErrorParam(errorDialogMessage));
        }

        builder.trackSecondaryAction(eventName);
    }

    private void notifyPurchaseActivity(String action, String element, String label) {
        FeaturePurchaseBaseActivity activity = (FeaturePurchaseBaseActivity) getActivity();
        // Tracking is skipped when the fragment is detached. The provider is always reported as
        // "PayPal".
        if (activity != null) {
            activity.trackOrderEvent(order, action, element, "PayPal", label);
        }
    }

    private void trackOrderPayment(String action, boolean isError) {
        AnalyticsBuilder builder = new AnalyticsBuilder()
                .setAd(ad)
                .setPageName("OrderPayment")
                .appendLabel(AnalyticsParams.buildFeatureParams(order.getAllItems()));

        if (isError) {
            builder.appendLabel(AnalyticsParams.buildErrorParam(errorDialogMessage));
        }

        builder.trackSecondaryAction(action);
    }
}
