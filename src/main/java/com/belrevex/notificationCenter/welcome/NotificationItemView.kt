/*
 * Builds a notification row entirely in code, with no XML layout. The row is a horizontal
 * LinearLayout, themed by `uiConfig.layoutStyle`, holding a preview image, a weighted text column
 * and an actions column. `uiConfig` and `config` come from the NotificationCenter singleton. Their
 * initializers run after the super call and before the constructor body, so they are set before
 * `getNotificationLayout` builds the tree. The public view fields are filled during construction
 * for callers to bind. `config.dateLocation` decides which column gets `dateTextView`, and
 * `config.supportActions` decides whether `actionsImageView` exists.
 */
package com.belrevex.notificationCenter.welcome

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils.TruncateAt
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.LinearLayout.HORIZONTAL
import android.widget.LinearLayout.VERTICAL
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import com.belrevex.notificationCenter.R
import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationCenterConfig
import com.belrevex.notificationCenter.config.NotificationStyle
import com.belrevex.notificationCenter.entity.DateLocation
import com.belrevex.notificationCenter.extensions.getDimensionPixels
import com.belrevex.notificationCenter.extensions.setInvisible

class NotificationItemView: FrameLayout {

    private val uiConfig: NotificationStyle = NotificationCenter.getInstance().provider.notificationCenterStyle.notificationStyle
    private val config: NotificationCenterConfig = NotificationCenter.getInstance().provider.config

    lateinit var previewImageView: ImageView
    lateinit var titleTextView: TextView
    lateinit var bodyTextView: TextView
    lateinit var dateTextView: TextView
    lateinit var unreadImageView: ImageView
    /**
     * This stays null unless `config.supportActions` is true, so callers must null-check it.
     */
    var actionsImageView: ImageView? = null

    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0)
            : super(context, attributeSet, defStyleAttrs) {
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        addView(getNotificationLayout())
    }

    @SuppressLint("ResourceType")
    private fun getNotificationLayout(): LinearLayout {
        // The inner LinearLayout is created with a context themed by the layout style. Its margins
        // are then read from that same style resource.
        val contextTheme = ContextThemeWrapper(context, uiConfig.layoutStyle)
        val layout = LinearLayout(contextTheme)

        val alteredLayoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The getDimensionPixelSize indexes 0 to 6 below follow this array's order, so reordering
        // the array changes which margin each read returns.
        val typedArray = layout.context.obtainStyledAttributes(
            uiConfig.layoutStyle,
            intArrayOf(
                android.R.attr.layout_margin,
                android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginTop,
                android.R.attr.layout_marginRight,
                android.R.attr.layout_marginBottom,
                android.R.attr.layout_marginStart,
                android.R.attr.layout_marginEnd
            )
        )

        // Theme margins: the generic margin is the fallback, and the larger of left/start and right/end wins
        val layoutMargin = typedArray.getDimensionPixelSize(0, 0)
        // Example: if the style sets layout_margin to 8px and layout_marginStart to 16px and
        // nothing else, then left is 8 and start is 16. That gives a left margin of 16, and top,
        // right and bottom margins of 8.
        val layoutMarginLeft = typedArray.getDimensionPixelSize(1, layoutMargin)
        val layoutMarginTop = typedArray.getDimensionPixelSize(2, layoutMargin)
        val layoutMarginRight = typedArray.getDimensionPixelSize(3, layoutMargin)
        val layoutMarginBottom = typedArray.getDimensionPixelSize(4, layoutMargin)
        val layoutMarginStart = typedArray.getDimensionPixelSize(5, layoutMargin)
        val layoutMarginEnd = typedArray.getDimensionPixelSize(6, layoutMargin)

        // setMargins takes absolute left and right, so start and end are folded into left and
        // right whatever the layout direction.
        alteredLayoutParams.setMargins(
            layoutMarginLeft.coerceAtLeast(layoutMarginStart),
            layoutMarginTop,
            layoutMarginRight.coerceAtLeast(layoutMarginEnd),
            layoutMarginBottom
        )

        // The TypedArray is recycled only after all seven reads, because it must not be read
        // afterwards.
        typedArray.recycle()
        layout.layoutParams = alteredLayoutParams
        layout.id = R.id.nc_notification_root_layout
        layout.orientation = HORIZONTAL

        previewImageView = getNotificationPreviewImageView()
        layout.addView(previewImageView)
        layout.addView(getNotificationTextsLayout())
        // The children run left to right as preview, texts, then actions.
        layout.addView(getNotificationActionsLayout())

        return layout
    }

    private fun getNotificationPreviewImageView(): ImageView {
        val imageView = ImageView(context)
        imageView.id = R.id.nc_notification_preview_image_view
        val previewSize = imageView.getDimensionPixels(R.dimen.notification_center_preview_size)
        imageView.layoutParams = LayoutParams(previewSize, previewSize)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        return imageView
    }

    private fun getNotificationTextsLayout(): LinearLayout {
        val layout = LinearLayout(context)
        layout.id = R.id.nc_notification_texts_layout
        // Width 0 with weight 1 gives the text column all the horizontal space left after the
        // preview and actions columns.
        val params = LinearLayout.LayoutParams(0, MATCH_PARENT)
        params.weight = 1F
        val margin = layout.getDimensionPixels(R.dimen.notification_center_text_layout_margin)
        params.setMargins(margin, 0, margin, 0)
        layout.layoutParams = params
        layout.orientation = VERTICAL

        titleTextView = getNotificationTitleTextView()
        layout.addView(titleTextView)
        bodyTextView = getNotificationBodyTextView()
        layout.addView(bodyTextView)
        // The date goes in this column only for BOTTOM, and the END case is added in the actions
        // column. For any other location `dateTextView` is never assigned, and reading it throws.
        if(config.dateLocation == DateLocation.BOTTOM) {
            dateTextView = getNotificationDateTextView()
            layout.addView(dateTextView)
        }

        return layout
    }

    private fun getNotificationTitleTextView(): TextView {
        val textView = TextView(ContextThemeWrapper(context, uiConfig.titleStyle))
        textView.id = R.id.nc_notification_title_text_view
        textView.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        textView.maxLines = 1
        textView.ellipsize = TruncateAt.END

        return textView
    }

    private fun getNotificationBodyTextView(): TextView {
        val textView = TextView(ContextThemeWrapper(context, uiConfig.bodyStyle))
        textView.id = R.id.nc_notification_body_text_view
        // Height 0 with weight 1 lets the body fill the vertical space left under the title and
        // above a bottom date, up to two ellipsized lines.
        val params = LinearLayout.LayoutParams(WRAP_CONTENT, 0)
        params.weight = 1F
        textView.layoutParams = params
        textView.maxLines = 2
        textView.ellipsize = TruncateAt.END

        return textView
    }

    private fun getNotificationActionsLayout(): LinearLayout {
        val layout = LinearLayout(context)
        layout.id = R.id.nc_notification_actions_layout
        // The actions column is as tall as the row, and its children align to the end edge.
        layout.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        layout.orientation = VERTICAL
        layout.gravity = Gravity.END

        if(config.supportActions) {
            actionsImageView = getNotificationActionsImageView()
            layout.addView(actionsImageView)
        }

        // Top to bottom, this column holds the optional actions icon, the date when it is at END,
        // then the unread badge, which is always present.
        if(config.dateLocation == DateLocation.END) {
            dateTextView = getNotificationDateTextView()
            layout.addView(dateTextView)
        }

        unreadImageView = getNotificationUnreadImageView()
        layout.addView(unreadImageView)

        return layout
    }

    private fun getNotificationActionsImageView(): ImageView {
        val imageView = ImageView(context)
        imageView.id = R.id.nc_notification_actions_image_view
        val actionsSize = imageView.getDimensionPixels(R.dimen.notification_center_actions_size)
        imageView.layoutParams = FrameLayout.LayoutParams(actionsSize, actionsSize)
        val actionsPadding = imageView.getDimensionPixels(R.dimen.notification_center_actions_padding)
        // Padding is applied only on the left and bottom.
        imageView.setPadding(actionsPadding, 0, 0, actionsPadding)
        imageView.setImageResource(R.drawable.ic_notification_center_actions)
        imageView.setInvisible(true)

        return imageView
    }

    private fun getNotificationDateTextView(): TextView {
        // The date uses the subtitle style and is limited to one line, with no ellipsis set.
        val textView = TextView(ContextThemeWrapper(context, uiConfig.subtitleStyle))
        textView.id = R.id.nc_notification_date_text_view
        textView.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        textView.maxLines = 1

        return textView
    }

    private fun getNotificationUnreadImageView(): ImageView {
        val imageView = ImageView(context)
        imageView.id = R.id.nc_notification_unread_image_view
        val unreadSize = imageView.getDimensionPixels(R.dimen.notification_center_unread_size)
        val params = ViewGroup.MarginLayoutParams(unreadSize, unreadSize)
        val margin = imageView.getDimensionPixels(R.dimen.notification_center_unread_margin)
        // The badge is sized from a square dimension and pushed down by a top margin only.
        params.setMargins(0, margin, 0, 0)
        imageView.layoutParams = params
        imageView.setImageResource(uiConfig.unreadBadgeDrawable)

        return imageView
    }
}
