/*
 * Vertical panel offering a repost with or without a bump-up, showing an amount text and an
 * optional close icon. The child views are inflated and looked up once at construction, and a
 * presenter created there is handed the bump-up feature through setBumpUp. Callers attach click
 * listeners to both buttons and to the close icon; the view handles no clicks itself and only sets
 * text and visibility.
 */
package com.ebay.app.featurePurchase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.views.promotion.RepostWithBumpUpPresenter;

public class RepostWithBumpUpView extends LinearLayout {
    private TextView amountText;
    private View withBumpUpButton;
    private View withoutBumpUpButton;
    private ImageView closeIcon;
    private RepostWithBumpUpPresenter bumpUpPresenter;

    public RepostWithBumpUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepostWithBumpUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        // The presenter is built before inflation, so any call it makes back into this view from
        // its constructor would find the child fields still null.
        bumpUpPresenter = new RepostWithBumpUpPresenter(this);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.repost_with_bump_up, this, true);

        amountText = (TextView) view.findViewById(R.id.repost_amount);
        withBumpUpButton = view.findViewById(R.id.repost_with_bump_up_button);
        withoutBumpUpButton = view.findViewById(R.id.repost_without_bump_up_button);
        closeIcon = (ImageView) view.findViewById(R.id.close);
    }

    public void setBumpUp(PurchasableFeature bumpUp) {
        // Deriving the displayed amount is left to the presenter; setAmountString sets the text
        // directly.
        bumpUpPresenter.showAmount(bumpUp);
    }

    public void setAmountString(final String amount) {
        amountText.setText(amount);
    }

    public void setWithBumpUpListener(OnClickListener listener) {
        withBumpUpButton.setOnClickListener(listener);
    }

    public void setWithoutBumpUpListener(OnClickListener listener) {
        withoutBumpUpButton.setOnClickListener(listener);
    }

    public void showClose() {
        closeIcon.setVisibility(VISIBLE);
    }

    public void hideClose() {
        closeIcon.setVisibility(GONE);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }
}
