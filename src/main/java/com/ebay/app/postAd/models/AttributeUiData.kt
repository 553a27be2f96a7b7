/*
 * Groups everything needed to render or validate one attribute in a form: its context and
 * position, the attribute and all its siblings, two display flags and a view id.
 */
package com.ebay.app.postAd.models

import android.content.Context
import com.ebay.app.common.models.AttributeData

data class AttributeUiData (val context: Context,
                            val position: Int,
                            val attribute: AttributeData,
                            val allAttributes: List<AttributeData>,
                            val highlightErrors: Boolean,
                            val newCategorySelected: Boolean,
                            val viewId: Int)
