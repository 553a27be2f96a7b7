/*
 * Shows a list of payment methods plus a new-card row, and reports the user's choice through its
 * Listener. onCreate builds a ChoosePaymentMethodPresenter from the constructor arguments.
 * initViews then finds the views and asks the presenter to fill the list. The presenter returns an
 * adapter through setupRecyclerView, and after calling the Listener it closes the dialog.
 */
package com.ebay.app.featurePurchase.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.featurePurchase.adapters.PaymentMethodAdapter;
import com.ebay.app.featurePurchase.models.PaymentMethod;

import java.util.ArrayList;

public class ChoosePaymentMethodDialog extends Dialog {
    private RecyclerView paymentMethodsList;
    private LinearLayout newCardLayout;

    private ChoosePaymentMethodPresenter presenter;


    private Context context;
    private Listener listener;
    private ArrayList<PaymentMethod> paymentMethods;
    private PaymentMethod selectedPaymentMethod;

    public ChoosePaymentMethodDialog(Context context, int themeResId, Listener listener, ArrayList<PaymentMethod> paymentMethods, PaymentMethod selectedPaymentMethod) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.paymentMethods = paymentMethods;
        this.selectedPaymentMethod = selectedPaymentMethod;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_payment_method_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The presenter must exist before initViews, which calls it straight away.
        presenter = new ChoosePaymentMethodPresenter(context, this, listener, paymentMethods, selectedPaymentMethod);

        initViews();
    }

    private void initViews() {
        newCardLayout = (LinearLayout) findViewById(R.id.new_card_layout);
        // Both views are looked up before showPaymentMethods because that call comes back into
        // setupRecyclerView, which uses paymentMethodsList.
        paymentMethodsList = (RecyclerView) findViewById(R.id.paymentMethodsRecyclerView);

        presenter.showPaymentMethods();

        newCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onNewCardClicked();
            }
        });
    }

    /**
     * Called by the presenter; package-private, so only classes in this package can supply the
     * adapter.
     */
    void setupRecyclerView(PaymentMethodAdapter adapter, RecyclerView.LayoutManager layoutManager,
                          RecyclerView.ItemAnimator animator) {
        paymentMethodsList.setAdapter(adapter);
        paymentMethodsList.setLayoutManager(layoutManager);
        paymentMethodsList.setItemAnimator(animator);
    }

    /**
     * Receives the outcome; the presenter calls one of these methods per user action and then
     * dismisses the dialog.
     */
    public interface Listener {
        void onNewCardRequested();
        void onPaymentMethodSelected(PaymentMethod method);
    }
}
