/*
 * Lays out one PurchasableFeatureView per feature group in a vertical list for one ad and tracks
 * them in featureViews, whose indices match the group indices used throughout. Checking a feature
 * disables other groups offering a feature with the same title and reports the current order to
 * the FeatureListListener. The first time a phone-number feature is checked for the ad, it also
 * calls the tooltip listener and records the feature in the PurchasableFeatureStore. While
 * attached to a window it listens on the EventBus for FeatureSelectedEvent to refresh a group's
 * view, and totals and order lists are read from the checked state of the views.
 */
package com.ebay.app.featurePurchase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.PurchasableFeatureStore;
import com.ebay.app.featurePurchase.events.FeatureSelectedEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableFeatureGroup;
import com.ebay.app.featurePurchase.models.SupportedFeature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchasableFeatureListView extends LinearLayout implements FeatureCheckedListener {
    /**
     * Remembers per ad id which features already had their tooltip shown; when null, no tooltip is
     * ever requested.
     */
    private PurchasableFeatureStore tooltipStateProvider;
    private SupportedFeatureListener featureClickListener;
    private Ad ad;

    /**
     * Only feature views, in insertion order.
     */
    private List<PurchasableFeatureView> featureViews = new ArrayList<>();
    private FeatureListListener adOrderListener;

    public PurchasableFeatureListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public PurchasableFeatureListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registration follows attachment, so a detached list gets no events; the isRegistered checks
     * keep repeated attach or detach from registering twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }

    public void addFeatureView(PurchasableFeatureView featureView) {
        addView(featureView);
        featureViews.add(featureView);
    }

    /**
     * Listeners are detached from each view first so removed views no longer call back, then both
     * the list and all children, dividers included, are dropped.
     */
    public void clearFeatureViews() {
        for (PurchasableFeatureView featureView : featureViews) {
            featureView.setOnInfoClickListener(null);
            featureView.setOnFeatureCheckedChangedListener(null);
        }
        featureViews.clear();
        removeAllViews();
    }

    /**
     * Counts feature views only, not dividers.
     */
    public int getFeatureGroupCount() {
        return featureViews.size();
    }

    /**
     * The divider becomes a child of the layout but is not added to featureViews, so it does not
     * shift the indices getFeatureView uses.
     */
    public void addDivider(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.basic_divider, this, true);
    }

    public PurchasableFeatureView getFeatureView(int i) {
        return featureViews.get(i);
    }

    /**
     * Skips groups that contain the checked feature itself. In each other group, a different
     * feature with the same title sets that group's view enabled to the opposite of enabled, then
     * the loop moves to the next group. Example: checking Urgent in group 0 while group 2 also
     * offers Urgent disables group 2's view, and unchecking enables it again. Titles of non-null
     * features must be non-null.
     */
    public void updateEnabledStates(PurchasableFeature checkedFeature, boolean enabled) {
        final List<PurchasableFeatureGroup> featureGroups = getFeatureGroups();

        outerloop:
        for (int i = 0; i < featureGroups.size(); i++) {
            PurchasableFeatureView featureView = getFeatureView(i);
            final PurchasableFeatureGroup featureGroup = featureView.getFeatureGroup();

            if (!featureGroup.containsFeature(checkedFeature)) {
                for (PurchasableFeature purchasableFeature : featureGroup.getFeatures()) {
                    if (purchasableFeature != null
                            && purchasableFeature.getTitle().equals(checkedFeature.getTitle())
                            && purchasableFeature != checkedFeature) {
                        featureView.setEnabledAdFeatureView(!enabled);
                        continue outerloop;
                    }
                }
            }
        }
    }

    /**
     * Collects the checked feature of each checked view in view order, including features already
     * purchased, unlike getPurchasedFeatures.
     */
    public List<PurchasableFeature> getOrderedFeatures() {
        List<PurchasableFeature> purchasableFeatureList = new ArrayList<>();
        for (int i = 0; i < getFeatureGroupCount(); i++) {
            PurchasableFeatureView featureView = getFeatureView(i);
            if (featureView.isChecked()) {
                PurchasableFeature feature = featureView.getCheckedFeature();
                if (feature != null) {
                    purchasableFeatureList.add(feature);
                }
            }
        }
        return purchasableFeatureList;
    }

    public void setFeatureTooltipStateProvider(PurchasableFeatureStore tooltipStateProvider) {
        this.tooltipStateProvider = tooltipStateProvider;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeatureSelectedEvent featureSelectedEvent) {
        // Events for other ads are ignored, and ad must be set for any event to apply.
        if (ad != null && ad.getId().equals(featureSelectedEvent.getKey())) {
            refreshFeatureView(featureSelectedEvent.getFeature());
        }
    }

    /**
     * Only the first view whose group holds the feature is refreshed.
     */
    private void refreshFeatureView(PurchasableFeature feature) {
        for (int i = 0; i < getFeatureGroupCount(); i++) {
            PurchasableFeatureView featureView = getFeatureView(i);
            if (featureView.getFeatureGroup().containsFeature(feature)) {
                featureView.checkIfEnabled();
                break;
            }
        }
    }

    public void setOnFeatureWithTooltipClickedListener(SupportedFeatureListener tooltipListener) {
        this.featureClickListener = tooltipListener;
    }

    /**
     * Enabled states of same-titled groups are updated before the order is reported. The tooltip
     * path needs ad and featureClickListener to be set, and a missing stored list starts out
     * empty.
     */
    @Override
    public void onFeatureCheckedChanged(final PurchasableFeature feature, final boolean isChecked) {
        updateEnabledStates(feature, isChecked);

        notifyOrderChanged();

        if (isChecked) {
            // Looked up before the store check because it is what the listener receives.
            SupportedFeature supportedFeature = new FeatureEligibility().findSupportedFeature(feature);

            if (tooltipStateProvider != null) {
                List<PurchasableFeature> showedTooltips = tooltipStateProvider.getFeatures(ad.getId());
                if (showedTooltips == null) {
                    showedTooltips = new ArrayList<>();
                }
                // Notify only the first time this feature is checked for the ad
                if (new FeatureEligibility().needsPhoneNumber(feature, ad)
                        && !showedTooltips.contains(feature)) {
                    featureClickListener.onSupportedFeatureChanged(supportedFeature);
                    showedTooltips.add(feature);
                    tooltipStateProvider.storeFeatures(ad.getId(), showedTooltips);
                }
            }
        }
    }

    /**
     * Returns screen coordinates for a tooltip beside the view of a group offering a feature
     * titled feature.name whose supported entry has tooltip text (id other than -1); with no match
     * it returns 0,0. The y is shifted up by half the screen height plus a quarter of the view
     * height: a view at y 1500 on a 2000 px screen with height 200 gives 1500 - (1000 + 50) = 450.
     * break only leaves the inner loop, so a later matching group overwrites the result.
     */
    public int[] getTooltipLocation(SupportedFeature feature) {

        int idx[] = new int[2];

        for (int i = 0; i < getFeatureGroupCount(); i++) {
            PurchasableFeatureView featureView = getFeatureView(i);
            List<PurchasableFeature> features = featureView.getFeatureGroup().getFeatures();
            for (PurchasableFeature item : features) {
                if (item != null) {
                    if (feature.name.equals(item.getTitle())) {
                        SupportedFeature supportedItem = new FeatureEligibility().findSupportedFeature(item);
                        if (supportedItem.tooltipTextResId == -1) {
                            continue;
                        }
                        DisplayMetrics dm = AppInstance.getInstance().getResources().getDisplayMetrics();
                        featureView.getLocationOnScreen(idx);
                        idx[1] -= (dm.heightPixels / 2 + featureView.getHeight() / 4);
                        break;
                    }
                }
            }
        }
        return idx;
    }

    /**
     * @return The total price of the checked features
     * that are not yet purchased for the ad.
     */
    public BigDecimal getTotal() {
        // Example: checked features at 2.99 and 4.99 with the second already purchased for the ad
        // give 2.99, while unchecked views and views with no checked feature add nothing.
        BigDecimal total = MiscUtils.zeroAmount();
        for (int i = 0; i < getFeatureGroupCount(); i++) {
            PurchasableFeatureView featureView = getFeatureView(i);
            PurchasableFeature checkedFeature = featureView.getCheckedFeature();
            FeatureEligibility eligibility = new FeatureEligibility();
            if (checkedFeature != null && featureView.isChecked() && !eligibility.isAlreadyPurchased(checkedFeature, ad)) {
                total = total.add(checkedFeature.getPrice());
            }
        }
        return total;
    }

    /**
     * Despite the name, returns the checked features not yet purchased for the ad, the same set
     * getTotal sums.
     */
    public List<PurchasableFeature> getPurchasedFeatures() {
        List<PurchasableFeature> purchasableFeatureList = new ArrayList<>();
        FeatureEligibility eligibility = new FeatureEligibility();
        for (int i = 0; i < getFeatureGroupCount(); i++) {
            PurchasableFeatureView featureView = getFeatureView(i);
            PurchasableFeature checkedFeature = featureView.getCheckedFeature();
            if (checkedFeature != null && featureView.isChecked() && !eligibility.isAlreadyPurchased(checkedFeature, ad)) {
                purchasableFeatureList.add(checkedFeature);
            }
        }
        return purchasableFeatureList;
    }

    public void setOnAdOrderChangedListener(FeatureListListener adOrderChangedListener) {
        this.adOrderListener = adOrderChangedListener;
    }

    /**
     * Sends the ad id and the not-yet-purchased checked features; ad must be set whenever a
     * listener is present.
     */
    public void notifyOrderChanged() {
        if (adOrderListener != null) {
            adOrderListener.onFeaturesLoaded(ad.getId(), getPurchasedFeatures());
        }
    }

    /**
     * Built fresh from the views on each call, so its order and size match featureViews.
     */
    public List<PurchasableFeatureGroup> getFeatureGroups() {
        List<PurchasableFeatureGroup> purchasableFeatureGroupList = new ArrayList<>();
        for (PurchasableFeatureView purchasableFeatureView : featureViews) {
            purchasableFeatureGroupList.add(purchasableFeatureView.getFeatureGroup());
        }
        return purchasableFeatureGroupList;
    }
}
