package com.ebay.app.common.state;

/**
 * A generic holder class for holding an integer within an immutable object.
 */
public class IntHolder {
    /**
     * Set only by the constructor and there is no setter, so the value never changes after
     * construction.
     */
    private int value;

    /**
     * store the int value.
     * @param value the value written to holder.
     */
    public IntHolder(int value) {
        this.value = value;
    }

    /**
     * extract the encapsulated int value.
     * @return the encapsulated int value.
     */
    public int getValue() {
        return value;
    }
}
