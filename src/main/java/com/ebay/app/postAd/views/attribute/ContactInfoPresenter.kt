/*
 * Moves contact details between a posting ad, the stored login preferences and a ContactInfoView.
 * bind fills the email, phone and name fields from the account, the preferences and the ad, and
 * only then keeps the ad and category metadata. The save methods copy field text back to the
 * preferences and, while an ad is bound, to the ad. Validation builds a fresh PostAdValidator from
 * the kept metadata on every call, so checks made before bind or after clear get null metadata.
 * clear drops the ad and metadata, so later saves update only the preferences.
 */
package com.ebay.app.postAd.views.attribute

import android.text.InputType
import android.text.TextUtils
import com.ebay.app.R
import com.ebay.app.abTesting.PhoneNumberOnHubAbTest
import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.postAd.config.PostAdConfig2
import com.ebay.app.postAd.utils.PostAdValidator
import com.ebay.app.userAccount.LoginPreferences
import com.ebay.app.userAccount.UserAccountManager

/**
 * The defaults pull shared singletons; passing other instances changes where data is read from and
 * stored.
 */
open class ContactInfoPresenter(
    private val view: ContactInfoView,
    private val postConfig: PostAdConfig2 = PostAdConfig2.getInstance(),
    private val contactInfo: LoginPreferences = UserAccountManager.getInstance().userStore,
    private val userManager: UserAccountManager = UserAccountManager.getInstance(),
    private val phoneNumberOnHubAbTest: PhoneNumberOnHubAbTest = PhoneNumberOnHubAbTest()
) {

    private var postingAd: Ad? = null
    private var metadata: CategoryPostMetadata? = null

    /**
     * The fill helpers write into the ad passed in. The fields are set afterwards so that later
     * save calls reach the same ad.
     */
    open fun bind(postingAd: Ad, metadata: CategoryPostMetadata, isEditing: Boolean) {
        fillEmail(postingAd)
        fillPhone(postingAd, metadata, isEditing)
        fillName(postingAd, metadata)
        this.postingAd = postingAd
        this.metadata = metadata
    }

    /**
     * Writes the current text of all three fields back; it does not clear them.
     */
    fun resetFields() {
        saveEmail()
        savePhone()
        saveName()
    }

    // index of the first field that passes validation, or -1
    fun getFirstValidFieldIndex(): Int {
        val validator = PostAdValidator(metadata)
        val emailValid = validator.isEmailValid(view.getEmailText())
        if (emailValid) {
            return 0
        }
        val phoneValid = validator.isPhoneValid(view.getPhoneText())
        if (phoneValid) {
            return 1
        }
        val nameValid = validator.isPosterNameValid(view.getNameText())
        if (nameValid) {
            return 2
        }
        return -1
    }

    open fun saveEmail() {
        // The preferences get the field text even when no ad is bound.
        contactInfo.emailAddress = view.getEmailText()
        if (postingAd != null) {
            postingAd!!.setUserEmail(view.getEmailText())
        }
        if (postingAd != null) {
            // The ad's poster email comes from the account manager, not from the field.
            postingAd!!.setPosterEmail(userManager.userEmail)
        }
    }

    open fun savePhone() {
        // Either condition alone skips saving, leaving both the stored and the ad's phone number
        // unchanged.
        if (phoneNumberOnHubAbTest.isVariantBOrC() || postConfig.isExtraEnabled) {
            //don't store phone number anywhere!
        } else {
            contactInfo.phoneNumber = view.getPhoneText()
            if (postingAd != null) {
                postingAd!!.setPhoneNumber(view.getPhoneText())
            }
        }
    }

    fun saveName() {
        contactInfo.displayName = view.getNameText()
        if (postingAd != null) {
            postingAd!!.setPosterContactName(view.getNameText())
        }
    }

    private fun fillEmail(ad: Ad) {
        if (!userManager.isLoggedIn) {
            view.hideEmailField()
            // When logged out, the field is hidden but still gets an email input type.
            view.setEmailInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        } else {
            // email should always match logged in user
            ad.setUserEmail(userManager.loggedInUsername)
            // The shown text comes from the overridable getLoggedInUsername, while the ad always
            // gets the account manager's value.
            view.setEmailText(getLoggedInUsername())
            view.setEmailInputType(InputType.TYPE_NULL)
        }
    }

    open fun getLoggedInUsername(): String {
        return userManager.loggedInUsername;
    }

    private fun fillPhone(ad: Ad, metadata: CategoryPostMetadata, edit: Boolean) {
        // The field is hidden only when both conditions hold, and its text is still set below.
        if (phoneNumberOnHubAbTest.isVariantBOrC() && postConfig.isExtraEnabled) {
            view.hidePhoneField()
        }

        if (metadata.phoneSupported == "optional") {
            view.setPhoneHelperText(R.string.Optional)
            // The draft-restore flag keeps the Optional helper text visible at all times.
            if (postConfig.isDraftRestoreFlag) {
                view.setHelperTextAlwaysShown(true)
            }
        }
        // Example: a new post (edit false) takes the stored phone number and writes it into the
        // ad, even if it is null. An edited ad with no phone number keeps null and shows an empty
        // field.
        var phoneNumber: String? = null
        if (edit) {
            phoneNumber = ad.phoneNumber
        }
        if (phoneNumber == null && !edit) {
            phoneNumber = contactInfo.phoneNumber
            ad.phoneNumber = phoneNumber
        }
        view.setPhoneText(phoneNumber ?: "")
    }

    private fun fillName(ad: Ad, metadata: CategoryPostMetadata) {
        // A missing value hides the field just as unsupported does; any value other than optional
        // gets no helper text.
        if (metadata.posterContactNameSupported == null || "unsupported" == metadata.posterContactNameSupported) {
            view.hideNameField()
        } else if ("optional" == metadata.posterContactNameSupported) {
            view.setNameHelperText(R.string.Optional)
        }
        val userName = contactInfo.displayName
        val posterName = ad.posterContactName
        // TextUtils.isEmpty treats null and empty alike, so an ad with no contact name takes the
        // stored display name and shows it.
        if (TextUtils.isEmpty(posterName)) {
            ad.setPosterContactName(userName)
            view.setNameText(userName)
        } else {
            view.setNameText(posterName)
        }
    }

    fun isComplete(): Boolean {
        // All three fields must pass here, whereas getFirstValidFieldIndex accepts the first one that does.
        val validator = PostAdValidator(metadata)
        return validator.isEmailValid(view.getEmailText())
                && validator.isPhoneValid(view.getPhoneText())
                && validator.isPosterNameValid(view.getNameText())
    }

    open fun updateFieldValidity() {
        // Unlike isComplete, all three checks run and each result is pushed to the view.
        val validator = PostAdValidator(metadata)

        view.setEmailValid(validator.isEmailValid(view.getEmailText()))
        view.setPhoneValid(validator.isPhoneValid(view.getPhoneText()))
        view.setNameValid(validator.isPosterNameValid(view.getNameText()))
    }

    fun clearValidationState() {
        // Only the view's validity flags are reset; texts, preferences and the ad are untouched.
        view.setNameValid(false)
        view.setPhoneValid(false)
        view.setEmailValid(false)
    }

    fun clear() {
        // After this the save methods update only the preferences until bind runs again.
        postingAd = null
        metadata = null
    }

    /**
     * The presenter reads field texts from this view and pushes text, helper text, validity,
     * visibility and input type back to it.
     */
    interface ContactInfoView {
        fun getEmailText(): String
        fun getPhoneText(): String
        fun getNameText(): String
        fun setEmailText(text: String)
        fun setPhoneText(text: String)
        fun setNameText(text: String)
        fun hidePhoneField()
        fun setPhoneHelperText(resource: Int)
        fun setNameHelperText(resource: Int)
        fun setHelperTextAlwaysShown(alwaysShown: Boolean)
        fun hideEmailField()
        fun setEmailValid(valid: Boolean)
        fun setPhoneValid(valid: Boolean)
        fun setNameValid(valid: Boolean)
        fun hideNameField()
        fun setEmailInputType(type: Int)
    }
}
