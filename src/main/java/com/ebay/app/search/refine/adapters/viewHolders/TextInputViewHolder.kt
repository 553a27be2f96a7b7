/*
 * Base holder for refine rows that contain a text field. Subclasses supply the field by overriding
 * editText; with the default null, every step here does nothing. On bind and on reset it attaches
 * a focus listener and moves the cursor to the end. It also subscribes to debounced text changes,
 * which become RefineDrawerRowTextChangedEvent posts when acceptsText allows. On recycle it
 * detaches the listener, hides the keyboard if the field had focus, and disposes the subscription.
 */
package com.ebay.app.search.refine.adapters.viewHolders

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.ebay.app.search.refine.events.RefineDrawerRowTextChangedEvent
import com.ebay.app.search.refine.events.RefineDrawerRowTextFieldFocusedEvent
import com.ebay.app.search.refine.models.RefineDrawerRow
import com.ebay.core.logging.Logger
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

abstract class TextInputViewHolder(itemView: View) : RefineViewHolder(itemView) {

    /**
     * Holds at most one live text subscription, replaced on each bind or reset.
     */
    private var textChangeDisposable: Disposable? = null

    private val focusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            // adapterPosition is read when focus arrives, not at bind time, so the event carries
            // the row's current position.
            EventBus.getDefault().post(RefineDrawerRowTextFieldFocusedEvent(adapterPosition))
        }
    }

    override fun onBind(data: RefineDrawerRow) {
        super.onBind(data)
        editText?.onFocusChangeListener = focusChangeListener
        showClearButton()
    }

    /**
     * Repeats the bind setup so a reset row listens for focus and text again.
     */
    override fun onReset() {
        super.onReset()
        editText?.onFocusChangeListener = focusChangeListener
        showClearButton()
    }

    override fun onRecycle() {
        super.onRecycle()
        editText?.onFocusChangeListener = null
        // The keyboard is hidden only when this field held focus at recycle time.
        if (editText?.hasFocus() == true) {
            val imm = editText?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(editText?.windowToken, 0)
        }
        textChangeDisposable?.dispose()
    }

    protected open val editText: EditText?
        get() = null

    private fun showClearButton() {
        editText?.let { text ->
            moveCursorToEnd(text)
            // Disposing first stops a rebound holder from keeping two streams that both post
            // events.
            textChangeDisposable?.dispose()
            // Text changes are debounced before being reported
            textChangeDisposable = RxTextView.textChangeEvents(text)
                    .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .map(TextChangeMapper)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // RxBinding emits the current text on subscribe, so a bind also reports
                        // the field's text after 200ms of quiet. Typing "a" then "b" 100ms apart
                        // yields one call with "ab". A null text becomes "".
                        onTextChanged(it?.toString() ?: "")
                    }
        }
    }

    private fun onTextChanged(query: String) {
        Logger.logDebug(TAG, "TextChanged")
        if (acceptsText(query)) {
            EventBus.getDefault().post(RefineDrawerRowTextChangedEvent(adapterPosition, query))
        }
    }

    /**
     * Subclasses override this to drop text; rejected text posts no event.
     */
    protected open fun acceptsText(text: String) = true

    private fun moveCursorToEnd(text: EditText) {
        // Places the caret after the last character, so typing after focus appends to the existing
        // text.
        text.setSelection(text.text!!.length)
    }

    private object TextChangeMapper : Function<TextViewTextChangeEvent, CharSequence> {
        override fun apply(event: TextViewTextChangeEvent) = event.view().text
    }

    companion object {
        private val TAG = Logger.tagFor(TextInputViewHolder::class.java)
    }
}
