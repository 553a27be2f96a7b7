// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout ad_list_user_profile (the plugin does not run with kotlin-maven-plugin 2.x). Each one finds the
// view with the same id name in com.ebay.app.R under the receiver, typed as its callers use it.
package kotlinx.android.synthetic.main.ad_list_user_profile.view

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.views.TextWithImagesView
import com.ebay.app.userAccount.views.CompleteProfileNudgeView
import com.ebay.app.userAccount.views.ProfileDescriptorView
import com.ebay.app.userAccount.views.UserProfileImageView

/**
 * Every accessor here ends in !!, so a view whose id is not found under the receiver throws
 * NullPointerException on access in this stub, while the plugin's accessors have platform types
 * and hand back null, which fails only where it is used.
 */
val View.userProfileNameView: TextView get() = findViewById<TextView>(R.id.userProfileNameView)!!
val View.userProfileMemberSinceView: TextView get() = findViewById<TextView>(R.id.userProfileMemberSinceView)!!
val View.userProfileRatingContainerView: View get() = findViewById<View>(R.id.userProfileRatingContainerView)!!
val View.userProfileDescriptorContainerView: View get() = findViewById<View>(R.id.userProfileDescriptorContainerView)!!
val View.userProfileImage: UserProfileImageView get() = findViewById<UserProfileImageView>(R.id.userProfileImage)!!
val View.userProfileRatingBarView: RatingBar get() = findViewById<RatingBar>(R.id.userProfileRatingBarView)!!
val View.userProfileRatingsNumberView: TextView get() = findViewById<TextView>(R.id.userProfileRatingsNumberView)!!
val View.userProfileSingleVerifiedTextView: TextWithImagesView get() = findViewById<TextWithImagesView>(R.id.userProfileSingleVerifiedTextView)!!
val View.userProfileSingleVerifiedIconView: View get() = findViewById<View>(R.id.userProfileSingleVerifiedIconView)!!
val View.userProfileReplyRateView: ProfileDescriptorView get() = findViewById<ProfileDescriptorView>(R.id.userProfileReplyRateView)!!
val View.userProfileReplyTimeView: ProfileDescriptorView get() = findViewById<ProfileDescriptorView>(R.id.userProfileReplyTimeView)!!
val View.userProfileVerifiedView: ProfileDescriptorView get() = findViewById<ProfileDescriptorView>(R.id.userProfileVerifiedView)!!
val View.user_profile_descriptor_divider_1: View get() = findViewById<View>(R.id.user_profile_descriptor_divider_1)!!
val View.user_profile_descriptor_divider_2: View get() = findViewById<View>(R.id.user_profile_descriptor_divider_2)!!
val View.userProfileSignInSuggestionView: TextView get() = findViewById<TextView>(R.id.userProfileSignInSuggestionView)!!
val View.userProfileSignInButton: View get() = findViewById<View>(R.id.userProfileSignInButton)!!
val View.userProfileUpdateNudgeDividerView: View get() = findViewById<View>(R.id.userProfileUpdateNudgeDividerView)!!
val View.userProfileCompleteProfileNudgeView: CompleteProfileNudgeView get() = findViewById<CompleteProfileNudgeView>(R.id.userProfileCompleteProfileNudgeView)!!
