/*
 * Shows a dialog that asks the user why an ad is being deleted and reports the answer to a
 * listener. createInstance stores a caller-supplied Bundle in the fragment arguments. onCreateView
 * builds the layout with Delete disabled. Each onResume fetches reasons on an IO thread and fills
 * a radio group on the main thread, and onPause cancels that fetch. onClick writes the chosen
 * reason id, an optional comment and the notify flag into that same Bundle, passes it to the
 * listener with the pressed button, then dismisses.
 */
package com.ebay.app.myAds.fragments.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment
import com.ebay.app.common.fragments.dialogs.StyledGeneralDialog
import com.ebay.app.myAds.repositories.DeleteReason
import com.ebay.app.myAds.repositories.DeleteReasonRepository
import com.ebay.core.networking.rx.NetworkCall
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Registered as the click listener of both visible buttons, so onClick tells them apart by view
 * id.
 */
class DeleteReasonDialog : StyledGeneralDialog(), View.OnClickListener {

    private lateinit var reasonsRadio: RadioGroup
    private lateinit var notifyOnDeleteCheck: CheckBox
    /**
     * Set only by createInstance, so a fragment created any other way leaves it uninitialized,
     * which onClick checks.
     */
    private lateinit var listener: BaseDialogFragment.ButtonClickListener
    private var callbackObject: Bundle? = null

    /**
     * Null until the user checks a reason or a preselected reason matches; with no reason chosen,
     * onClick writes no reason id.
     */
    private var selectedReason: DeleteReason? = null

    /**
     * Kept so populateReasons can inflate radio items after the asynchronous fetch returns.
     */
    private lateinit var layoutInflater: LayoutInflater

    private lateinit var commentInput: EditText

    /**
     * Emptied with clear in onPause, which leaves the container usable for the next onResume.
     */
    private val disposables = CompositeDisposable()

    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        layoutInflater = inflater
        callbackObject = arguments?.getBundle("mCallbackObject")
        // With a root given, inflate attaches the layout to the base dialog's container and
        // returns that container, so the lookups below search it.
        val contentView = inflater.inflate(R.layout.delete_survey_dialog, this.container)
        this.container.visibility = View.VISIBLE

        progressBar = contentView.findViewById(R.id.progressBarGetReasons)
        reasonsRadio = contentView.findViewById(R.id.list_reasons)

        notifyOnDeleteCheck = contentView.findViewById(R.id.notify_on_delete_checkbox)

        progressBar.visibility = View.VISIBLE

        // The notify checkbox appears only when isAdDisabled returns true; otherwise onClick still
        // reports its unchecked state.
        notifyOnDeleteCheck.visibility = if (AppConfig.instanceOf().isAdDisabled()) View.VISIBLE else View.GONE

        commentInput = contentView.findViewById(R.id.input_comment)

        // Caps the comment at the length from the max_length_comment_delete resource.
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(resources.getInteger(R.integer.max_length_comment_delete)))
        commentInput.filters = filters

        val titleView = titleView
        titleView.setText(R.string.delete_ad_reason_title)
        titleView.textSize = 17f

        positiveButton.visibility = View.VISIBLE
        // Stays disabled until a reason is picked, a preselected reason matches, or the fetch
        // fails.
        positiveButton.isEnabled = false
        positiveButton.setText(R.string.Delete)
        positiveButton.setOnClickListener(this)

        negativeButton.visibility = View.VISIBLE
        negativeButton.isEnabled = true
        negativeButton.setText(R.string.Cancel)
        negativeButton.setOnClickListener(this)

        neutralButton.visibility = View.GONE
        neutralButton.isEnabled = false

        return rootView
    }

    private fun updatePositiveButton(s: String) {
        // Trimming means a comment of only spaces, such as "   ", keeps Delete disabled.
        positiveButton.isEnabled = s.trim().isNotEmpty()
    }

    /**
     * Attached only while the comment-requiring reason is selected, so typing enables Delete only
     * in that case.
     */
    private val commentWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            updatePositiveButton(editable.toString())
        }
    }

    private fun populateReasons(reasons: List<DeleteReason>) {
        reasonsRadio.removeAllViews()
        // Dropping the listener while rebuilding stops the programmatic isChecked calls below from
        // running the selection handler.
        reasonsRadio.setOnCheckedChangeListener(null)
        // RadioButton ids start at 1337 and increase by one per reason
        var index = 1337
        for (reason in reasons) {
            val item = (layoutInflater.inflate(R.layout.delete_item_reasons, container, false) as RadioButton).apply {
                val reasonText = reason.localizedName
                text = reasonText
                tag = reason
                // Distinct ids let the RadioGroup track the checked item; three reasons get 1337,
                // 1338 and 1339.
                id = index
            }
            reasonsRadio.addView(item)
            // Identity comparison re-checks the earlier choice only if the same DeleteReason
            // object comes back from the fetch.
            item.isChecked = reason === selectedReason

            val preSelectedReason = AppConfig.instanceOf().getPreselectedDeleteReasonId()
            // The preselection applies only while nothing is selected, so after the first match
            // the later reasons skip it.
            if (selectedReason == null && !TextUtils.isEmpty(preSelectedReason) && preSelectedReason == reason.idName) {
                item.isChecked = true
                selectedReason = reason
                positiveButton.isEnabled = true
            }
            // Increase id counter
            index++
        }
        // Installed after the loop so only user selections reach it.
        reasonsRadio.setOnCheckedChangeListener { group, checkedId ->
            val selectedRadioButton = group.findViewById<RadioButton>(checkedId)
            selectedRadioButton.isChecked = true
            selectedReason = selectedRadioButton.tag as DeleteReason

            // When the reason's idName equals getDefaultListingTypeValue, the comment box appears
            // and Delete follows the comment text. Any other reason hides the box and enables
            // Delete at once.
            if (selectedReason!!.idName == AppConfig.instanceOf().getDefaultListingTypeValue()) {
                commentInput.visibility = View.VISIBLE
                commentInput.addTextChangedListener(commentWatcher)
                commentInput.requestFocus()
                updatePositiveButton(commentInput.text.toString())
            } else {
                commentInput.removeTextChangedListener(commentWatcher)
                commentInput.visibility = View.GONE
                positiveButton.isEnabled = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the reasons are fetched again and the radio group is rebuilt
        // each time the dialog returns.
        disposables.add(
            DeleteReasonRepository.instance.getDeleteReasons()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(NetworkCall.create {
                    onNext {
                        progressBar.visibility = View.GONE
                        populateReasons(it)
                    }
                    // Without reasons, fall back to a plain delete confirmation
                    onFailure {
                        progressBar.visibility = View.GONE
                        titleView.setText(R.string.deleteAdTitle)
                        reasonsRadio.visibility = View.GONE
                        messageView.setText(R.string.deleteAdMessage)
                        messageView.visibility = View.VISIBLE
                        positiveButton.isEnabled = true
                    }
                })
        )
    }

    override fun onPause() {
        super.onPause()
        // Cancels an unfinished fetch so its callbacks never touch the views after the dialog
        // pauses.
        disposables.clear()
    }

    override fun onClick(view: View) {
        // Any id other than the two buttons counts as positive.
        val which = when (view.id) {
            R.id.dialog_button_positive -> DialogInterface.BUTTON_POSITIVE
            R.id.dialog_button_negative -> DialogInterface.BUTTON_NEGATIVE
            else -> DialogInterface.BUTTON_POSITIVE
        }
        // The Bundle is filled for Cancel as well as Delete; the listener receives the button code
        // to tell them apart.
        if (selectedReason != null) {
            callbackObject!!.putString("deleteIdReason", selectedReason!!.idName)
            if (selectedReason!!.idName == AppConfig.instanceOf().getDefaultListingTypeValue()) {
                // The comment is stored only for the comment-requiring reason. For other reasons,
                // any leftover comment text is not sent.
                callbackObject!!.putString("deleteReasonComment", commentInput.text.toString())
            }
        }
        // Always written, even when no reason was chosen, for example after the fetch failed.
        callbackObject!!.putBoolean("notifyOnDelete", notifyOnDeleteCheck.isChecked)
        if (::listener.isInitialized) {
            listener.onClick(
                "deleteReasonDialog",
                which,
                callbackObject
            )
        }
        dismiss()
    }

    companion object {
        @JvmStatic
        fun createInstance(callbackObject: Bundle, listener: BaseDialogFragment.ButtonClickListener): DeleteReasonDialog {
            val dialog = DeleteReasonDialog()
            dialog.listener = listener
            val args = Bundle()
            args.putBundle("mCallbackObject", callbackObject)
            dialog.arguments = args
            return dialog
        }
    }
}
