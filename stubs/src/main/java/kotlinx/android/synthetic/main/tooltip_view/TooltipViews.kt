// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout tooltip_view (the plugin does not run with kotlin-maven-plugin 2.x). Each one finds the
// view with the same id name in com.ebay.app.R under the receiver, typed as its callers use it.
package kotlinx.android.synthetic.main.tooltip_view

import android.view.View
import android.widget.TextView
import com.ebay.app.R

val View.tooltipViewText: TextView get() = findViewById<TextView>(R.id.tooltipViewText)!!
val View.tooltipViewTooltip: View get() = findViewById<View>(R.id.tooltipViewTooltip)!!
val View.tooltipViewTooltipShadow: View get() = findViewById<View>(R.id.tooltipViewTooltipShadow)!!
