package com.ebay.app.common.models;

/**
 * A nudge shown as an item of an ad list.
 */
public interface AdListNudge extends AdInterface, GeneralNudge {
}
