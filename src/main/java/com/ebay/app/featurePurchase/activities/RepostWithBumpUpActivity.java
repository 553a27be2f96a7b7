/*
 * Shows a modal that offers to repost an ad with or without a bump-up. The ad and the bump-up
 * feature are read from the arguments, and every button closes the modal with a fade. The
 * with-bump-up button starts checkout for an order holding only the bump-up feature. The
 * without-bump-up button reposts the ad and passes the nudge flag and the offered feature in the
 * bundle.
 */
package com.ebay.app.featurePurchase.activities;

import android.os.Bundle;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.adDetails.RepostAdController;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.views.RepostWithBumpUpView;

public class RepostWithBumpUpActivity extends BaseActivity {

    private RepostWithBumpUpView repostView;
    private View rootView;
    private Ad ad;
    private PurchasableFeature bumpUpFeature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the arguments
        Bundle arguments = getArguments();
        ad = arguments.getParcelable("ad");
        bumpUpFeature = arguments.getParcelable("bump_up");

        // Display the layout
        setContentView(R.layout.repost_modal);

        rootView = findViewById(R.id.repost_bump_up_activity_view);

        // Initialise the UI
        repostView = (RepostWithBumpUpView) findViewById(R.id.repost_with_bump_up);
        repostView.showClose();
        repostView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithTransition();
            }
        });
        repostView.setBumpUp(bumpUpFeature);
        repostView.setWithBumpUpListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithTransition();
                // finish only schedules the close, so ad and bumpUpFeature are still usable for
                // the checkout that starts after it.
                purchaseBumpUp();
            }
        });
        repostView.setWithoutBumpUpListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithTransition();

                // Complete the repost process.
                Bundle bundle = new Bundle();
                // The repost bundle carries both the nudge flag and the offered feature through to
                // RepostAdController.
                bundle.putBoolean("nudge_bump_up", true);
                bundle.putParcelable("bump_up", bumpUpFeature);
                new RepostAdController(ad).repostWithBundle(bundle);
            }
        });
    }

    private void purchaseBumpUp() {
        // A one-ad order from the My Ads selling point with the bump-up as its only feature,
        // flagged as premium before checkout.
        PurchasableItemOrder order = new PurchasableItemOrder(ad.getId(), FeatureConstants.SellingPoint.MY_ADS);
        order.addFeature(ad.getId(), bumpUpFeature);
        order.setPremium(true);
        AppConfig.instanceOf().createPurchaseFlow(this).startCheckout(order);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    private void closeWithTransition() {
        finish();
        // Called right after finish, so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back also closes with the fade, the same as the close button.
        closeWithTransition();
    }
}
