/*
 * Asks whether to reveal a price for a purchasable feature and sends the answer through EventBus.
 * newInstance stores the feature in the arguments. onCreateView formats the feature's price into
 * the prompt text. Each button posts a ProcessingStateEvent, true for show price and false for no
 * thanks, and then dismisses the dialog.
 */
package com.ebay.app.featurePurchase.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.events.ProcessingStateEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;

public class PriceDropDialog extends BaseDialogFragment {
    private FrameLayout positiveButton;
    private FrameLayout negativeButton;
    private TextView priceDropText;
    private PurchasableDisplayFormatter priceFormatter = new PurchasableDisplayFormatter();
    /**
     * Stays empty when no feature arrives, so the prompt is then formatted with an empty price.
     */
    private String price = "";


    public static PriceDropDialog newInstance(PurchasableFeature purchasableFeature){
        Bundle arguments = new Bundle();
        PriceDropDialog dialog = new PriceDropDialog();
        // Stored in the arguments bundle, which the framework keeps when it recreates the
        // fragment.
        arguments.putParcelable("PURCHASABLE_FEATURE", purchasableFeature);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.price_drop_dialog, container, false);
        positiveButton = (FrameLayout) view.findViewById(R.id.price_drop_show_price_button);
        negativeButton = (FrameLayout) view.findViewById(R.id.price_drop_no_thanks_button);
        priceDropText = (TextView) view.findViewById(R.id.price_drop_show_price_text_view);

        if (getArguments() != null){
            PurchasableFeature feature = getArguments().getParcelable("PURCHASABLE_FEATURE");
            if (feature != null) {
                price = priceFormatter.formatCurrency(feature.getPrice(), feature.getType());
            }
        }

        setupButtons();

        return view;
    }


    private void setupButtons() {
        // The string resource takes the formatted price as its format argument; setupButtons runs
        // after price is set so the text includes it.
        priceDropText.setText(String.format(getString(R.string.priceDropContextual), price));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-sticky post, so only subscribers registered at this moment see the choice.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ProcessingStateEvent(true));
                PriceDropDialog.this.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ProcessingStateEvent(false));
                PriceDropDialog.this.dismiss();
            }
        });
    }

}
