// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout complete_profile_nudge_view (the plugin does not run with kotlin-maven-plugin 2.x). Each one finds the
// view with the same id name in com.ebay.app.R under the receiver, typed as its callers use it.
package kotlinx.android.synthetic.main.complete_profile_nudge_view.view

import android.view.View
import com.ebay.app.R

val View.complete_profile_progress_1_hider: View get() = findViewById<View>(R.id.complete_profile_progress_1_hider)!!
val View.complete_profile_progress_2_hider: View get() = findViewById<View>(R.id.complete_profile_progress_2_hider)!!
val View.complete_profile_progress_3_hider: View get() = findViewById<View>(R.id.complete_profile_progress_3_hider)!!
