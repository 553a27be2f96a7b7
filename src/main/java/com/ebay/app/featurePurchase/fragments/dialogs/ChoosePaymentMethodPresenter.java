package com.ebay.app.featurePurchase.fragments.dialogs;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ebay.app.featurePurchase.PaymentMethodManager;
import com.ebay.app.featurePurchase.adapters.PaymentMethodAdapter;
import com.ebay.app.featurePurchase.models.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the displayed list and handles clicks. Every handler notifies the listener first and
 * dismisses the dialog second.
 */
public class ChoosePaymentMethodPresenter implements PaymentMethodAdapter.OnPaymentMethodClickListener {
    private Context context;
    private ChoosePaymentMethodDialog dialog;
    private ChoosePaymentMethodDialog.Listener listener;
    private PaymentMethodAdapter adapter;
    private ArrayList<PaymentMethod> paymentMethods;
    private PaymentMethod selectedPaymentMethod;

    public ChoosePaymentMethodPresenter(Context context, ChoosePaymentMethodDialog dialog, ChoosePaymentMethodDialog.Listener listener, ArrayList<PaymentMethod> paymentMethods, PaymentMethod selectedPaymentMethod) {
        this.context = context;
        this.dialog = dialog;
        this.listener = listener;
        this.paymentMethods = paymentMethods;
        this.selectedPaymentMethod = selectedPaymentMethod;
    }

    public void onNewCardClicked() {
        listener.onNewCardRequested();
        dialog.dismiss();
    }

    public void showPaymentMethods() {
        // The adapter receives a newly built list, so changes to that list leave the
        // paymentMethods field untouched.
        adapter = new PaymentMethodAdapter(buildPaymentMethodList(paymentMethods), selectedPaymentMethod, this);
        dialog.setupRecyclerView(adapter, new LinearLayoutManager(context), new DefaultItemAnimator());
    }

    /**
     * Filtered server methods, with the extra method prepended at index 0 so it shows first. For
     * example, server [A, B] filtered to [A] plus extra X gives [X, A]. The extra-method check
     * sees the unfiltered list.
     */
    private ArrayList<PaymentMethod> buildPaymentMethodList(List<PaymentMethod> fromServer) {
        ArrayList<PaymentMethod> list = new ArrayList<>();
        list.addAll(PaymentMethodManager.getInstance().filterPaymentMethods(fromServer));
        if (PaymentMethodManager.getInstance().shouldAddExtraPaymentMethod(fromServer)) {
            list.add(0, PaymentMethodManager.getInstance().getExtraPaymentMethod());
        }
        return list;
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        listener.onPaymentMethodSelected(paymentMethod);
        dialog.dismiss();
    }
}
