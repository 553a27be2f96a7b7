// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout profile_descriptor_view (the plugin does not run with kotlin-maven-plugin 2.x). Each one finds the
// view with the same id name in com.ebay.app.R under the receiver, typed as its callers use it.
package kotlinx.android.synthetic.main.profile_descriptor_view.view

import android.view.View
import android.widget.ImageView
import com.ebay.app.R
import com.ebay.app.common.views.TextWithImagesView

val View.profile_descriptor_text: TextWithImagesView get() = findViewById<TextWithImagesView>(R.id.profile_descriptor_text)!!
val View.profile_descriptor_image: ImageView get() = findViewById<ImageView>(R.id.profile_descriptor_image)!!
