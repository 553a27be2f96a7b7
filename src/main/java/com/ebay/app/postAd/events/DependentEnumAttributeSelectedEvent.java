/*
 * Marks a choice in a dependent enum attribute, carrying the source view id and the attribute,
 * group and child positions. It overrides equals and hashCode to compare all four values, and
 * toString to print them.
 */
package com.ebay.app.postAd.events;

public class DependentEnumAttributeSelectedEvent extends ViewEvent {
    private final int attributePos;
    private final int groupPosition;
    private final int childPosition;
    
    public DependentEnumAttributeSelectedEvent(int viewId, int attributePos, int groupPosition, int childPosition) {
        super(viewId);
        this.attributePos = attributePos;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }
    
    public int getAttributePos() {
        return attributePos;
    }
    
    public int getGroupPosition() {
        return groupPosition;
    }
    
    public int getChildPosition() {
        return childPosition;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so an instance equals only an object of this
        // exact class, never a subclass instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // ViewEvent.equals compares view ids, so events from different views are never equal, even
        // with identical positions.
        if (!super.equals(o)) {
            return false;
        }
    
        DependentEnumAttributeSelectedEvent that = (DependentEnumAttributeSelectedEvent) o;
    
        return attributePos == that.attributePos && groupPosition == that.groupPosition && childPosition == that.childPosition;
    
    }
    
    @Override
    public int hashCode() {
        // Starts from the view id hash and folds in each position with factor 31, matching the
        // fields equals compares. For example, view id 1 with positions 2, 3 and 4 gives
        // ((1*31+2)*31+3)*31+4 = 31810.
        int result = super.hashCode();
        result = 31 * result + attributePos;
        result = 31 * result + groupPosition;
        result = 31 * result + childPosition;
        return result;
    }
    
    @Override
    public String toString() {
        return "DependentEnumAttributeSelectedEvent{" +
                "mViewId=" + viewId +
                ", mAttributePos=" + attributePos +
                ", mGroupPosition=" + groupPosition +
                ", mChildPosition=" + childPosition +
                '}';
    }
}
