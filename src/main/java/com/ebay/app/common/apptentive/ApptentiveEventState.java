package com.ebay.app.common.apptentive;

/**
 * Whether a survey event was sent; stored by its ordinal.
 */
public enum ApptentiveEventState {
    NOT_SENT,
    PENDING,
    SENT
}
