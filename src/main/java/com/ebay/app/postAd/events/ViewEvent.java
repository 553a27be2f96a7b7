/*
 * Base event carrying the id of the view it came from, with equality and hash based on that id
 * alone.
 */
package com.ebay.app.postAd.events;

public class ViewEvent {
    final int viewId;
    
    /**
     * Package-private, so only classes in this package can create it or call it as a super
     * constructor.
     */
    ViewEvent(int viewId) {
        this.viewId = viewId;
    }
    
    public int getViewId() {
        return viewId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        ViewEvent viewEvent = (ViewEvent) o;
        
        return viewId == viewEvent.viewId;
        
    }
    
    @Override
    public int hashCode() {
        // The id itself serves as the hash, which stays consistent with equals because equals
        // compares only viewId.
        return viewId;
    }
}
