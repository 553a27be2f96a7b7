/*
 * Builds the ordered list of refine chips for a search from its parameters, metadata and the
 * per-category chip config. buildChips resets per-call state from the category config and links
 * dependent child attributes to their parents. It then adds chips in up to three passes: the
 * category's prioritized order, the category's guidance sources, and every type still missing,
 * ending with an add-filters chip. Each add method records its type or attribute name as handled,
 * so a later pass never adds a second chip for the same source. Most types that the config asks
 * for but the search does not use appear as locked chips. All working state lives in instance
 * fields, so calls on one instance must not overlap.
 */
package com.ebay.app.search.chips.builder;

import androidx.core.util.Pair;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.RefineChipConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.AttributeMapper;
import com.ebay.app.common.utils.PriceFormatter;
import com.ebay.app.search.attributes.AttributeResolver;
import com.ebay.app.search.attributes.DetailedAttributeFormatter;
import com.ebay.app.search.chips.models.AddFiltersChip;
import com.ebay.app.search.chips.models.AdTypeChip;
import com.ebay.app.search.chips.models.AttributeChip;
import com.ebay.app.search.chips.models.CategoryChip;
import com.ebay.app.search.chips.models.DistanceRefineChip;
import com.ebay.app.search.chips.models.ImagesOnlyChip;
import com.ebay.app.search.chips.models.LocationChip;
import com.ebay.app.search.chips.models.NearbyLocationChip;
import com.ebay.app.search.chips.models.PriceChip;
import com.ebay.app.search.chips.models.RefineChip;
import com.ebay.app.search.chips.models.RefineSourceId;
import com.ebay.app.search.chips.models.SortTypeChip;
import com.ebay.app.search.parameters.NearbySearchChecker;
import com.ebay.app.search.models.PriceSpec;
import com.ebay.app.search.models.SearchMetaData;
import com.ebay.app.search.models.SearchParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RefineChipsBuilder {
    private AppConfig appConfig;
    private RefineChipConfig categoryConfig;
    private NearbySearchChecker searchPolicy;
    private CategoryManager categoryManager;

    /**
     * Types already decided in the current build, whether or not a chip was added; every add
     * method checks and then sets this, so the first pass to reach a type fixes its chip.
     */
    private Set<RefineSourceId.Type> handledTypes = new HashSet<>();
    /**
     * Attribute names already decided in this build, including children folded into a parent chip
     * by buildAttributeChip.
     */
    private Set<String> handledAttributeNames = new HashSet<>();

    /**
     * The current category's prioritized order, copied in by loadCategoryConfig and walked by
     * addConfiguredChips.
     */
    private List<RefineSourceId> refineSources;
    /**
     * Order used when the config has no prioritized list for the category; it is filled once in
     * the static block, and refineSources receives its entries through addAll, so clearing
     * refineSources leaves this list intact.
     */
    private static final List<RefineSourceId> defaultRefineSources;

    static {
        defaultRefineSources = new LinkedList<>();
        defaultRefineSources.add(new RefineSourceId(RefineSourceId.Type.LOCATION, null));
        defaultRefineSources.add(new RefineSourceId(RefineSourceId.Type.MAX_DISTANCE, null));
        defaultRefineSources.add(new RefineSourceId(RefineSourceId.Type.CATEGORY, null));
        defaultRefineSources.add(new RefineSourceId(RefineSourceId.Type.PRICE, null));
        defaultRefineSources.add(new RefineSourceId(RefineSourceId.Type.AD_TYPE, null));
        defaultRefineSources.add(new RefineSourceId(RefineSourceId.Type.REQUIRE_IMAGES, null));
        defaultRefineSources.add(new RefineSourceId(RefineSourceId.Type.SORT_TYPE, null));
        defaultRefineSources.add(new RefineSourceId(RefineSourceId.Type.ATTRIBUTE, null));
    }

    /**
     * Keyed by parent attribute name: a dependent child's selected value and its metadata, filled
     * by mapDependentAttributes and consumed by buildAttributeChip to extend the parent's value.
     */
    private Map<String, Pair<String, AttributeData>> attributesByParent;

    /**
     * Child attributes that have a selected value; addAttributeChip skips them because their value
     * is shown on the parent's chip.
     */
    private Set<String> usedAttributeNames;

    // Chip customization for the current category
    protected Set<String> categoryAttributeNames;
    /**
     * Insertion order is kept so addChipsForSources visits guidance sources in the config's order.
     */
    protected LinkedHashSet<RefineSourceId> categoryRefineSources;
    /**
     * Keyed by parent attribute name: the guided child's name and display string, appended to the
     * parent's label.
     */
    private Map<String, Pair<String, String>> dependentLabels;
    /**
     * Children listed in the category guidance; like usedAttributeNames, they never get a chip of
     * their own.
     */
    private Set<String> dependentAttributeNames;

    /**
     * Takes every collaborator as an argument so each can be supplied directly; the no-argument
     * constructor uses the app-wide instances.
     */
    public RefineChipsBuilder(AppConfig appConfig,
                              RefineChipConfig categoryConfig,
                              NearbySearchChecker searchPolicy,
                              CategoryManager categoryManager) {
        refineSources = new LinkedList<>();

        attributesByParent = new HashMap<>();
        usedAttributeNames = new HashSet<>();

        categoryAttributeNames = new HashSet<>();
        categoryRefineSources = new LinkedHashSet<>();
        dependentLabels = new HashMap<>();
        dependentAttributeNames = new HashSet<>();

        this.appConfig = appConfig;
        this.categoryConfig = categoryConfig;
        this.searchPolicy = searchPolicy;
        this.categoryManager = categoryManager;
    }

    public RefineChipsBuilder() {
        this(AppConfig.instanceOf(),
                 RefineChipConfig.getInstance(),
                 new NearbySearchChecker(),
                 CategoryManager.getInstance());
    }

    /**
     * Returns chips in display order, or an empty list for null parameters. With
     * onlyChipsWithGuidance, only the prioritized pass runs, and that pass adds nothing but
     * location and category chips; otherwise the guidance and remaining passes follow and an
     * add-filters chip closes the list.
     */
    public List<RefineChip> buildChips(SearchParameters parameters,
                                       SearchMetaData searchMetaData,
                                       boolean onlyChipsWithGuidance) {
        // Empty list handles errors and invalid data
        LinkedList<RefineChip> result = new LinkedList<>();

        if (parameters == null) {
            return result;
        }

        // Must run first: it resets all per-call state and loads the whitelist and guidance that
        // every later step reads.
        loadCategoryConfig(parameters);

        // Runs before any chip is added, so dependent children are already known and skipped, and
        // their values and labels are ready when the parent's chip is built.
        mapDependentAttributes(parameters, searchMetaData);

        // The prioritized pass goes first, so its order wins for every type it handles.
        addConfiguredChips(parameters, searchMetaData, result, onlyChipsWithGuidance);

        // Guidance sources come before the remaining types, so their chips appear earlier in the
        // list; types that were handled earlier return at once from their add method.
        if (!onlyChipsWithGuidance) {
            addChipsForSources(parameters, searchMetaData, result);
            addRemainingChips(parameters, searchMetaData, result);
            addFiltersChip(result);
        }

        // Empties the shared sets and maps so nothing from this search carries into the next call.
        clearState();

        return result;
    }

    private void loadCategoryConfig(SearchParameters parameters) {
        String categoryId = parameters.getCategoryId();

        // Cleared and refilled rather than replaced, so the builder keeps the same list instance
        // throughout its life.
        refineSources.clear();
        refineSources.addAll(getRefineSourcesFor(categoryId));
        handledTypes.clear();
        handledAttributeNames.clear();
        attributesByParent.clear();
        usedAttributeNames.clear();
        categoryAttributeNames.clear();
        categoryRefineSources.clear();
        dependentLabels.clear();
        dependentAttributeNames.clear();

        // Attribute names allowed to get chips in this category; null when the category has no
        // entry, which leaves the set empty and turns off the remaining-attributes step.
        Set<String> whitelistedAttributes = categoryConfig.getAttributeChipsWhitelist().get(categoryId);

        if (whitelistedAttributes != null) {
            categoryAttributeNames.addAll(whitelistedAttributes);
        }

        // Sources the category wants shown even when unused; they become locked placeholder chips
        // in several add methods.
        Set<RefineSourceId> chipsWithGuidance = categoryConfig.getChipsWithGuidance().get(categoryId);

        if (chipsWithGuidance != null) {
            categoryRefineSources.addAll(chipsWithGuidance);
        }
    }

    /**
     * Repeats the resets of loadCategoryConfig after the build, so the builder holds no search
     * data between calls.
     */
    private void clearState() {
        refineSources.clear();
        handledTypes.clear();
        handledAttributeNames.clear();
        attributesByParent.clear();
        usedAttributeNames.clear();
        categoryAttributeNames.clear();
        categoryRefineSources.clear();
        dependentLabels.clear();
        dependentAttributeNames.clear();
    }

    /**
     * Links each dependent child in the metadata's attribute list to its parent; with null
     * metadata the list is empty and nothing is linked.
     */
    private void mapDependentAttributes(SearchParameters parameters, SearchMetaData searchMetaData) {
        List<AttributeData> attributeData = new LinkedList<>();
        if (searchMetaData != null) {
            AttributeMapper mapper = new AttributeMapper();
            attributeData.addAll(mapper.map(searchMetaData));
        }
        Map<String, String> currentAttributeValues = parameters.getAttributes();

        for (AttributeData datum : attributeData) {
            String parentAttribute = datum.getDependentParent();
            String attributeName = datum.getName();

            if (parentAttribute == null || parentAttribute.isEmpty()) {
                // Not a dependent attribute
                continue;
            }

            if (categoryRefineSources.contains(new RefineSourceId(RefineSourceId.Type.ATTRIBUTE,
                                                                  attributeName))) {
                // keep the dependent's name and display string for the parent's chip
                dependentLabels.put(parentAttribute,
                                    new Pair<>(attributeName, datum.getDisplayString()));
                dependentAttributeNames.add(attributeName);
            }

            // Only a child with a value in the search is attached to its parent's value; as with
            // dependentLabels, a later child with the same parent replaces an earlier one.
            if (currentAttributeValues.containsKey(attributeName)) {
                attributesByParent.put(parentAttribute,
                                       new Pair<>(currentAttributeValues.get(attributeName), datum));
                usedAttributeNames.add(attributeName);
            }
        }
    }

    /**
     * Types already handled by the prioritized pass return at once here. Attribute sources skip
     * the whitelist check, so a guided attribute gets a chip even when it is not whitelisted,
     * unless it is a dependent child.
     */
    private void addChipsForSources(SearchParameters parameters, SearchMetaData searchMetaData, List<RefineChip> chips) {
        for (RefineSourceId refineSource : categoryRefineSources) {
            switch (refineSource.type) {
                case LOCATION:
                    addLocationChip(parameters, chips);
                    break;

                case MAX_DISTANCE:
                    addMaxDistanceChip(parameters, searchMetaData, chips);
                    break;

                case CATEGORY:
                    addCategoryChip(parameters, chips);
                    break;

                case PRICE:
                    addPriceChip(parameters, searchMetaData, chips);
                    break;

                case SORT_TYPE:
                    addSortChip(parameters, searchMetaData, chips);
                    break;

                case AD_TYPE:
                    addAdTypeChip(parameters, searchMetaData, chips);
                    break;

                case REQUIRE_IMAGES:
                    addRequireImagesChip(parameters, chips);
                    break;

                case ATTRIBUTE:
                    addAttributeChip(searchMetaData,
                                     chips,
                                     refineSource.value,
                                     parameters.getAttributes());
                    break;
            }
        }
    }

    /**
     * With onlyChipsWithGuidance, every type except LOCATION and CATEGORY is skipped; inside the
     * switch, continue moves on to the next source just as break would.
     */
    private void addConfiguredChips(SearchParameters parameters,
                                    SearchMetaData searchMetaData,
                                    List<RefineChip> chips,
                                    boolean onlyChipsWithGuidance) {
        for (RefineSourceId refineSource : refineSources) {
            switch (refineSource.type) {
                case LOCATION:
                    addLocationChip(parameters, chips);
                    break;

                case MAX_DISTANCE:
                    if (onlyChipsWithGuidance) {
                        continue;
                    }

                    addMaxDistanceChip(parameters, searchMetaData, chips);
                    break;

                case CATEGORY:
                    addCategoryChip(parameters, chips);
                    break;

                case PRICE:
                    if (onlyChipsWithGuidance) {
                        continue;
                    }

                    addPriceChip(parameters, searchMetaData, chips);
                    break;

                case SORT_TYPE:
                    if (onlyChipsWithGuidance) {
                        continue;
                    }

                    addSortChip(parameters, searchMetaData, chips);
                    break;

                case AD_TYPE:
                    if (onlyChipsWithGuidance) {
                        continue;
                    }

                    addAdTypeChip(parameters, searchMetaData, chips);
                    break;

                case REQUIRE_IMAGES:
                    if (onlyChipsWithGuidance) {
                        continue;
                    }

                    addRequireImagesChip(parameters, chips);
                    break;

                case ATTRIBUTE:
                    if (onlyChipsWithGuidance) {
                        continue;
                    }

                    // Only include attribute chips that match the current
                    // category config whitelist.
                    if (!categoryAttributeNames.contains(refineSource.value)) {
                        continue;
                    }

                    String attributeName = refineSource.value;
                    if (attributeName != null) {
                        Map<String, String> attributes = parameters.getAttributes();
                        // Add the chip if it has data or just it resides within the category guidance
                        if (attributes.containsKey(attributeName)
                            || categoryRefineSources.contains(new RefineSourceId(RefineSourceId.Type.ATTRIBUTE,
                                                                                 attributeName))) {
                            // A guided attribute with no selected value gets a locked chip from
                            // buildAttributeChip.
                            addAttributeChip(searchMetaData,
                                             chips,
                                             attributeName,
                                             attributes);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Adds a chip for each type that neither earlier pass handled, in a fixed order; attributes
     * come last and only for whitelisted names.
     */
    private void addRemainingChips(SearchParameters parameters, SearchMetaData searchMetaData, List<RefineChip> chips) {
        if (!handledTypes.contains(RefineSourceId.Type.LOCATION)) {
            addLocationChip(parameters, chips);
        }

        if (!handledTypes.contains(RefineSourceId.Type.MAX_DISTANCE)) {
            addMaxDistanceChip(parameters, searchMetaData, chips);
        }

        if (!handledTypes.contains(RefineSourceId.Type.CATEGORY)) {
            addCategoryChip(parameters, chips);
        }

        if (!handledTypes.contains(RefineSourceId.Type.PRICE)) {
            addPriceChip(parameters, searchMetaData, chips);
        }

        if (!handledTypes.contains(RefineSourceId.Type.SORT_TYPE)) {
            addSortChip(parameters, searchMetaData, chips);
        }

        if (!handledTypes.contains(RefineSourceId.Type.AD_TYPE)) {
            addAdTypeChip(parameters, searchMetaData, chips);
        }

        if (!handledTypes.contains(RefineSourceId.Type.REQUIRE_IMAGES)) {
            addRequireImagesChip(parameters, chips);
        }

        // Ensure that the only attribute chips that display are handled per the category whitelist.
        if (!categoryAttributeNames.isEmpty()) {
            // Only names present in the search's selected attributes are considered here.
            Map<String, String> selectedAttributes = parameters.getAttributes();
            for (String name : selectedAttributes.keySet()) {
                if (!handledAttributeNames.contains(name) && categoryAttributeNames.contains(name)) {
                    addAttributeChip(searchMetaData,
                                     chips,
                                     name,
                                     selectedAttributes);
                }
            }
        }
    }

    /**
     * Adds a chip for the named attribute from the search parameters, using the search metadata
     * to provide user-friendly labels and values.
     */
    private void addAttributeChip(SearchMetaData searchMetaData,
                                  List<RefineChip> chips,
                                  String attributeName,
                                  Map<String, String> attributes) {
        if (handledAttributeNames.contains(attributeName)) {
            // Already handled in other section
            return;
        }

        if (usedAttributeNames.contains(attributeName)) {
            // This is a child attribute - don't create a new chip for it.
            return;
        }

        if (dependentAttributeNames.contains(attributeName)) {
            // This is a dependent attribute - its label is shown on the parent's chip
            return;
        }

        // May be null when the attribute comes from guidance without a selection;
        // buildAttributeChip then locks the chip.
        String attributeValue = attributes.get(attributeName);

        // Without metadata no chip is built, but the name is still marked handled so no later pass
        // retries it.
        if (searchMetaData != null) {
            AttributeChip chip = buildAttributeChip(attributeName, attributeValue, searchMetaData);
            addChip(chips, chip);
        }

        handledAttributeNames.add(attributeName);
    }

    private void addRequireImagesChip(SearchParameters parameters, List<RefineChip> chips) {
        if (handledTypes.contains(RefineSourceId.Type.REQUIRE_IMAGES)) {
            return;
        }
        // A selected image-only filter gives an unlocked chip; otherwise a locked one appears only
        // when guidance lists REQUIRE_IMAGES. The type is marked handled in every case.
        if (parameters.isRequireImages()) {
            addChip(chips, new ImagesOnlyChip());
        } else if (categoryRefineSources.contains(new RefineSourceId(RefineSourceId.Type.REQUIRE_IMAGES,
                                                                   null))) {
            ImagesOnlyChip chip = new ImagesOnlyChip();
            chip.setLocked(true);
            addChip(chips, chip);
        }
        handledTypes.add(RefineSourceId.Type.REQUIRE_IMAGES);
    }

    private void addAdTypeChip(SearchParameters parameters, SearchMetaData searchMetaData, List<RefineChip> chips) {
        if (handledTypes.contains(RefineSourceId.Type.AD_TYPE)) {
            return;
        }
        // Any ad type other than "ALL" counts as a selected filter and gets a chip built from it
        // and the metadata; "ALL" gets a locked placeholder only when guidance lists AD_TYPE.
        if (!"ALL".equals(parameters.getAdType())) {
            AdTypeChip chip = new AdTypeChip(parameters.getAdType(), searchMetaData);
            addChip(chips, chip);
        } else if (categoryRefineSources.contains(new RefineSourceId(RefineSourceId.Type.AD_TYPE,
                                                                    null))) {
            AdTypeChip chip = new AdTypeChip();
            chip.setLocked(true);
            addChip(chips, chip);
        }
        handledTypes.add(RefineSourceId.Type.AD_TYPE);
    }

    private void addPriceChip(SearchParameters parameters, SearchMetaData searchMetaData, List<RefineChip> chips) {
        if (handledTypes.contains(RefineSourceId.Type.PRICE)) {
            return;
        }
        // Without metadata no price chip of any kind is added, yet PRICE is still marked handled
        // below.
        if (searchMetaData != null) {
            // A real chip needs both a price type other than "ALL" and metadata that reports a
            // price filter; a non-"ALL" type with metadata lacking price filters falls through to
            // the placeholder check.
            if (!"ALL".equals(parameters.getPriceType())
                    && PriceFormatter.hasAnyPriceFilter(searchMetaData)) {
                // PriceSpec takes the maximum before the minimum.
                PriceSpec priceSpec = new PriceSpec(parameters.getPriceType(),
                                                    parameters.getMaxPrice(),
                                                    parameters.getMinPrice());
                PriceChip chip = new PriceChip(priceSpec, searchMetaData);
                addChip(chips, chip);
            } else if (categoryRefineSources.contains(new RefineSourceId(RefineSourceId.Type.PRICE,
                                                                        null))) {
                PriceChip chip = new PriceChip();
                chip.setLocked(true);
                addChip(chips, chip);
            }
        }
        handledTypes.add(RefineSourceId.Type.PRICE);
    }

    private void addSortChip(SearchParameters parameters, SearchMetaData searchMetaData, List<RefineChip> chips) {
        if (handledTypes.contains(RefineSourceId.Type.SORT_TYPE)) {
            return;
        }
        // The sort chip depends only on guidance, never on the current sort: when SORT_TYPE is
        // listed it is added locked and carries the current sort type; otherwise no sort chip
        // appears.
        if (categoryRefineSources.contains(new RefineSourceId(RefineSourceId.Type.SORT_TYPE,
                                                             null))) {
            SortTypeChip chip = new SortTypeChip(parameters.getSortType(), searchMetaData);
            chip.setLocked(true);
            addChip(chips, chip);
        }
        handledTypes.add(RefineSourceId.Type.SORT_TYPE);
    }

    private void addCategoryChip(SearchParameters parameters, List<RefineChip> chips) {
        if (handledTypes.contains(RefineSourceId.Type.CATEGORY)) {
            return;
        }
        // The chip is added whatever the lookup returns; addChip drops only a null chip, not a
        // chip holding a null category.
        Category category = categoryManager.getItem(parameters.getCategoryId());
        CategoryChip chip = new CategoryChip(category);
        addChip(chips, chip);
        handledTypes.add(RefineSourceId.Type.CATEGORY);
    }

    private void addMaxDistanceChip(SearchParameters parameters, SearchMetaData searchMetaData, List<RefineChip> chips) {
        if (handledTypes.contains(RefineSourceId.Type.MAX_DISTANCE)) {
            return;
        }

        // Don't show distance chip for nearby searches or excluded categories
        if (!searchPolicy.shouldShowNearbyOption(parameters) &&
            !isInExcludedCategory(categoryManager.getItem(parameters.getCategoryId()))) {
            // For example, "25" gives a chip for that distance, while null, "", "0" or "zero" in
            // any case count as no distance and give at most a locked placeholder when guidance
            // lists MAX_DISTANCE.
            String maxDistanceString = parameters.getMaxDistance();

            boolean hasDistance = maxDistanceString != null && !maxDistanceString.isEmpty();
            boolean distanceInvalid = maxDistanceString == null || maxDistanceString.isEmpty()
                                      || maxDistanceString.equals("0")
                                      || maxDistanceString.equalsIgnoreCase("zero");
            if (hasDistance && !distanceInvalid) {
                DistanceRefineChip chip = new DistanceRefineChip(maxDistanceString, searchMetaData);
                addChip(chips, chip);
            } else if (categoryRefineSources.contains(new RefineSourceId(RefineSourceId.Type.MAX_DISTANCE,
                                                                        null))) {
                DistanceRefineChip chip = new DistanceRefineChip(null, searchMetaData);
                chip.setLocked(true);
                addChip(chips, chip);
            }
        }
        // Marked handled even when the nearby check or the excluded-category check hid the chip,
        // so later passes do not reconsider it.
        handledTypes.add(RefineSourceId.Type.MAX_DISTANCE);
    }

    private void addLocationChip(SearchParameters parameters, List<RefineChip> chips) {
        if (handledTypes.contains(RefineSourceId.Type.LOCATION)) {
            return;
        }

        // Don't show location chip for excluded categories
        if (!isInExcludedCategory(categoryManager.getItem(parameters.getCategoryId()))) {
            // Explicit location ids win over coordinates: ids give one chip holding each looked-up
            // location in order, coordinates alone give a nearby chip, and neither gives no chip.
            if (parameters.getLocationIds().size() > 0) {
                List<Location> locations = new ArrayList<>();

                for (String locationId : parameters.getLocationIds()) {
                    Location location = lookupLocation(locationId);
                    locations.add(location);
                }

                addChip(chips, new LocationChip(locations));
            } else if (parameters.hasLatLng()) {
                NearbyLocationChip chip = new NearbyLocationChip();
                addChip(chips, chip);
            }
        }
        handledTypes.add(RefineSourceId.Type.LOCATION);
    }

    private Location lookupLocation(String locationId) {
        // Uses the app-wide LocationManager rather than a collaborator passed to the constructor.
        LocationManager locationManager = LocationManager.getInstance();
        return locationManager.getItem(locationId);
    }

    /**
     * Called last in the full build, so this chip ends the list.
     */
    private void addFiltersChip(List<RefineChip> chips) {
        if (handledTypes.contains(RefineSourceId.Type.ADD_FILTERS)) {
            return;
        }
        addChip(chips, new AddFiltersChip());
        handledTypes.add(RefineSourceId.Type.ADD_FILTERS);
    }

    /**
     * Drops null chips so callers can pass results on without checking.
     */
    private void addChip(List<RefineChip> refineChips, RefineChip chip) {
        if (chip == null) {
            return;
        }
        refineChips.add(chip);
    }

    /**
     * Determines whether the category or one of its parents is in the configured set of
     * excluded categories by iterating up the category tree.
     */
    private boolean isInExcludedCategory(Category category) {
        Set<String> excludedCategories =
                appConfig.getEmptyStringSet();

        // For a chain A > B > C, passing C checks C, then B, then A, and returns true at the first
        // id found in the set.
        if (excludedCategories.contains(category.getId())) {
            return true;
        }
        for (Category parent = category.getParent(); parent != null; parent = parent.getParent()) {
            if (excludedCategories.contains(parent.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Combines the resolver's label and value for the attribute with any dependent child data, and
     * consumes that data so each child is folded into only one parent chip.
     */
    private AttributeChip buildAttributeChip(String attributeName, String attributeValue, SearchMetaData searchMetaData) {
        // Get the chip label and value.
        AttributeResolver attributeResolver = new AttributeResolver(
                appConfig,
                new DetailedAttributeFormatter(appConfig));

        String attributeValueSuffix = null;
        // A selected child value extends the parent's value: if findDependentLabel returns "X" and
        // the parent's formatted value is "Y", the chip value becomes "Y X". The child is then
        // marked handled and its entry removed.
        if (attributesByParent.containsKey(attributeName)) {
            Pair<String, AttributeData> childAttribute =
                    attributesByParent.get(attributeName);
            attributeValueSuffix =
                    " " + attributeResolver.findDependentLabel(childAttribute,
                                                               attributeName,
                                                               attributeValue);
            handledAttributeNames.add(childAttribute.second.getName());
            attributesByParent.remove(attributeName);
        }

        String attributeLabelSuffix = null;
        // A guided child's display string extends the parent's label after a comma, so label "L"
        // with display string "D" gives "L, D".
        if (dependentLabels.containsKey(attributeName)) {
            Pair<String, String> dependentName = dependentLabels.get(attributeName);
            attributeLabelSuffix = dependentName.second;
            handledAttributeNames.add(dependentName.first);
            dependentLabels.remove(attributeName);
        }

        AttributeResolver.FormattedAttribute resolvedAttribute = null;
        if (searchMetaData != null) {
            resolvedAttribute =
                    attributeResolver.formatAttribute(searchMetaData, attributeValue, attributeName);
        }

        String chipLabelSuffix = null;
        String chipValueSuffix = null;
        // Suffixes attach only when the resolver produced a value or label; if it returned null,
        // both parts stay null and the chip carries only the attribute name.
        if (resolvedAttribute != null) {
            if (attributeValueSuffix != null && resolvedAttribute.value != null) {
                chipValueSuffix = resolvedAttribute.value + attributeValueSuffix;
            } else if (resolvedAttribute.value != null) {
                chipValueSuffix = resolvedAttribute.value;
            }

            if (attributeLabelSuffix != null && resolvedAttribute.label != null) {
                chipLabelSuffix = resolvedAttribute.label + ", " + attributeLabelSuffix;
            } else if (resolvedAttribute.label != null) {
                chipLabelSuffix = resolvedAttribute.label;
            }
        }

        AttributeChip chip = new AttributeChip(attributeName, chipLabelSuffix, chipValueSuffix);

        // Lock this chip if the search doesn't use this parameter.
        if (attributeValue == null) {
            chip.setLocked(true);
        }

        return chip;
    }

    /**
     * Returns the category's prioritized order when the config has one, otherwise the shared
     * default list; loadCategoryConfig copies the entries instead of keeping the reference.
     */
    private List<RefineSourceId> getRefineSourcesFor(String categoryId) {
        List<RefineSourceId> refineSources = defaultRefineSources;
        Map<String, List<RefineSourceId>> refineSourcesByCategory =
                    categoryConfig.getChipsPrioritizedOrderByCategory();

        if (refineSourcesByCategory.containsKey(categoryId)) {
            refineSources = refineSourcesByCategory.get(categoryId);
        }

        return refineSources;
    }

}
