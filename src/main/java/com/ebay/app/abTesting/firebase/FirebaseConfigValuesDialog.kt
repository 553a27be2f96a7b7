/*
 * Shows a read-only snapshot of the remote configuration, built once in onCreateView from
 * FirebaseRemoteConfigManager.getConfig(). There is one section for each app config key, showing
 * its resolved string. These are followed by one section for each deprecated A/B test, showing its
 * base key, its active group and every matching ab key with its value. The OK button only
 * dismisses.
 */
package com.ebay.app.abTesting.firebase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ebay.app.R
import com.ebay.app.abTesting.AbTestsManager
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment

class FirebaseConfigValuesDialog : BaseDialogFragment(), View.OnClickListener {

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_ok) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.firebase_ab_test_values_dialog, container)

        v?.findViewById<View>(R.id.btn_ok)?.setOnClickListener(this)

        // The cast requires the layout to provide this view group.
        val valuesContainer = v?.findViewById<View>(R.id.firebase_values_container) as ViewGroup

        // Remote config
        val firebaseConfig = FirebaseRemoteConfigManager.getConfig()

        // App Config Section
        for (key in firebaseConfig.getAppConfigKeys()) {
            // Inflated with no parent, so each section is attached to valuesContainer explicitly
            // at the end of its apply block.
            inflater.inflate(R.layout.firebase_app_config_values_section, null).apply {
                this.findViewById<TextView>(R.id.firebase_test_title)?.apply {
                    text = key
                }
                TextView(this@FirebaseConfigValuesDialog.context).apply {
                    // getString puts a local override ahead of the remote value and falls back to
                    // an empty string, so this is the value the app itself would read.
                    text = firebaseConfig.getString(key)
                }.let {
                    this.findViewById<ViewGroup>(R.id.firebase_section_value_container)?.addView(it)
                }
                valuesContainer.addView(this)
            }
        }

        // Legacy A/B test section - deprecated DO NOT USE
        for (test in AbTestsManager.deprecatedTests) {
            inflater.inflate(R.layout.firebase_app_config_values_section, null).apply {
                this.findViewById<TextView>(R.id.firebase_test_title)?.apply {
                    // A test with no active group shows as "baseKey: -".
                    text = "${test.baseKey}: ${test.activeTestGroup ?: "-" }"
                }
                test.baseKey.let {
                    // The wrapper adds the ab_android_ prefix; a null result, when there is no
                    // remote config, leaves the section with only its title.
                    firebaseConfig.getAbKeysByPrefix(it)
                }?.forEach { key ->
                    TextView(this@FirebaseConfigValuesDialog.context).apply {
                        text = "$key:${firebaseConfig.getString(key)}"
                    }.let {
                        this.findViewById<ViewGroup>(R.id.firebase_section_value_container)?.addView(it)
                    }
                }
                valuesContainer.addView(this)
            }
        }

        return v
    }

    companion object {
        fun newInstance(): FirebaseConfigValuesDialog {
            val fragment = FirebaseConfigValuesDialog()
            // Retains the instance across configuration changes.
            fragment.retainInstance = true
            return fragment
        }
    }
}
