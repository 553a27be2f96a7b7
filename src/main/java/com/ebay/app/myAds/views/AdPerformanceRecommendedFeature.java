/*
 * Card that recommends a purchasable feature for the ad, with its image, texts and button set from
 * outside through the public setters. RecommendedFeaturePresenter receives each ad from the sticky
 * AdPageSourceEvent while the window is visible. The card stays GONE from construction until other
 * code shows it. The "see all features" link opens the purchase flow for the presenter's current
 * ad, with no feature added to the order.
 */
package com.ebay.app.myAds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.myAds.views.adPerformance.RecommendedFeaturePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdPerformanceRecommendedFeature extends LinearLayout {

    private ImageView descriptiveImage;
    private TextView headerText;
    private TextView longDescriptionText;
    private TextView seeAllFeaturesText;
    private FrameLayout actionButton;

    protected RecommendedFeaturePresenter adHelper;

    public AdPerformanceRecommendedFeature(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdPerformanceRecommendedFeature(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The presenter is created before the layout is inflated, so at this point every child
        // view field is still null.
        adHelper = new RecommendedFeaturePresenter(this);

        LayoutInflater.from(context).inflate(R.layout.ad_performance_recommended_feature, this, true);
        descriptiveImage = (ImageView) findViewById(R.id.descriptiveImage);
        headerText = (TextView) findViewById(R.id.headerText);
        longDescriptionText = (TextView) findViewById(R.id.longDescriptionText);
        actionButton = (FrameLayout) findViewById(R.id.actionButton);
        // ViewCompat applies the elevation where the platform supports it and does nothing on
        // older API levels.
        ViewCompat.setElevation(actionButton, getResources().getDimensionPixelSize(R.dimen.button_elevation));

        seeAllFeaturesText = (TextView) findViewById(R.id.seeAllFeaturesText);
        seeAllFeaturesText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link does nothing until the presenter has an ad bound.
                if (adHelper.getAd() != null) {
                    AppConfig
                            .instanceOf()
                            .createPurchaseFlow(getContext())
                            .startCheckout(new PurchasableItemOrder(adHelper.getAd().getId(), FeatureConstants.SellingPoint.SELLER_VIP));
                }
            }
        });

        // Hidden from construction; nothing in this class makes it visible again.
        setVisibility(View.GONE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus bus = EventBus.getDefault();
        if (visibility == View.VISIBLE) {
            // Checked before registering because a repeated VISIBLE would otherwise register the
            // view twice.
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
        } else {
            bus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        adHelper.bindAd(event.getAd());
    }

    public void setDescriptiveImage(int resId) {
        descriptiveImage.setImageResource(resId);
    }

    /**
     * Fills a format string with another string resource. For example, a format "Try %1$s" with
     * the replacement "Bump Up" gives "Try Bump Up".
     */
    public void setHeaderText(int formatResId, int replacementResId) {
        headerText.setText(getResources().getString(formatResId, getResources().getString(replacementResId)));
    }

    public void setDescriptionVisible(boolean show) {
        longDescriptionText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setDescriptionText(int resId) {
        longDescriptionText.setText(getResources().getString(resId));
    }

    /**
     * Clicks on the action button are handled entirely by the caller's listener; nothing is
     * attached by default.
     */
    public void setActionButtonOnClickListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);

    }
}
