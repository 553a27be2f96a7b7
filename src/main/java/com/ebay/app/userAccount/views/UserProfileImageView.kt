/*
 * Shows a circular profile picture with an optional "plus" badge on top, both taken from an
 * inflated layout and looked up through a lazily filled id-to-view cache. The properties drive the
 * layout directly: setting the URL or drawable updates the picture, `hasPlus` shows or hides the
 * badge, and `plusBorderColor` tints the badge and picks a contrasting icon colour. The load
 * methods hand a placeholder, file or URL to Glide with circle cropping. The constructor inflates
 * the layout before it applies the XML attributes, because every setter fetches views from the
 * cache and casts them as non-null.
 */
package com.ebay.app.userAccount.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ebay.app.R
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.common.glide.GlideListeners
import com.ebay.app.common.utils.ImageUrl
import com.ebay.app.common.utils.SourceAtopColorFilter
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.common.views.RoundedImageView
import java.io.File
import java.util.HashMap

class UserProfileImageView : FrameLayout {

    /**
     * Created on the first lookup and then reused, so each id calls `findViewById` at most once,
     * as long as the view exists.
     */
    private var viewCache: HashMap<Int, View?>? = null

    var hasPlus: Boolean = false
        set(value) {
            field = value
            val plusImageView = findCachedViewById(R.id.user_profile_image_view_plus) as RoundedImageView
            plusImageView.visibility = if (value) View.VISIBLE else View.GONE
        }

    var image: Drawable? = null
        set(value) {
            field = value
            (findCachedViewById(R.id.user_profile_image_view_image) as RoundedImageView).setImageDrawable(value)
        }

    var userImageUrl: String? = null
        set(value) {
            // The field keeps the `ImageUrl` form while Glide gets the string as passed, and a
            // null URL also turns the plus badge on.
            field = if (value != null) ImageUrl(value).toUrl() else null
            hasPlus = value == null
            val userImageView = findCachedViewById(R.id.user_profile_image_view_image) as RoundedImageView
            GlideHelper.getRequestManager(context)
                    .load(value)
                    .circleCrop()
                    .into(userImageView)
        }

    /**
     * The initializer stores the colour without running the setter, so the badge only gets its
     * border, icon filter and tint once a colour is assigned, as the constructor does.
     */
    var plusBorderColor = resources.getColor(R.color.white)
        set(value) {
            field = value

            val plusImageView = findCachedViewById(R.id.user_profile_image_view_plus) as RoundedImageView
            plusImageView.borderColor = value
            // dark icon on light borders, light icon on dark borders
            plusImageView.colorFilter = SourceAtopColorFilter(resources.getColor(if (ColorUtils.calculateLuminance(value) >= 0.75) R.color.black else R.color.white))

            ViewUtils.applyBackgroundTint(findCachedViewById(R.id.user_profile_image_view_plus) as RoundedImageView, value)
        }

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout is attached to this view at once, so the setters called just below can find
        // their children.
        LayoutInflater.from(context).inflate(R.layout.user_profile_image_view, this, true)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserProfileImageView)

        if (typedArray != null) {
            // Attribute index 0 is the plus flag and index 1 is the border colour, in that
            // styleable's declared order, and both default when absent.
            hasPlus = typedArray.getBoolean(0, false)
            plusBorderColor = typedArray.getColor(1,
                    resources.getColor(R.color.white))
            typedArray.recycle()
        }
    }


    fun loadPlaceholder() {
        val userImageView = findCachedViewById(R.id.user_profile_image_view_image) as RoundedImageView
        GlideHelper.getRequestManager(context)
                .load(R.drawable.ic_user_profile_image_placeholder)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(GlideListeners.simpleListener(userImageView, null))
                .into(userImageView)
        // The filter is cleared after the request starts, so any tint left on the image view does
        // not colour the new picture.
        userImageView.clearColorFilter()
    }

    fun loadImage(imageFile: File) {
        val userImageView = findCachedViewById(R.id.user_profile_image_view_image) as RoundedImageView
        GlideHelper.getRequestManager(context)
                .load(imageFile)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(GlideListeners.simpleListener(userImageView, null))
                .placeholder(R.drawable.ic_user_profile_image_placeholder)
                .into(userImageView)
        userImageView.clearColorFilter()
    }

    /**
     * A null URL is passed through to Glide, which then shows the placeholder set on this request.
     */
    fun loadImage(imageUrl: String?) {
        val userImageView = findCachedViewById(R.id.user_profile_image_view_image) as RoundedImageView
        GlideHelper.getRequestManager(context)
                .load(imageUrl)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(GlideListeners.simpleListener(userImageView, null))
                .placeholder(R.drawable.ic_user_profile_image_placeholder)
                .into(userImageView)
        userImageView.clearColorFilter()
    }

    fun findCachedViewById(viewId: Int): View? {
        return if (viewCache == null) {
            viewCache = HashMap()
            // `getOrPut` treats a stored null as absent, so an id with no matching view is looked
            // up again on every call, and the callers' casts then fail on null.
            viewCache!!.getOrPut(viewId, { findViewById<View>(viewId) })
        }
        else {
            viewCache!!.getOrPut(viewId, { findViewById<View>(viewId) })
        }
    }
}
