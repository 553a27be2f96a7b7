/*
 * Shows one image on its own screen. start puts the image path or URL under the image_path extra
 * of an explicit intent and launches the activity. onCreate sets ImageViewLayout as the content,
 * then onStart reads the extra back and loads it into that layout's image view.
 */
package com.belrevex.messageBox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrevex.messageBox.extensions.loadImage
import com.belrevex.messageBox.layouts.ImageViewLayout
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setContentView

internal class FullScreenImageActivity : AppCompatActivity() {

    private val layout = ImageViewLayout()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layout.setContentView(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the image loads again whenever the activity comes back into
        // view.
        layout.imageView.loadImage(intent.getStringExtra(IMAGE_PATH))
    }

    companion object {

        private const val IMAGE_PATH = "image_path"

        fun start(context: Context, imageUrl: String) {
            val intent = createIntent(context, imageUrl)
            context.startActivity(intent)
        }

        private fun createIntent(context: Context, imageUrl: String): Intent =
            context.intentFor<FullScreenImageActivity>().apply {
                putExtra(IMAGE_PATH, imageUrl)
            }
    }
}
