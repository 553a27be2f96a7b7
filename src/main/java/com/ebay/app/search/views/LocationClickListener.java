package com.ebay.app.search.views;

import android.view.View;

/**
 * Told when a row of the location search list is tapped; the row is the clicked view.
 */
public interface LocationClickListener extends View.OnClickListener {
}
