package com.ebay.app.search.chips.models;

import com.ebay.app.common.models.HierarchicalItem;
import com.ebay.app.common.profile.HierarchicalRepository;

/**
 * Base class to represent a RefineSearch Chip model for HierarchicalItems.
 *
 */
public abstract class HierarchicalChip<T extends HierarchicalItem<T>> extends RefineChip<T> {

    public HierarchicalChip() {
        super();
        // getItemProvider runs inside the constructor before subclass fields are initialized, so
        // implementations must not rely on them.
        setValue(getItemProvider().getCurrentItem());
    }

    public HierarchicalChip(T value) {
        super(value);
    }

    @Override
    public String getValueLabel() {
        // A null value yields an empty label, so getDisplayName shows the default label.
        return value == null ? "" : value.getName();
    }

    /**
     * The chip can be removed only if it has a value that differs from the
     * provider's current item.
     */
    @Override
    public boolean isRemovable() {
        return (value != null) && !value.equals(getItemProvider().getCurrentItem());
    }

    public abstract HierarchicalRepository<T> getItemProvider();

    @Override
    public boolean isLocked() {
        return true;
    }
}
