/*
 * Collects a dialog's texts, button handlers, key listener and cancel flag through chained
 * setters, then build lays them out in code as a vertical column with no window title. Setters
 * only store values, so they may be called in any order and repeated, with the last call winning;
 * nothing is checked until build. Each build call makes a new Dialog from the stored values.
 */
package com.ebay.app.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a plain dialog: an optional title, a message and up to two buttons whose click handlers
 * close the dialog themselves.
 */
public class GeneralDialogBuilder {

    private final Context context;
    private String title;
    private String message;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private DialogInterface.OnKeyListener keyListener;
    /**
     * Defaults to true, so the back key can cancel the dialog unless setCancelable(false) is
     * called.
     */
    private boolean cancelable = true;

    public GeneralDialogBuilder(Context context) {
        this.context = context;
    }

    public GeneralDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public GeneralDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * A null text leaves this button out even when a listener is given; text with a null listener
     * gives a button that does nothing when tapped.
     */
    public GeneralDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public GeneralDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public GeneralDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
        return this;
    }

    public GeneralDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Dialog build() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 24 dp to pixels for this screen; at density 2 this is 48 px, and half of it (24
        // px) pads the bottom and the message.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        // A null or empty title adds no view, so the message sits at the top.
        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            root.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Negative is added before positive, and with gravity END both sit at the right edge,
        // positive rightmost.
        if (negativeText != null) {
            Button negative = new Button(context);
            negative.setText(negativeText);
            negative.setOnClickListener(negativeListener);
            buttons.addView(negative);
        }
        if (positiveText != null) {
            Button positive = new Button(context);
            positive.setText(positiveText);
            positive.setOnClickListener(positiveListener);
            buttons.addView(positive);
        }
        root.addView(buttons);

        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        // Without a key listener the dialog keeps its default key handling.
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }
}
