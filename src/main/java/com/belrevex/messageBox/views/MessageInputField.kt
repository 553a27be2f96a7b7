/*
 * A text field without a background that shows one to three lines. It tells keyboards it accepts
 * GIFs, but when a GIF is committed it only shows a toast and never inserts the content.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import android.widget.Toast
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.showDarkToast

class MessageInputField @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null)
    : EditText(context, attrs) {

    init {
        id = R.id.mb_id_messageTextInput
        maxLines = 3
        minLines = 1
        // Removing the background also removes the default underline.
        background = null
    }

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection {
        val ic = super.onCreateInputConnection(editorInfo)
        // Declaring image/gif lets keyboards offer GIFs through commitContent. Without it, such
        // keyboards would not send GIF content to this field.
        EditorInfoCompat.setContentMimeTypes(editorInfo, arrayOf("image/gif"))
        // Returns true for every commit, GIF or not. This tells the keyboard the content was
        // handled, so nothing falls back to being inserted.
        val callback = InputConnectionCompat.OnCommitContentListener { inputContentInfo, _, _ ->
            when {
                inputContentInfo.description.hasMimeType("image/gif") -> {
                    context?.let { it.showDarkToast(it.getString(R.string.mb_string_mime_type_not_supported_gif), Toast.LENGTH_LONG) }
                }
            }
            true
        }
        // The wrapper sends commitContent calls to the callback and passes all other calls to the
        // field's own connection.
        return InputConnectionCompat.createWrapper(ic, editorInfo, callback)
    }
}
