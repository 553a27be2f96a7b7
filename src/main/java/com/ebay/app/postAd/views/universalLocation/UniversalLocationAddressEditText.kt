/*
 * Wraps the address field and its clear button in one layout and passes each user action to an
 * AddressPresenter built over the field's after-text-change stream. The presenter writes back
 * through addressString and the error and helper setters. Callers drive it through setAddress,
 * setError and onEditorDone. Debounced address events start only after observeTextChanges is
 * called and stop after clearAddress.
 */
package com.ebay.app.postAd.views.universalLocation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ebay.app.R
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.common.widgets.MaterialEditText
import com.ebay.app.postAd.utils.LocationViewState
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable

/**
 * Contains UI for entering a fuzzy or precise address
 */
class UniversalLocationAddressEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? =
        /* attrs = */ null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr)  {

    val addressEditText: MaterialEditText

    private val afterTextChanges: Observable<CharSequence>

    private val presenter: AddressPresenter

    val addressTextChanges: Observable<CharSequence>

    private val clearButton: ImageView

    init {
        val view = View.inflate(context, R.layout.universal_location_address_view, this)

        addressEditText = view.findViewById(R.id.universal_address_entry)

        // Each after-text-change event maps to the field's full current text, the stream the
        // presenter debounces.
        afterTextChanges = addressEditText.afterTextChangeEvents().map { it.view().text }

        // Skipping the initial value means subscribers get only edits made after they subscribe,
        // not the text already shown.
        addressTextChanges = addressEditText.textChanges().skipInitialValue()

        presenter = AddressPresenter(this, afterTextChanges) // presenter requires a flow of text changes!

        clearButton = view.findViewById(R.id.universal_address_clear)
        clearButton.setOnClickListener {
            // Empties both the field and the stored address and posts an empty StringValueEvent.
            presenter.clearAddress()
        }

        addressEditText.setOnEditorActionListener { _, actionId, _ ->
            presenter.handleEditorAction(actionId)
        }

        addressEditText.setOnFocusChangeListener { _, hasFocus ->
            presenter.handleFocusChange(hasFocus)
        }
    }

    fun observeTextChanges() {
        presenter.observeAddressChanges()
    }

    fun clearAddress() {
        // Only disposes the typing subscription; the field's text and the stored address stay as
        // they are.
        presenter.clearSubscriptions()
    }

    fun setAddress(addressString: String) {
        presenter.setAddress(addressString)
    }

    fun setLocationViewState(locationViewState: LocationViewState) {
        presenter.setLocationViewState(locationViewState)
    }

    fun setError(s: String?) {
        presenter.setError(s)
    }

    fun clearError() {
        // Clears the error text only; the helper text is not restored.
        setError(null)
    }

    var addressString: String
        get() = addressEditText.text.toString()
        /**
         * setText fires the field's text-change streams, so presenter writes also reach current
         * addressTextChanges subscribers.
         */
        internal set(addressString) {
            addressEditText.setText(addressString)
        }

    fun hasAddressChanged(): Boolean {
        return presenter.hasAddressChanged()
    }

    fun onEditorDone() {
        // Acts as if the keyboard's Done key were pressed: it saves the text, posts it and hides
        // the keyboard.
        presenter.handleEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    internal fun setHelperText(helperText: String) {
        addressEditText.setHelperText(helperText)
    }

    internal fun setHelperTextAlwaysShown(show: Boolean) {
        this.addressEditText.setHelperTextAlwaysShown(show)
    }

    internal fun setErrorText(s: String?) {
        this.addressEditText.error = s
    }

    fun hideKeyboard() {
        ViewUtils.hideKeyboard(context, addressEditText)
    }
}
