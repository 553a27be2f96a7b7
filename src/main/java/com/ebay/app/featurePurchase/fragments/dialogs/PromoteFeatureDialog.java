/*
 * Shows a promotional feature's picture and message inside the shared styled dialog frame, with
 * Cancel and an optional Select button. newInstance packs every input into the arguments bundle.
 * onCreateView reads them back, configures the inherited title, buttons and container, and adds an
 * info view. Select posts a FeatureSelectedEvent carrying the ad id and feature, then dismisses;
 * Cancel only dismisses.
 */
package com.ebay.app.featurePurchase.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.ebay.app.R;
import com.ebay.app.common.fragments.dialogs.StyledGeneralDialog;
import com.ebay.app.featurePurchase.events.FeatureSelectedEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;

public class PromoteFeatureDialog extends StyledGeneralDialog {

    /**
     * Creates a pre-customized PromoteFeatureDialog.
     *
     * @return PromoteFeatureDialog
     */
    public static PromoteFeatureDialog newInstance(String message,
                                                   @DrawableRes int resImageId,
                                                   String adId,
                                                   PurchasableFeature feature,
                                                   boolean selectButtonEnabled) {
        // Pass -1 as resImageId to hide the picture and null as message to hide the text;
        // onCreateView checks for exactly these values.
        Bundle arguments = new Bundle();
        PromoteFeatureDialog dialog = new PromoteFeatureDialog();
        arguments.putString("message", message);
        arguments.putInt("feature_graphic", resImageId);
        arguments.putString("ad_id", adId);
        arguments.putParcelable("purchasable_feature", feature);
        arguments.putBoolean("select_button_enabled", selectButtonEnabled);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is set before the fragment creates its dialog.
        setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view supplies titleView, the buttons and container, which are used below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Assumes the fragment was made by newInstance; otherwise getArguments would be null here.
        Bundle arguments = getArguments();
        String message = arguments.getString("message");
        int resImageId = arguments.getInt("feature_graphic");
        // Final so the Select click listener below can capture them.
        final String adId = arguments.getString("ad_id");
        final PurchasableFeature feature = arguments.getParcelable("purchasable_feature");

        //Set the buttons
        titleView.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(R.string.Cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // When Select is off, its listener is also cleared, so the hidden button keeps no handler.
        if (arguments.getBoolean("select_button_enabled")) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.Select);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FeatureSelectedEvent(adId, feature));
                    PromoteFeatureDialog.this.dismiss();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(null);
        }
        // Inflated with attachToRoot false and added to container explicitly further down.
        View featureInfoView = inflater.inflate(R.layout.promote_feature_info_view, this.container, false);
        ImageView header = (ImageView) featureInfoView.findViewById(R.id.feature_image);
        // A graphic id of -1 means no picture, and the image view is then collapsed rather than
        // left empty.
        if (resImageId != -1) {
            header.setImageResource(resImageId);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        TextView textView = (TextView) featureInfoView.findViewById(R.id.feature_text);
        // A null message collapses the text view so it takes no space.
        if (message == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
        }
        this.container.addView(featureInfoView);
        // The inherited scrollView and divider fields are reassigned from the inflated view before
        // it is returned.
        scrollView = (ScrollView) view.findViewById(R.id.general_dialog_scrollview);
        divider = view.findViewById(R.id.divider);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Lets the back key cancel the dialog.
        dialog.setCancelable(true);
        return dialog;
    }
}
