/*
 * Marks purchasable types that are Parcelable; it adds no methods of its own.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcelable;

public interface PurchasableItemInterface extends Parcelable {
}
