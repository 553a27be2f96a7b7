/*
 * Shows the promo code link, the applied-code row and the apply dialog for a purchase, acting as
 * the view side of PromoCodePresenter. It listens on the EventBus: PurchaseFlowStateEvent binds
 * the presenter to the order and flow and supplies the fragment, while TitledView delivers the
 * dialog's inflated layout and DialogEvent its result, both matched by the tag applyPromoCode. A
 * code goes out through the dialog to presenter.applyPromoCode, and the presenter answers through
 * the interface methods, reopening the dialog with an error, showing the applied code or posting a
 * new total. Calls that need the fragment require bind or a PurchaseFlowStateEvent to have set it
 * first.
 */
package com.ebay.app.featurePurchase.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.DialogEvent;
import com.ebay.app.common.events.TitledView;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.featurePurchase.events.PriceEvent;
import com.ebay.app.featurePurchase.events.PurchaseFailedEvent;
import com.ebay.app.featurePurchase.events.PurchaseFlowStateEvent;
import com.ebay.app.featurePurchase.flows.PurchaseFlow;
import com.ebay.app.featurePurchase.fragments.PromoteReviewOrderFragment;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.views.promotion.PromoCodePresenter;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PromoCodeView extends LinearLayout implements PromoCodePresenter.PromoCodeView2 {

    private PromoCodePresenter presenter;

    /**
     * Supplies the activity, fragment manager and blocking progress bar; set only by bind or a
     * PurchaseFlowStateEvent.
     */
    private BaseFragment fragment;

    private View promoCodeClearView;
    private View promoCodeResultLayout;

    private TextView promoCodeText;
    private TextView promoCodeAppliedLabel;
    private TextView promoCodeLinkText;

    private MaterialEditText promoCodeEditText;

    /**
     * Code and error the next dialog is prefilled with; set by showPromoCodeError and cleared once
     * a dialog returns a result.
     */
    private String promoCode;
    private String dialogError;
    /**
     * Title and hint for the dialog, resolved from resource ids the presenter passes in.
     */
    private String dialogTitle;
    private String dialogHint;

    public PromoCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromoCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.promote_promo_code_view, this, true);

        // getPresenter runs here during construction, before the child views are bound, so an
        // override must not rely on them or on subclass fields, which are not yet initialized.
        presenter = getPresenter();

        promoCodeResultLayout = findViewById(R.id.promo_code_result_layout);
        promoCodeAppliedLabel = (TextView) findViewById(R.id.promo_code_applied_text);
        promoCodeText = (TextView) findViewById(R.id.promo_code_text);
        promoCodeLinkText = (TextView) findViewById(R.id.promo_code_link_text);

        promoCodeLinkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPromoCodeDialog();
            }
        });

        promoCodeClearView = findViewById(R.id.promo_code_clear);
        promoCodeClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.resetPromoCode();
            }
        });

        // Registers at once so events can arrive before the window is shown;
        // onWindowVisibilityChanged may undo this.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Listening stays on only while promotion codes are enabled and the window is visible; any
        // other case unregisters both the presenter and the view. The isRegistered checks matter
        // because EventBus throws when a subscriber registers twice.
        if (AppConfig.instanceOf().createPurchaseConfig().isPromotionCodeEnabled() && visibility == View.VISIBLE) {
            presenter.registerEventBus();
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            presenter.unregisterEventBus();
            if(EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * Each flow state event rebinds the presenter and replaces the fragment, so the latest event
     * wins.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PurchaseFlowStateEvent purchaseFlowStateEvent) {
        presenter.bind(purchaseFlowStateEvent.getOrder(), purchaseFlowStateEvent.getFlow());
        fragment = purchaseFlowStateEvent.getFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DialogEvent event) {
        onDialogResult(event.getDialogTag(), event.getResult());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TitledView event) {
        onDialogViewCreated(event.getTitle(), event.getAnchor());
    }

    /**
     * Protected so a subclass can supply another presenter.
     */
    protected PromoCodePresenter getPresenter() {
        return new PromoCodePresenter<>(this);
    }

    /**
     * Opens the promo code dialog again with the given code and error.
     */
    public void requestPromoCodeDialog(String promoCodeString, String error) {
        showPromoCodeError(promoCodeString, error);
    }

    /**
     * Throws if no fragment has been set yet.
     */
    public void showProgress() {
        fragment.showBlockingProgressBar();
    }

    /**
     * An applied code is reviewed with the order, and the screen waits for that review.
     */
    @Override
    public void onPromoCodeApplied() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        fragment.hideBlockingProgressBar();
    }

    /**
     * Forgets the code and error the dialog would open with.
     */
    @Override
    public void resetPromoCodeView() {
        promoCode = null;
        dialogError = null;
    }

    /**
     * Looks the dialog up by its tag and dismisses it allowing state loss, so closing after the
     * fragment's state is saved does not throw; does nothing without a fragment or manager.
     */
    @Override
    public void closeDialog() {
        if (fragment != null && fragment.getFragmentManager() != null) {
            androidx.fragment.app.Fragment dialog = fragment.getFragmentManager().findFragmentByTag("applyPromoCode");
            if (dialog instanceof androidx.fragment.app.DialogFragment) {
                ((androidx.fragment.app.DialogFragment) dialog).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Shows the code the order was reviewed with.
     */
    @Override
    public void showPromoCodeResult(String promoCode, String message) {
        setPromotionCodeAppliedText(promoCode);
    }


    @Override
    public void setPromotionCodeText(int resId) {
        promoCodeLinkText.setText(resId);
    }

    @Override
    public void setPromotionCodeAppliedText(String text) {
        promoCodeText.setText(text);
    }

    @Override
    public void setPromotionCodeAppliedLabelText(int resId) {
        promoCodeAppliedLabel.setText(resId);
    }

    @Override
    public void setPromotionCodeVisibility(int visibility) {
        promoCodeLinkText.setVisibility(visibility);
    }

    @Override
    public void setPromotionCodeResultVisibility(int i) {
        promoCodeResultLayout.setVisibility(i);
    }

    @Override
    public void setDialogTitleText(int i) {
        dialogTitle = getContext().getString(i);
    }

    @Override
    public void setDialogHintText(int i) {
        dialogHint = getContext().getString(i);
    }

    /**
     * The reviewed total goes to the screen showing the order's price.
     */
    @Override
    public void showTotal(BigDecimal newPrice) {
        EventBus.getDefault().post(new PriceEvent(newPrice));
    }

    /**
     * Tells other bus listeners that the purchase failed.
     */
    public void postPurchaseFailed() {
        EventBus.getDefault().post(new PurchaseFailedEvent());
    }

    /**
     * Builds and shows a fresh dialog tagged applyPromoCode on each call, using the stored title;
     * its edit text is filled in onDialogViewCreated.
     */
    public void showPromoCodeDialog() {
        new AlertDialogFragment.Builder("applyPromoCode")
                .setTitle(dialogTitle)
                .setPositiveButton(getContext().getString(R.string.Apply))
                .setNegativeButton(getContext().getString(R.string.Cancel))
                .setCancelable(true)
                .setCustomLayout(R.layout.promote_feature_promo_code)
                .build()
                .showDialog(fragment.getActivity(), fragment.getFragmentManager());
    }

    /**
     * Opens the promo code dialog with the code and the error to show in it.
     */
    @Override
    public void showPromoCodeError(String promoCode, String errorText) {
        // Stores the code and error before showing, because onDialogViewCreated reads them when
        // the new dialog's layout appears.
        this.promoCode = promoCode;
        this.dialogError = errorText;
        showPromoCodeDialog();
    }

    /**
     * Results for other tags are ignored. For this dialog the stored code and error are cleared on
     * any result, so a later dialog opens empty. Only RESULT_OK applies the text, read from the
     * edit text bound in onDialogViewCreated, which must have run for this dialog; action must not
     * be null.
     */
    public void onDialogResult(String action, int resultCode) {
        if (action.equals("applyPromoCode")) {
            promoCode = null;
            dialogError = null;
            if(resultCode == Activity.RESULT_OK)
            {
                presenter.applyPromoCode(promoCodeEditText.getText().toString());
            }
        }
    }

    /**
     * Binds the dialog's edit text and prefills it as a single line holding the stored code, with
     * the hint and any stored error, so after a failed apply the rejected code reappears with its
     * error.
     */
    public void onDialogViewCreated(String action, View v) {
        if (action.equals("applyPromoCode")) {
            promoCodeEditText = (MaterialEditText) v.findViewById(R.id.promo_code_edit_text);
            promoCodeEditText.setSingleLine();
            promoCodeEditText.setText(promoCode);
            promoCodeEditText.setHint(dialogHint);
            promoCodeEditText.setError(dialogError);
        }
    }

    /**
     * Direct alternative to PurchaseFlowStateEvent for supplying the order, flow and fragment.
     */
    public void bind(PurchasableItemOrder purchasableItemOrder, PurchaseFlow flow, BaseFragment fragment) {
        this.fragment = fragment;
        presenter.bind(purchasableItemOrder, flow);
    }

    /**
     * Stops the view and its presenter listening, for a screen that is done with the order.
     */
    public void release() {
        presenter.unregisterEventBus();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Leaves removal of the applied code to the presenter.
     */
    public void removePromoCode() {
        presenter.onPromoCodeRemoved();
    }
}
