/*
 * Keeps the ad-posting title field in step with the posting ad and with title rules that depend on
 * the category. subscribe registers this presenter on the EventBus and attaches three Rx streams
 * to the field. Typing the first character posts a TitleNextEvent, and every later edit copies the
 * text into the ad and revalidates. Losing focus with text posts a TitlePreviewEvent and requests
 * category suggestions. PostCategoryChangeEvent sets the length limits, and AdLoadedEvent copies
 * the ad's title back into the field. Each subscribe call should be paired with unsubscribe.
 */
package com.ebay.app.postAd.views.attribute

import android.content.res.Resources
import android.text.InputFilter
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.common.config.AppConfig
import com.ebay.app.postAd.config.PostAdConfig2
import com.ebay.app.postAd.events.PostCategoryChangeEvent
import com.ebay.app.postAd.events.TitleNextEvent
import com.ebay.app.postAd.events.TitlePreviewEvent
import com.ebay.app.postAd.events.AdLoadedEvent
import com.ebay.app.postAd.repositories.CategorySuggestionRepository
import com.ebay.app.postAd.views.PostAdTitleView
import com.ebay.core.logging.StringUtils
import com.belrevex.messageBox.extensions.addTo
import com.jakewharton.rxbinding2.view.focusChanges
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TitlePresenter(
    private val view: PostAdTitleView,
    private val resources: Resources = view.getResources(),
    private val appConfig: AppConfig = AppConfig.instanceOf(),
    private val postConfig: PostAdConfig2 = PostAdConfig2.getInstance(),
    private val eventBus: EventBus = EventBus.getDefault(),
    private val categorySuggestionsRepository: CategorySuggestionRepository = CategorySuggestionRepository.getInstance(),
) {
    /**
     * Holds every Rx subscription made in subscribe, including suggestion requests, so that
     * unsubscribe can cancel them together.
     */
    private val disposables = CompositeDisposable()
    /**
     * -1 means no limit has been set yet; updateTitleLimits replaces any negative value with a
     * postConfig fallback.
     */
    private var minTitleLength = -1
    private var maxTitleLength = -1
    /**
     * Only the category event sets this, and nothing here resets it; until then validateTitle
     * returns false.
     */
    private var categoryPosted: Boolean = false

    fun subscribe() {
        // Skips registering when this presenter is already registered.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }

        // Fires whenever the length becomes exactly 1, so deleting back down to one character
        // posts the event again.
        view.titleText.textChanges()
            .subscribe { if (it.length == 1) postNextEvent() }
            .addTo(disposables)

        // skipInitialValue keeps merely subscribing from saving the title and calling
        // validatePost(true).
        view.titleText.afterTextChangeEvents()
            .skipInitialValue()
            .subscribe {
                saveTitleToAd()
                view.validatePost(true)
            }
            .addTo(disposables)

        view.titleText.focusChanges()
            .subscribe { hasFocus ->
                if (!hasFocus && isTitleNotEmpty() && !view.titleText.text?.toString().isNullOrEmpty()) {
                    postPreviewEvent()
                    // The request is added to disposables so that unsubscribe cancels it if it is
                    // still running.
                    categorySuggestionsRepository.getSuggestions(view.titleText.text.toString())
                        .subscribe()
                        .addTo(disposables)
                }
            }
            .addTo(disposables)
    }

    fun unsubscribe() {
        // clear disposes the current subscriptions but leaves the container reusable, so subscribe
        // can be called again.
        disposables.clear()
        eventBus.unregister(this)
    }

    private fun isTitleNotEmpty(): Boolean {
        return !view.titleText.text.isNullOrEmpty()
    }

    private fun validateTitle(): Boolean {
        return if (categoryPosted) {
            // A word-count rule applies when isAdBlockAllowed is set; otherwise the trimmed-length
            // rule applies.
            if (appConfig.isAdBlockAllowed) isWordCountValid() else isTitleLengthValid()
        } else {
            false
        }
    }

    private fun saveTitleToAd() {
        var title = view.titleText.text.toString()
        if (postConfig.shouldReplaceTitleNewLines() && title.isNotBlank()) {
            // Each line break becomes one space, so "Red\nbike" is stored as "Red bike"; only the
            // ad copy changes, not the field.
            title = title.replace("\n".toRegex(), " ") //Replace line breaks with spaces
        }

        view.getPostingAd().title = title
        view.refreshActivity()
    }

    private fun postPreviewEvent() {
        eventBus.post(TitlePreviewEvent())
    }

    private fun postNextEvent() {
        eventBus.post(TitleNextEvent())
    }

    /**
     * Priority 1 puts this subscriber ahead of default-priority subscribers to the same event.
     */
    @Subscribe(priority = 1)
    fun onEvent(event: PostCategoryChangeEvent) {
        categoryPosted = true
        applyCategoryMetadata(event.postMetadata)
    }

    @Subscribe(priority = 1)
    fun onEvent(event: AdLoadedEvent) {
        // setText fires afterTextChangeEvents, so the title is saved and validatePost(true) runs
        // before validatePost(false) here.
        restoreTitleFromAd()
        view.validatePost(false)
    }

    private fun restoreTitleFromAd() {
        view.titleText.setText(view.getPostingAd().title, TextView.BufferType.SPANNABLE)
    }

    private fun applyCategoryMetadata(metadata: CategoryPostMetadata?) {
        updateTitleLimits(metadata)
        view.validatePost(false)
    }

    private fun updateTitleLimits(metadata: CategoryPostMetadata?) {
        // Category metadata limits are used only when isPaypalSandboxEnabled is set and metadata
        // is present.
        if (appConfig.isPaypalSandboxEnabled && metadata != null) {
            minTitleLength = metadata.minTitleLength
            maxTitleLength = metadata.maxTitleLength
        } else {
            minTitleLength = postConfig.maxChildren
            maxTitleLength = postConfig.maxGroups
        }
        // For example, metadata with min -1 and max 80 keeps 80 and takes the minimum from
        // maxChildren.
        if (minTitleLength < 0) {
            minTitleLength = postConfig.maxChildren
        }
        if (maxTitleLength < 0) {
            maxTitleLength = postConfig.maxGroups
        }

        //Below min character count text is not needed if min character count is less than 2
        if (minTitleLength > 1 && postConfig.isPhotoUploadEnabled) {
            view.titleText.setHelperText(getTitleHelperText(view.titleText.text?.toString() ?: ""))
        } else {
            view.titleText.setHelperText(null)
        }
        view.titleText.hint = resources.getString(R.string.Title)
        // A limit of 0 leaves the current filters alone; otherwise this array replaces every
        // filter on the field.
        if (maxTitleLength > 0) {
            view.titleText.filters = arrayOf(InputFilter.LengthFilter(maxTitleLength))
            if (!appConfig.isAdBlockAllowed) view.titleText.setMaxCharacters(maxTitleLength)
        }
    }

    private fun getTitleHelperText(titleText: String): String {
        // The order of the branches matters: the word-count message takes priority over the length
        // messages.
        return if (appConfig.isAdBlockAllowed) {
            val words = postConfig.minPhotos
            resources.getQuantityString(
                R.plurals.MinimumWordCount,
                words,
                words
            )
        } else if (minTitleLength == -1 && maxTitleLength == -1 && view.titleText.text.toString().isEmpty()) {
            resources.getString(R.string.DraftNoTitle)
        } else if (maxTitleLength != -1 && titleText.length > maxTitleLength) {
            resources.getString(R.string.Registration_max_chars, maxTitleLength.toString())
        } else {
            resources.getQuantityString(
                R.plurals.MinimumCharacterCount,
                minTitleLength,
                minTitleLength
            )
        }
    }

    private fun isTitleLengthValid(): Boolean {
        // When neither limit has been set, any text passes, including empty text.
        if (minTitleLength == -1 && maxTitleLength == -1) {
            return true
        }
        val titleText: String = view.titleText.text.toString()
        // The text is trimmed first, so "  ab  " counts as 2.
        val physicalCharactersCount = titleText.trim().length
        return if (maxTitleLength == -1) {
            physicalCharactersCount >= minTitleLength
        } else {
            // With min 5 and max 50, a length of 4 fails, while 5 and 50 both pass.
            minTitleLength <= physicalCharactersCount && maxTitleLength >= physicalCharactersCount
        }
    }

    private fun isWordCountValid(): Boolean {
        return StringUtils.countUniqueWords(view.titleText.text.toString()) >= postConfig.minPhotos
    }

    val isTitleValid: Boolean
        get() {
            return validateTitle()
        }

    fun showTitleError() {
        // && binds tighter than ||, so the error clears when the field has text before any
        // category is chosen, or when the title is valid.
        view.titleText.setError(if (!categoryPosted && isTitleNotEmpty() || validateTitle()) null else getTitleHelperText(view.titleText.text?.toString() ?: ""))
    }

    fun clearTitleError() {
        view.titleText.setError(null)
    }

    // -1 when the title is valid, 0 otherwise
    val validationResult: Int
        get() = if (isTitleValid) -1 else 0

}
