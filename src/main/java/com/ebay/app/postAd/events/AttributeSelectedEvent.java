/*
 * Adds an attribute position and a group position to ViewEvent. It inherits equals and hashCode,
 * so two such events with the same view id are equal whatever their positions.
 */
package com.ebay.app.postAd.events;

public class AttributeSelectedEvent extends ViewEvent {
    private final int attributePos;
    private final int groupPosition;

    public AttributeSelectedEvent(int viewId, int attributePos, int groupPosition) {
        super(viewId);
        this.attributePos = attributePos;
        this.groupPosition = groupPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public int getAttributePos() {
        return attributePos;
    }
}
