/*
 * A Porter-Duff filter that paints the color only where existing pixels are drawn, keeping their
 * alpha.
 */
package com.ebay.app.common.utils

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

class SourceAtopColorFilter(color: Int) : PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
