// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout syi_ad_in_progress (the plugin does not run with kotlin-maven-plugin 2.x). Each one finds the
// view with the same id name in com.ebay.app.R under the receiver, typed as its callers use it.
package kotlinx.android.synthetic.main.syi_ad_in_progress

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ebay.app.R

val Fragment.progressTitle: TextView get() = requireView().findViewById<TextView>(R.id.progressTitle)!!
val Fragment.progressSubTitle: TextView get() = requireView().findViewById<TextView>(R.id.progressSubTitle)!!
val Fragment.postProgressIcon: ImageView get() = requireView().findViewById<ImageView>(R.id.postProgressIcon)!!
val Fragment.postProgressBar: View get() = requireView().findViewById<View>(R.id.postProgressBar)!!
val Fragment.networkErrorContainer: View get() = requireView().findViewById<View>(R.id.networkErrorContainer)!!
val Fragment.retryButton: View get() = requireView().findViewById<View>(R.id.retryButton)!!
val Fragment.cancelButton: View get() = requireView().findViewById<View>(R.id.cancelButton)!!
