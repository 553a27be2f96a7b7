package com.ebay.app.p2pPayments.models;

import androidx.annotation.Nullable;

/**
 * Where a person-to-person payment or payment request stands.
 */
public enum P2pState {
    PENDING,
    FULFILLED,
    CANCELLED;

    /**
     * The state as the payments API writes it.
     */
    public String getName() {
        return name();
    }

    /**
     * The state named by the text, in any letter case, or null for text that names none.
     */
    @Nullable
    public static P2pState fromString(@Nullable String value) {
        if (value == null) {
            return null;
        }
        for (P2pState state : values()) {
            if (state.name().equalsIgnoreCase(value.trim())) {
                return state;
            }
        }
        return null;
    }
}
