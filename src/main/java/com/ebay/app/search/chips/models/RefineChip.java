/*
 * Base for refine chips, holding the chosen value and a locked flag. Subclasses supply the source
 * id and two labels, and getDisplayName picks between those labels. Removability defaults to the
 * inverse of the locked flag, and equality requires the same concrete class, source id, lock flag
 * and value.
 */
package com.ebay.app.search.chips.models;

/**
 * Abstract model representing a Chip
 * @param <T> the type of value represented by this Chip
 */
public abstract class RefineChip<T> {

    protected T value;
    boolean locked = false;

    public RefineChip() {}

    public RefineChip(T value) {
        setValue(value);
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public abstract RefineSourceId getSourceId();

    public abstract String getValueLabel();

    public abstract String getDefaultLabel();

    public boolean isSingleValue() {
        return false;
    }

    public boolean isRemovable() { return !locked;}

    /**
     * A null or empty value label yields the default label; for example, a price chip with no
     * range shows the price title.
     */
    public String getDisplayName() {
        String valueLabel = getValueLabel();
        if (valueLabel != null && !valueLabel.isEmpty()) {
            return valueLabel;
        } else {
            return getDefaultLabel();
        }
    }

    public String getSubtitle() {
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RefineChip<?> that = (RefineChip<?>) o;

        if (!this.getSourceId().equals(that.getSourceId())) {
            return false;
        }

        if (locked != that.locked) {
            return false;
        }

        if (value != null) {
            return value.equals(that.value);
        } else {
            return that.value == null;
        }
    }

    @Override
    public int hashCode() {
        // The source id is left out of the hash; chips that are equal still share a hash because
        // they share value and lock flag.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (locked ? 1 : 0);
        return result;
    }
}
