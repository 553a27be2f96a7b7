/*
 * Shows the name, phone and email fields for posting an ad and hands all their logic to a
 * ContactInfoPresenter, acting as its ContactInfoView. The presenter pushes text, helper text,
 * visibility and error state into the fields through the override methods, and reads typed values
 * back through the get*Text methods. Each field's text watcher asks the presenter to save that
 * field, then notifies an optional DataChangeListener. bindAd passes the ad to the presenter,
 * while unbindAd detaches the watchers before clearing it.
 */
package com.ebay.app.postAd.views

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import com.ebay.app.R
import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.postAd.views.attribute.ContactInfoPresenter
import com.ebay.app.postAd.widgets.PostEditText

open class ContactView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : PostAdBaseView(context, attrs, defStyleAttr), ContactInfoPresenter.ContactInfoView {

    lateinit var emailEditText: PostEditText
    lateinit var nameEditText: PostEditText
    lateinit var phoneEditText: PostEditText

    /**
     * Built through the open createPresenter so a subclass can supply its own presenter; property
     * initializers run in declaration order, so this happens before the init block inflates and
     * assigns the three fields.
     */
    val presenter: ContactInfoPresenter = createPresenter()

    /**
     * Kept as fields so the exact instances added in init can be removed again in unbindAd.
     */
    private val nameWatcher = NameWatcher()
    private val phoneWatcher = PhoneWatcher()
    private val emailWatcher = EmailWatcher()
    private var dataChangeListener: DataChangeListener? = null

    open fun createPresenter(): ContactInfoPresenter = ContactInfoPresenter(this)

    init {
        val root = inflate(context, R.layout.post_ad_universal_contact, this)
        emailEditText = root.findViewById(R.id.universal_contact_email)
        nameEditText = root.findViewById(R.id.universal_contact_name)
        phoneEditText = root.findViewById(R.id.universal_contact_phone)

        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to full-screen extract editing,
        // and the action button moves focus back to the previous field.
        phoneEditText.imeOptions = EditorInfo.IME_ACTION_PREVIOUS or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        phoneEditText.inputType = InputType.TYPE_CLASS_PHONE
        // Only the characters allowed by the app configuration can be typed into the phone field
        phoneEditText.keyListener = DigitsKeyListener.getInstance(AppConfig.instanceOf().numericCharacters)

        // Because the watchers are attached here, text the presenter sets through setEmailText,
        // setNameText or setPhoneText also fires them, which calls the matching save method and
        // the data-change listener.
        emailEditText.addTextChangedListener(emailWatcher)
        nameEditText.addTextChangedListener(nameWatcher)
        phoneEditText.addTextChangedListener(phoneWatcher)
    }

    fun bindAd(ad: Ad, metaData: CategoryPostMetadata, isAdReloaded: Boolean) {
        presenter.bind(ad, metaData, isAdReloaded)
    }

    /**
     * Once the watchers are removed, later edits no longer reach the presenter's save methods or
     * the DataChangeListener.
     */
    fun unbindAd() {
        emailEditText.removeTextChangedListener(emailWatcher)
        nameEditText.removeTextChangedListener(nameWatcher)
        phoneEditText.removeTextChangedListener(phoneWatcher)

        presenter.clear()
    }

    override fun isValid(): Boolean = presenter.isComplete()

    override fun clearError() {
        presenter.clearValidationState()
    }

    override fun getFirstInvalidViewPosition(): Int {
        return presenter.getFirstValidFieldIndex()
    }

    fun refreshState() {
        presenter.resetFields()
    }

    override fun showError() {
        presenter.updateFieldValidity()
    }

    override fun hideEmailField() {
        emailEditText.visibility = View.GONE
    }

    override fun setEmailText(emailText: String) {
        emailEditText.setText(emailText)
    }

    override fun setEmailInputType(inputType: Int) {
        emailEditText.inputType = inputType
    }

    override fun setPhoneText(phoneText: String) {
        phoneEditText.setText(phoneText)
    }

    override fun setPhoneHelperText(textRes: Int) {
        phoneEditText.helperText = context.getString(textRes)
    }

    override fun setHelperTextAlwaysShown(alwaysShow: Boolean) {
        phoneEditText.setHelperTextAlwaysShown(alwaysShow)
    }

    override fun setNameText(nameText: String) {
        nameEditText.setText(nameText)
    }

    override fun setNameHelperText(textRes: Int) {
        nameEditText.helperText = context.getString(textRes)
    }

    override fun hidePhoneField() {
        phoneEditText.visibility = View.GONE
    }

    override fun hideNameField() {
        nameEditText.visibility = View.GONE
    }

    override fun setNameValid(valid: Boolean) {
        nameEditText.error = errorText(valid)
    }

    override fun setPhoneValid(valid: Boolean) {
        phoneEditText.error = errorText(valid)
    }

    override fun setEmailValid(valid: Boolean) {
        emailEditText.error = errorText(valid)
    }

    /**
     * A valid field gets null, which clears its error; an invalid one gets the localized Required
     * string shown under that field.
     */
    private fun errorText(valid: Boolean) : String? =
            if (valid) null else context.getString(R.string.Required)

    override fun getEmailText(): String = emailEditText.text.toString()

    override fun getPhoneText(): String = phoneEditText.text.toString()

    override fun getNameText(): String = nameEditText.text.toString()

    /**
     * onTextChanged runs once per edit, so typing "Al" calls saveName and notifyDataChanged twice,
     * and a single paste calls them once.
     */
    private inner class NameWatcher : TextWatcherAdapter() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            presenter.saveName()
            notifyDataChanged()
        }
    }

    private inner class PhoneWatcher : TextWatcherAdapter() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            presenter.savePhone()
            notifyDataChanged()
        }
    }

    private inner class EmailWatcher : TextWatcherAdapter() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            presenter.saveEmail()
            notifyDataChanged()
        }
    }

    fun setDataChangeListener(dataChangeListener: DataChangeListener?) {
        this.dataChangeListener = dataChangeListener
    }

    /**
     * Open so subclasses can change how changes are reported; with no listener set it does
     * nothing.
     */
    open fun notifyDataChanged() {
        if (dataChangeListener != null) {
            dataChangeListener!!.onDataChanged()
        }
    }

    interface DataChangeListener {
        fun onDataChanged()
    }

    /**
     * Empty implementations of all three TextWatcher callbacks, so the watchers above override
     * only onTextChanged.
     */
    open class TextWatcherAdapter : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {}
    }
}
