/*
 * Builds and updates the list of purchasable listing types for an ad, turning each group of
 * options into a row view made by the view factory. Options are grouped by title, and each group's
 * first type supplies the row's name, description, colors and info dialog. The list view listens
 * for check changes on every selectable row, and the caller's listener is attached to the list.
 * Two further methods clear the list and show a single non-interactive row instead, either for one
 * read-only option or for the ad's active type. The label and discount color maps are read from
 * AppConfig once, during construction.
 */
package com.ebay.app.featurePurchase.views.listingTypes;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.fragments.dialogs.PromoteListingTypeDialog;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.models.PurchasableListingTypeList;
import com.ebay.app.featurePurchase.views.ListingTypeListener;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Controller/Presenter for shared Listing type view creation.
 */
public class PurchasableListingTypePresenter {
    private Fragment fragment;
    private Context context;
    private ListingTypeViewFactory viewFactory;
    private PurchasableDisplayFormatter priceFormatter;
    private Map<String, Integer> labelColors;
    private Map<String, Integer> discountColors;


    /**
     * Both the context and the price formatter come from the fragment's activity, so the fragment
     * must already be attached when this runs.
     */
    public PurchasableListingTypePresenter(Fragment fragment) {
        this(fragment, fragment.getActivity(), new PurchasableDisplayFormatter(fragment.getActivity()));
    }

    protected PurchasableListingTypePresenter(Fragment fragment, Context context, PurchasableDisplayFormatter priceFormatter) {
        this(fragment, context, new ListingTypeViewFactory(context), priceFormatter);
    }

    /**
     * The constructors chain to this one, which loads the color maps last, after every field is
     * assigned.
     */
    protected PurchasableListingTypePresenter(Fragment fragment,
                                              Context context,
                                              ListingTypeViewFactory viewFactory,
                                              PurchasableDisplayFormatter priceFormatter) {
        this.fragment = fragment;
        this.context = context;
        this.viewFactory = viewFactory;
        this.priceFormatter = priceFormatter;
        loadColorConfig();
    }

    /**
     * Each map is keyed by listing-type title, and its values are color resource ids that are
     * resolved later through ContextCompat.
     */
    private void loadColorConfig() {
        labelColors = AppConfig.instanceOf().getColorMap();
        discountColors = AppConfig.instanceOf().getTextColorMap();
    }

    /**
     * Updates the list views to reflect the currently selected type
     *
     * @param listTypeView The list type view containing each type view
     * @param selectedOption The currently selected option
     */
    protected void updateListingTypeSelection(PurchasableListingTypeListView listTypeView, PurchasableListingType selectedOption) {
        if (listTypeView == null) {
            return;
        }

        // Applies the same selected option to every child row, then notifies the list once after
        // all rows are updated.
        for (int i = 0; i < listTypeView.getListingTypeCount(); i++ ) {
            updateListingTypeView(selectedOption, listTypeView.getListingTypeView(i));
        }

        listTypeView.notifyOrderListingTypeChanged();
    }

    /**
     * The enabled state comes first from the option's own active flag. A matching selection then
     * forces the row enabled and checked. Rows that match neither branch keep whatever checked
     * state they already had.
     */
    protected void updateListingTypeView(PurchasableListingType selectedOption,
                                         PurchasableListingTypeView listingTypeView) {
        PurchasableListingType listingOption = listingTypeView.getListingType();

        if (listingOption.isActive()) {
            listingTypeView.setEnabledAdListingTypeView(true);
        } else {
            listingTypeView.setEnabledAdListingTypeView(false);
        }

        // default the currently active option
        if (selectedOption != null && selectedOption.equals(listingOption)) {
            listingTypeView.setEnabledAdListingTypeView(true);
            listingTypeView.setChecked(true);
            listingTypeView.setCheckedListingType(listingOption);
        } else if (listingTypeView.isOptionEnabled(selectedOption)) {
            listingTypeView.setEnabledAdListingTypeView(true);
            listingTypeView.setChecked(true);
            listingTypeView.setCheckedListingType(selectedOption);
            listingTypeView.setCheckedListingTypeSet(selectedOption);
        }
    }

    /**
     * Creates and populates the list of typed options for a given List of Listing Types.
     *
     * @param ad The ad for this option
     * @param options The purchasable listing types
     * @param activeOption The currently active listing type option
     * @param constructEditableViews The flag denoting whether to include the various interactive listeners and if to binds to the active option
     * @param listener The listener for changes to the active selection
     * @return The populated PurchasableListingTypeListView
     */
    public PurchasableListingTypeListView createListingTypeList(Ad ad, List<PurchasableListingType> options, PurchasableListingType activeOption, boolean constructEditableViews, ListingTypeListener listener) {
        PurchasableListingTypeListView listingTypeList = viewFactory.createListingTypeListView();
        populateListingTypeList(listingTypeList, ad, options, activeOption, constructEditableViews, listener);
        return listingTypeList;
    }

    /**
     * Empty options add no rows and skip the selection update, but the ad and the listener are
     * still set on the list.
     */
    protected void populateListingTypeList(PurchasableListingTypeListView listingTypeList, Ad ad, List<PurchasableListingType> options, PurchasableListingType activeOption, boolean constructEditableViews, ListingTypeListener listener) {
        listingTypeList.setAd(ad);
        listingTypeList.setOnAdOrderListingTypeChangedListener(listener);

        List<PurchasableListingTypeList> groupedPurchasableListingTypeListList = groupByListingType(options);

        if (groupedPurchasableListingTypeListList.size() > 0) {
            for (PurchasableListingTypeList groupedTypes : groupedPurchasableListingTypeListList) {
                boolean isSelectable = false;
                PurchasableListingType currentGroupListingType = groupedTypes.getListingType(0);
                // A group with a null first type counts as active.
                boolean groupIsActive = currentGroupListingType != null ? currentGroupListingType.isActive() : true;

                // A row is selectable only when editable views are requested and its group is
                // active, so a read-only list gets no listeners and shows no checkboxes.
                if (constructEditableViews && groupIsActive) {
                    isSelectable = true;
                }

                addGroupView(listingTypeList, ad, groupedTypes, isSelectable);
            }

            // Runs after every row has been added, so the selection pass sees the whole list.
            updateListingTypeSelection(listingTypeList, activeOption);
            listingTypeList.notifyOrderListingTypeChanged();
        }
    }

    private void addGroupView(PurchasableListingTypeListView listingTypeList, final Ad ad, PurchasableListingTypeList listingTypeListGroup, boolean isSelectable) {
        // The row is created and filled before the null checks, so a null group fails inside the
        // row-filling code instead of being skipped.
        PurchasableListingTypeView listingTypeView = createGroupView(listingTypeListGroup);

        if (listingTypeList != null && listingTypeListGroup != null) {
            // Colors stay 0 when a map is empty or the first type is null, and the info dialog
            // then receives 0.
            Integer groupColor = 0;
            Integer discountColor = 0;

            if (listingTypeListGroup.getListingTypeCount() > 0) {
                PurchasableListingType listingType = listingTypeListGroup.getListingType(0);

                if (listingType != null) {
                    if (labelColors.size() > 0) {
                        groupColor = getLabelColor(listingType);
                        listingTypeView.setCheckedColor(groupColor);
                    }
                    if (discountColors.size() > 0) {
                        discountColor = getDiscountColor(listingType);
                        listingTypeView.setTextColorValue(discountColor);
                    }
                }

                // The price is formatted once here and captured for the dialog, so later clicks
                // show the price as it was at build time.
                final String priceText = priceFormatter.formatListingPrice(listingTypeListGroup);
                final int selectedGroupColor = groupColor;
                final int selectedDiscountColor = discountColor;

                listingTypeView.setOnInfoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog marks the type as selected only for a selectable group that
                        // holds exactly one type.
                        showInfoDialog(selectedGroupColor, selectedDiscountColor, ad, priceText, listingType, isSelectable && listingTypeListGroup.getListingTypeCount() == 1);
                    }
                });

                listingTypeList.addListingTypeView(listingTypeView);


                // Non-selectable rows lose their checkbox and get no click or check listeners.
                if (isSelectable) {
                    attachListeners(listingTypeView, listingTypeList);
                } else {
                    listingTypeView.hideCheckbox();
                }
            }
        }
    }

    /**
     * The LinkedHashMap keeps groups in the order their title first appears. For example, titles
     * A, B, A give groups A with two types and B with one.
     */
    private List<PurchasableListingTypeList> groupByListingType(List<PurchasableListingType> options) {
        Map<String, PurchasableListingTypeList> listingTypesGrouped = new LinkedHashMap<>();

        for (PurchasableListingType type : options) {
            String key = type.getTitle();

            if (listingTypesGrouped.containsKey(key)) {
                PurchasableListingTypeList purchasableListingTypeList = listingTypesGrouped.get(key);
                purchasableListingTypeList.addListingType(type);
            } else {
                listingTypesGrouped.put(key, new PurchasableListingTypeList(type));
            }
        }

        List<PurchasableListingTypeList> listOfGroupedTypes = new LinkedList<>();
        boolean isDisplayUpsellBundles = AppConfig.instanceOf().isAdEmailAllowedValue();

        // When the AppConfig flag is off, each group is split back into one single-type group per
        // option, still in title order, so A, B, A becomes A, A, B as three rows.
        for (String key : listingTypesGrouped.keySet()) {
            if (isDisplayUpsellBundles) {
                listOfGroupedTypes.add(listingTypesGrouped.get(key));
            } else {
                for (PurchasableListingType purchasableListingType : listingTypesGrouped.get(key).getListingTypes()) {
                    listOfGroupedTypes.add(new PurchasableListingTypeList(purchasableListingType));
                }
            }
        }
        return listOfGroupedTypes;
    }

    /**
     * A title missing from the map falls back to the catch-all key, and that key must exist there,
     * or unboxing the null id fails.
     */
    private Integer getLabelColor(PurchasableListingType listingType) {
        Integer colorValue = labelColors.containsKey(listingType.getTitle()) ? labelColors.get(listingType.getTitle()) : labelColors.get("FOR_ANY_OTHER_LISTING_TYPE_NOT_COVERED_ABOVE");
        return ContextCompat.getColor(context, colorValue);
    }

    private Integer getDiscountColor(PurchasableListingType listingType) {
        Integer colorValue = discountColors.containsKey(listingType.getTitle()) ? discountColors.get(listingType.getTitle()) : discountColors.get("FOR_ANY_OTHER_LISTING_TYPE_NOT_COVERED_ABOVE");
        return ContextCompat.getColor(context, colorValue);
    }

    /**
     * The list view itself handles check changes, and a click anywhere on the row toggles its
     * selection.
     */
    private void attachListeners(final PurchasableListingTypeView itemView, OnListingTypeCheckedChangedListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.toggleSelection();
            }
        });

        itemView.setOnListingTypeCheckedChangedListener(listener);
    }

    private PurchasableListingTypeView createGroupView(PurchasableListingTypeList listingTypeListGroup) {
        PurchasableListingTypeView itemView = viewFactory.createListingTypeView();
        fillGroupView(listingTypeListGroup, itemView);
        return itemView;
    }

    /**
     * The name and description come from the first type, while the price is formatted for the
     * whole group.
     */
    private void fillGroupView(PurchasableListingTypeList listingTypeListGroup, PurchasableListingTypeView listingTypeView) {
        if (listingTypeListGroup.getListingTypeCount() > 0) {
            PurchasableListingType listingType = listingTypeListGroup.getListingType(0);

            listingTypeView.setListingType(listingType);
            listingTypeView.setListingTypeSet(listingTypeListGroup);
            listingTypeView.clearListener();
            listingTypeView.setName(listingType.getName());
            listingTypeView.setDescription(listingType.getDescription());

            String infoForView = priceFormatter.formatListingPrice(listingTypeListGroup);

            // A null price string leaves the row's price unchanged.
            if (infoForView != null) {
                listingTypeView.setPrice(infoForView);
            }

            // The info control is shown only when the first type has at least one tag. A null tag
            // list leaves its visibility unchanged.
            if (listingType.getTags() != null) {
                listingTypeView.setInfoVisible(listingType.getTags().size() > 0);
            }
        }
    }

    /**
     * The dialog is shown on the fragment's activity, using the fragment's manager and a fixed
     * tag, so the fragment must still be attached when the info control is clicked.
     */
    private void showInfoDialog(int groupColor, int discountColor, Ad ad, String price, PurchasableListingType listingType, boolean listingTypeSelected) {
        PromoteListingTypeDialog.
                newInstance(ad.getId(), listingType, price, listingTypeSelected, groupColor, discountColor).
                show(fragment.getActivity(),
                        fragment.getFragmentManager(),
                        "listing_type_info_dialog");
    }

    /**
     * Replaces the whole list with one non-interactive row for the given option. The label color
     * is resolved from the option's title.
     */
    public void addReadOnlyListingType(PurchasableListingTypeListView listTypeView, PurchasableListingType option) {
        listTypeView.clearListingTypeViews();
        PurchasableListingTypeNonInteractiveView itemView = viewFactory.createNonInteractiveView();

        itemView.setListingType(option);
        itemView.setName(option.getName());
        int labelColor = new ListingTypeLabelBinder().resolveLabelColor(context, option.getTitle());
        itemView.setListingTypeLabelColor(labelColor);

        // A null price shows an empty string rather than a formatted amount.
        if (option.getPrice() != null) {
            String priceText = priceFormatter.formatPrice(option);
            itemView.setPrice(priceText);
        } else {
            itemView.setPrice("");
        }

        itemView.setDescriptionItems(viewFactory);


        listTypeView.addNonInteractiveView(itemView);
        // A setup fee turns on the discount line, titled with the option's name in lowercase and
        // valued as the fee formatted as a negative amount.
        if (option.getSetupFee() != null) {
            itemView.showDiscount();
            itemView.setDiscountTitle(context.getString(R.string.discount, option.getName().toLowerCase()));
            itemView.setDiscountValue(priceFormatter.formatNegativeAmount(option));
        } else {
            itemView.hideDiscount();
        }
    }

    /**
     * Replaces the list with one row for the ad's current listing type. The name and label color
     * come from the ad, and the price is always blank.
     */
    public void addActiveListingType(PurchasableListingTypeListView listTypeView, Ad ad, PurchasableListingType activeOption) {
        listTypeView.clearListingTypeViews();
        PurchasableListingTypeNonInteractiveView itemView = viewFactory.createNonInteractiveView();

        itemView.setName(ad.getActiveListingTypeLabel());
        itemView.setPrice("");
        int labelColor = new ListingTypeLabelBinder().resolveLabelColor(context, ad.getActiveListingType());
        itemView.setListingTypeLabelColor(labelColor);

        // Without an active option, the row shows only the ad's label, with no description items.
        if (activeOption != null) {
            itemView.setListingType(activeOption);
            itemView.setDescriptionItems(viewFactory);
            itemView.setCompactLabels(true);
        }

        listTypeView.addNonInteractiveView(itemView);
    }
}
