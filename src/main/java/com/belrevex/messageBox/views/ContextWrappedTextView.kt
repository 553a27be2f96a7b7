/*
 * A text view whose context is wrapped in IntentInterceptingContext, so activities it starts go
 * through that wrapper first.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ContextWrappedTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView((IntentInterceptingContext(context)), attrs, defStyleAttr)
