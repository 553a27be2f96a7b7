package com.ebay.app.common.models;

/**
 * A nudge shown as a message of a conversation.
 */
public abstract class MBNudge implements GeneralNudge {
}
