/*
 * Chip for one named attribute filter whose value is a plain string. The attribute name becomes
 * the value of its source id, so chips for different attributes get distinct sources. The given
 * label is shown when the value is null or empty.
 */
package com.ebay.app.search.chips.models;

public class AttributeChip extends StringChip {

    private String attributeName;
    private String label;

    public AttributeChip(String attributeName, String label, String value) {
        super(value);
        this.attributeName = attributeName;
        this.label = label;
    }

    @Override
    public RefineSourceId getSourceId() {
        // A new source id is built on each call, which works because the parent's equality check
        // compares source ids with equals, not identity.
        return new RefineSourceId(RefineSourceId.Type.ATTRIBUTE, attributeName);
    }

    @Override
    public String getDefaultLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        AttributeChip that = (AttributeChip) o;

        if (!super.equals(o)) {
            return false;
        }

        // Beyond the class, source, lock flag and value compared by the parent, both chips must
        // also share the attribute name and label, each compared null-tolerantly.
        if (attributeName != null ? !attributeName.equals(that.attributeName) : that.attributeName != null) {
            return false;
        }

        if (label != null) {
            return label.equals(that.label);
        } else {
            return that.label == null;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (attributeName != null ? attributeName.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
