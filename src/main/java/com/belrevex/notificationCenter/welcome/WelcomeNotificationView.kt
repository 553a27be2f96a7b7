/*
 * Builds the welcome notification card in code rather than from a layout file. A scroll container
 * holds one vertical layout with a header row (logo, title, date), then a message text, then a
 * preview image. Text looks come from the provider's title, subtitle and body styles applied
 * through ContextThemeWrapper. Images come from the welcome style's logo and preview, and sizes
 * and paddings come from dimension resources. The date view is kept in a public field so that
 * other code can fill it in; this class never sets its text.
 */
package com.belrevex.notificationCenter.welcome

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.widget.NestedScrollView
import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.R
import com.belrevex.notificationCenter.config.NotificationCenterWelcomeNotificationStyle
import com.belrevex.notificationCenter.config.NotificationStyle
import com.belrevex.notificationCenter.extensions.getDimensionPixels

internal class WelcomeNotificationView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Property initializers run before the init block, so both styles are in place when init
     * builds the child views from them.
     */
    private val themeConfig: NotificationStyle =
        NotificationCenter.getInstance().provider.notificationCenterStyle.notificationStyle
    private val viewConfig: NotificationCenterWelcomeNotificationStyle =
        NotificationCenter.getInstance().provider.notificationCenterStyle.welcomeNotificationStyle
            /**
             * Assigned in getHeaderLayout while init runs, so it is ready once the constructor
             * returns, but it holds no text until a caller sets it.
             */
            lateinit var date: TextView

    init {
        id = R.id.nc_welcome_notification_root_scroll_view
        layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        // A NestedScrollView hosts only one direct child, so all content is nested inside this
        // single vertical layout.
        addView(getRootScrollLayout())
    }

    private fun getRootScrollLayout() =
        LinearLayout(context).apply {
            id = R.id.nc_welcome_notification_root_layout
            layoutParams = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            // The order of the addView calls sets the top-to-bottom order: header, then message,
            // then preview.
            addView(getHeaderLayout())
            addView(getMessageTextView())
            addView(getPreviewImageView())
        }

    private fun getHeaderLayout() = LinearLayout(context).apply {
        id = R.id.nc_welcome_notification_header_layout
        val layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        val horizontalPadding =
            getDimensionPixels(R.dimen.notification_center_welcome_header_padding_horizontal)
        val verticalPadding =
            getDimensionPixels(R.dimen.notification_center_welcome_header_padding_vertical)
        // The same horizontal value is used on the left and the right, so the row is inset evenly.
        setPadding(
            horizontalPadding,
            verticalPadding,
            horizontalPadding,
            verticalPadding
        )
        this.layoutParams = layoutParams
        orientation = LinearLayout.HORIZONTAL
        // Left-to-right order is logo, title, date. Because the title takes the leftover width,
        // the date ends up against the right edge.
        addView(getLogoImageView())
        addView(getTitleTextView())
        // The date view is stored before it is added, so the field and the child are the same
        // instance.
        date=getDateTextView()
        addView(date)

    }

    private fun getLogoImageView() =
        ImageView(context).apply {
            id = R.id.nc_welcome_notification_logo_image_view
            // Both sides use one dimension, which makes the logo square. CENTER_CROP fills that
            // square and crops whatever overflows.
            val previewSize = getDimensionPixels(R.dimen.notification_center_preview_size)
            layoutParams = FrameLayout.LayoutParams(
                previewSize, previewSize
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(viewConfig.logo)
        }

    private fun getTitleTextView() =
        TextView(ContextThemeWrapper(context, themeConfig.titleStyle))
            .apply {
                id = R.id.nc_welcome_notification_title_text_view
                // With zero width and weight 1, the title takes all the width left after the logo
                // and the date in the horizontal header.
                val layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT)
                layoutParams.weight = 1f
                val padding =
                    getDimensionPixels(R.dimen.notification_center_welcome_title_padding)
                setPadding(padding, 0, padding, 0)
                this.layoutParams = layoutParams
                // The value from getDimensionPixels is passed as raw pixels, the same unit the
                // padding calls use.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getDimensionPixels(R.dimen.notification_center_welcome_title_size).toFloat()
                )
                setText(R.string.notification_center_welcome_notification_title)
            }

    private fun getDateTextView() =
        TextView(ContextThemeWrapper(context, themeConfig.subtitleStyle))
            .apply {
                id = R.id.nc_welcome_notification_date_text_view
                // The date only wraps its text, which leaves the remaining row space to the
                // weighted title.
                val layoutParams =
                    FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                this.layoutParams = layoutParams
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getDimensionPixels(R.dimen.notification_center_welcome_date_size).toFloat()
                )
            }

    private fun getMessageTextView() =
        TextView(ContextThemeWrapper(context, themeConfig.bodyStyle))
            .apply {
                id = R.id.nc_welcome_notification_message_text_view
                val layoutParams =
                    FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                    )
                val horizontalPadding =
                    getDimensionPixels(R.dimen.notification_center_welcome_message_margin_horizontal)
                val topPadding =
                    getDimensionPixels(R.dimen.notification_center_welcome_message_margin_top)
                val bottomPadding =
                    getDimensionPixels(R.dimen.notification_center_welcome_message_margin_bottom)
                // The full-width view is padded so its text is inset while the view itself still
                // spans the layout.
                setPadding(
                    horizontalPadding,
                    topPadding,
                    horizontalPadding,
                    bottomPadding
                )
                this.layoutParams = layoutParams
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getDimensionPixels(R.dimen.notification_center_welcome_message_size).toFloat()
                )
                setText(R.string.notification_center_welcome_notification_message)
            }

    private fun getPreviewImageView() =
        ImageView(context).apply {
            id = R.id.nc_welcome_notification_preview_image_view
            // LinearLayout params are used because they carry gravity, which centers the image
            // horizontally in the vertical parent.
            val layoutParams = LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            val bottomHorizontalMargin =
                getDimensionPixels(R.dimen.notification_center_welcome_screen_margin_horizontal)
            // One dimension serves as the left, right and bottom margin. The top stays 0, so the
            // image sits directly under the message padding.
            layoutParams.setMargins(
                bottomHorizontalMargin, 0, bottomHorizontalMargin, bottomHorizontalMargin
            )
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            this.layoutParams = layoutParams
            // Keeps the image's aspect ratio when its wrapped size is limited by the available
            // width.
            adjustViewBounds = true
            setImageResource(viewConfig.preview)
        }
}
