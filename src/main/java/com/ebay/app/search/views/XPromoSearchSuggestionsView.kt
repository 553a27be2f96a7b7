package com.ebay.app.search.views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.ebay.app.common.models.Suggestion

open class XPromoSearchSuggestionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    open fun bindSuggestion(suggestion: Suggestion) {
        // Empty by default; subclasses override it to bind the suggestion.
    }
}
