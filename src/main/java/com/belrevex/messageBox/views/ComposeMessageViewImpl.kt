/*
 * Builds a one-row message composer: a meet-me button, an image button, a multi-line text field
 * and a send button, laid out with constraints. The view hands itself to a
 * MessageComposerPresenter and calls it from onStart, onStop and onPause. The presenter reads
 * typed text and button clicks through Rx observables and answers by enabling or disabling the
 * send button. viewImageRetriever must be set before imageRetriever is read.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.text.InputType
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.applyStyleLayoutParams
import com.belrevex.messageBox.meetme.MeetMeButtonView
import com.belrevex.messageBox.style.MessageBoxComposeMessageStyle
import com.belrevex.messageBox.views.presenters.MessageComposerPresenter
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import io.reactivex.Observable
import org.jetbrains.anko.appcompat.v7.themedTintedImageButton
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip

class ComposeMessageViewImpl(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), MessageComposerView, LifecycleContextView {

    /**
     * Resolved on first access, which happens in init, so MessageBox.instance must already be set
     * up when this view is constructed.
     */
    private val style: MessageBoxComposeMessageStyle by lazy { MessageBox.instance.provider.style.composeMessageStyle }

    /**
     * Being lateinit, reading imageRetriever before this is assigned throws.
     */
    lateinit var viewImageRetriever: ImageRetriever

    private lateinit var startMeetMeButton: MeetMeButtonView
    private lateinit var sendImageButton: ImageButton
    private var messageTextInput: MessageInputField
    private lateinit var sendButton: ImageButton

    /**
     * Lazy, so the presenter receives a fully constructed view; it is first created by a lifecycle
     * callback, not during init.
     */
    private val presenter: MessageComposerPresenter by lazy { MessageComposerPresenter(this) }

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val outValue: Int
        // Looks up the theme's borderless ripple background as a resource id, falling back to 0
        // when the theme lacks it. The TypedArray is recycled once the id is read. The id becomes
        // the background of all three image buttons.
        context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackgroundBorderless)).run {
            outValue = getResourceId(0, 0)
            recycle()
        }

        startMeetMeButton = ankoView({ MeetMeButtonView(it) }, R.style.mb_style_startMeetMeButton) {
            backgroundResource = outValue
        }.applyStyleLayoutParams(R.style.mb_style_startMeetMeButton)

        val sendImageButtonStyle = style.sendImageImageButton
        sendImageButton = themedTintedImageButton(sendImageButtonStyle) {
            id = R.id.mb_id_sendImageButton
            backgroundResource = outValue
        }.applyStyleLayoutParams(sendImageButtonStyle)

        messageTextInput = ankoView({ MessageInputField(it) }, style.composeMessageEditText) {
            // Combined flags give plain text with sentence capitalization and allow line breaks
            // inside the field.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        val sendMessageButtonStyle = style.sendMessageImageButton
        sendButton = themedTintedImageButton(sendMessageButtonStyle) {
            id = R.id.mb_id_sendButton
            backgroundResource = outValue
        }.applyStyleLayoutParams(sendMessageButtonStyle)

        // One row: meet-me button, image button, text input, send button
        applyConstraintSet {
            startMeetMeButton {
                connect(
                        START to START of PARENT_ID margin dip(8),
                        TOP to TOP of PARENT_ID margin dip(4),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                )
            }
            sendImageButton {
                connect(
                        START to END of startMeetMeButton margin dip(8),
                        TOP to TOP of PARENT_ID margin dip(4),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                )
            }
            messageTextInput {
                connect(
                        START to END of sendImageButton margin dip(8),
                        TOP to TOP of PARENT_ID margin dip(0),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(0),
                        END to START of sendButton margin dip(8)
                )
                // Width 0 means match constraints, so the field stretches across whatever space
                // lies between the image button and the send button.
                width = 0
            }
            sendButton {
                connect(
                        TOP to TOP of PARENT_ID margin dip(4),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(4),
                        END to END of PARENT_ID margin dip(8)
                )
            }
        }

        // Registering as an observer is what makes onStart, onStop and onPause below run and reach
        // the presenter.
        lifecycle.addObserver(this)
    }

    override val imageRetriever: ImageRetriever
       get() = viewImageRetriever

    override fun onStart() {
        presenter.subscribe()
    }

    override fun onStop() {
        presenter.stop()
    }

    override fun onPause() {
        presenter.pause()
    }

    override val inputTextChangeObservable: Observable<String> get() {
        // Each read of this property creates a new observable; it maps every after-text-change
        // event to the field's whole current text.
        return messageTextInput.afterTextChangeEvents().map { it.view().text.toString() }
    }

    /**
     * Only enableSend and disableSend change this flag in this class.
     */
    override fun isSendEnabled(): Boolean = sendButton.isEnabled

    override val sendImageButtonClicks: Observable<Unit> get() = sendImageButton.clicks()

    override val sendMessageButtonClicks: Observable<Unit> get() = sendButton.clicks()

    override var inputText: String
        get() = messageTextInput.text.toString()
        set(text) {
        // The field's text is replaced by wrapping the string in an editable builder.
        messageTextInput.text = SpannableStringBuilder(text)
        // Moves the cursor to the end of the new text, so setting "hi" leaves the cursor at index
        // 2.
        messageTextInput.setSelection(text.length)
    }

    override fun enableSend() {
        sendButton.isEnabled = true
    }

    override fun disableSend() {
        sendButton.isEnabled = false
    }
}
