/*
 * Maps each chat message status ordinal to a small case number for branching: CREATED is 1, SENT
 * 2, FAILED 3, and any other status reads as 0.
 */
package com.ebay.app.messageBoxSdk.mapping;

import com.ebay.app.messageBox.models.MBChatMessage;

/**
 * Case indices used when switching on chat message statuses.
 */
public final class ChatMessageStatusSwitchMap {
    /**
     * Sized from values(), so every status ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$ebay$app$messageBox$models$MBChatMessage$MBMessageStatus = new int[MBChatMessage.MBMessageStatus.values().length];

    static {
        $SwitchMap$com$ebay$app$messageBox$models$MBChatMessage$MBMessageStatus[MBChatMessage.MBMessageStatus.CREATED.ordinal()] = 1;
        $SwitchMap$com$ebay$app$messageBox$models$MBChatMessage$MBMessageStatus[MBChatMessage.MBMessageStatus.SENT.ordinal()] = 2;
        $SwitchMap$com$ebay$app$messageBox$models$MBChatMessage$MBMessageStatus[MBChatMessage.MBMessageStatus.FAILED.ordinal()] = 3;
    }
}
