/*
 * Vertical list of listing-type rows that reports the ordered listing type for one ad. Rows report
 * check changes through onListingTypeCheckedChanged. That method resets every other checked row,
 * then tells the order listener the ad id and the first checked type. An event-bus subscriber can
 * also select a row when an event's label equals the ad id. getTotal turns the ordered type into a
 * price, or into zero when nothing is ordered.
 */
package com.ebay.app.featurePurchase.views.listingTypes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.events.ListingTypeWithLabelEvent;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.views.ListingTypeListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchasableListingTypeListView extends LinearLayout implements OnListingTypeCheckedChangedListener {
    /**
     * Only interactive rows take part in checking, ordering and totals; non-interactive rows are
     * kept separately.
     */
    private List<PurchasableListingTypeView> listingTypeViews = new ArrayList<>();
    private List<PurchasableListingTypeNonInteractiveView> nonInteractiveViews = new ArrayList<>();

    private Ad ad;
    private ListingTypeListener orderListener;

    public PurchasableListingTypeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurchasableListingTypeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
    }

    public void addListingTypeView(PurchasableListingTypeView listingView) {
        addView(listingView);
        listingTypeViews.add(listingView);
    }

    public void addNonInteractiveView(PurchasableListingTypeNonInteractiveView listingView) {
        addView(listingView);
        nonInteractiveViews.add(listingView);
    }

    /**
     * Detaches the info and check listeners from each interactive row so dropped rows stop calling
     * back into this list, then removes every child view.
     */
    public void clearListingTypeViews() {
        for (PurchasableListingTypeView listingView : listingTypeViews) {
            listingView.setOnInfoClickListener(null);
            listingView.setOnListingTypeCheckedChangedListener(null);
        }
        listingTypeViews.clear();
        removeAllViews();
    }

    public int getListingTypeCount() {
        return listingTypeViews.size();
    }

    public PurchasableListingTypeView getListingTypeView(int index) {
        return listingTypeViews.get(index);
    }

    /**
     * Resets each checked row whose checked type differs from selectedType, so the row that
     * reported the change keeps its state. selectedType must not be null.
     */
    public void uncheckOthers(PurchasableListingType selectedType) {
        for (PurchasableListingTypeView listingView : listingTypeViews) {
            if (listingView.isChecked() && !selectedType.equals(listingView.getCheckedListingType())) {
                listingView.reset();
            }
        }
    }

    /**
     * Walks rows in display order and returns the first checked row's checked type. Returns null
     * when no row is checked, or when the checked rows have no checked type.
     */
    public PurchasableListingType getOrderedListingType() {
        PurchasableListingType type;
        for (PurchasableListingTypeView listingView : listingTypeViews) {
            if (listingView.isChecked() && (type = listingView.getCheckedListingType()) != null) {
                return type;
            }
        }
        return null;
    }

    /**
     * Implementation of {@link OnListingTypeCheckedChangedListener}
     * from ad listing views
     */
    @Override
    public void onListingTypeCheckedChanged(PurchasableListingType listingType, boolean checked) {
        // Only a newly checked type resets the others; an unchecked notice just refreshes the
        // listener.
        if(checked){
            uncheckOthers(listingType);
        }
        notifyOrderListingTypeChanged();
    }

    public BigDecimal getTotal() {
        if (getOrderedListingType() != null) {
            return getOrderedListingType().getPrice();
        }
        // Nothing ordered gives zero at the app's scale. ROUND_UNNECESSARY cannot throw here,
        // because zero needs no rounding at any scale.
        return new BigDecimal(0).setScale(MiscUtils.getScaleDigits(), BigDecimal.ROUND_UNNECESSARY);
    }

    public void setOnAdOrderListingTypeChangedListener(ListingTypeListener listener) {
        this.orderListener = listener;
    }

    public void notifyOrderListingTypeChanged() {
        if (orderListener != null) {
            // Reads ad.getId(), so setAd must run before any row reports a change.
            orderListener.onListingTypeSelected(ad.getId(), getOrderedListingType());
        }
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void registerEventBus(){
        // The isRegistered check makes repeated register calls harmless, because EventBus throws
        // when the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    // Event Subscribers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListingTypeWithLabelEvent event) {
        // Events carry an ad id as their label, so only the list for that ad reacts.
        if(ad != null && ad.getId().equals(event.getLabel())) {
            final PurchasableListingType listingType = event.getListingType();
            selectListingType(listingType);
        }
    }

    /**
     * Stops at the first row whose own type equals the given type. That row is checked only if
     * enabled, but its checked type is set and its listener notified either way, with the row's
     * current checked flag.
     */
    private void selectListingType(PurchasableListingType listingType) {
        for(PurchasableListingTypeView item : listingTypeViews) {
            if(listingType.equals(item.getListingType())) {
                item.selectIfEnabled();
                item.setCheckedListingType(listingType);
                item.notifyListener(listingType);
                break;
            }
        }
    }
}
