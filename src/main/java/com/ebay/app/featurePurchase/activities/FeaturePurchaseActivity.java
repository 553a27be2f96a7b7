/*
 * Hosts a purchase flow whose screens come from the presenter. On creation it reads the order from
 * the "feature_order" argument and decides whether this is the first pass. On a first pass it asks
 * the presenter to show the order review before the base setup runs. When the order is done, it
 * shows a completion dialog that cannot be dismissed and marks the My Ads cache stale. Back
 * handling pops the fragment stack, or finishes the activity once the stack is empty.
 */
package com.ebay.app.featurePurchase.activities;

import android.os.Bundle;

import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.featurePurchase.fragments.PromoteReviewOrderFragment;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.core.logging.Logger;

public class FeaturePurchaseActivity extends FeaturePurchaseBaseActivity {

    public static final String TAG = Logger.tagFor(FeaturePurchaseActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // First off set the models.
        purchaseOrder = (PurchasableItemOrder) getArguments().getParcelable("feature_order");
        // A first pass needs a non-null order that is featured; a missing order counts as not
        // first pass.
        boolean isFirstPassThrough = purchaseOrder != null && purchaseOrder.isFeatured();
        setFirstPass(isFirstPassThrough);

        // if this is the first pass through show the review.
        if (isFirstPassThrough) {
            // The review is requested before super.onCreate, so the presenter already has the
            // order when the base activity builds its initial fragment.
            presenter.showOrderReview(purchaseOrder);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public BaseFragment getInitialFragment() {
        // Get the fragment associated with the presenter.
        return getPresenter().createFragment(getArguments());
    }

    @Override
    public void showOrderComplete() {

        AlertDialogFragment dialog = new AlertDialogFragment.Builder("orderComplete")
                .setTitle(getString(R.string.OrderConfirmation))
                .setPositiveButton(getString(R.string.MyAds))
                .setPositiveListener(PromoteReviewOrderFragment.class)
                .setCustomLayout(R.layout.promote_order_complete_view)
                .build();

        // Not cancelable, so the user can only leave through the positive button, which is handled
        // by PromoteReviewOrderFragment.
        dialog.setCancelable(false);
        dialog.showDialog(this, getSupportFragmentManager());
        // After a completed order, the repository's cached ads are treated as out of date.
        MyAdsRepository.getInstance().markCacheStale();
    }

    @Override
    public void handleBack() {
        // Pop the back stack if it has entries, otherwise finish.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popStack();
        } else {
            finish();
        }
    }
}
