/*
 * When the loading widget is enabled, bind posts an ItemPositionEvent carrying the widget's count
 * to the default EventBus.
 */
package com.ebay.app.home.adapters.viewHolders

import android.os.Handler
import android.view.View
import com.ebay.app.home.events.ItemPositionEvent
import com.ebay.app.home.models.FeedAdsLoadingWidget
import org.greenrobot.eventbus.EventBus

class WidgetEventHolder(private val view: View) : WidgetViewHolder<FeedAdsLoadingWidget>(view) {

  override fun bind(widget: FeedAdsLoadingWidget) {
    if (widget.isEnabled()) {
      // Handler().post runs the event later on this thread's looper rather than during the bind
      // call itself.
      Handler().post(PostEvent(widget))
    }
  }

  private class PostEvent(private val widget: FeedAdsLoadingWidget) : Runnable {
    override fun run() {
      EventBus.getDefault().post(ItemPositionEvent(widget.count))
    }
  }
}
