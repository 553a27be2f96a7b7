package com.ebay.app.common.fragments.dialogs;

import android.os.Bundle;

/**
 * Factory to build alert dialog objects
 */
public class DialogFactory {

    /**
     * Build an AlertDialogFragment
     * @param tag - Dialog tag
     * @param title - Dialog title
     * @param message - Dialog message
     * @param positiveString - Text to display in the positive button
     * @param positiveClickListener - Click listener for positive button
     * @param callbackObject - Object to pass to click listener
     * @return - AlertDialogFragment built with the parameters passed in
     */
    public AlertDialogFragment buildDialog(String tag, String title, String message, String positiveString
            , Class<? extends BaseDialogFragment.ButtonClickListener> positiveClickListener, Bundle callbackObject) {
        // Configures only a positive button. The listener is given as a class, and callbackObject
        // is the Bundle to be passed to it on click.
        return new AlertDialogFragment.Builder(tag)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveString)
                .setPositiveListener(positiveClickListener)
                .setCallbackObject(callbackObject)
                .build();
    }
}
