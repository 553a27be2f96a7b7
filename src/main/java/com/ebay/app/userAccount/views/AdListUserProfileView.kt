/*
 * Builds the collapsing user-profile header shown above an ad list. The presenter it creates in
 * initPresenter calls the public setters to fill in the name, avatar, ratings, descriptors,
 * sign-in prompt and profile nudge. While the window is visible the view stays registered on the
 * default EventBus, and each PageRange event turns the scroll position into a fraction. That
 * fraction fades the text rows out at staggered points and fades and shrinks the avatar. refresh
 * and the ad and user-id setters pass work back to the same presenter.
 */
package com.ebay.app.userAccount.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.events.PageRange
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.utils.RangeInterpolator
import com.ebay.app.common.utils.extensions.setVisible
import com.ebay.app.userAccount.views.profile.UserProfilePresenter
import kotlinx.android.synthetic.main.ad_list_user_profile.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AdListUserProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ProfileHeaderView(context, attrs, defStyleAttr) {

    /**
     * One interpolator instance is shared by four header rows, and each row reconfigures it with
     * setStartPercent and setEndPercent just before reading a value, so the order of those calls
     * in onEvent matters.
     */
    private val easeOutInterpolator = RangeInterpolator(0f, 0.2f, 1f, 0f)
    /**
     * The avatar's alpha and its scale have separate interpolators, so the image can fade and
     * shrink over different parts of the scroll.
     */
    private val imageAlphaInterpolator = RangeInterpolator(0.3f, 1.0f, 1f, 0f)
    private val imageScaleInterpolator = RangeInterpolator(0.35f, 0.65f, 1f, 0f)

    init {
        LayoutInflater.from(context).inflate(R.layout.ad_list_user_profile, this, true)
    }

    override fun initPresenter() {
        presenter = UserProfilePresenter(this)
    }

    /**
     * Registration follows window visibility, so no PageRange events are handled while the header
     * is off screen. The isRegistered check avoids a second register call, which EventBus rejects
     * for a subscriber that is already registered.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } else {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Being sticky, the subscription gets the last posted PageRange as soon as it registers, so a
     * header that comes back on screen picks up the current scroll state at once.
     */
    @Subscribe(sticky = true)
    fun onEvent(event:PageRange) {

        // Skip empty ranges, and zero-offset events while the window has no focus
        if (event.start > 0 && (event.end != 0 || hasWindowFocus())) {

            // Scroll fraction, 0 = not scrolled
            val scroll = Math.abs(event.end.toFloat()) / event.start

            // Each row gets its own window, so rows drop out one after another as the scroll
            // fraction grows. For example, with start 200 and end -100 the fraction is 0.5, which
            // lies inside the name's 0.4 to 0.7 window and past the end of the 0.3 to 0.6
            // member-since window and the 0.3 end of the descriptor window.
            userProfileNameView.let { it.alpha = easeOutInterpolator.setStartPercent(0.4f).setEndPercent(0.7f).getInterpolation(scroll) }
            userProfileMemberSinceView.let { it.alpha = easeOutInterpolator.setStartPercent(0.3f).setEndPercent(0.6f).getInterpolation(scroll) }
            // Only the end percent is set here, so if the setters store their values, the start
            // percent is whatever the member-since line above left on the shared interpolator.
            // Moving this line would change when the rating row fades.
            userProfileRatingContainerView.let { it.alpha = easeOutInterpolator.setEndPercent(0.4f).getInterpolation(scroll)}
            userProfileDescriptorContainerView.let { it.alpha = easeOutInterpolator.setStartPercent(0f).setEndPercent(0.3f).getInterpolation(scroll) }
            userProfileImage.let {
                it.alpha = imageAlphaInterpolator.getInterpolation(scroll)
                // The same value goes to both axes, so the avatar shrinks without distortion.
                val scale = imageScaleInterpolator.getInterpolation(scroll)
                it.scaleX = scale
                it.scaleY = scale
            }
        }
    }

    fun setUserName(name: String, visibility: Int) {
        userProfileNameView.text = name
        userProfileNameView.visibility = visibility
    }

    fun setUserImagePlus(hasPlus: Boolean) {
        userProfileImage.hasPlus = hasPlus
    }

    fun setUserIcon(icon: Drawable) {
        userProfileImage.image = icon
    }

    fun setUserImageUrl(imageUrl: String) {
        userProfileImage.userImageUrl = imageUrl
    }

    fun setImageClickListener(listener: OnClickListener) {
        userProfileImage.setOnClickListener(listener)
    }

    fun clearImageClickListener() {
        userProfileImage.setOnClickListener(null)
    }

    fun setMemberSince(memberSince: String, visibility: Int) {
        userProfileMemberSinceView.text = memberSince
        userProfileMemberSinceView.visibility = visibility
    }

    fun hideRatings() {
        userProfileRatingBarView.setVisible(false)
        userProfileRatingsNumberView.setVisible(false)
    }

    fun setRating(rating: Float, count: Int) {
        // count is passed both as the plural selector and as the format argument, so the locale's
        // plural rules choose the wording and the number is shown in it.
        val ratingText = userProfileRatingsNumberView.resources.getQuantityString(R.plurals.user_profile_ratings_count, count, count)
        userProfileRatingsNumberView.text = ratingText
        userProfileRatingsNumberView.setVisible(true)

        userProfileRatingBarView.rating = rating
        userProfileRatingBarView.setVisible(true)
    }

    /**
     * The icon view and the caption view share one visibility, so they always appear or vanish
     * together.
     */
    fun setSingleVerifiedText(text: String, icon1: Drawable?, icon2: Drawable?, icon3: Drawable?, icon4: Drawable?, visibility: Int) {
        userProfileSingleVerifiedTextView.caption = text
        userProfileSingleVerifiedTextView.textIcon1 = icon1
        userProfileSingleVerifiedTextView.textIcon2 = icon2
        userProfileSingleVerifiedTextView.textIcon3 = icon3
        userProfileSingleVerifiedTextView.textIcon4 = icon4
        userProfileSingleVerifiedTextView.visibility = visibility
        userProfileSingleVerifiedIconView.visibility = visibility
    }

    fun setReplyRate(replyRateText: String, visibility: Int) {
        userProfileReplyRateView.text = replyRateText
        userProfileReplyRateView.visibility = visibility
    }

    fun setDescriptorDivider1Visibility(visibility: Int) {
        user_profile_descriptor_divider_1.visibility = visibility
    }

    fun setReplyTime(replyTimeText: String, visibility: Int) {
        userProfileReplyTimeView.text = replyTimeText
        userProfileReplyTimeView.visibility = visibility
    }

    fun setDescriptorDivider2Visibility(visibility: Int) {
        user_profile_descriptor_divider_2.visibility = visibility
    }

    fun setVerified(verifiedText: String, icon1: Drawable?, icon2: Drawable?, icon3: Drawable?, icon4: Drawable?, visibility: Int) {
        userProfileVerifiedView.text = verifiedText
        userProfileVerifiedView.textIcon1 = icon1
        userProfileVerifiedView.textIcon2 = icon2
        userProfileVerifiedView.textIcon3 = icon3
        userProfileVerifiedView.textIcon4 = icon4
        userProfileVerifiedView.visibility = visibility
    }

    fun setDescriptorContainerVisibility(visibility: Int) {
        userProfileDescriptorContainerView.visibility = visibility
    }

    /**
     * When the prompt is visible, this hides the name, member-since, verified and nudge views
     */
    fun showSignInPrompt(text: String, visibility: Int) {
        // Other views are hidden only when the prompt is shown. Passing any other visibility does
        // not bring them back, so callers must restore them through their own setters.
        if (visibility == View.VISIBLE) {
            userProfileNameView.visibility = View.GONE
            userProfileMemberSinceView.visibility = View.GONE
            userProfileSingleVerifiedIconView.visibility = View.GONE
            userProfileSingleVerifiedTextView.visibility = View.GONE
            userProfileUpdateNudgeDividerView.visibility = View.GONE
            userProfileCompleteProfileNudgeView.visibility = View.GONE
        }

        userProfileSignInSuggestionView.text = text
        userProfileSignInSuggestionView.visibility = visibility
        userProfileSignInButton.visibility = visibility
        // The click listener is replaced on every call, whatever visibility is passed.
        userProfileSignInButton.setOnClickListener(object: View.OnClickListener {

            override fun onClick(view: View) {
                AnalyticsBuilder().useDefaultPageName().setCategoryName("SignIn").setLabel("MyAds").trackSecondaryAction("LoginRegChoice")
                // If no app activity can be found from this view's context, the analytics event is
                // still sent but no login screen opens.
                val appActivity = MiscUtils.findAppActivity(context)
                appActivity?.gotoLoginActivity(null, null)
            }
        })
    }

    /**
     * Cast holds because initPresenter always creates an UserProfilePresenter.
     */
    fun refresh() {
       (presenter as UserProfilePresenter).getDefaultName()
    }

    /**
     * The divider and the nudge share one visibility. A null listener removes any earlier click
     * handler from the nudge.
     */
    fun setCompleteProfileNudge(progress: Int, visibility: Int, listener: OnClickListener?) {
        userProfileUpdateNudgeDividerView.visibility = visibility
        userProfileCompleteProfileNudgeView.progress = progress
        userProfileCompleteProfileNudgeView.visibility = visibility
        userProfileCompleteProfileNudgeView.setOnClickListener(listener)
    }

    /**
     * Until the profile has loaded, the header shows the default avatar.
     */
    fun setLoaded(loaded: Boolean) {
        // Passing true changes nothing, so the loaded avatar has to come from setUserIcon or
        // setUserImageUrl. If the drawable cannot be loaded, the current image is kept.
        if (!loaded) {
            androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_avatar_large)?.let { setUserIcon(it) }
        }
    }

    /**
     * Writes the same hasPlus flag on the avatar as setUserImagePlus.
     */
    fun setHasPlus(hasPlus: Boolean) {
        userProfileImage.hasPlus = hasPlus
    }

    /**
     * The ad and the user id go straight to the presenter, which decides what the header shows.
     */
    fun setAd(ad: Ad) {
        presenter.setAd(ad)
    }

    fun setUserId(userId: String) {
        presenter.setUserId(userId)
    }
}
