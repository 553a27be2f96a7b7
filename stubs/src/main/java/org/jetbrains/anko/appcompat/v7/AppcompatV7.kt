// Stand-in for Anko's appcompat-v7 module (org.jetbrains.anko.appcompat.v7, not served by any
// registry; the served Anko was built on the pre-AndroidX support library), written against
// AndroidX for this app's callers.
package org.jetbrains.anko.appcompat.v7

import android.view.ViewManager
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageButton
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.themedTintedImageButton(theme: Int, init: ImageButton.() -> Unit = {}): ImageButton =
    ankoView(::AppCompatImageButton, theme, init)
