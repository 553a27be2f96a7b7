package com.ebay.app.featurePurchase.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.FeatureConstants.SellingPoint;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.userAccount.models.BillingAddress;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A model representing the order of multiple items for multiple ads.
 */
@SuppressWarnings("squid:S1067")
public class PurchasableItemOrder implements Parcelable {

    /**
     * The protected Parcel constructor rebuilds orders, so every value written in writeToParcel
     * must be read back there in the same order.
     */
    public static final Creator<PurchasableItemOrder> CREATOR
            = new Creator<PurchasableItemOrder>() {
        public PurchasableItemOrder createFromParcel(Parcel in) {
            return new PurchasableItemOrder(in);
        }

        public PurchasableItemOrder[] newArray(int size) {
            return new PurchasableItemOrder[size];
        }
    };

    private PaymentMethod paymentMethod;

    private boolean featured = false;

    private boolean promoted = false;

    private boolean bumped = false;

    private boolean urgent = false;

    private boolean premium = false;

    private String orderReference;

    /**
     * Order-wide feature list, kept apart from the per-ad lists in listingsByAdId. putFeatures
     * only swaps entries here that share a title; it never adds new ones.
     */
    private ArrayList<PurchasableFeature> features = new ArrayList<>();

    private SellingPoint sellingPoint = SellingPoint.UNKNOWN;

    /**
     * Insertion-ordered, so getFirstAdId and getSingleAdId return the earliest added ad. A value
     * may be null (ad added with nothing chosen) or a pair with either side null, so readers check
     * both levels.
     */
    private Map<String, Pair<PurchasableListingType, PurchasableFeatureList>> listingsByAdId = new LinkedHashMap<>();

    private String checkoutId;

    private String orderUuid;

    private String primaryAdId;

    private BillingAddress billingAddress;

    /**
     * Stays null until setTaxes is called.
     */
    private List<Tax> taxes;

    /**
     * Empty constructor.
     */
    public PurchasableItemOrder() {
        // Every new order gets a fresh random id, so two separately built orders never compare
        // equal. The parcel constructor reads the stored id instead, so parceled copies keep it.
        orderUuid = UUID.randomUUID().toString();
    }

    /**
     * Constructor with specified ad id.
     *
     * @param adId single ad id
     */
    public PurchasableItemOrder(@NonNull String adId, @NonNull SellingPoint sellingPoint) {
        // Chains to the empty constructor, so the uuid is generated here too.
        this(sellingPoint);
        primaryAdId = adId;
        // A null value registers the ad with nothing chosen yet. It still counts for isSingleAd,
        // getAdIds and getSingleAdId.
        listingsByAdId.put(adId, null);
    }

    public PurchasableItemOrder(@NonNull SellingPoint sellingPoint){
        this();
        this.sellingPoint = sellingPoint;
    }

    /**
     * Get the checkoutId.
     */
    public String getCheckoutId() {
        return checkoutId;
    }

    /**
     * Set the checkoutId.
     *
     * @param checkoutId a String representing the unique checkoutId for this payment session
     */
    public void setCheckoutId(String checkoutId) {
        this.checkoutId = checkoutId;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    /**
     * Returns whether this order is marked as featured.
     */
    public boolean isFeatured() {
        return featured;
    }

    /**
     * Returns whether this order is marked as urgent.
     */
    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    /**
     * Returns whether this order is marked as promoted.
     */
    public boolean isPromoted() {
        return promoted;
    }

    /**
     * Returns whether this order is marked as premium.
     */
    public boolean isPremium() {
        return premium;
    }

    /**
     * @param premium True if this order is to be marked as premium, false otherwise.
     */
    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /**
     * @param promoted True if this order is to be marked as promoted, false otherwise.
     */
    public void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }

    /**
     * Returns whether this order is marked as bumped.
     */
    public boolean isBumped() {
        return bumped;
    }

    /**
     * @param bumped True if this order is to be marked as bumped, false otherwise.
     */
    public void setBumped(boolean bumped) {
        this.bumped = bumped;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setTaxes(List<Tax> taxes) {
        this.taxes = taxes;
    }

    /**
     * Live key view of the map: removing an id from it removes that ad from the order.
     */
    public Set<String> getAdIds() {
        return listingsByAdId.keySet();
    }

    /**
     * Checks if the order has no listings on any ad.
     * @return true if no ad has a non-cancellable listing type or a non-empty feature list.
     */
    public boolean hasNoListings() {
        // Null entries and cancellable listing types don't count. One ad with a non-cancellable
        // type or a non-empty feature list is enough to return false.
        boolean hasNoListings = true;
        for (Map.Entry<String, Pair<PurchasableListingType, PurchasableFeatureList>> entry : listingsByAdId.entrySet()) {
            Pair<PurchasableListingType, PurchasableFeatureList> listings = entry.getValue();
            if (listings == null) continue;
            if ((listings.first != null && !listings.first.isCancellable()) ||
                    (listings.second != null && !listings.second.isEmpty())) {
                hasNoListings = false;
            }
        }
        return hasNoListings;
    }

    /**
     * Gets the payment method to be used for this order.
     *
     * @return a PaymentMethod
     *
     * @see com.ebay.app.featurePurchase.models.PaymentMethod
     */
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * Sets the payment method to be used for this order.
     *
     * @param methodToUse the PaymentMethod to associate with this order
     */
    public void setPaymentMethod(PaymentMethod methodToUse) {
        paymentMethod = methodToUse;
    }

    /**
     * Replaces the ad's whole feature list but keeps its listing type. An unknown ad id is added
     * at the end of the map.
     */
    public void putFeatures(@NonNull String adId, @Nullable List<PurchasableFeature> features) {
        // put features in map
        Pair<PurchasableListingType, PurchasableFeatureList> listingsPair = listingsByAdId.get(adId);
        PurchasableFeatureList purchasableFeatureList = new PurchasableFeatureList(features);
        if(listingsPair == null) {
            listingsPair = Pair.create(null, purchasableFeatureList);
        } else {
            listingsPair = Pair.create(listingsPair.first, purchasableFeatureList);
        }
        listingsByAdId.put(adId, listingsPair);
        // Only a non-empty list updates the order-wide features, and only for titles already held
        // there.
        if(features != null && !features.isEmpty()) {
            replaceFeatures(features);
        }
    }

    /**
     * Matches by title, not by id. Each match removes the stored feature and appends the
     * replacement, so replaced features move to the end. Titles not already held are ignored. Once
     * a title is replaced, a later feature with the same title in the argument is skipped.
     */
    private void replaceFeatures(List<PurchasableFeature> features) {
        Map<String, PurchasableFeature> featuresById = new HashMap<>();

        for(PurchasableFeature purchasableFeature : this.features) {
            featuresById.put(purchasableFeature.getTitle(), purchasableFeature);
        }

        for(PurchasableFeature replacementFeature: features) {
            String title = replacementFeature.getTitle();
            if(!featuresById.keySet().contains(replacementFeature.getTitle())){
                continue;
            }

            PurchasableFeature purchasableFeature = featuresById.get(title);
            this.features.remove(purchasableFeature);
            featuresById.remove(title);
            this.features.add(replacementFeature);

        }
    }

    /**
     * A null feature, or one equal to an existing entry, leaves the list unchanged. The ad's pair
     * is still rebuilt through putFeatures, which also registers an unknown ad.
     */
    public void addFeature(@NonNull String adId, @Nullable PurchasableFeature purchasableFeature) {
        // get features for the given ad id
        List<PurchasableFeature> features = getFeaturesForAd(adId);
        if(purchasableFeature != null && !features.contains(purchasableFeature)) {
            features.add(purchasableFeature);
        }
        putFeatures(adId, features);
    }

    /**
     * Keeps the ad's features. A null type is stored as is, and the entry stays in the map. An
     * unknown ad id is appended.
     */
    public void setListingType(@NonNull String adId, PurchasableListingType listingType) {
        // put listing type in the map
        Pair<PurchasableListingType, PurchasableFeatureList> listingsPair = listingsByAdId.get(adId);
        if(listingsPair == null) {
            listingsPair = Pair.create(listingType, null);
        } else {
            listingsPair = Pair.create(listingType, listingsPair.second);
        }
        listingsByAdId.put(adId, listingsPair);
    }

    /**
     * Keeps only ads with a listing type, each stripped of its features. Ads whose pair has no
     * listing type are removed, while null entries stay. Kept entries pass through a HashMap and
     * are put back after the null entries, so their relative order can change, and getFirstAdId
     * with it.
     */
    public void removeEmptyListings() {
        HashMap<String, Pair<PurchasableListingType, PurchasableFeatureList>> tempMap = new HashMap<>();
        for(Iterator<Map.Entry<String, Pair<PurchasableListingType, PurchasableFeatureList>>> iter = listingsByAdId.entrySet().iterator(); iter.hasNext();){
            Map.Entry<String, Pair<PurchasableListingType, PurchasableFeatureList>> entry = iter.next();
            Pair<PurchasableListingType, PurchasableFeatureList> listings = entry.getValue();

            if (listings == null || listings.first != null) {
                // If this entry has no listings do nothing
                if(listings != null) {
                    // Keep the listing type and drop the features
                    Pair<PurchasableListingType, PurchasableFeatureList> newPair = Pair.create(listings.first, null);
                    tempMap.put(entry.getKey(), newPair);
                    iter.remove();
                }
            } else {
                // If this entry has no listing type remove it from map
                iter.remove();
            }
        }

        // Putting the removed keys back inside the loop would be a structural change under the
        // open iterator and throw ConcurrentModificationException.
        listingsByAdId.putAll(tempMap);
    }

    /**
     * Sum the price of items within this order, plus the taxes when they are enabled in the config.
     *
     * @return a BigDecimal representing the sum of the prices of items within this order and its taxes
     */
    public BigDecimal getTotalWithTax() {
        
        // Taxes are added only while AppConfig reports debug active; otherwise the result equals
        // getSubtotal. Example: subtotal 10.00 with tax amounts "1.50" and "0.25" gives 11.75.
        BigDecimal totalPrice = getSubtotal();
        if (AppConfig.instanceOf().isDebugActive() && taxes != null && !taxes.isEmpty()) {
            for(Tax tax : taxes) {
                if (tax == null || tax.getAmount() == null) continue;
                // Each amount is parsed as a decimal string, and a non-numeric amount throws
                // NumberFormatException. Null taxes and null amounts are skipped.
                totalPrice = totalPrice.add(new BigDecimal(tax.getAmount()));
            }
        }

        return totalPrice;
    }

    /**
     * Sum the price of items within this order.
     *
     * @return a BigDecimal representing the sum of the prices of items within this order
     */
    public BigDecimal getSubtotal() {
        // Sums, per ad, the listing type price and the feature list total, skipping nulls.
        // Example: ad A with type 5.00 and features 3.00, plus ad B with only features 2.00, gives
        // 10.00. An empty order yields MiscUtils.zeroAmount().
        BigDecimal totalPrice = MiscUtils.zeroAmount();
        for(Map.Entry<String, Pair<PurchasableListingType, PurchasableFeatureList>> entry : listingsByAdId.entrySet()) {
            Pair<PurchasableListingType, PurchasableFeatureList> listings = entry.getValue();
            if (listings == null) continue;
            PurchasableListingType ptype = listings.first;
            if(ptype != null && ptype.getPrice() != null) {
                totalPrice = totalPrice.add(ptype.getPrice());
            }
            PurchasableFeatureList purchasableFeatureList = listings.second;
            if(purchasableFeatureList != null && purchasableFeatureList.getTotalPrice() != null) {
                totalPrice = totalPrice.add(purchasableFeatureList.getTotalPrice());
            }
        }
        return totalPrice;
    }

    /**
     * Checks if the order holds a single ad that has no listing type set.
     * @return true if there is a single ad with no listing type
     */
    public boolean isMissingListingType() {
        // False for an empty order or for several ads, even if none has a listing type.
        return isSingleAd() && getListingTypeForAd(getSingleAdId()) == null;
    }

    /**
     * Get all {@link com.ebay.app.featurePurchase.models.PurchasableItem} for a specified ad.
     *
     * @param adId a String representing identifier for the ad to search within
     *
     * @return a List of PurchasableItem for the specified ad
     */
    public List<PurchasableItem> getItemsForAd(@NonNull String adId) {

        // Returns a new list each call, with the listing type first and then the features. An
        // unknown ad gives an empty list.
        Pair<PurchasableListingType, PurchasableFeatureList> listingsPair = listingsByAdId.get(adId);

        List<PurchasableItem> purchasableItems = new ArrayList<>();

        if(listingsPair != null) {
            if(listingsPair.first != null) {
                purchasableItems.add(listingsPair.first);
            }
            if(listingsPair.second != null) {
                purchasableItems.addAll(listingsPair.second);
            }
        }

        return purchasableItems;
    }

    /**
     * Gets all {@link com.ebay.app.featurePurchase.models.PurchasableItem} that are instances of {@link com.ebay.app.featurePurchase.models.PurchasableFeature}
     * for the specified ad.
     *
     * @param adId a String representing identifier for the ad to search within
     *
     * @return a List of PurchasableFeature for the specified ad
     */
    public List<PurchasableFeature> getFeaturesForAd(@NonNull String adId) {
        // An unknown ad, or one without features, gets a new empty list that is not stored in the
        // order.
        Pair<PurchasableListingType, PurchasableFeatureList> listingsPair = listingsByAdId.get(adId);
        if(listingsPair != null && listingsPair.second != null) {
            return listingsPair.second.getFeatures();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * @return returns a List of all {@link com.ebay.app.featurePurchase.models.PurchasableFeature} associated with this order.
     */
    public List<PurchasableFeature> getFeatures(){
        // The live list, not a copy: changes made here affect equals, hashCode and what is
        // parceled.
        return features;
    }

    /**
     * Gets the {@link com.ebay.app.featurePurchase.models.PurchasableItem} that is an instance of {@link com.ebay.app.featurePurchase.models.PurchasableListingType}
     * for the specified ad.
     *
     * @param adId a String representing identifier for the ad to search within
     *
     * @return a PurchasableListingType for the specified ad
     */
    public PurchasableListingType getListingTypeForAd(@NonNull String adId) {
        Pair<PurchasableListingType, PurchasableFeatureList> listingsPair = listingsByAdId.get(adId);
        return listingsPair != null ? listingsPair.first : null;
    }

    /**
     * If there is a single ad in this order, get the id. Otherwise, return null.
     *
     * @return a String representing the id of the single ad in the order, or null if there are multiple ads in the order
     */
    public String getSingleAdId() {
        if(isSingleAd()) {
            return listingsByAdId.keySet().iterator().next();
        }
        return null;
    }

    public String getFirstAdId(){
        // Unlike getSingleAdId, returns the earliest inserted ad even when there are several. Null
        // only when the order is empty.
        if (listingsByAdId.size() > 0) {
            return listingsByAdId.keySet().iterator().next();
        }
        return null;
    }

    /**
     * If there is a single ad in this order, gets all {@link com.ebay.app.featurePurchase.models.PurchasableItem}. Otherwise, returns null.
     *
     * @return a List of PurchasableItem for the single ad in this order
     */
    public List<PurchasableItem> getAllItems() {
        List<PurchasableItem> allItems = new ArrayList<>();
        PurchasableListingType purchasableAdType = getSingleListingType();
        if(purchasableAdType != null) {
            allItems.add(purchasableAdType);
        }
        List<PurchasableFeature> purchasableFeatures = getSingleFeatures();
        if(purchasableFeatures != null) {
            allItems.addAll(purchasableFeatures);
        }
        // Null instead of an empty list, also for a single ad with nothing chosen.
        return allItems.size() <= 0 ? null : allItems;
    }

    /**
     * If there is a single ad in this order, gets {@link com.ebay.app.featurePurchase.models.PurchasableItem} that are instances of {@link com.ebay.app.featurePurchase.models.PurchasableFeature}.
     * Otherwise, returns null.
     *
     * @return a List of PurchasableFeature for the single ad in this order
     */
    public List<PurchasableFeature> getSingleFeatures() {
        if(isSingleAd()) {
            Pair<PurchasableListingType, PurchasableFeatureList> listingsPair = listingsByAdId.values().iterator().next();
            return listingsPair != null ? listingsPair.second : null;
        } else {
            return null;
        }
    }

    /**
     * If there is a single ad in this order, gets {@link com.ebay.app.featurePurchase.models.PurchasableItem} that is an instance of {@link com.ebay.app.featurePurchase.models.PurchasableListingType}.
     * Otherwise, returns null.
     *
     * @return a PurchasableListingType for the single ad in this order
     */
    public PurchasableListingType getSingleListingType() {
        if(isSingleAd()) {
            Pair<PurchasableListingType, PurchasableFeatureList> listingsPair = listingsByAdId.values().iterator().next();
            return listingsPair != null ? listingsPair.first : null;
        }
        return null;
    }

    /**
     * Looks through the features of the single ad in this order for ones accepted by the eligibility check.
     * @return the last such {@link PurchasableFeature}, or null if there is none
     */
    public PurchasableFeature getMatchingFeature() {
        // When several features are eligible, the last one wins, not the first.
        if (isSingleAd() && getSingleFeatures() != null) {
            FeatureEligibility featureEligibility = new FeatureEligibility();
            PurchasableFeature lastFoundMatch = null;
            for (PurchasableFeature currentFeature : getSingleFeatures()) {
                if(featureEligibility.isFeatureAvailable(currentFeature)) {
                    lastFoundMatch = currentFeature;
                }
            }
            return lastFoundMatch;
        }
        return null;
    }

    private Map<String, Pair<PurchasableListingType, PurchasableFeatureList>> readListingMap(Parcel source) {
        // Layout written by writeListingMap: a presence flag (0 means null map), the entry count,
        // then one Bundle per ad with keys adId, purchasableListingType and
        // purchasableFeatureList. Keep both methods in step.
        if(source.readInt() == 0) {
            return null;
        }

        int size = source.readInt();
        Map<String, Pair<PurchasableListingType, PurchasableFeatureList>> pairMap = new LinkedHashMap<>(size);

        for (int i = 0; i < size; i++) {

            Pair<PurchasableListingType, PurchasableFeatureList> listingPair = null;

            Bundle listingsPairBundle = source.readBundle(getClass().getClassLoader());

            String key = listingsPairBundle.getString("adId");

            PurchasableListingType pairKey = listingsPairBundle.getParcelable("purchasableListingType");
            PurchasableFeatureList pairValue = listingsPairBundle.getParcelable("purchasableFeatureList");

            // A pair written with both sides null comes back as a null value.
            if(pairKey != null || pairValue != null) {
                listingPair = Pair.create(pairKey, pairValue);
            }

            pairMap.put(key, listingPair);
        }

        return pairMap;
    }


    private void writeListingMap(Map<String, Pair<PurchasableListingType, PurchasableFeatureList>> listingsMap, Parcel parcel) {
        if (listingsMap == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(listingsMap.size());
            Set<String> keySet = listingsMap.keySet();
            for(String id : keySet) {
                Bundle pairBundle = new Bundle();

                pairBundle.putString("adId", id);
                pairBundle.putParcelable("purchasableListingType", listingsMap.get(id) == null ? null : listingsMap.get(id).first);
                pairBundle.putParcelable("purchasableFeatureList", listingsMap.get(id) == null ? null : listingsMap.get(id).second);

                parcel.writeBundle(pairBundle);
            }
        }
    }

    protected PurchasableItemOrder(Parcel in) {
        // Reads must mirror writeToParcel field for field; a change in one needs the same change
        // in the other.
        paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
        listingsByAdId = readListingMap(in);
        featured = in.readByte() != 0;
        promoted = in.readByte() != 0;
        bumped = in.readByte() != 0;
        urgent = in.readByte() != 0;
        premium = in.readByte() != 0;
        orderReference = in.readString();
        // Fills the list created by the field initializer.
        in.readTypedList(features, PurchasableFeature.CREATOR);
        checkoutId = in.readString();
        orderUuid = in.readString();
        primaryAdId = in.readString();
        // The selling point travels by enum name; valueOf throws if the name is not a SellingPoint
        // constant.
        sellingPoint = SellingPoint.valueOf(in.readString());
        billingAddress = in.readParcelable(BillingAddress.class.getClassLoader());
        // Null taxes are written as a null list and read back as null.
        taxes = in.createTypedArrayList(Tax.CREATOR);
    }

    /**
     * Checks to see if there is only one ad in this order.
     *
     * @return flag indicating whether there is a single ad in this order
     */
    public boolean isSingleAd() {
        return listingsByAdId.size() == 1;
    }

    public String getOrderReference(){
        // Assigns a random reference on the first call when the value is null or empty. It is then
        // stored and parceled, so it stays stable afterwards, but this first call changes equals
        // and hashCode.
        if(TextUtils.isEmpty(orderReference)){
            orderReference = UUID.randomUUID().toString();
        }
        return orderReference;
    }

    public void addFeatures(List<PurchasableFeature> features){
        // Appends without checking for duplicates or titles; a null list throws
        // NullPointerException.
        this.features.addAll(features);
    }

    /**
     * Returns the stored instance equal to the argument, which may be a different object from the
     * one passed.
     */
    public PurchasableFeature findFeature(PurchasableFeature purchasableFeature) {
        if (this.features.isEmpty())
            return null;
        for(PurchasableFeature mFeature : this.features) {
            if(mFeature.equals(purchasableFeature)) {
                return mFeature;
            }
        }
        return null;
    }

    public boolean containsFeature(PurchasableFeature newFeature) {
        if (this.features.isEmpty())
            return false;
        for(PurchasableFeature mFeature : this.features) {
            if(mFeature.equals(newFeature)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasConflictingFeature(PurchasableFeature feature) {
        if (this.features.isEmpty())
            return false;
        for(PurchasableFeature mFeature : this.features) {
            // A conflict is a different feature, by equals, with the same title, where the stored
            // one has a group id.
            if(!mFeature.equals(feature) && mFeature.getGroupId() != null && mFeature.getTitle().equals(feature.getTitle())) {
                return true;
            }
        }
        return false;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paymentMethod, 0);
        writeListingMap(listingsByAdId, dest);
        dest.writeByte(featured ? (byte) 1 : (byte) 0);
        dest.writeByte(promoted ? (byte) 1 : (byte) 0);
        dest.writeByte(bumped ? (byte) 1 : (byte) 0);
        dest.writeByte(urgent ? (byte)1:(byte)0);
        dest.writeByte(premium ? (byte)1:(byte)0);
        dest.writeString(orderReference);
        dest.writeTypedList(features);
        dest.writeString(checkoutId);
        dest.writeString(orderUuid);
        dest.writeString(primaryAdId);
        dest.writeString(sellingPoint.name());
        dest.writeParcelable(billingAddress, 0);
        dest.writeTypedList(taxes);
    }

    @Override
    public boolean equals(Object o) {
        // Compares every field, including the random orderUuid, so only copies of the same order,
        // such as parcel round trips, compare equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PurchasableItemOrder that = (PurchasableItemOrder) o;

        if (featured != that.featured) return false;
        if (promoted != that.promoted) return false;
        if (bumped != that.bumped) return false;
        if (urgent != that.urgent) return false;
        if (premium != that.premium) return false;
        if (paymentMethod != null ? !paymentMethod.equals(that.paymentMethod) : that.paymentMethod != null)
            return false;
        if (listingsByAdId != null ? !listingsByAdId.equals(that.listingsByAdId) : that.listingsByAdId != null)
            return false;
        if (orderReference != null ? !orderReference.equals(that.orderReference) : that.orderReference != null)
            return false;
        if (checkoutId != null ? !checkoutId.equals(that.checkoutId) : that.checkoutId != null)
            return false;
        if (orderUuid != null ? !orderUuid.equals(that.orderUuid) : that.orderUuid != null)
            return false;
        if (primaryAdId != null ? !primaryAdId.equals(that.primaryAdId) : that.primaryAdId != null)
            return false;
        if (sellingPoint != null ? !sellingPoint.equals(that.sellingPoint) : that.sellingPoint != null)
            return false;
        if (billingAddress != null ? !billingAddress.equals(that.billingAddress) : that.billingAddress != null)
            return false;
        if (taxes != null ? !taxes.equals(that.taxes) : that.taxes != null)
            return false;
        return features.equals(that.features);

    }

    @Override
    public int hashCode() {
        // primaryAdId is compared in equals but not hashed here; equal orders still get equal
        // hashes.
        int result = paymentMethod != null ? paymentMethod.hashCode() : 0;
        result = 31 * result + (listingsByAdId != null ? listingsByAdId.hashCode() : 0);
        result = 31 * result + (featured ? 1 : 0);
        result = 31 * result + (promoted ? 1 : 0);
        result = 31 * result + (bumped ? 1 : 0);
        result = 31 * result + (urgent ? 1 : 0);
        result = 31 * result + (premium ? 1 : 0);
        result = 31 * result + (orderReference != null ? orderReference.hashCode() : 0);
        result = 31 * result + (features != null ? features.hashCode() : 0);
        result = 31 * result + (checkoutId != null ? checkoutId.hashCode() : 0);
        result = 31 * result + (orderUuid != null ? orderUuid.hashCode() : 0);
        result = 31 * result + (sellingPoint != null ? sellingPoint.hashCode() : 0);
        result = 31 * result + (billingAddress != null ? billingAddress.hashCode() : 0);
        result = 31 * result + (taxes != null ? taxes.hashCode() : 0);
        return result;
    }

    public String getOrderUuid() {
        return orderUuid;
    }

    public void moveAd(String oldAdId, String newAdId){
        // Only the features move: the old ad's listing type is dropped and primaryAdId is left
        // unchanged. The new id goes to the end of the map, or keeps its place and listing type if
        // it is already present.
        List<PurchasableFeature> features = getFeaturesForAd(oldAdId);
        removeAd(oldAdId);
        putFeatures(newAdId, features);
    }

    private void removeAd(String adId) {
        listingsByAdId.remove(adId);
    }
}
