/*
 * Keeps a description text field and the posting ad in step. Rx subscriptions on focus, text and
 * after-text events write the text back into the ad, post bus events and update the label. Bus
 * subscriptions for ad load and category change refill the text and apply category length rules.
 * bindListeners registers everything and unbindListeners releases both the bus registration and
 * the subscriptions. Validity counts only once category metadata has arrived.
 */
package com.ebay.app.postAd.views.attribute

import android.annotation.SuppressLint
import android.content.res.Resources
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ebay.app.R
import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.postAd.events.DescriptionFocusLostEvent
import com.ebay.app.postAd.events.DescriptionStartedEvent
import com.ebay.app.postAd.events.PostCategoryChangeEvent
import com.ebay.app.postAd.events.AdLoadedEvent
import com.ebay.app.postAd.events.ValueSelectionEvent
import com.ebay.app.postAd.utils.DescriptionLengthRules
import com.ebay.app.postAd.views.PostAdDescriptionView
import com.belrevex.messageBox.extensions.addTo
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Predicate
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("CheckResult")
class PostAdDescriptionPresenter(
    private val descriptionView: PostAdDescriptionView,
    private val resources: Resources = descriptionView.resources,
    private val eventBus: EventBus = EventBus.getDefault(),
    private val descriptionValidator: DescriptionLengthRules = DescriptionLengthRules()
) {
    /**
     * Holds every Rx subscription made in bindListeners so that unbindListeners can drop them
     * together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set only by PostCategoryChangeEvent. Until then isDescriptionValid is false whatever the
     * text is.
     */
    private var metadataLoaded = false
    private var focusPending = false

    fun bindListeners() {
        eventBus.register(this)
        // The label colour tracks the field's error state: the field's error colour while it has
        // an error, otherwise the hint colour.
        descriptionView.descriptionText.setOnErrorListener { errorMessage ->
            val labelColor: Int = if (descriptionView.descriptionText.hasError())
                descriptionView.descriptionText.getErrorColor()
            else
                ContextCompat.getColor(descriptionView.getContext(), R.color.post_label_views_hint_color)
            descriptionView.descriptionLabel.setTextColor(labelColor)
        }
        // FocusLossFilter passes only false values, so this fires on focus loss and then resets
        // the cursor to the start.
        RxView.focusChanges(descriptionView.descriptionText)
            .filter(FocusLossFilter)
            .subscribe {
                postDescriptionFocusEvent()
                descriptionView.descriptionText.setSelection(0)
            }.addTo(disposables)
        // This fires whenever the text becomes exactly one character long, which includes deleting
        // down to one. The label is hidden only while the text is empty.
        RxTextView.textChanges(descriptionView.descriptionText).subscribe { charSequence ->
            if (charSequence.length == 1) {
                postDescriptionStarted()
            }
            descriptionView.descriptionLabel
                .setVisibility(if (charSequence.length == 0) View.INVISIBLE else View.VISIBLE)
        }.addTo(disposables)
        // skipInitialValue stops the current text from being saved at subscription time, so only
        // real edits are committed and validated.
        RxTextView.afterTextChangeEvents(descriptionView.descriptionText).skipInitialValue().subscribe {
            commitDescription()
        }.addTo(disposables)
    }

    fun unbindListeners() {
        eventBus.unregister(this)
        descriptionView.descriptionText.setOnErrorListener(null);

        // clear disposes the subscriptions but keeps the container usable, so bindListeners can be
        // called again.
        disposables.clear()
    }

    private fun postDescriptionFocusEvent() {
        eventBus.post(DescriptionFocusLostEvent())
    }

    private fun commitDescription() {
        saveDescription()
        descriptionView.validatePost(true)
    }


    private fun postDescriptionStarted() {
        eventBus.post(DescriptionStartedEvent())
    }

    /**
     * Both the length rules and loaded metadata are required, so an in-range text still fails
     * before any category change event.
     */
    val isDescriptionValid: Boolean
        get() = isTextValid && metadataLoaded

    fun showError() {
        descriptionView.descriptionText.error = descriptionValidator.getLengthRequirementMessage(resources)
    }

    fun clearError() {
        descriptionView.descriptionText.error = null
    }

    // -1 when the description text is valid, 0 otherwise
    val validationState: Int
        get() = if (isTextValid) -1 else 0

    private val isTextValid: Boolean
        get() = descriptionValidator.isDescriptionValid(descriptionView.descriptionText.text?.toString() ?: "")

    /**
     * greenrobot EventBus delivers higher priorities first, so this subscriber runs before
     * default-priority (0) subscribers of the same event.
     */
    @Subscribe(priority = 1)
    fun onEvent(event: AdLoadedEvent) {
        updateDescriptionText()
        // The ad's category id is announced only after the text has been refilled from the loaded
        // ad.
        eventBus.post(
            ValueSelectionEvent(
                descriptionView.postingAd.categoryId,
                false,
                true
            )
        )
        descriptionView.validatePost(false)
    }

    @Subscribe(priority = 1)
    fun onEvent(event: PostCategoryChangeEvent) {
        metadataLoaded = true
        applyMetadata(event.postMetadata)
    }

    private fun updateDescriptionText() {
        val description = descriptionView.postingAd.description
        // A null description clears the field. Otherwise the stored formatted version is shown,
        // keeping its spans.
        val spannable = if (description == null) null else descriptionView.postingAd.formattedDescription
        descriptionView.descriptionText.setText(spannable, TextView.BufferType.SPANNABLE)
        if (focusPending) {
            descriptionView.descriptionText.setSelection(descriptionView.descriptionText.text?.length?: 0)
            descriptionView.descriptionText.requestFocus()
            focusPending = false
        }
    }

    private fun applyMetadata(metadata: CategoryPostMetadata) {
        configureFromMetadata(metadata)

        descriptionView.validatePost(false)
    }

    private fun configureFromMetadata(metadata: CategoryPostMetadata) {
        descriptionValidator.setMetadata(metadata)
        // A maxLength of zero or less leaves the field's character limit unchanged.
        val maxLength = descriptionValidator.maxLength
        descriptionView.descriptionText.setHelperText(descriptionValidator.getLengthRequirementMessage(resources))
        if (maxLength > 0) {
            descriptionView.descriptionText.setMaxCharacters(maxLength)
        }
        descriptionView.descriptionText.setHint(R.string.Description)
    }

    private fun saveDescription() {
        // Both the spanned and the plain form are stored. A null field text becomes an empty plain
        // description.
        descriptionView.postingAd.formattedDescription = SpannableString(descriptionView.descriptionText.text)
        descriptionView.postingAd.description = descriptionView.descriptionText.text?.toString() ?: ""
        descriptionView.refreshActivity()
    }

    /**
     * Inverts the focus flag so that only focus-lost emissions pass.
     */
    private object FocusLossFilter : Predicate<Boolean> {
        override fun test(focused: Boolean): Boolean {
            return !focused
        }
    }
}
