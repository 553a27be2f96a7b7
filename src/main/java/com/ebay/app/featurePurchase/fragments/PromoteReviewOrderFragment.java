/*
 * Runs the order review step of a feature purchase. It shows the ordered ads, a promo code header,
 * the payment method and billing address area, an order summary with taxes when
 * AppConfig.isDebugActive(), and an optional legal checkbox. User actions go to
 * PromoteReviewOrderFragmentPresenter, which calls back into the show, hide and set methods here.
 * Payment methods arrive through the PaymentMethodManager listener registered in onResume, and
 * EventBus events, several of them sticky, feed the presenter and the price bar between onResume
 * and onPause. A featured order that already has a payment method is paid as soon as the fragment
 * resumes, which is how a choice returned with placeOrderAsap in onActivityResult gets processed.
 */
package com.ebay.app.featurePurchase.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.MoveXPromoConfig;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.featurePurchase.FeaturePurchaseBus;
import com.ebay.app.featurePurchase.PaymentMethodManager;
import com.ebay.app.featurePurchase.adapters.PurchasableAdListAdapter;
import com.ebay.app.featurePurchase.events.BillingAddressSavedEvent;
import com.ebay.app.featurePurchase.events.OrderFeatureEvent;
import com.ebay.app.featurePurchase.events.OrderReviewLoadedEvent;
import com.ebay.app.featurePurchase.events.PaymentMethodSelectedEvent;
import com.ebay.app.featurePurchase.events.PriceEvent;
import com.ebay.app.featurePurchase.events.PromoCodeEvent;
import com.ebay.app.featurePurchase.events.PurchaseFailedEvent;
import com.ebay.app.featurePurchase.events.PurchaseResetEvent;
import com.ebay.app.featurePurchase.fragments.dialogs.AddCreditCardDialog;
import com.ebay.app.featurePurchase.fragments.dialogs.ChoosePaymentMethodDialog;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.Tax;
import com.ebay.app.featurePurchase.views.PromoCodeView;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.userAccount.models.BillingAddress;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own dialog button listener, payment chooser listener and payment method
 * listener, so dialog clicks, picks and refreshed method lists all come back into this class.
 * Fields such as order, chosenPaymentMethod, availablePaymentMethods and totalPrice are inherited
 * from BasePromoteFragment.
 */
public class PromoteReviewOrderFragment extends BasePromoteFragment implements BaseDialogFragment.ButtonClickListener, ChoosePaymentMethodDialog.Listener, FeaturePurchaseBus.EventSubscriber, PaymentMethodManager.PaymentMethodListener {
    /**
     * The order summary views below stay null unless the debug footer stub is inflated, so every
     * setter that touches them checks for null first.
     */
    private TextView totalAmount;
    private TextView subTotalAmount;
    private LinearLayout taxesContainer;
    private RelativeLayout taxesPendingLayout;
    /**
     * The payment and billing views stay null until the payment methods stub is inflated in
     * setupPromotionViews.
     */
    private TextView updatePaymentMethod;
    private TextView chosenPaymentText;
    private PromoCodeView promoCodeView;
    private RelativeLayout creditCardAndBillingLayout;
    private RelativeLayout paymentInfoLayout;
    private RelativeLayout billingAddressLayout;
    private TextView billingAddressLabel;
    private TextView updateBillingAddress;
    private TextView billingAddressErrorMsg;
    private PromoteReviewOrderFragmentPresenter presenter;
    private TextView legalText;
    private TextView legalError;
    private CheckBox legalCheckbox;
    private View legalContainer;
    private TextView moveDisclaimerText;
    /**
     * Set only by updateLegalSection; it decides whether onStart watches the checkbox at all.
     */
    private boolean legalRequired;
    /**
     * Lives from onStart to onStop and is created only when the legal section is required.
     */
    private Disposable clickSubscription;
    /**
     * Gates resumeProgressBarStates; onResume sets it, and onActivityResult or setResumed can
     * clear it.
     */
    private boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter has to exist before it can restore saved state, so it is built here, ahead
        // of any view.
        ensurePresenter();
        presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every lookup below depends on the rootView that the base class builds here.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Runs each time the view is rebuilt, not once per fragment instance.
        trackPageView();

        promoCodeView = rootView.findViewById(R.id.promote_promotion_code_holder);
        layout.setVisibility(View.VISIBLE);
        moveDisclaimerText = rootView.findViewById(R.id.moveDisclaimerText);
        legalContainer = rootView.findViewById(R.id.promote_feature_legal_container);
        legalError = rootView.findViewById(R.id.promote_feature_legal_error);
        legalCheckbox = rootView.findViewById(R.id.promote_feature_legal_checkbox);
        legalText = rootView.findViewById(R.id.promote_feature_legal_text);

        // Both run after the legal views are found because they write into them. If order is still
        // null at this point, the legal section stays hidden.
        showDisclaimer();
        updateLegalSection();
        ensurePresenter();
        return rootView;
    }

    private void showDisclaimer () {
        // When cross promotion is off, the text keeps whatever visibility the layout gives it.
        if(MoveXPromoConfig.getSharedInstance().isCrossPromotionEnabled()) {
            moveDisclaimerText.setVisibility(View.VISIBLE);
            moveDisclaimerText.setText(MoveXPromoConfig.getSharedInstance().getPostDisclaimerText());
        }
    }

    private void updateLegalSection() {
        // A null or empty name, or a missing order, hides the section and sets legalRequired to
        // false. If names are present but no feature matches, neither legalRequired nor the
        // container visibility changes here.
        String itemId = AppConfig.instanceOf().getNullString();
        if (itemId == null || itemId.isEmpty() || order == null) {
            legalRequired = false;
            legalContainer.setVisibility(View.GONE);
        } else {
            String nameToLookFor = itemId;

            // show the legal section as soon as any ordered feature matches
            Set<String> adIds = order.getAdIds();
            if (adIds != null && !adIds.isEmpty()) {
                for (String adId : adIds) {
                    List<PurchasableFeature> features = order.getFeaturesForAd(adId);
                    if (features != null && !features.isEmpty()) {
                        for (PurchasableFeature feature : features) {
                            if (feature != null) {
                                if (TextUtils.equals(feature.getName(), nameToLookFor)) {
                                    legalRequired = true;

                                    // mutate() gives this checkbox its own copy of the drawable,
                                    // so the tint applied below does not spread to other views
                                    // that share the same drawable state.
                                    Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(legalCheckbox);
                                    if (buttonDrawable != null) {
                                        buttonDrawable.mutate();
                                    } else {
                                        buttonDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_box_24dp)
                                            .mutate();
                                    }
                                    legalCheckbox.setButtonDrawable(buttonDrawable);
                                    CompoundButtonCompat.setButtonTintList(legalCheckbox, ContextCompat.getColorStateList(
                                        getActivity(), R.color.accent_primary_control_selector));

                                    // The legal text comes from a string resource and is rendered
                                    // as HTML.
                                    ViewUtils.setHtmlText(getString(AppConfig.instanceOf().getZeroInt()), legalText);
                                    legalContainer.setVisibility(View.VISIBLE);
                                    // Returns at the first match, so later ads and features are
                                    // not examined.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the checkbox each time it is called, with no cached copy. It depends on onCreateView
     * having bound legalCheckbox.
     */
    public boolean isLegalAccepted() {
        return legalCheckbox.isChecked();
    };

    @Override
    public void onStart() {
        super.onStart();
        if (isLegalRequired()) {
            // RxBinding's checkedChanges emits the current state on subscribe, so the presenter
            // refreshes the button action once right away and again after each toggle.
            clickSubscription = RxCompoundButton.checkedChanges(legalCheckbox)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean checked) {
                        presenter.updateButtonAction();
                    }
                });

        }
    }

    @Override
    public void onStop() {
        // The null check covers starts where the legal section was not required and no
        // subscription was made.
        if (clickSubscription != null) {
            clickSubscription.dispose();
        }
        super.onStop();
    }

    public boolean isLegalRequired() {
        return legalRequired;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter writes its state before the base class saves, mirroring the restore done
        // in onCreate.
        presenter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected PurchasableAdListAdapter getAdapter() {
        // Built once, on first use, from the order and isPaid values at that moment. Later order
        // changes reach it through refreshAdapterOrder in updateView.
        if (adapter == null) {
            adapter = new PurchasableAdListAdapter(this, order, com.ebay.app.common.adapters.AdListRecyclerViewAdapter.DisplayType.AD_LIST_CARD, com.ebay.app.common.adapters.BaseRecyclerViewAdapter.ActivationMode.NONE, false, isPaid);
        }
        return adapter;
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the payment listener and the EventBus registration are both dropped,
        // so no callbacks arrive while paused.
        getFeatureManager().removeListener((PaymentMethodManager.PaymentMethodListener) this);
        super.onPause();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        titleResId = R.string.PlaceOrder;
        updateActionBarTitle();

        // This registration is what delivers onPaymentMethodsChanged to the fragment.
        getFeatureManager().addListener((PaymentMethodManager.PaymentMethodListener) this);

        resumed = true;

        // check if the feature purchase was completed and returned
        OrderFeatureEvent featureEvent = EventBus.getDefault().getStickyEvent(OrderFeatureEvent.class);
        if (featureEvent != null && featureEvent.getTitle().equals(order.getOrderUuid())) {
            if (featureEvent.getFeatureId() == 1) {
                onPurchaseSuccess(featureEvent.getDescription());
            } else if (featureEvent.getFeatureId() == 2){
                onPurchaseError(featureEvent.getSubtitle());
            }
        } else {
            EventBus.getDefault().removeStickyEvent(OrderFeatureEvent.class);
        }
        // If no methods are loaded yet, a refresh is requested. A featured order that already has
        // a method is paid at once; otherwise the total is recomputed with tax and the view is
        // redrawn.
        if (availablePaymentMethods == null) {
            getFeatureManager().refreshPaymentMethods(getOrderAd());
        } else if (order.isFeatured() && order.getPaymentMethod() != null) {
            processPayment();
        } else {
            totalPrice = order.getTotalWithTax();
            updateView();
        }

        // Registering last means sticky events posted while paused are delivered now, after the
        // order and payment state above are settled.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void resumeProgressBarStates() {
        // The base progress bar restore is skipped while resumed is false, for example between
        // onActivityResult and the next onResume.
        if (resumed) {
            super.resumeProgressBarStates();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PriceEvent event) {
        // The bottom bar shows the price carried by the event, not the stored totalPrice.
        updateBottomBar(event.getPrice(), getTitleResId());
        getAdapter().notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread (PurchaseFailedEvent event) {
        // On failure the bar falls back to the stored totalPrice, undoing any price shown from a
        // PriceEvent.
        updateBottomBar(totalPrice, getTitleResId());
        getAdapter().notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(PaymentMethodSelectedEvent event) {
        // A null method is ignored, but the sticky event is still removed so it is not redelivered
        // on the next register.
        PaymentMethod paymentMethod = event.getPaymentMethod();
        if (paymentMethod != null) {
            chosenPaymentMethod = paymentMethod;
            presenter.onPaymentMethodSelected(paymentMethod);
        }
        EventBus.getDefault().removeStickyEvent(PaymentMethodSelectedEvent.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(PurchaseResetEvent event) {
        // only handle this while attached to an activity
        if (isAdded() && getActivity() != null) {
            // While detached, the sticky event is left in place so it is handled again after the
            // next registration in onResume.
            presenter.updateButtonAction();
            EventBus.getDefault().removeStickyEvent(PurchaseResetEvent.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky= true)
    public void onEventMainThread(BillingAddressSavedEvent event) {
        // The sticky event is cleared after handling so the same address is not applied again on
        // the next resume.
        presenter.onBillingAddressSaved(event.getBillingAddress());
        EventBus.getDefault().removeStickyEvent(BillingAddressSavedEvent.class);
    }

    @Override
    protected void setupHeader() {
        // The promo code view is bound to the current order and payment strategy. handleBack later
        // releases it.
        promoCodeView.bind(order, getPaymentStrategy(), this);
    }

    @Override
    protected void setupFooter() {
        // The order summary exists only when debug is active. Once inflated, a ViewStub is
        // replaced in the hierarchy, so the instanceof check stops a second call from inflating
        // again.
        if(AppConfig.instanceOf().isDebugActive()) {
            View footerView = rootView.findViewById(R.id.order_summary_container);
            if (footerView != null && (footerView instanceof ViewStub)) {
                ViewStub orderSumContainerViewStub = (ViewStub)footerView;
                orderSumContainerViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                    @Override
                    public void onInflate(ViewStub viewStub, View view) {
                        bindOrderSummary(view);
                    }
                });
                orderSumContainerViewStub.inflate();
            }
        }

    }

    /**
     * Called from onCreate and onCreateView, so the presenter exists whichever runs first and is
     * never replaced once built.
     */
    private void ensurePresenter() {
        if (presenter == null) {
            presenter = new PromoteReviewOrderFragmentPresenter(this);
        }
    }

    private void bindOrderSummary(View orderSumContainerView){
        // The fields are bound before updateTotalText so the presenter's callbacks into
        // setTotalText and setSubTotalText find live views.
        subTotalAmount = (TextView) orderSumContainerView.findViewById(R.id.subTotalAmount);
        totalAmount = (TextView) orderSumContainerView.findViewById(R.id.totalAmount);
        taxesContainer = (LinearLayout) orderSumContainerView.findViewById(R.id.taxes_container);
        taxesPendingLayout  = (RelativeLayout) orderSumContainerView.findViewById(R.id.taxesPendingLayout);
        presenter.updateTotalText();
    }

    @Override
    protected void setupPromotionViews() {
        // The stub is inflated at most once; the listener binds the payment views before the
        // presenter calls below need them.
        View paymentMethodsHeaderView = rootView.findViewById(R.id.promote_payment_methods_container);
        if (paymentMethodsHeaderView != null && (paymentMethodsHeaderView instanceof ViewStub)) {
            ViewStub paymentMethodsContainerViewStub = (ViewStub)paymentMethodsHeaderView;
            paymentMethodsContainerViewStub.setOnInflateListener(this::onPaymentMethodsInflated);
            paymentMethodsContainerViewStub.inflate();
        }
        presenter.updatePaymentMethodDisplay();
        presenter.loadBillingAddress();
        setupListeners();
    }
    
    private void onPaymentMethodsInflated(ViewStub viewStub, View view) {
        bindPaymentViews(view);
    }

    private void bindPaymentViews(View paymentMethodsContainerView){
        chosenPaymentText = paymentMethodsContainerView.findViewById(R.id.chosen_payment_text);
        creditCardAndBillingLayout = paymentMethodsContainerView.findViewById(R.id.creditCardAndBillingAddressLayout);
        paymentInfoLayout = paymentMethodsContainerView.findViewById(R.id.payment_info_layout);
        billingAddressLayout = paymentMethodsContainerView.findViewById(R.id.billingAddressLayout);
        // The billing address block is hidden whenever isTrackingActive() is false.
        if(!AppConfig.instanceOf().isTrackingActive()) {
            billingAddressLayout.setVisibility(View.GONE);
        }
        billingAddressLabel = paymentMethodsContainerView.findViewById(R.id.billingAddressLabel);
        updateBillingAddress = paymentMethodsContainerView.findViewById(R.id.updateBillingAddress);
        updateBillingAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBillingAddressClicked();
            }
        });
        updatePaymentMethod = paymentMethodsContainerView.findViewById(R.id.updatePaymentMethod);
        TextView addCreditCardAndBillingAddress = paymentMethodsContainerView.findViewById(R.id.addCreditCardAndBillingAddress);
        // The update link and the add link share one listener, so both open the same presenter
        // flow.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPaymentMethodClicked();
            }
        };
        updatePaymentMethod.setOnClickListener(clickListener);
        addCreditCardAndBillingAddress.setOnClickListener(clickListener);

        billingAddressErrorMsg = paymentMethodsContainerView.findViewById(R.id.billingAddressErrorMsg);
    }

    private boolean hasPaymentMethods() {
        // Counts only saved credit cards. An empty list gives 0, which means false.
        return getFeatureManager().filterSavedCreditCards(availablePaymentMethods).size() > 0;
    }

    @Override
    protected void setupListeners() {
        // Refreshes the button action before wiring the click. It is called again from
        // onPaymentMethodsChanged once methods arrive.
        presenter.updateButtonAction();
        buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onBottomButtonBarClick();
            }
        });
    }

    public void scrollToLegalCheckbox() {
        //scroll to show error
        int currentCheckboxTop = offsetTopRelativeTo(legalCheckbox, scrollView);

        scrollView.smoothScrollTo(scrollView.getScrollX(), currentCheckboxTop);
    }

    /**
     * Adds up getTop() while walking up the parents until the ancestor is reached. For example, a
     * checkbox at top 20 inside a container at top 300, whose parent at top 0 is the scroll view's
     * child, gives 320. If the ancestor is never reached, the walk stops at the first parent that
     * is not a View.
     */
    private int offsetTopRelativeTo( View view, View ancestor) {
        int t = view.getTop();
        final ViewParent parent = view.getParent();
        if (parent != ancestor && parent instanceof View) {
            t += offsetTopRelativeTo((View) parent, ancestor);
        }
        return t;
    }
    
    @Override
    protected void setupActions() {
       // The billing address is applied before the payment strategy is updated.
       presenter.applyBillingAddress();
       presenter.updatePaymentStrategy();
    }

    void placeOrderOrConfirm(){
        // A valid method is charged at once. Otherwise a confirmation dialog tagged
        // confirmPlaceOrder is shown, and onClick below pays only when its positive button is
        // pressed.
        if ( PaymentMethodManager.getInstance().isValidMethod(chosenPaymentMethod)) {
            processPayment();
        } else {
            String placeOrder = getString(getTitleResId());
            String msg = getString(R.string.ConfirmPlaceOrderCreditCard, getFormattedPrice());

            new AlertDialogFragment.Builder("confirmPlaceOrder").setTitle(placeOrder).
                    setMessage(msg).
                    setPositiveButton(getString(R.string.OK)).
                    setPositiveListener(getClass()).
                    setNegativeButton(getString(R.string.Cancel)).
                    setNegativeListener(getClass())
                    .build().showDialog(getActivity(), getFragmentManager());
        }
    }

    @Override
    public void onClick(String tag, int which, Bundle args) {
        // Each case matches the tag of a dialog shown by this fragment or by the presenter. -1 and
        // -2 match Android's DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        switch (tag) {
            case "noAvailablePaymentMethods":
                finish();
                break;
            case "confirmPlaceOrder":
                if (which == -1) {
                    processPayment();
                }
                break;
            case "errorDialog":
                // When the args carry no errorCode, the default is NO_ERROR, which takes no action
                // here.
                int ordinal = args.getInt("errorCode", ApiErrorCode.NO_ERROR.ordinal());
                ApiErrorCode errorCode = ApiErrorCode.values()[ordinal];
                if(errorCode == ApiErrorCode.NETWORK_FAILURE_ERROR){
                    //dismiss quit listing, go to myAds
                    goToMyAdsAndFinish();
                }
                break;
            case "paymentError":
                // After a payment error the choice falls back to a saved card or the fallback
                // checkout and the order is unfeatured, so onResume will not retry the charge
                // automatically.
                resetChosenPayment();
                updateView();
                break;
            case "orderComplete":
                if (which == -1) {
                    Bundle bundle = new Bundle();

                    // Premium orders add the bump_up_confirmation flag for My Ads.
                    if(order.isPremium()) {
                        bundle.putBoolean("bump_up_confirmation", true);
                    }

                    gotoLoginActivity(MyAdsActivity.class, bundle);
                } else if (which == -2) {
                    gotoActivity(PostActivity.class);
                }

                // The fragment finishes whichever button was pressed, including any value other
                // than -1 or -2.
                finish();

                break;

            case "DIALOG_PAYMENT_INFO_MISSING":
                if (which == -1) {
                    presenter.onAddPaymentClicked();
                } else {
                    presenter.updateButtonAction();
                }
                break;

            default:
                // Unknown tags go to the base fragment's handler.
                super.onClick(tag, which, args);
                break;
        }
    }

    /**
     * trackActivateAdCancel here only records analytics. The purchase is cancelled and the promo view
     * released either way, so promoCodeView must be bound.
     */
    public void handleBack() {
        if (isPromotionFlow()) {
                trackActivateAdCancel();
        }

        cancelPurchase();

        promoCodeView.release();
    }

    boolean hasValidPaymentMethod() {
        // Unlike hasPaymentMethods, this asks the manager whether any method in the list is valid,
        // not only saved cards.
        return PaymentMethodManager.getInstance().containsValidMethod(availablePaymentMethods);
    }

    @Override
    public void onPaymentMethodsChanged(List<PaymentMethod> availablePaymentMethods){
        // Stored first so that hasValidPaymentMethod and the later dialogs see the new list.
        this.availablePaymentMethods = availablePaymentMethods;

        // An empty list shows the error dialog tagged noAvailablePaymentMethods, which finishes
        // the fragment when clicked, and leaves the order untouched.
        if (this.availablePaymentMethods.size() == 0) {
            showNoPaymentMethodsError();
        } else {
            PaymentMethod creditCard = getFeatureManager().getLatestSavedCreditCard(availablePaymentMethods);

            // The latest saved card wins. Without one, the fallback checkout is used only when
            // hasValidPaymentMethod() is true; otherwise the previous chosenPaymentMethod stays.
            if (creditCard != null) {
                chosenPaymentMethod = creditCard;
            } else {
                // we haven't got a credit card on file, has the ad expired?
                if (hasValidPaymentMethod()) {
                    chosenPaymentMethod = getFeatureManager().createPayPalCheckout();
                }
            }

            // Whatever was chosen, the order gets it, the button action is refreshed for the new
            // state, and the total is recomputed with tax before redrawing.
            order.setPaymentMethod(chosenPaymentMethod);
            setupListeners();

            totalPrice = order.getTotalWithTax();
            updateView();
        }
    }

    private void showNoPaymentMethodsError(){
        String error = getString(R.string.NoPaymentMethodsAvailable);
        showErrorDialog(null, "noAvailablePaymentMethods", error , null);
    }

    private Ad getOrderAd() {
        // The currency and the payment refresh both use the order's first ad as loaded from
        // MyAdsRepository.
        return MyAdsRepository.getInstance().getAd(order.getFirstAdId());
    }

    @Override
    protected String getCurrencyCode() {
        return getOrderAd().getCurrencyCode();
    }

    private void trackPageView() {
        trackOrderEvent("OrderReview", (String) null);
    }

    /**
     * Choice order: the latest saved card, else the fallback checkout when hasValidPaymentMethod(), else
     * null. Unfeaturing the order stops onResume from paying automatically.
     */
    private void resetChosenPayment() {
        chosenPaymentMethod = null;
        // The null check comes first because hasPaymentMethods filters availablePaymentMethods.
        if (availablePaymentMethods != null && hasPaymentMethods()) {
            chosenPaymentMethod = getFeatureManager().getLatestSavedCreditCard(availablePaymentMethods);
        } else if (hasValidPaymentMethod()) {
            chosenPaymentMethod = getFeatureManager().createPayPalCheckout();
        }

        if (order != null) {
            order.setFeatured(false);
            order.setPaymentMethod(chosenPaymentMethod);
        }
    }

    public void trackEvent(String eventName, String params) {
        // Forwards to the hosting purchase activity.
        getPurchaseActivity().trackEvent(eventName, params);
    }

    protected void trackActivateAdCancel() {
        // Single-ad orders attach the ad to the analytics event; multi-ad orders send only the
        // page name.
        if(order.isSingleAd()){
            new AnalyticsBuilder()
                    .setAd(ad)
                    .setPageName("MyAdsMain")
                    .trackSecondaryAction("ActivateAdCancel");
        } else {
            new AnalyticsBuilder()
                    .setPageName("MyAdsMain")
                    .trackSecondaryAction("ActivateAdCancel");
        }
    }

    @Override
    protected void updateView() {
        // The adapter gets the current order before the base view update runs.
        refreshAdapterOrder();
        super.updateView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12 is the only one handled here; others go to the base class. A cancelled
        // result changes nothing.
        switch(requestCode){
            case 12:
                if(resultCode == Activity.RESULT_OK){
                    PaymentMethod result = data.getParcelableExtra("chosenPaymentMethod");
                    chosenPaymentMethod = result;

                    // set the payment options for the order
                    if (order != null && chosenPaymentMethod != null) {
                        // Clearing resumed stops the base progress bar restore until onResume runs
                        // again. A true placeOrderAsap makes that onResume pay immediately.
                        resumed = false;
                        order.setPaymentMethod(result);
                        order.setFeatured(data.getBooleanExtra("placeOrderAsap", false));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.OrderReview);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(PromoCodeEvent promoCodeEvent) {
        // The sticky event is removed before the presenter handles it, so it is consumed even if
        // handling fails.
        EventBus.getDefault().removeStickyEvent(PromoCodeEvent.class);
        presenter.onPromoCodeEvent(promoCodeEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(OrderReviewLoadedEvent orderReviewLoadedEvent) {
        EventBus.getDefault().removeStickyEvent(OrderReviewLoadedEvent.class);
        presenter.onOrderReviewLoaded(orderReviewLoadedEvent);
    }

    @Override
    public void onNewCardRequested() {
        // Reached from ChoosePaymentMethodDialog's listener and takes the same path as the add
        // payment button.
        presenter.onAddPaymentClicked();
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        // The field and the order are updated together before the display refresh reads them.
        chosenPaymentMethod = paymentMethod;
        order.setPaymentMethod(paymentMethod);
        presenter.updatePaymentMethodDisplay();
    }

    protected void showPaymentMethodDialog() {
        // Passes the current list and choice to the dialog; results come back through
        // onPaymentMethodSelected or onNewCardRequested.
        ChoosePaymentMethodDialog choosePaymentMethodDialog = new ChoosePaymentMethodDialog(mContext, R.style.DialogSlideAnim, this, (ArrayList<PaymentMethod>) availablePaymentMethods, chosenPaymentMethod);
        choosePaymentMethodDialog.show();
    }

    protected void openBillingAddressScreen() {
        // The billing screen is pushed onto the purchase activity's stack; a saved address returns
        // here as a sticky BillingAddressSavedEvent.
        getPurchaseActivity().pushToStack(new BillingAddressFragment());
    }

    protected void showPaymentChooser(AppConfig appConfig, boolean shouldSavePayment) {
        // With tracking active the card entry is a pushed fragment; otherwise it is a dialog that
        // an outside tap cannot dismiss.
        if (appConfig.isTrackingActive()) {
            getPurchaseActivity().pushToStack(AddCreditCardFragment.newInstance(availablePaymentMethods, shouldSavePayment));
        } else {
            AddCreditCardDialog creditCardDialog = new AddCreditCardDialog(mContext, (ArrayList<PaymentMethod>) availablePaymentMethods, R.style.DialogEnterFromRightAnim);
            creditCardDialog.setCanceledOnTouchOutside(false);
            creditCardDialog.show();
        }
    }

    protected void showPaymentInfoMissingDialog() {
        // Its tag DIALOG_PAYMENT_INFO_MISSING is handled in onClick: positive adds a payment,
        // anything else refreshes the button.
        new AlertDialogFragment.Builder("DIALOG_PAYMENT_INFO_MISSING").setTitle(getString(R.string.PaymentInfoMissingTitle))
                .setMessage(getString(R.string.PaymentInfoMissingMessage))
                .setPositiveButton(getString(R.string.AddPaymentInfo))
                .setPositiveListener(getClass())
                .setNegativeButton(getString(R.string.Cancel))
                .setNegativeListener(getClass())
                .build().showDialog(getActivity(), getFragmentManager());
    }

    protected void showTaxes(ArrayList<Tax> taxes) {
        // setupFooter runs first so the debug summary is bound. Without it taxesContainer stays
        // null and no taxes are drawn.
        setupFooter();

        if(taxes == null || taxes.isEmpty() || taxesContainer == null) {
            return;
        }

        LayoutInflater inflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each row is inserted at index 0, so the list shows in reverse: taxes [A, B] end up with
        // B above A. Rows are only added here, so callers use clearTaxes to avoid duplicates.
        for(Tax tax : taxes) {
            View view = inflater.inflate(R.layout.tax_item_view, null);
            // The converter files the tax's localized name as its rate.
            ((TextView)view.findViewById(R.id.taxLabel)).setText(tax.getRate());
            ((TextView)view.findViewById(R.id.taxAmount)).setText("$ " + tax.getAmount());

            taxesContainer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    protected void setTaxes(ArrayList<Tax> taxes) {
        // Stores the taxes on the order without redrawing; showTaxes does the drawing.
        if (order != null) {
            order.setTaxes(taxes);
        }
    }

    protected void setTotalText(String total) {
        // Null until the debug order summary is inflated, in which case the text is dropped.
        if (totalAmount != null) {
            totalAmount.setText(total);
        }
    }

    protected void setSubTotalText(String total) {
        if (subTotalAmount != null) {
            subTotalAmount.setText(total);
        }
    }

    @Override
    protected void onStepChanged(int index) {
        // nothing to do here
    }

    @Override
    protected String getPageTitle() {
        return "OrderReview";
    }

    /**
     * Accessor used by the presenter for the shared order.
     */
    protected PurchasableItemOrder getOrder() {
        return order;
    }

    protected PaymentMethod getChosenPaymentMethod() {
        return chosenPaymentMethod;
    }

    protected void showBillingAddress(BillingAddress billingAddress) {
        // Builds two lines: street, extra info, a newline, then city, state and zip. For example,
        // street "1 Main", city "Town" and zip "123" give "1 Main \nTown 123". A null address
        // changes nothing.
        if(billingAddress != null) {
            StringBuilder addressSb = new StringBuilder();
            if (!TextUtils.isEmpty(billingAddress.getStreet())) {
                addressSb.append(billingAddress.getStreet()).append(" ");
            }

            if (!TextUtils.isEmpty(billingAddress.getAdditionalDeliveryInfo())) {
                addressSb.append(billingAddress.getAdditionalDeliveryInfo());
            }

            addressSb.append("\n");

            if (!TextUtils.isEmpty(billingAddress.getCity())) {
                addressSb.append(billingAddress.getCity()).append(" ");
            }

            if (!TextUtils.isEmpty(billingAddress.getState())) {
                addressSb.append(billingAddress.getState()).append(" ");
            }

            if (!TextUtils.isEmpty(billingAddress.getZipCode())) {
                addressSb.append(billingAddress.getZipCode());
            }

            String address = addressSb.toString();
            if (updateBillingAddress != null) {
                // The label gets the text and the link reads Change; the link reads add only when
                // the label is missing or the text is empty.
                if (!TextUtils.isEmpty(address) && billingAddressLabel != null) {
                    billingAddressLabel.setText(address);
                    updateBillingAddress.setText(getString(R.string.Change));
                } else {
                    updateBillingAddress.setText(getString(R.string.add));
                }
            }
        }
    }

    /**
     * These show and hide helpers are called by the presenter and do nothing while the payment
     * stub is not inflated.
     */
    public void showCreditCardLayout() {
        if(creditCardAndBillingLayout != null)
            creditCardAndBillingLayout.setVisibility(View.VISIBLE);
    }

    public void showPaymentInfoLayout() {
        if(paymentInfoLayout != null)
            paymentInfoLayout.setVisibility(View.VISIBLE);
    }

    public void showBillingAddressLayout() {
        if(billingAddressLayout != null)
            billingAddressLayout.setVisibility(View.VISIBLE);
    }

    public void hidePaymentInfoLayout() {
        if(paymentInfoLayout != null)
            paymentInfoLayout.setVisibility(View.GONE);
    }

    public void hideBillingAddressLayout() {
        if(billingAddressLayout != null)
            billingAddressLayout.setVisibility(View.GONE);
    }

    public void setChosenPaymentIcon(Drawable drawable) {
        if(chosenPaymentText != null)
            chosenPaymentText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setChosenPaymentText(String text) {
        if(chosenPaymentText != null){
            chosenPaymentText.setText(text);
        }
    }

    public void setUpdatePaymentText(String text) {
        if(updatePaymentMethod != null) {
            updatePaymentMethod.setText(text);
        }
    }

    /**
     * Removes every previously drawn tax row, including rows added by showTaxes.
     */
    public void clearTaxes() {
        if(taxesContainer != null){
            taxesContainer.removeAllViews();
        }
    }

    public void hideTaxesPending() {
        if(taxesPendingLayout != null){
            taxesPendingLayout.setVisibility(View.GONE);
        }
    }

    public void showBillingError(String messge) {
        if(billingAddressErrorMsg != null) {
            billingAddressErrorMsg.setText(messge);
            billingAddressErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    public void hideBillingError() {
        if(billingAddressErrorMsg != null) {
            billingAddressErrorMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the presenter gate resumeProgressBarStates, in the same way onActivityResult does.
     */
    public void setResumed(boolean isResumed) {
        resumed = isResumed;
    }

    public void showLegalError() {
        // Unlike the other setters there is no null check, so legalError must already be bound by
        // onCreateView.
        legalError.setVisibility(View.VISIBLE);
    }

    public void hideLegalError() {
        legalError.setVisibility(View.GONE);
    }

}
