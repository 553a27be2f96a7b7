/*
 * Lists payment methods in a RecyclerView. Each row looks up display info through AppConfig and
 * shows the account digits and image from it. A check icon appears on the row equal to the
 * selected method, and a click reports the row's method to the listener. Rows without display info
 * are hidden and cannot be clicked. The selection is set only in the constructor, and nothing in
 * this class changes it.
 */
package com.ebay.app.featurePurchase.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.featurePurchase.PaymentMethodManager;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.PaymentMethodDisplayInfo;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder> {
    // Core data
    private ArrayList<PaymentMethod> paymentMethods;
    /**
     * May be null, in which case no row shows the check icon.
     */
    private PaymentMethod selectedMethod;
    private OnPaymentMethodClickListener clickListener;

    public interface OnPaymentMethodClickListener {
        void onPaymentMethodSelected(PaymentMethod method);
    }

    public PaymentMethodAdapter(ArrayList<PaymentMethod> paymentMethods, PaymentMethod defaultPayment, OnPaymentMethodClickListener clickListener) {
        super();
        this.paymentMethods = paymentMethods;
        this.selectedMethod = defaultPayment;
        this.clickListener = clickListener;
    }

    @Override
    public PaymentMethodAdapter.PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(R.layout.promote_payment_method_choice_row, parent, false);
        return new PaymentMethodViewHolder(row);
    }

    @Override
    public void onBindViewHolder(PaymentMethodAdapter.PaymentMethodViewHolder holder, final int position) {
        PaymentMethod paymentMethod = paymentMethods.get(position);
        // A null result means the method has no display info, and the row is hidden.
        PaymentMethodDisplayInfo displayInfo = AppConfig.instanceOf().findDisplayInfo(paymentMethod);
        if (displayInfo != null) {
	    	String accountID = PaymentMethodManager.getDisplayDigits(displayInfo);
	    	// A null digit string is shown as empty text rather than left unset.
	    	holder.label.setText(accountID != null ? accountID : "");
	        holder.image.setImageResource(displayInfo.labelRes);
	        holder.label.setVisibility(View.VISIBLE);
	        holder.image.setVisibility(View.VISIBLE);
	        if (selectedMethod != null) {
	            // Uses equals, so the check can match a different instance that represents the
	            // same method.
	            holder.selectedIcon.setVisibility(selectedMethod.equals(paymentMethod) ? View.VISIBLE : View.GONE);
	        } else {
	            holder.selectedIcon.setVisibility(View.GONE);
	        }
	
	        holder.container.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Reads the method at the bound position when clicked; the adapter does not
	                // update its own selection, so that is left to the listener.
	                clickListener.onPaymentMethodSelected(paymentMethods.get(position));
	            }
	        });
    	} else {
    		holder.hideViews();
    		// The listener is cleared because a recycled row may still carry the click listener
    		// from an earlier visible method.
    		holder.container.setOnClickListener(null);
    	}
    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView label;
        ImageView selectedIcon;
        LinearLayout container;

        PaymentMethodViewHolder(View row) {
            super(row);
            image = (ImageView) row.findViewById(R.id.payment_method_image);
            label = (TextView) row.findViewById(R.id.payment_method_label);
            selectedIcon = (ImageView) row.findViewById(R.id.payment_method_selected);
            container = (LinearLayout) row.findViewById(R.id.payment_method_container);
        }
        
        /**
         * Only the image, label and check icon are hidden; the container stays, so an empty row
         * still takes up its place.
         */
        void hideViews() {
            image.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            selectedIcon.setVisibility(View.GONE);
        }
    }
}
