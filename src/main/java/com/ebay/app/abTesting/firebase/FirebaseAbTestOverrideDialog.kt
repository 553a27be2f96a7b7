/*
 * Lets a developer override the bucket and test id of a Firebase A/B test. Both overrides are
 * stored by DebugPreferenceUtils under the test's firebaseKey, through setRawDebugValue and
 * setFirebaseTestIdOverride. onCreateView fills both spinners from the fixed label arrays and
 * reads baseKey. onViewCreated looks up the test by baseKey and shows its current key, channel id,
 * ptg, label, bucket and test id. Save clears both overrides and writes the selected labels, and
 * delete only clears them. Every close goes through dismiss, which reloads AbTestsManager.
 */
package com.ebay.app.abTesting.firebase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.abTesting.AbTestsManager
import com.ebay.app.common.debug.DebugPreferenceUtils
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment

class FirebaseAbTestOverrideDialog : BaseDialogFragment(), View.OnClickListener {

    private var baseKey: String? = null
    private var firebaseTest: BaseFirebaseAbTest? = null
    private var textTitle: TextView? = null
    private var spinnerStatus: Spinner? = null
    private var spinnerTestId: Spinner? = null
    private var textChannelId: TextView? = null
    private var textPtg: TextView? = null
    private var textAbLabel: TextView? = null

    companion object {
        const val BASE_KEY = "com.ebay.app.common.debug.BASE_KEY"

        fun newInstance(baseKey: String): FirebaseAbTestOverrideDialog =
            FirebaseAbTestOverrideDialog().apply {
                arguments = Bundle().apply {
                    putString(BASE_KEY, baseKey)
                }
                retainInstance = true
            }
    }

    /**
     * Spinner labels; the selected string is stored as the raw override, and testBucketToLabel
     * returns these same strings to preselect the current bucket.
     */
    private val statuses = arrayOf("aOn", "aTracking", "bOn", "bTracking", "cOn", "cTracking", "dOn", "dTracking", "eOn", "eTracking", "off")
    /**
     * The selected entry is stored as the test id override, and onViewCreated preselects it by
     * matching testId.value.
     */
    private val testIds = arrayOf("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "empty")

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

    private fun saveAndDismiss() {
        // Removes both overrides before writing so each is replaced as a pair.
        delete()
        spinnerStatus?.apply {
            // Falls back to the key "" when no Firebase test was found for baseKey.
            DebugPreferenceUtils.setRawDebugValue(firebaseTest?.firebaseKey ?: "", statuses[selectedItemPosition])
        }

        spinnerTestId?.apply {
            DebugPreferenceUtils.setFirebaseTestIdOverride(firebaseTest?.firebaseKey ?: "", testIds[selectedItemPosition])
        }

        dismiss()
    }

    private fun deleteAndDismiss() {
        delete()
        dismiss()
    }

    /**
     * Cancel, save and delete all end here, so AbTestsManager reloads its tests and picks up the
     * changed overrides before the dialog closes.
     */
    override fun dismiss() {
        AbTestsManager.reloadAbTests()
        super.dismiss()
    }

    private fun delete() {
        // After onCreateView baseKey is "" rather than null, so this block runs; the removed keys
        // come from firebaseTest, not baseKey.
        baseKey?.let {
            DebugPreferenceUtils.removeDebugOverride(firebaseTest?.firebaseKey ?: "")
            DebugPreferenceUtils.removeFirebaseTestIdOverride(firebaseTest?.firebaseKey ?: "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.firebase_ab_test_override_dialog, container).apply {
            findViewById<View>(R.id.btn_cancel)?.setOnClickListener(this@FirebaseAbTestOverrideDialog)
            findViewById<View>(R.id.btn_save)?.setOnClickListener(this@FirebaseAbTestOverrideDialog)
            findViewById<View>(R.id.btn_delete)?.setOnClickListener(this@FirebaseAbTestOverrideDialog)
            spinnerStatus = findViewById(R.id.spinner_status)
            spinnerStatus?.let {
                it.adapter = ArrayAdapter<String>(activity,
                    R.layout.debug_dialog_spinner_item, statuses)
            }
            baseKey = arguments?.getString(BASE_KEY) ?: ""

            spinnerTestId = findViewById(R.id.spinner_test_id)
            spinnerTestId?.let {
                it.adapter = ArrayAdapter<String>(
                    activity,
                    R.layout.debug_dialog_spinner_item, testIds
                )
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseTest  = baseKey?.let { AbTestsManager.findFirebaseTest(it) }
        textTitle = view.findViewById(R.id.text_display_name)
        textChannelId = view.findViewById(R.id.text_channel_id)
        textPtg = view.findViewById(R.id.text_ptg)
        textAbLabel = view.findViewById(R.id.text_ab_label)

        textTitle?.text = firebaseTest?.firebaseKey
        textChannelId?.text = firebaseTest?.getAdSenseChannelId()
        textPtg?.text = firebaseTest?.ptg
        textAbLabel?.text = firebaseTest?.abLabel()
        // testBucketToLabel falls back to "off", which is in statuses, so this lookup always finds
        // an index; for example, B_TRACKING gives "bTracking" at index 3.
        spinnerStatus?.setSelection(statuses.indexOf(testBucketToLabel(firebaseTest?.activeTestGroup?.bucket)))
        spinnerTestId?.setSelection(testIds.indexOf(firebaseTest?.testId?.value))
    }

    /**
     * A null bucket, or any bucket not listed, maps to "off".
     */
    private fun testBucketToLabel(name: FirebaseBucketName?) =
        when (name) {
            FirebaseBucketName.A_ON -> "aOn"
            FirebaseBucketName.B_ON -> "bOn"
            FirebaseBucketName.C_ON -> "cOn"
            FirebaseBucketName.D_ON -> "dOn"
            FirebaseBucketName.E_ON -> "eOn"
            FirebaseBucketName.A_TRACKING -> "aTracking"
            FirebaseBucketName.B_TRACKING -> "bTracking"
            FirebaseBucketName.C_TRACKING -> "cTracking"
            FirebaseBucketName.D_TRACKING -> "dTracking"
            FirebaseBucketName.E_TRACKING -> "eTracking"
            else -> "off"
        }
}
