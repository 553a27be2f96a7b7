// Stand-in for Anko's view builders (org.jetbrains.anko, not served by any registry): only the
// builders this app calls. Each one creates a real Android view, adds it to its parent, and the
// container classes (_FrameLayout, _LinearLayout) give their children lparams() with the layout
// params of that container.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.view(init: View.() -> Unit = {}): View = ankoView(::View, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = ankoView(::TextView, 0, init)

inline fun ViewManager.textView(text: Int, init: TextView.() -> Unit = {}): TextView =
    ankoView(::TextView, 0) {
        // The text is set before init here, so init can replace it, whereas Anko's builder runs
        // init first and sets the text last.
        setText(text)
        init()
    }

inline fun ViewManager.themedTextView(theme: Int, init: TextView.() -> Unit = {}): TextView =
    ankoView(::TextView, theme, init)

inline fun ViewManager.themedTextView(text: Int, theme: Int, init: TextView.() -> Unit = {}): TextView =
    ankoView(::TextView, theme) {
        // This uses the same order as textView(text), setting the text before init, while Anko
        // sets it after init.
        setText(text)
        init()
    }

inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = ankoView(::ImageView, 0, init)

inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit = {}): ImageView =
    ankoView(::ImageView, 0) {
        // The image is set before init, so init can change it, whereas Anko sets it after init.
        setImageResource(imageResource)
        init()
    }

inline fun ViewManager.themedImageView(theme: Int, init: ImageView.() -> Unit = {}): ImageView =
    ankoView(::ImageView, theme, init)

inline fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText = ankoView(::EditText, 0, init)

inline fun ViewManager.button(init: Button.() -> Unit = {}): Button = ankoView(::Button, 0, init)

inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar = ankoView(::ProgressBar, 0, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout = ankoView(::_FrameLayout, 0, init)

/** Builds the frame layout and makes it the activity's content view. */
inline fun Activity.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout = ankoView(::_FrameLayout, 0, init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)

inline fun ViewManager.themedLinearLayout(theme: Int, init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView(::_LinearLayout, theme, init)
