package com.ebay.app.common.models;

import android.content.Context;
import android.view.View;

/**
 * A card that nudges the user toward an action: an icon, two lines of text and two buttons.
 */
public interface Nudge {

    int getIconDrawable();

    String getPrimaryText(Context context);

    String getSecondaryText(Context context);

    int getPositiveButtonText();

    int getNegativeButtonText();

    View.OnClickListener getPositiveButtonClickListener(Context context, int position);

    View.OnClickListener getNegativeButtonClickListener(int position);
}
