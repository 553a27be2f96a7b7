/*
 * Maps each ErrorWhile ordinal to a case number: LOADING_CONVERSATIONS gets 1, and every other
 * constant stays 0, the int array default.
 */
package com.ebay.app.messageBoxSdk.fragments;

import com.belrevex.messageBox.models.ErrorWhile;

/**
 * Case indices used when switching on error sources.
 */
public final class ErrorWhileSwitchMap {
    public static final int[] $SwitchMap$com$belrevex$messageBox$models$ErrorWhile = new int[ErrorWhile.values().length];

    static {
        $SwitchMap$com$belrevex$messageBox$models$ErrorWhile[ErrorWhile.LOADING_CONVERSATIONS.ordinal()] = 1;
    }
}
