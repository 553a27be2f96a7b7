/*
 * Small helpers on Context for copying text to the clipboard, reading theme attributes, checking
 * the camera permission, finding the Activity under theme wrappers and showing a restyled toast.
 * Each function stands alone and none of them keeps state between calls.
 */
package com.belrevex.messageBox.extensions

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AttrRes

import com.belrevex.messageBox.R

import org.jetbrains.anko.textColor

/**
 * If the clipboard service is not a ClipboardManager, the safe cast yields null and nothing is
 * copied.
 */
fun Context.copyToClipboard(text: String) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.apply {
        primaryClip = ClipData.newPlainText("", text)
    }
}

/**
 * Returns the raw data field of the TypedValue, such as a packed color int for a color attribute.
 * With resolveRefs true, references are followed to the final value.
 */
fun Context.resolveThemeAttribute(@AttrRes attr: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true) = typedValue.apply {
    theme.resolveAttribute(attr, this, resolveRefs)
}.data

fun Context.isCameraPermissionDeclared() = isPermissionDeclared(Manifest.permission.CAMERA)

/**
 * Checks the app's own manifest, not the runtime grant. A null requested-permission array, or a
 * package lookup that fails, gives false.
 */
private fun Context.isPermissionDeclared(permission: String): Boolean {
    try {
        val manifestPackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        return manifestPackageInfo.requestedPermissions?.any { it == permission } ?: false
    } catch (e: PackageManager.NameNotFoundException) {
        return false
    }
}

/**
 * Differs from the declared check: on newer platforms a declared permission can still be denied at
 * runtime.
 */
fun Context.isCameraPermissionGranted() =
        androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

tailrec fun Context.unwrapContext(): Context {
    // Activity is tested first because Activity itself extends ContextThemeWrapper; otherwise an
    // Activity would be unwrapped past. Each wrapper layer is peeled through baseContext until an
    // Activity or some other context is reached.
    return when (this) {
        is Activity -> this
        is ContextThemeWrapper -> baseContext.unwrapContext()
        is androidx.appcompat.view.ContextThemeWrapper -> baseContext.unwrapContext()
        else -> this
    }
}

/**
 * Make a dark `Toast` that just contains a text view with the text from `text` parameter.
 *
 * @param text The text to show.
 * @param duration How long to display the message. Either [Toast.LENGTH_SHORT] or [Toast.LENGTH_LONG]
 */
fun Context.showDarkToast(text: String, duration: Int) {
    Toast.makeText(this, text, duration)?.apply {
        // If the toast has no view, it is still shown, just without the dark styling.
        view?.apply {
            setBackgroundResource(R.drawable.mb_dark_toast_background)
            findViewById<TextView>(android.R.id.message)?.apply {
                textColor = Color.WHITE
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                // Padding values are raw pixels, not dp.
                setPadding(16, 0, 16, 0)
            }
        }
        show()
    }
}
