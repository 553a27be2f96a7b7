/*
 * Maps each message type ordinal to a case number for branching: PROFILE_NUDGE is 1,
 * PAYMENT_REQUEST 2, INVITE_REQUEST 3, and any other type reads as 0, the int array default.
 */
package com.ebay.app.messageBoxSdk.messagetype;

import com.ebay.app.messageBox.models.MBMessageInterface;

/**
 * Case indices used when switching on message types.
 */
public final class MessageTypeSwitchMap {
    /**
     * Sized from values(), so looking up any type's ordinal stays in bounds.
     */
    public static final int[] $SwitchMap$com$ebay$app$messageBox$models$MBMessageInterface$MBMessageType = new int[MBMessageInterface.MBMessageType.values().length];

    static {
        $SwitchMap$com$ebay$app$messageBox$models$MBMessageInterface$MBMessageType[MBMessageInterface.MBMessageType.PROFILE_NUDGE.ordinal()] = 1;
        $SwitchMap$com$ebay$app$messageBox$models$MBMessageInterface$MBMessageType[MBMessageInterface.MBMessageType.PAYMENT_REQUEST.ordinal()] = 2;
        $SwitchMap$com$ebay$app$messageBox$models$MBMessageInterface$MBMessageType[MBMessageInterface.MBMessageType.INVITE_REQUEST.ordinal()] = 3;
    }
}
