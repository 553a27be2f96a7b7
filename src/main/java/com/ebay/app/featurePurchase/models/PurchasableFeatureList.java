/*
 * Wraps a list of purchasable features so it can be used as a raw java.util.List, summed into a
 * price total and parcelled. Every List method forwards to the backing list. The raw Object
 * versions of add, get, remove and set route through the typed feature methods, casting to
 * PurchasableFeature. Parcelling writes the features as a typed list and rebuilds them with the
 * feature CREATOR, and equality and hashing follow the backing list.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;

import com.ebay.app.common.utils.MiscUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public class PurchasableFeatureList implements PurchasableItemInterface, List {
    private List<PurchasableFeature> features;

    public PurchasableFeatureList(List<PurchasableFeature> features) {
        // A null argument becomes an empty ArrayList; any other list is kept as is, not copied, so
        // later changes through either reference show in both.
        if (features == null) {
            this.features = new ArrayList<>();
        } else {
            this.features = features;
        }
    }

    public BigDecimal getTotalPrice() {
        // Adds each non-null price to the starting amount, skipping nulls: prices 1.50, null and
        // 2.00 add 3.50 to it, and an empty list returns the starting amount unchanged.
        BigDecimal fee = MiscUtils.zeroAmount();
        for (PurchasableFeature feature : features) {
            BigDecimal featureFee = feature.getPrice();
            if (featureFee != null) {
                fee = fee.add(featureFee);
            }
        }
        return fee;
    }

    public List<PurchasableFeature> getFeatures() {
        // Returns a new list of the same feature objects, so adding or removing there leaves this
        // wrapper untouched, though edits to a feature show in both.
        return new ArrayList<>(this.features);
    }

    public void insertFeature(int itemPos, PurchasableFeature feature) {
        features.add(itemPos, feature);
    }

    public boolean addFeature(PurchasableFeature feature) {
        return features.add(feature);
    }

    public boolean addAll(int index, Collection collection) {
        return features.addAll(index, collection);
    }

    @Override
    public boolean addAll(Collection collection) {
        return features.addAll(collection);
    }

    @Override
    public void clear() {
        features.clear();
    }

    @Override
    public boolean contains(Object object) {
        return features.contains(object);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return features.containsAll(collection);
    }

    public PurchasableFeature getFeature(int index) {
        return features.get(index);
    }

    @Override
    public int indexOf(Object object) {
        return features.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return features.isEmpty();
    }

    @Override
    public Iterator<PurchasableFeature> iterator() {
        return features.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return features.lastIndexOf(object);
    }

    @Override
    public ListIterator<PurchasableFeature> listIterator() {
        return features.listIterator();
    }

    @Override
    public ListIterator<PurchasableFeature> listIterator(int location) {
        return features.listIterator(location);
    }

    public PurchasableFeature removeFeature(int location) {
        return features.remove(location);
    }

    @Override
    public boolean remove(Object object) {
        return features.remove(object);
    }

    @Override
    public boolean removeAll(Collection collection) {
        return features.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        return features.retainAll(collection);
    }

    public PurchasableFeature setFeature(int index, PurchasableFeature object) {
        return features.set(index, object);
    }

    @Override
    public int size() {
        return features.size();
    }

    @Override
    public List<PurchasableFeature> subList(int start, int end) {
        // A view backed by the same list, so changes through it change this list.
        return features.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return features.toArray();
    }

    @Override
    public Object[] toArray(Object[] array) {
        return features.toArray(array);
    }


    @Override
    public boolean add(Object object) {
        // Objects that are not PurchasableFeature throw ClassCastException here; the same cast
        // guards add at an index and set.
        return addFeature((PurchasableFeature) object);
    }

    @Override
    public void add(int location, Object object) {
        insertFeature(location, (PurchasableFeature) object);
    }

    @Override
    public Object get(int location) {
        return getFeature(location);
    }

    @Override
    public Object remove(int location) {
        return removeFeature(location);
    }

    @Override
    public Object set(int location, Object object) {
        return setFeature(location, (PurchasableFeature) object);
    }

    /*Implement for Parcelable*/

    public static final Creator<PurchasableFeatureList> CREATOR = new Creator<PurchasableFeatureList>() {
        public PurchasableFeatureList createFromParcel(Parcel source) { return new PurchasableFeatureList(source); }
        public PurchasableFeatureList[] newArray(int size) { return new PurchasableFeatureList[size]; }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Each feature is written through its own writeToParcel without a class name, so the
        // reader must use PurchasableFeature.CREATOR and gets plain PurchasableFeature objects
        // back.
        dest.writeTypedList(this.features);
    }

    protected PurchasableFeatureList(Parcel in) {
        // Yields a new ArrayList, whatever list type was written.
        this.features = in.createTypedArrayList(PurchasableFeature.CREATOR);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals this list.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PurchasableFeatureList rhs = (PurchasableFeatureList) obj;

        // List equality goes element by element in order, using PurchasableItem.equals, so two
        // lists with the same features in another order differ.
        return Objects.equals(this.features, rhs.features);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.features);
    }
}
