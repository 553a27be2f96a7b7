/*
 * Lets a developer override a deprecated Firebase A/B test's config per test group, with each
 * group stored as JSON by DebugPreferenceUtils under the key baseKey + "_" + lowercased group
 * name. onCreateView inflates the layout, wires the three buttons, fills the status spinner and
 * reads baseKey from the arguments. onViewCreated then looks up the test, fills the group spinner
 * and preloads the saved config of the first enabled variant. Save and delete both remove every
 * group's key first. Save then writes one config per group, and onViewCreated needs the baseKey
 * that onCreateView set.
 */
package com.ebay.app.abTesting.firebase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.abTesting.AbTestsManager
import com.ebay.app.abTesting.firebase.model.FirebaseTestConfig
import com.ebay.app.abTesting.firebase.model.FirebaseTestConfig.TestStatus
import com.ebay.app.common.debug.DebugPreferenceUtils
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment
import com.google.gson.Gson
import java.util.Locale

class DeprecatedFirebaseAbTestOverrideDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onCreateView, with "" as the fallback, so the let-blocks below
     * still run when no key was passed.
     */
    private var baseKey: String? = null
    private var textTitle: TextView? = null
    private var spinnerStatus: Spinner? = null
    private var spinnerTestGroup: Spinner? = null
    private var textChannelId: EditText? = null
    private var textAbLabel: EditText? = null
    /**
     * Same order as the group spinner's adapter, so the spinner's selectedItemPosition indexes
     * straight into this array.
     */
    private var testGroupNames: Array<String>? = null
    private var baseTest: DeprecatedFirebaseAbTest? = null

    companion object {
        const val BASE_KEY = "com.ebay.app.common.debug.BASE_KEY"

        /**
         * Passes baseKey through the arguments Bundle, and retainInstance keeps the fragment
         * across configuration changes.
         */
        fun newInstance(baseKey: String): DeprecatedFirebaseAbTestOverrideDialog =
            DeprecatedFirebaseAbTestOverrideDialog().apply {
                arguments = Bundle().apply {
                    putString(BASE_KEY, baseKey)
                }
                retainInstance = true
            }
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.btn_cancel -> {
                dismiss()
            }
            v?.id == R.id.btn_save -> {
                saveAndDismiss()
            }
            v?.id == R.id.btn_delete -> {
                deleteAndDismiss()
            }
        }
    }

    // The selected test group gets the entered config, every other group is switched off.
    private fun saveAndDismiss() {
        // Removes the key of every group before the loop below writes each one again.
        delete()
        val config = FirebaseTestConfig().apply {
            status = getStatus()
            channelId = getChannelId()
            abLabel = getAbLabel()
        }
        spinnerTestGroup?.apply {
            // The spinner adapter is built from testGroupNames, so this position picks the same
            // group the user sees.
            val name = testGroupNames?.get(selectedItemPosition)
            // For example, baseKey "search" and group "VariantB" give the key "search_variantb",
            // the same form that delete and onViewCreated build.
            baseKey?.let {
                testGroupNames?.forEach { testGroupName ->
                    val key = "${it}_${testGroupName.lowercase(Locale.getDefault())}"
                    if (testGroupName == name) {
                        DebugPreferenceUtils.setDebugOverride(key, Gson().toJson(config, FirebaseTestConfig::class.java))
                    } else {
                        DebugPreferenceUtils.setDebugOverride(key, Gson().toJson(FirebaseTestConfig().apply { status = FirebaseTestConfig.TestStatus.OFF }, FirebaseTestConfig::class.java))
                    }
                }
            }
            // Reached only when spinnerTestGroup is non-null, so the dialog stays open if the view
            // was never bound.
            dismiss()
        }
    }

    private fun deleteAndDismiss() {
        delete()
        dismiss()
    }

    private fun delete() {
        baseKey?.let { baseKey ->
            testGroupNames?.forEach {
                val key = "${baseKey}_${it.lowercase(Locale.getDefault())}"
                DebugPreferenceUtils.removeDebugOverride(key)
            }
        }
    }

    /**
     * Positions follow the statuses array built in onCreateView: 0 is OFF, 1 is ON_TESTING and 2
     * is ON. A null spinner or any other position gives OFF.
     */
    private fun getStatus() =
        when (spinnerStatus?.selectedItemPosition) {
            1 -> TestStatus.ON_TESTING
            2 -> TestStatus.ON
            else -> TestStatus.OFF
        }

    private fun getChannelId() =
        textChannelId?.text?.toString()

    /**
     * A null or empty field falls back to baseKey, so the saved abLabel defaults to the test's
     * key.
     */
    private fun getAbLabel(): String? =
        textAbLabel?.text?.toString().let {
            if (it.isNullOrEmpty()) {
                baseKey
            } else {
                it
            }
        }

    /**
     * Binds every view field and sets baseKey; onViewCreated reads these afterwards.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.deprecated_firebase_ab_test_override_dialog, container).apply {
            findViewById<View>(R.id.btn_cancel)?.setOnClickListener(this@DeprecatedFirebaseAbTestOverrideDialog)
            findViewById<View>(R.id.btn_save)?.setOnClickListener(this@DeprecatedFirebaseAbTestOverrideDialog)
            findViewById<View>(R.id.btn_delete)?.setOnClickListener(this@DeprecatedFirebaseAbTestOverrideDialog)
            spinnerStatus = findViewById(R.id.spinner_status)
            spinnerTestGroup = findViewById(R.id.spinner_test_group)
            textChannelId = findViewById(R.id.text_channel_id)
            textAbLabel = findViewById(R.id.text_ab_label)
            textTitle = findViewById(R.id.text_display_name)
            // This order fixes the positions that getStatus and populateViews map to and from.
            val statuses = arrayOf(TestStatus.OFF.name, TestStatus.ON_TESTING.name, TestStatus.ON.name)
            spinnerStatus?.let {
                it.adapter = ArrayAdapter<String>(activity,
                    R.layout.debug_dialog_spinner_item, statuses)
            }
            baseKey = arguments?.getString(BASE_KEY) ?: ""
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no deprecated test matches, baseTest and testGroupNames stay null, the group spinner
        // gets no adapter, and save and delete write or remove no keys.
        baseTest  = baseKey?.let { AbTestsManager.findDeprecatedTest(it) }
        // Group names are the name of each key in the test's testConfigMap, in the map's iteration
        // order.
        testGroupNames = baseTest?.testConfigMap?.keys?.map { it.name }?.toTypedArray()
        var activeTestGroupName: String? = null
        testGroupNames?.let {
            spinnerTestGroup?.let { spinner ->
                spinner.adapter = ArrayAdapter<String>(activity,
                    R.layout.debug_dialog_spinner_item, it)
            }
        }
        baseKey?.let {
            textTitle?.text = it
            // The variant returned here is treated as active, and its stored config fills the form
            // below.
            activeTestGroupName = DebugPreferenceUtils.findFirstEnabledVariant(it, testGroupNames)
        }
        activeTestGroupName?.let {
            val key = "${baseKey}_${it.lowercase(Locale.getDefault())}"
            DebugPreferenceUtils.getFirebaseTestConfig(key)?.let { config ->
                populateViews(config)
            }
            // The match ignores case because the stored variant name may differ in case from the
            // group name.
            testGroupNames?.forEachIndexed { index, testGroupName ->
                if (testGroupName.lowercase(Locale.getDefault()) == activeTestGroupName?.lowercase(Locale.getDefault())) {
                    spinnerTestGroup?.setSelection(index)
                }
            }
        }
    }

    /**
     * Maps status to the same spinner positions that getStatus reads back; a null status shows
     * OFF.
     */
    private fun populateViews(config: FirebaseTestConfig) {
        when (config.status) {
            null, TestStatus.OFF -> spinnerStatus?.setSelection(0)
            TestStatus.ON_TESTING -> spinnerStatus?.setSelection(1)
            TestStatus.ON -> spinnerStatus?.setSelection(2)
            else -> {}
        }
        textChannelId?.setText(config.channelId)
        textAbLabel?.setText(config.abLabel)
    }
}
