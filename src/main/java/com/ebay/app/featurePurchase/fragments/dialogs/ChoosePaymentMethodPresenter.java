/*
 * Drives the payment-method chooser. It filters the given methods through PaymentMethodManager and
 * feeds them to a PaymentMethodAdapter along with the current selection. It turns each click into
 * a Listener call followed by dismissing the dialog, and it also serves as the adapter's click
 * listener.
 */
package com.ebay.app.featurePurchase.fragments.dialogs;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ebay.app.featurePurchase.PaymentMethodManager;
import com.ebay.app.featurePurchase.adapters.PaymentMethodAdapter;
import com.ebay.app.featurePurchase.models.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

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
        // The listener is told first, and only then is the dialog closed.
        listener.onNewCardRequested();
        dialog.dismiss();
    }

    public void showPaymentMethods() {
        // Each call builds a fresh adapter from a filtered copy, which leaves the stored
        // paymentMethods list unchanged.
        adapter = new PaymentMethodAdapter(buildPaymentMethodList(paymentMethods), selectedPaymentMethod, this);
        dialog.setupRecyclerView(adapter, new LinearLayoutManager(context), new DefaultItemAnimator());
    }

    /**
     * The server's methods that the payment manager accepts, in the server's order. A null list
     * gives an empty one.
     */
    private ArrayList<PaymentMethod> buildPaymentMethodList(List<PaymentMethod> fromServer) {
        ArrayList<PaymentMethod> list = new ArrayList<>();
        if (fromServer != null) {
            for (PaymentMethod method : fromServer) {
                // For example, from server methods A, B and C where the manager rejects B, the
                // list is A then C; an empty input also gives an empty list.
                if (PaymentMethodManager.getInstance().isValidMethod(method)) {
                    list.add(method);
                }
            }
        }
        return list;
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        listener.onPaymentMethodSelected(paymentMethod);
        dialog.dismiss();
    }
}
