package com.belrevex.messageBox.dialogs

import android.content.Context
import android.content.DialogInterface
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.layouts.PhotoDialogLayout
import org.jetbrains.anko.alert

class ImagePickerDialog private constructor(
  private val context: Context,
  private val cameraClick: () -> Unit,
  private val galleryClick: () -> Unit
) {

  companion object {
    /**
     * Creates and returns a new [ImagePickerDialog] configured with the supplied click actions
     * for each option.
     *
     * @return [ImagePickerDialog] with the provided click actions
     */
    fun create(
      context: Context,
      cameraClick: () -> Unit,
      galleryClick: () -> Unit
    ):ImagePickerDialog = ImagePickerDialog(context, cameraClick, galleryClick)
  }

  /**
   * lateinit because the click lambdas reference dialog before show() assigns it; they run only
   * after assignment.
   */
  private lateinit var dialog: DialogInterface

  init {
    dialog = context.alert {
      customView(
        PhotoDialogLayout(
          cameraClick = {
            dialog.dismiss()
            cameraClick()
          },
          galleryClick = {
            dialog.dismiss()
            galleryClick()
          }
        ).createView(context)
      )
      onCancelled { dialog.dismiss() }
    }.show()
  }
}
