/*
 * Hosts the list of purchasable listing types inside a scroll view. The constructor inflates the
 * container stub and finds the list layout and scroll view. show builds a new list view through
 * the presenter and swaps it into the layout. register and unregister pass event-bus subscription
 * on to that list view. Until show has run, register, unregister and scrollToBottom do nothing,
 * because each first checks for a list view.
 */
package com.ebay.app.featurePurchase.views.listingTypes;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.views.ListingTypeListener;

import java.util.List;

public class PurchasableListingTypeContainer {

    private PurchasableListingTypePresenter listViewFactory;
    private ScrollView scrollView;
    private LinearLayout listContainer;
    private PurchasableListingTypeListView listView;

    public PurchasableListingTypeContainer(View rootView, PurchasableListingTypePresenter factory) {
        // A stub is replaced by its layout once inflated, so later lookups by this id return null
        // and inflation is skipped.
        ViewStub containerStub = (ViewStub) rootView.findViewById(R.id.promote_listing_type_container);
        if (containerStub != null) {
            containerStub.inflate();
        }

        listContainer = (LinearLayout) rootView.findViewById(R.id.listing_type_layout);
        scrollView = (ScrollView) rootView.findViewById(R.id.promote_listing_type_container_inflated);

        listViewFactory = factory;
    }

    public void show(Ad ad,
                     List<PurchasableListingType> listingTypes,
                     PurchasableListingType activeListingType,
                     boolean postFreePromotionsEnabled,
                     ListingTypeListener listener) {
        listView = listViewFactory.createListingTypeList(ad, listingTypes, activeListingType, postFreePromotionsEnabled, listener);

        // Clearing first keeps a single list view in the layout when show is called again.
        listContainer.removeAllViews();
        listContainer.addView(listView);
    }

    public void register() {
        if(listView != null) {
            listView.registerEventBus();
        }
    }

    public void unregister() {
        if(listView != null) {
            listView.unregisterEventBus();
        }
    }

    public void setBottomMargin(int margin) {
        if (scrollView != null) {
            // The cast requires the scroll view's parent params to be FrameLayout ones. Only the
            // bottom margin is set, and the other sides are reset to zero.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
            params.setMargins(0, 0, 0, margin);
            scrollView.requestLayout();
        }
    }

    public void scrollToBottom() {
        if (listView != null) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

}
