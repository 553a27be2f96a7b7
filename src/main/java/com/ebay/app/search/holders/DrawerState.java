/*
 * Holds the method by which the right drawer was opened; it is set only in the constructor and
 * only read afterwards.
 */
package com.ebay.app.search.holders;

import com.ebay.app.common.widgets.RightDrawerInterface;

public class DrawerState {

    private RightDrawerInterface.RightDrawerOpenMethod openMethod;

    public DrawerState(RightDrawerInterface.RightDrawerOpenMethod method) {
        this.openMethod = method;
    }

    public RightDrawerInterface.RightDrawerOpenMethod getOpenMethod() {
        return openMethod;
    }
}
