/*
 * Builds the rows of a PurchasableFeatureListView for one ad and sets their checked, enabled and
 * visible states. Each public render method clears the list view and then calls
 * renderFeatureSection one or more times. That method groups the features by title, creates a view
 * per eligible group through the view factory, fills in text from the display formatter and wires
 * listeners. It then calls applyFeatureStates, which sets each row's state from the ad's pending
 * features, eligibility rules and the cart order. The fragment hosts the tooltip and info dialogs,
 * and the context is used for inflating layouts, dividers and string resources.
 */
package com.ebay.app.featurePurchase.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.PurchasableFeatureStore;
import com.ebay.app.featurePurchase.fragments.ToolTipDialogFragment;
import com.ebay.app.featurePurchase.fragments.dialogs.PromoteFeatureDialog;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableFeatureGroup;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.SupportedFeature;
import com.ebay.app.myAds.adapters.MyAdsAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The three-argument and five-argument constructors take their collaborators directly, while the
 * public constructor builds default ones from the fragment's activity.
 */
public class PurchasableFeatureRenderer {
    private Context context;
    private Fragment fragment;
    private FeatureEligibility eligibility;
    private PurchasableFeatureViewFactory viewFactory;
    private PurchasableDisplayFormatter displayFormatter;

    /**
     * The fragment's activity is read once here and becomes the context, the formatter's context
     * and the view factory's context, so the fragment should already be attached when this runs.
     */
    public PurchasableFeatureRenderer(Fragment fragment) {
        this(fragment, fragment.getActivity(), new FeatureEligibility(), new PurchasableDisplayFormatter(fragment.getActivity()));
    }

    protected PurchasableFeatureRenderer(Fragment fragment, Context context, FeatureEligibility eligibility, PurchasableDisplayFormatter displayFormatter) {
        this(fragment, context, new PurchasableFeatureViewFactory(context), eligibility, displayFormatter);
    }

    protected PurchasableFeatureRenderer(Fragment fragment, Context context, PurchasableFeatureViewFactory viewFactory, FeatureEligibility eligibility, PurchasableDisplayFormatter displayFormatter) {
        this.fragment = fragment;
        this.context = context;
        this.viewFactory = viewFactory;
        this.eligibility = eligibility;
        this.displayFormatter = displayFormatter;
    }

    /**
     * The point is the screen location returned by the list view's getTooltipLocation, and the
     * dialog is shown under the tag "feature_tooltip_dialog".
     */
    public static void showFeatureTooltip(int text, Fragment fragment, int[] point) {
        ToolTipDialogFragment.newInstance(text, point).showSafely(fragment.getActivity(), fragment.getFragmentManager(), "feature_tooltip_dialog");
    }

    /**
     * Runs on every group view the list holds, not just those from the latest section, so a second
     * renderFeatureSection call re-applies states to rows added by the first. Features that the ad
     * holds and that stay selectable are collected during the pass and are re-enabled across the
     * whole list only after every group is set, so a later group cannot undo the change.
     */
    protected void applyFeatureStates(Ad ad, PurchasableFeatureListView featureGroupsView, List<PurchasableFeature> adFeatures, PurchasableItemOrder cartOrder) {
        if(featureGroupsView == null){
            return;
        }
        Set<PurchasableFeature> featuresRequiringRepeat = new HashSet<>();
        for (int idx = 0; idx < featureGroupsView.getFeatureGroupCount(); idx++) {
            PurchasableFeatureView featureGroupView = featureGroupsView.getFeatureView(idx);
            applyFeatureGroupState(ad, adFeatures, featuresRequiringRepeat, cartOrder, featureGroupView);
        }
        for (PurchasableFeature featureRequiringRepeat : featuresRequiringRepeat) {
            featureGroupsView.updateEnabledStates(featureRequiringRepeat, true);
        }
        featureGroupsView.notifyOrderChanged();
    }

    /**
     * Walks the group's features in order. The purchased, inactive, held-by-ad and available
     * branches end the loop with break, so later options are not inspected. The toggleable,
     * contextual, hybrid and default branches continue, so a later feature can overwrite the view.
     * Example: for group [A, B], where A is always toggleable and not held and B is already
     * purchased, A leaves the row unchecked and enabled, then B sets it checked and disabled and
     * stops.
     */
    protected void applyFeatureGroupState(Ad ad, List<PurchasableFeature> adFeatures, Set<PurchasableFeature> featuresRequiringRepeat, PurchasableItemOrder cartOrder, PurchasableFeatureView featureView) {
        PurchasableFeatureGroup featureGroup = featureView.getFeatureGroup();
        for (PurchasableFeature feature : featureGroup.getFeatures()) {
            SupportedFeature supportedFeature = eligibility.findSupportedFeature(feature);
            // Always-toggleable features stay enabled, and their checked state only mirrors
            // whether the ad's pending list contains them.
            if (supportedFeature.alwaysToggleable) {
                if (adFeatures != null && adFeatures.contains(feature)) {
                    featureView.setChecked(true);
                } else {
                    featureView.setChecked(false);
                }
                featureView.setEnabledAdFeatureView(true);
            } else if (eligibility.isAlreadyPurchased(feature, ad)) {
                featureView.setChecked(true);
                featureView.setEnabledAdFeatureView(false);
                if (adFeatures != null && adFeatures.contains(feature)) {
                    adFeatures.remove(feature);
                }
                break;
            } else if (!feature.isActive()) {
                featureView.setChecked(false);
                featureView.setEnabledAdFeatureView(false);
                if (adFeatures != null && adFeatures.contains(feature)) {
                    adFeatures.remove(feature);
                }
                break;
            } else if (adFeatures != null && adFeatures.contains(feature)) {
                if (eligibility.isFeatureAvailable(feature)) {
                    featureView.setEnabledAdFeatureView(false);
                } else {
                    featureView.setEnabledAdFeatureView(true);
                }
                featuresRequiringRepeat.add(feature);
                if (featureGroup.getFeatureCount() > 1) {
                    featureView.selectOption(feature);
                } else {
                    featureView.setChecked(true);
                }
                break;
            } else if (eligibility.isFeatureAvailable(feature)) {
                featureView.setChecked(true);
                featureView.setEnabledAdFeatureView(false);
                break;
            } else if (supportedFeature.featureType.equals(SupportedFeature.FeatureType.CONTEXTUAL)) {
                featureView.setEnabledAdFeatureView(true);
                if (cartOrder != null && cartOrder.containsFeature(feature)) {
                    if (cartOrder.findFeature(feature).isEnabled()) {
                        featureView.setChecked(true);
                    } else {
                        featureView.setChecked(false);
                    }
                } else {
                    featureView.setVisibility(View.GONE);
                    featureView.setChecked(false);
                }
            } else if (supportedFeature.featureType.equals(SupportedFeature.FeatureType.HYBRID)) {
                featureView.setEnabledAdFeatureView(true);
                if (cartOrder != null && cartOrder.containsFeature(feature)) {
                    if (featureGroup.getFeatureCount() > 1) {
                        featureView.selectOption(feature);
                    } else {
                        featureView.setChecked(true);
                    }
                } else if (cartOrder != null && cartOrder.hasConflictingFeature(feature)) {
                    // keep the current checked state
                } else {
                    featureView.setChecked(false);
                }
            } else {
                featureView.setChecked(false);
                featureView.setEnabledAdFeatureView(true);
            }
        }
    }

    /**
     * Each group's first feature decides whether the group belongs to this section: FEES keeps
     * groups whose first feature is current, STANDARD keeps the rest, and ALL keeps every group. A
     * divider follows a rendered group only if a later group of the matching kind exists, which
     * keeps a divider off the end of the section.
     */
    protected void renderFeatureSection(final PurchasableFeatureListView featureGroupsView, Ad ad, List<PurchasableFeature> featureList, List<PurchasableFeature> adFeatures, List<PurchasableFeature> featuresSessionCache, boolean isLiveAccount, boolean isEditable, FeatureRenderType renderType, FeatureListListener featureListener, PurchasableFeatureStore featureStore, PurchasableItemOrder cartOrder) {
        featureGroupsView.setAd(ad);
        featureGroupsView.setFeatureTooltipStateProvider(featureStore);
        featureGroupsView.setOnAdOrderChangedListener(featureListener);
        // Groups come out in title order, with titles found in the session cache placed first.
        List<PurchasableFeatureGroup> groupedFeatures = groupFeatures(featureList, featuresSessionCache);

        for (int idx = 0; idx < groupedFeatures.size(); idx++) {
            PurchasableFeatureGroup featureGroup = groupedFeatures.get(idx);
            PurchasableFeature feature = featureGroup.getFeature(0);
            // Uniqueness is checked against the full featureList using the group's first feature,
            // and it only affects preselection in bindFeatureView.
            boolean isUnique = eligibility.isUniqueInList(feature, featureList);

            if (renderType == FeatureRenderType.FEES && feature.isCurrentFeature()){
                if(renderGroup(featureGroupsView, ad, featureGroup, isUnique, isLiveAccount, isEditable) && hasLaterFeeGroup(groupedFeatures, idx)) {
                    featureGroupsView.addDivider(context);
                }
            }else if (renderType == FeatureRenderType.STANDARD && !feature.isCurrentFeature()){
                if (renderGroup(featureGroupsView, ad, featureGroup, isUnique, isLiveAccount, isEditable) && hasLaterStandardGroup(groupedFeatures, idx)) {
                    featureGroupsView.addDivider(context);
                }
            } else if(renderType == FeatureRenderType.ALL) {
                if (renderGroup(featureGroupsView, ad, featureGroup, isUnique, isLiveAccount, isEditable) && (hasLaterFeeGroup(groupedFeatures, idx) || hasLaterStandardGroup(groupedFeatures, idx))) {
                    featureGroupsView.addDivider(context);
                }
            }
        }

        // The tooltip click listener is installed only when a store is given, while the store is
        // handed to the list view as tooltip state provider either way. The anchor point is looked
        // up at click time, after layout.
        if (featureStore != null) {
            featureGroupsView.setOnFeatureWithTooltipClickedListener(new SupportedFeatureListener() {
                @Override
                public void onSupportedFeatureChanged(SupportedFeature feature) {
                    int[] point = featureGroupsView.getTooltipLocation(feature);
                    showFeatureTooltip(feature.tooltipTextResId, fragment, point);
                }
            });
        }

        // States are applied only after all rows of this section exist, because applyFeatureStates
        // reads the group views by index from the list view.
        applyFeatureStates(ad, featureGroupsView, adFeatures, cartOrder);
        featureGroupsView.notifyOrderChanged();
    }

    /**
     * Reports whether any group after idx starts with a current feature. Example: for kinds [fee,
     * standard, fee] and idx 0, index 2 matches and the result is true. For idx 2 there is nothing
     * after, so the result is false.
     */
    private boolean hasLaterFeeGroup(List<PurchasableFeatureGroup> groupedFeatures, int idx) {
        for(int idx2 = idx+1; idx2<groupedFeatures.size(); idx2++){
            PurchasableFeatureGroup featureGroup = groupedFeatures.get(idx2);
            PurchasableFeature feature = featureGroup.getFeature(0);
            if(feature.isCurrentFeature()){
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of hasLaterFeeGroup: reports whether any later group starts with a feature that is
     * not current.
     */
    private boolean hasLaterStandardGroup(List<PurchasableFeatureGroup> groupedFeatures, int idx) {
        for(int idx2 = idx+1; idx2<groupedFeatures.size(); idx2++){
            PurchasableFeatureGroup featureGroup = groupedFeatures.get(idx2);
            PurchasableFeature feature = featureGroup.getFeature(0);
            if(!feature.isCurrentFeature()){
                return true;
            }
        }
        return false;
    }

    /**
     * When AppConfig's isCacheEnabled is true, each title stays one multi-option group sorted by
     * price, except the two bump-up keys. When it is false, and always for the bump-up keys, every
     * feature becomes its own single-feature group. Example: titles [X, X, AD_BUMP_UP] with the
     * flag on give [X with 2 options, AD_BUMP_UP]; with the flag off they give three single
     * groups.
     */
    private List<PurchasableFeatureGroup> groupFeatures(List<PurchasableFeature> featureList, List<PurchasableFeature> featuresSessionCache) {
        Map<String, PurchasableFeatureGroup> features = mapFeaturesByKey(featureList, featuresSessionCache);
        List<PurchasableFeatureGroup> featureGroups = new LinkedList<>();

        boolean showBannerFeature = AppConfig.instanceOf().isCacheEnabled();
        for (String featureKey : features.keySet()) {
            if (showBannerFeature && !"AD_BUMP_UP".equals(featureKey) && !"AD_BUMP_UP_MULTI".equals(featureKey)) {
                PurchasableFeatureGroup group = features.get(featureKey);
                group.sortByPrice();
                featureGroups.add(group);
            } else {
                for (PurchasableFeature feature : features.get(featureKey).getFeatures()) {
                    PurchasableFeatureGroup group = new PurchasableFeatureGroup(feature);
                    featureGroups.add(group);
                }
            }
        }
        return featureGroups;
    }

    /**
     * Uses two passes over featureList so that titles present in the session cache are inserted
     * first and come first in the LinkedHashMap's order. The second pass adds everything, and
     * addToGroup skips features already added. Example: featureList titles [A, B, C] and cache [C]
     * give the key order C, A, B.
     */
    private LinkedHashMap<String, PurchasableFeatureGroup> mapFeaturesByKey(List<PurchasableFeature> featureList, List<PurchasableFeature> featuresSessionCache) {
        LinkedHashMap<String, PurchasableFeatureGroup> features = new LinkedHashMap<>();
        LinkedHashSet<String> currentTitles = new LinkedHashSet<>();
        for (PurchasableFeature currentFeature : featuresSessionCache) {
            currentTitles.add(currentFeature.getTitle());
        }
        for (PurchasableFeature feature : featureList) {
            String key = feature.getTitle();
            if (currentTitles.contains(key)) {
                addToGroup(features, feature, key);
            }
        }
        for (PurchasableFeature feature : featureList) {
            String key = feature.getTitle();
            addToGroup(features, feature, key);
        }
        return features;
    }

    /**
     * The first feature seen for a key creates its group. Later ones are added only if the group
     * does not already contain them, so running both passes over the same list adds no duplicates.
     */
    private void addToGroup(LinkedHashMap<String, PurchasableFeatureGroup> features, PurchasableFeature feature, String key) {
        if (features.containsKey(key)) {
            PurchasableFeatureGroup group = features.get(key);
            if (!group.containsFeature(feature)) {
                group.addFeature(feature);
            }
        } else {
            PurchasableFeatureGroup group = new PurchasableFeatureGroup(feature);
            features.put(key, group);
        }
    }

    /**
     * Returns true only when isPurchaseAllowed accepts the group and a row was added, which is
     * what the caller checks before adding a divider. Read-only rows hide their checkbox and get
     * no click or checked listeners.
     */
    private boolean renderGroup(PurchasableFeatureListView featureGroupsView, Ad ad, PurchasableFeatureGroup featureGroup, boolean isUnique, boolean isLiveAccount, boolean isEditable) {
        if (eligibility.isPurchaseAllowed(featureGroup, isLiveAccount)) {
            PurchasableFeatureView featureGroupView = createFeatureView(ad, featureGroup, isUnique, isEditable);
            featureGroupsView.addFeatureView(featureGroupView);
            if (isEditable) {
                setupCheckedListener(featureGroupView, featureGroup, ad, featureGroupsView);
            } else {
                featureGroupView.hideCheckBox();
            }
            return true;
        }
        return false;
    }

    private PurchasableFeatureView createFeatureView(Ad ad, PurchasableFeatureGroup group, boolean isUnique, boolean isEditable) {
        PurchasableFeatureView featureView = viewFactory.createView();
        bindFeatureView(ad, group, isUnique, featureView, isEditable);
        return featureView;
    }

    /**
     * Clears any checked listener the view already carries, then binds the name, description,
     * price, info icon, discount and group. All of these are derived from the group's first
     * feature and its supported-feature entry.
     */
    private void bindFeatureView(Ad ad, PurchasableFeatureGroup group, boolean isUnique, PurchasableFeatureView featureView, boolean isEditable) {
        featureView.clearCheckedListener();
        PurchasableFeature feature = group.getFeature(0);
        SupportedFeature supportedFeature = eligibility.findSupportedFeature(feature);

        // A name resource id of -1 means no name, so setName is not called at all.
        if (supportedFeature.nameResId != -1) {
            boolean isSelected = isPreselected(group, isUnique, feature);
            boolean hasSku = hasSku(group);
            String name = displayFormatter.buildFeatureText(isSelected, hasSku, feature, supportedFeature);

            // Purchase is matched by title, so any feature sharing the title of a purchased one
            // gets the purchased suffix.
            if (ad.getPurchasedFeatures().contains(feature.getTitle())) {
                name = displayFormatter.appendPurchasedSuffix(name);
            }

            featureView.setName(name);
        }
        featureView.setDescription(displayFormatter.getFeatureLabel(feature, supportedFeature));

        String price;
        // A single-option group shows its own price, and a multi-option group shows the range
        // across its options.
        if (group.getFeatureCount() == 1) {
            price = displayFormatter.formatPrice(feature);
        } else {
            price = displayFormatter.formatPriceRange(group);
        }
        featureView.setPrice(price);

        // getFeatureText only decides whether the info icon appears. The dialog text itself comes
        // from getDisplayText. The dialog's details button is offered only for single-option rows
        // in editable mode.
        if (getFeatureText(feature) != null) {
            final boolean shouldShowFeatureInfo = group.getFeatureCount() == 1 && isEditable;
            featureView.setOnInfoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFeatureInfoDialog(supportedFeature, ad, feature, shouldShowFeatureInfo);
                }
            });
            featureView.showInfoIcon();
        } else {
            featureView.hideInfoIcon();
        }

        // A setup fee turns on the discount block. If a monthly fee is also set, the
        // PromoCodeDiscount template is filled with the formatted amount and the feature name, and
        // the whole string is lowercased. Otherwise the discount string takes only the lowercased
        // feature name.
        if (feature.getSetupFee() != null) {
            featureView.showDiscount();

            String amount = displayFormatter.formatNegativeAmount(feature);
            featureView.setDiscountPrice(amount);

            String percentage;
            if (feature.getMonthlyFee() != null) {
                percentage = String.format(context.getString(R.string.PromoCodeDiscount), displayFormatter.formatAmount(feature), displayFormatter.getFeatureName(supportedFeature)).toLowerCase();
            } else {
                percentage = context.getString(R.string.discount, displayFormatter.getFeatureName(supportedFeature).toLowerCase());
            }
            featureView.setDiscountPercentage(percentage);
        } else {
            featureView.hideDiscount();
        }
        featureView.setFeatureGroup(group);
    }

    /**
     * A group with no default feature, or whose default feature has an empty or null SKU, counts
     * as having no SKU.
     */
    private boolean hasSku(PurchasableFeatureGroup group) {
        PurchasableFeature feature = group.getDefaultFeature();
        if (feature != null && !TextUtils.isEmpty(feature.getSku())) {
            return true;
        }
        return false;
    }

    /**
     * Only single-option groups can be preselected. Because && binds tighter than ||, the check
     * reads (flag ads allowed && not unique) || selected. Example: with the flag on and the
     * feature not unique, the result is true whatever isSelected returns. With the flag off, it
     * follows isSelected.
     */
    private boolean isPreselected(PurchasableFeatureGroup group, boolean isUnique, PurchasableFeature feature) {
        boolean isOnlyFeature = group.getFeatureCount() == 1;
        boolean isPreselected = false;
        if (isOnlyFeature) {
            isPreselected = AppConfig.instanceOf().isFlagAdsAllowed() && !isUnique || feature.isSelected();
        }
        return isPreselected;
    }

    /**
     * Returns null when there is no supported feature or it has neither an info resource nor
     * inline info text. When both exist, the resource id (not -1) takes precedence over the inline
     * text.
     */
    public String getFeatureText(PurchasableFeature feature) {
        SupportedFeature supportedFeature = eligibility.findSupportedFeature(feature);
        return supportedFeature != null && (supportedFeature.infoTextResId != -1 || supportedFeature.getInfoText() != null) ? supportedFeature.infoTextResId != -1 ? displayFormatter.getFeatureString(supportedFeature) : supportedFeature.getInfoText() : null;
    }

    /**
     * Passes the ad id and feature so the dialog can act on this ad, and it is shown under the tag
     * "feature_info_dialog".
     */
    public void showFeatureInfoDialog(SupportedFeature supportedFeature, Ad ad, PurchasableFeature feature, boolean shouldShowDetailsButton) {
        PromoteFeatureDialog.newInstance(getDisplayText(supportedFeature), supportedFeature.detailText, ad.getId(), feature, shouldShowDetailsButton)
                .show(fragment.getActivity(), fragment.getFragmentManager(), "feature_info_dialog");
    }

    private String getDisplayText(SupportedFeature supportedFeature) {
        return displayFormatter.getFeatureDisplayText(supportedFeature);
    }

    /**
     * If any option in the group is already purchased or available, no click or checked listener
     * is installed, so the row ignores taps. The list view itself is passed in as the
     * FeatureCheckedListener.
     */
    private void setupCheckedListener(final PurchasableFeatureView featureView, PurchasableFeatureGroup featureGroup, Ad ad, FeatureCheckedListener featureListener) {
        boolean shouldUpdateEnabledStates = true;
        for (PurchasableFeature feature : featureGroup.getFeatures()) {
            if (eligibility.isAlreadyPurchased(feature, ad) || eligibility.isFeatureAvailable(feature)) {
                shouldUpdateEnabledStates = false;
                break;
            }
        }
        if (shouldUpdateEnabledStates) {
            featureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    featureView.handleClick();
                }
            });
            featureView.setOnFeatureCheckedChangedListener(featureListener);
        }
    }

    /**
     * The adapter supplies both the available features and this ad's pending feature list by ad
     * id, and it also serves as the feature store. promotedAdsEnabled is passed where the account
     * liveness flag is expected.
     */
    public void renderAdFeatures(PurchasableFeatureListView featureGroupsView, Ad ad, MyAdsAdapter adapter, boolean promotedAdsEnabled, boolean isEditable, FeatureListListener featureListener) {
        List<PurchasableFeature> availableFeatureList = adapter.getFeatureList(ad.getId());
        List<PurchasableFeature> adFeatures = adapter.getOrCreateFeatures(ad.getId());
        renderFeatures(featureGroupsView, ad, availableFeatureList, adFeatures, promotedAdsEnabled, isEditable, featureListener, adapter);
    }

    /**
     * Renders one ALL section with an empty session cache, so group order follows featureList.
     * With no cart order, contextual rows are hidden and hybrid rows unchecked.
     */
    public void renderFeatures(PurchasableFeatureListView featureGroupsView, Ad ad, List<PurchasableFeature> featureList, List<PurchasableFeature> adFeatures, boolean isLiveAccount, boolean isEditable, FeatureListListener featureListener, PurchasableFeatureStore featureStore) {
        if(featureGroupsView == null){
            return;
        }
        featureGroupsView.clearFeatureViews();

        // The empty list is a fresh session cache, so no title is moved to the front.
        renderFeatureSection(featureGroupsView, ad, featureList, adFeatures, new ArrayList<PurchasableFeature>(), isLiveAccount, isEditable, FeatureRenderType.ALL, featureListener, featureStore, null);
    }

    /**
     * The fee section is rendered with no session cache, then the sell-faster label, then the
     * standard section ordered by the session cache. The second pass of applyFeatureStates
     * revisits the fee rows too, after adFeatures may already have been trimmed by the first.
     */
    public void renderFeatureSections(PurchasableFeatureListView featureGroupsView, Ad ad, List<PurchasableFeature> featureList, List<PurchasableFeature> adFeatures, List<PurchasableFeature> featuresSessionCache, boolean isLiveAccount, boolean isEditable, FeatureListListener featureListener, PurchasableFeatureStore featureStore, PurchasableItemOrder cartOrder) {
        featureGroupsView.clearFeatureViews();

        renderFeatureSection(featureGroupsView, ad, featureList, adFeatures, new ArrayList<PurchasableFeature>(), isLiveAccount, isEditable, FeatureRenderType.FEES, featureListener, featureStore, cartOrder);
        addSellFasterLabel(featureGroupsView, cartOrder);
        renderFeatureSection(featureGroupsView, ad, featureList, adFeatures, featuresSessionCache, isLiveAccount, isEditable, FeatureRenderType.STANDARD, featureListener, featureStore, cartOrder);
    }

    /**
     * Restricts featureList to titles in the cart, takes this ad's pending features from the cart
     * and reuses the cart's features as the session cache for ordering. The cart's promoted flag
     * stands in for the account flag, so cartOrder must be non-null here.
     */
    public void renderOrderFeatures(PurchasableFeatureListView featureGroupsView, Ad ad, List<PurchasableFeature> featureList, boolean isEditable, FeatureListListener featureListener, PurchasableFeatureStore featureStore, PurchasableItemOrder cartOrder) {
        featureGroupsView.clearFeatureViews();
        renderFeatureSection(featureGroupsView, ad, filterByKeys(featureList, cartOrder.getFeatures()), cartOrder.getFeaturesForAd(ad.getId()), cartOrder.getFeatures(), cartOrder.isPromoted(), isEditable, FeatureRenderType.ALL, featureListener, featureStore, cartOrder);
    }

    /**
     * Keeps featureList entries whose title appears among filterFeatures, preserving featureList
     * order and any repeats. Example: list titles [A, B, A] filtered by [A] give [A, A].
     */
    private List<PurchasableFeature> filterByKeys(List<PurchasableFeature> featureList, List<PurchasableFeature> filterFeatures) {
        List<PurchasableFeature> filteredList = new LinkedList<>();
        Set<String> titles = new HashSet<>();
        for (PurchasableFeature feature : filterFeatures) {
            titles.add(feature.getTitle());
        }
        for (PurchasableFeature feature : featureList) {
            if (titles.contains(feature.getTitle())) {
                filteredList.add(feature);
            }
        }

        return filteredList;
    }

    private void addSellFasterLabel(PurchasableFeatureListView featureGroupsView, PurchasableItemOrder cartOrder) {
        // With attachToRoot true, the layout is added to the list view before any check runs and
        // stays even when the method returns early. The returned root is the list view, so the
        // label lookup searches the whole list.
        View root = LayoutInflater.from(context).inflate(R.layout.sell_faster_label, featureGroupsView, true);
        // When the cart is promoted or bumped, the attached label keeps whatever text and
        // visibility its layout defines.
        if (root == null || hasPromotedOrBumped(cartOrder)){
            return;
        }
        TextView label = (TextView) root.findViewById(R.id.sellFasterLabel);
        if (label == null){
            return;
        }
        label.setText(R.string.ConsiderTheseFeatures);
        // The label shows only when the cart holds at least one feature, and it is GONE for an
        // empty cart.
        label.setVisibility(cartOrder.getFeatures().size() > 0 ? View.VISIBLE : View.GONE);
    }

    private boolean hasPromotedOrBumped(PurchasableItemOrder cartOrder) {
        return cartOrder.isPromoted() || cartOrder.isBumped();
    }

    /**
     * Chooses which groups renderFeatureSection keeps, judged by whether each group's first
     * feature is current: FEES keeps current ones, STANDARD keeps the others, and ALL keeps both.
     */
    public enum FeatureRenderType {
        ALL,
        STANDARD,
        FEES
    }
}
