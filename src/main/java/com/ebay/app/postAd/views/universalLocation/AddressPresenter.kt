/*
 * Keeps the last saved address for the address entry view and reports it on an event bus. Once
 * observeAddressChanges runs, typed text goes through a debounced, filtered stream into
 * PostAddressEvent. Done or focus loss copies the view's text into addressString and posts a
 * StringValueEvent, while setAddress and setLocationViewState write the stored value back into the
 * view.
 */
package com.ebay.app.postAd.views.universalLocation

import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.EditorInfo
import com.ebay.app.postAd.events.PostAddressEvent
import com.ebay.app.postAd.events.StringValueEvent
import com.ebay.app.postAd.utils.LocationViewState
import com.belrevex.messageBox.extensions.addTo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

/**
 * Presenter to handle updating the address input view
 */
class AddressPresenter @JvmOverloads constructor(private val view: UniversalLocationAddressEditText,
                                                 private val addressEditTextAfterTextChanges: Observable<CharSequence>,
                                                 private val eventBus: EventBus = EventBus.getDefault(),
                                                 private val compositeDisposable: CompositeDisposable = CompositeDisposable()) {

    private var addressString: String = ""
    private var locationViewState = LocationViewState.FUZZY_WITHOUT_POSTAL

    fun observeAddressChanges() {
        // Only the last text after a 500 ms pause is posted, so quickly typing "abc" gives one
        // PostAddressEvent for "abc"; blank text, including the empty text written by
        // clearAddress, is dropped.
        val subscription = addressEditTextAfterTextChanges
            .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .filter { it.isNotBlank()}
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe { address -> eventBus.post(PostAddressEvent(address.toString())) }

        subscription.addTo(compositeDisposable)
    }

    fun clearSubscriptions() {
        // clear disposes the subscription but leaves the container usable, so
        // observeAddressChanges can be called again later.
        compositeDisposable.clear()
    }

    fun clearAddress() {
        Log.d("PostAdUniversalLocation", "User cleared input")
        addressString = ""
        refreshView()
        eventBus.post(StringValueEvent(addressString))
    }

    /**
     * Returning true consumes the Done action; any other action returns false and is left to
     * default handling.
     */
    fun handleEditorAction(actionId: Int): Boolean = when (actionId) {
        EditorInfo.IME_ACTION_DONE -> {
            saveAddress()
            view.hideKeyboard()
            true
        }
        else -> false
    }

    fun handleFocusChange(hasFocus: Boolean) {
        if (!hasFocus) {
            saveAddress()
        }
    }

    private fun saveAddress() {
        addressString = view.addressString
        eventBus.post(StringValueEvent(addressString))
    }

    /**
     * True when text typed into the view has not yet been saved by Done or focus loss, or differs
     * from the last value passed to setAddress.
     */
    fun hasAddressChanged() = addressString != view.addressString

    private fun renderAddress() {
        view.addressString = addressString
        Log.d("PostAdUniversalLocation", "1st line new value: ${view.addressString}")
    }

    private fun refreshView() {
        renderAddress()
    }

    fun setAddress(addressString: String) {
        // Equal values are skipped so the field is not rewritten, which would fire its text-change
        // listeners again.
        if (!TextUtils.equals(this.addressString, addressString)) {
            this.addressString = addressString
            refreshView()
        }
    }

    fun setLocationViewState(locationViewState: LocationViewState) {
        if (this.locationViewState != locationViewState) {
            this.locationViewState = locationViewState
            refreshView()
        }
    }

    fun setError(s: String?) {
        view.setErrorText(s)

        // A non-empty error hides the helper text; null or empty clears only the error and leaves
        // the helper settings as they were.
        if (!s.isNullOrEmpty()) {
            view.setHelperText("")
            view.setHelperTextAlwaysShown(false)
        }
    }

    companion object
}
