/*
 * Edits one debug override value through DebugPreferenceUtils' aux debug values. newInstance
 * stores the key in the arguments, and onCreateView wires the cancel, save and delete buttons and
 * reads the key back. onViewCreated then shows the key as the title and fills the field with the
 * stored value. Save removes the stored value and writes the field's text under the same key,
 * delete only removes it, and cancel just closes.
 */
package com.ebay.app.abTesting.firebase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ebay.app.R
import com.ebay.app.common.debug.DebugPreferenceUtils
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment

class FirebaseConfigOverrideDialog : BaseDialogFragment(), View.OnClickListener {

    private var textTitle: TextView? = null
    private var textValue: EditText? = null
    private var configKey: String? = null

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_cancel) {
            dismiss()
        } else if (v?.id == R.id.btn_save) {
            saveAndDismiss()
        } else if (v?.id == R.id.btn_delete) {
            deleteAndDismiss()
        }
    }

    private fun saveAndDismiss() {
        delete()
        // The text is stored exactly as typed, so an empty field stores an empty string and does
        // not remove the key; the delete button removes it.
        DebugPreferenceUtils.setAuxDebugValue(configKey ?: "", textValue?.text.toString())

        dismiss()
    }

    private fun deleteAndDismiss() {
        delete()
        dismiss()
    }

    private fun delete() {
        DebugPreferenceUtils.removeAuxDebugValue(configKey ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.firebase_config_override_dialog, container)

        v?.findViewById<View>(R.id.btn_cancel)?.setOnClickListener(this)
        v?.findViewById<View>(R.id.btn_save)?.setOnClickListener(this)
        v?.findViewById<View>(R.id.btn_delete)?.setOnClickListener(this)

        textTitle = v?.findViewById(R.id.text_display_name)
        textValue = v?.findViewById(R.id.text_value)
        // The key is read here so that it is set before onViewCreated uses it for the title and
        // the initial value; a missing argument becomes an empty key.
        configKey = arguments?.getString(BASE_KEY) ?: ""

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textTitle?.text = configKey
        textValue?.setText(DebugPreferenceUtils.getAuxDebugValue(configKey ?: "")?: "", TextView.BufferType.EDITABLE)
    }

    companion object {
        const val BASE_KEY = "com.ebay.app.common.debug.BASE_KEY"

        fun newInstance(baseKey: String): FirebaseConfigOverrideDialog {
            val fragment = FirebaseConfigOverrideDialog()
            val args = Bundle()
            args.putString(BASE_KEY, baseKey)
            fragment.arguments = args
            // Keeps the fragment instance, with its fields, across configuration changes such as
            // rotation.
            fragment.retainInstance = true
            return fragment
        }
    }
}
