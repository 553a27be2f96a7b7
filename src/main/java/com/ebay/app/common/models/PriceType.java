/*
 * Holds one key/value string pair usable as a Map.Entry, with equality based on both strings. It
 * also has string constants naming price types and static checks that test an integer of
 * price-type bit flags against the Masks constants. The checks are pure functions and use no
 * instance state.
 */
package com.ebay.app.common.models;

import java.util.Map;

/**
 * The class defines all the price type available to the user.
 */
public class PriceType implements Map.Entry<String,String> {
    public static final String FREE = "FREE";
    public static final String SPECIFIED_AMOUNT = "SPECIFIED_AMOUNT";
    public static final String MAKE_OFFER= "MAKE_OFFER";
    public static final String SWAP_TRADE= "SWAP_TRADE";
    public static final String PLEASE_CONTACT= "PLEASE_CONTACT";
    public static final String DRIVE_AWAY= "DRIVE_AWAY";

    /**
     * Bit flags for price-type options: ALL (0xF0) is exactly the union of AMOUNT 0x10, FREE 0x20,
     * CONTACT 0x40 and SWAP 0x80, and no mask uses the low four bits.
     */
    public class Masks {
        public static final int PRICE_TYPE_ALL     = 0xF0;
        public static final int PRICE_TYPE_NONE    = 0x0;
        public static final int PRICE_TYPE_AMOUNT  = 0x10;
        public static final int PRICE_TYPE_FREE    = 0x20;
        public static final int PRICE_TYPE_SWAP    = 0x80;
        public static final int PRICE_TYPE_CONTACT = 0x40;
    }

    private String mKey;
    private String mValue;

    public PriceType(String key, String value) {
        this.mKey = key;
        this.mValue = value;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    /**
     * Returns the replaced value as Map.Entry requires; the key has no setter and stays as
     * constructed.
     */
    @Override
    public String setValue(String value) {
        String oldValue = mValue;
        mValue = value;

        return oldValue;
    }
    
    /**
     * Equal only to a PriceType or subclass whose key and value both match, null matching null;
     * hashCode mixes the same two fields, so equal pairs hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PriceType)) return false;

        PriceType priceType = (PriceType) o;

        if (mKey != null ? !mKey.equals(priceType.mKey) : priceType.mKey != null) return false;
        if (mValue != null ? !mValue.equals(priceType.mValue) : priceType.mValue != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mKey != null ? mKey.hashCode() : 0;
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    /**
     * True only when no bit is set at all, so a value with any bit, even one outside the masks, is
     * not none.
     */
    public static boolean supportsPriceTypeNone(int options) {
        return (options == Masks.PRICE_TYPE_NONE);
    }

    /**
     * Each check tests one flag alone: for options 0x30, amount and free are true while contact
     * and swap are false.
     */
    public static boolean supportsPriceTypeAmount(int options) {
        return (options & Masks.PRICE_TYPE_AMOUNT) == Masks.PRICE_TYPE_AMOUNT;
    }

    public static boolean supportsPriceTypeFree(int options) {
        return (options & Masks.PRICE_TYPE_FREE) == Masks.PRICE_TYPE_FREE;
    }

    public static boolean supportsPriceTypeContact(int options) {
        return (options & Masks.PRICE_TYPE_CONTACT) == Masks.PRICE_TYPE_CONTACT;
    }

    public static boolean supportsPriceTypeSwap(int options) {
        return (options & Masks.PRICE_TYPE_SWAP) == Masks.PRICE_TYPE_SWAP;
    }
}
