package com.ebay.app.common.events;

/**
 * Posted when the user answers a dialog: which dialog (its name, also its fragment tag) and
 * which button (a DialogInterface.BUTTON_* value).
 */
public class DialogEvent {

    private final String dialogName;
    private final int result;

    public DialogEvent(String dialogName, int result) {
        this.dialogName = dialogName;
        this.result = result;
    }

    public String getDialogName() {
        return dialogName;
    }

    public String getDialogTag() {
        return dialogName;
    }

    public int getResult() {
        return result;
    }
}
