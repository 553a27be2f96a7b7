/*
 * Immutable wrapper around a single boolean fixed at construction.
 */
package com.ebay.app.search.results.holders;

public class BooleanHolder {
    private boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
