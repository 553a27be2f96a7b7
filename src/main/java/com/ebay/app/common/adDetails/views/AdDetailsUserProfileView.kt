/*
 * A profile header on the ad details screen that inflates its own layout and exposes setters and
 * hiders that a presenter calls to fill in the seller's name, ad count, member-since text,
 * ratings, verification, PayPal logo and response time. Each of these looks up its child view by
 * id and toggles its visibility, so a field shows only once its setter runs and stays as it is
 * until a matching hide call. Tapping the profile container tracks an analytics action and opens
 * the poster's ad list, but only once the presenter holds an ad. While the view is not visible, or
 * while fadeIn runs, outside alpha changes are ignored, so only the fade animation drives alpha
 * during that time.
 */
package com.ebay.app.common.adDetails.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ebay.app.R
import com.ebay.app.common.adDetails.views.actions.AdDetailsUserProfilePresenter
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.analytics.AnalyticsUtils
import com.ebay.app.common.utils.extensions.setStartDrawableRes
import com.ebay.app.common.utils.extensions.setVisible
import com.ebay.app.common.views.RoundedImageView
import com.ebay.app.search.activities.PostersAdListActivity
import com.ebay.app.userAccount.views.ProfileHeaderView

/**
 * Android view showing User's Profile Details as plain strings
 */
open class AdDetailsUserProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ProfileHeaderView(context, attrs, defStyle) {
    /**
     * True from the start of fadeIn until its animation ends; it blocks a second fadeIn and any
     * outside setAlpha call during that span.
     */
    private var isAnimating = false

    init {
        // Attaching to this view makes the layout's views children of it, which every findViewById
        // call below relies on.
        LayoutInflater.from(context).inflate(R.layout.ad_details_user_profile, this, true)

        findViewById<ConstraintLayout>(R.id.profileContainerView).setOnClickListener {
            // With no ad in the presenter yet, a tap does nothing: no tracking and no navigation.
            presenter.ad?.let { ad ->
                val analyticsBuilder = AnalyticsBuilder()
                    .setAd(ad)
                    .setPageName(AnalyticsUtils.getVipStatus(ad))

                // Tracked before the activity starts, with the page name taken from the ad's VIP
                // status.
                analyticsBuilder.trackSecondaryAction("RelatedAdSearch")

                val newIntent = PostersAdListActivity.createIntent(ad)
                context.startActivity(newIntent)
            }
        }
    }

    override fun initPresenter() {
        // The click handler in init reads the ad from this presenter.
        presenter = AdDetailsUserProfilePresenter(this)
    }

    fun loadProfileImage() {
        loadAvatar(findViewById<RoundedImageView>(R.id.profileImageView), R.drawable.ic_user_profile_image_placeholder)
    }

    fun hideAdCount() {
        findViewById<TextView>(R.id.userAdCountView).setVisible(false)
    }

    fun hideMemberSince() {
        findViewById<TextView>(R.id.userProfileMemberSinceView).setVisible(false)
    }

    fun setVerificationText(verificationText: String) {
        findViewById<TextView>(R.id.verificationView).text = verificationText
        // The text is set before the view is shown, so the verification line never appears with
        // stale text.
        findViewById<TextView>(R.id.verificationView).setVisible(true)
    }

    fun setRatings(ratings: Float, count: Int) {
        findViewById<TextView>(R.id.userProfileRatingsNumberView).apply {
            // The count picks the plural form and also fills the placeholder, so 1 and 5 ratings
            // can read differently.
            text = resources.getQuantityString(
                R.plurals.user_profile_ratings_count,
                count,
                count
            )

            setVisible(true)
        }

        findViewById<RatingBar>(R.id.userProfileRatingBarView).apply {
            // The average value goes to the star bar, while count only feeds the label above.
            rating = ratings

            setVisible(true)
        }
    }

    fun hideRatings() {
        findViewById<RatingBar>(R.id.userProfileRatingBarView).setVisible(false)
        findViewById<TextView>(R.id.userProfileRatingsNumberView).setVisible(false)
    }

    fun hideVerification() {
        findViewById<TextView>(R.id.verificationView).setVisible(false)
    }

    fun showPaypalLogo() {
        findViewById<ImageView>(R.id.paypalLinkedLogoView).setVisible(true)
    }

    fun hidePaypalLogo() {
        findViewById<ImageView>(R.id.paypalLinkedLogoView).setVisible(false)
    }

    /**
     * Set seller's display name
     */
    fun setDisplayName(displayName: String) {
        findViewById<TextView>(R.id.userProfileNameView).apply {
            text = displayName
            setVisible(true)
        }
    }

    /**
     * Set seller's ad count
     */
    fun setAdCount(adCount: Int) {
        val adCountText = formatAdCount(adCount)

        findViewById<TextView>(R.id.userAdCountView).apply {
            text = adCountText
            setVisible(true)
        }
    }

    /**
     * Set member since date
     */
    fun setMemberSince(memberSinceText: String) {
        findViewById<TextView>(R.id.userProfileMemberSinceView).apply {
            text = memberSinceText
            setVisible(true)
        }
    }

    /**
     * Show Paypal icon
     */
    fun showPaypalIcon() {
        // Only the start drawable changes; visibility stays with setVerificationText and
        // hideVerification, and showEmailVerifiedIcon replaces the same drawable, so the last call
        // wins.
        findViewById<TextView>(R.id.verificationView)
            .setStartDrawableRes(getPaypalDrawableResId())
    }

    /**
     * Show email verified icon
     */
    fun showEmailVerifiedIcon() {
        findViewById<TextView>(R.id.verificationView)
            .setStartDrawableRes(getEmailVerifiedDrawableResId())
    }

    /**
     * Set Response Time
     */
    fun setResponseTime(userResponseTimeText: String) {
        findViewById<TextView>(R.id.userResponseTimeTextView).apply {
            text = userResponseTimeText
            setVisible(true)
        }

        // The layout, icon and divider are shown together with the text; hideResponseTime hides
        // the same four views.
        findViewById<LinearLayout>(R.id.userResponseTimeLayout).setVisible(true)
        findViewById<ImageView>(R.id.userResponseTimeIconView).setVisible(true)
        findViewById<View>(R.id.responseTimeDividerView).setVisible(true)
    }

    /**
     * Hide response time
     */
    fun hideResponseTime() {
        findViewById<LinearLayout>(R.id.userResponseTimeLayout).setVisible(false)
        findViewById<ImageView>(R.id.userResponseTimeIconView).setVisible(false)
        findViewById<TextView>(R.id.userResponseTimeTextView).setVisible(false)
        findViewById<View>(R.id.responseTimeDividerView).setVisible(false)
    }

    override fun setAlpha(alpha: Float) {
        // Requests are dropped while the view is INVISIBLE or GONE, or while fadeIn runs; for
        // example setAlpha(0.3f) in the middle of a fade leaves the animated value in place.
        if (visibility == View.VISIBLE && !isAnimating) {
            super.setAlpha(alpha)
        }
    }

    fun hideDisplayName() {
        findViewById<TextView>(R.id.userProfileNameView).setVisible(false)
    }

    fun fadeIn() {
        // The view is made visible even if a fade is already running, but a second animation is
        // never started.
        setVisible(true)
        if (!isAnimating) {
            isAnimating = true
            // The fade starts from the current alpha, so at alpha 1 it is flat but still holds
            // isAnimating for its length.
            val animation = ValueAnimator.ofFloat(alpha, 1f)
            with(animation) {
                // During this 500 ms delay isAnimating is already true, so outside setAlpha calls
                // are already being dropped.
                startDelay = 500
                // This calls super.setAlpha because the override above would reject every value
                // while isAnimating is true.
                addUpdateListener { animation ->
                    super.setAlpha(animation.animatedValue as Float)
                }

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // onAnimationEnd also runs after a cancel, so the flag never stays stuck.
                        isAnimating = false
                    }
                })
                start()
            }
        }
    }
}
