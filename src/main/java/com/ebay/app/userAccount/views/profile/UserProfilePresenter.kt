/*
 * Fills an `AdListUserProfileView` from the profile and optional ad held by the base presenter,
 * and redraws it when the signed-in user's own ads change. `updateView` binds the header, name,
 * member-since line, ratings and descriptor line in turn, then decides whether to show the
 * complete-profile nudge. One resolved image URL drives the plus badge, the picture click action
 * and the nudge, and it prefers a CAS/VIP logo over the profile image. Listening to
 * `MyAdsRepository` starts in `onStart` or `getDefaultName` only when no ad is loaded, and
 * `onStop` removes the listener. Both edit actions open `EditUserProfileActivity` only while the
 * `extraExtraLargeImageSize` config flag is on.
 */
package com.ebay.app.userAccount.views.profile

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.profile.AdRepository
import com.ebay.app.common.profile.UserProfileManager
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ConnectivityChecker
import com.ebay.app.common.utils.ResourceProvider
import com.ebay.app.myAds.repositories.MyAdsRepository
import com.ebay.app.p2pPayments.config.PayPalConfig
import com.ebay.app.userAccount.SellerInfoFormatter
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.edit.activities.EditUserProfileActivity
import com.ebay.app.userAccount.views.AdListUserProfileView

/**
 * Binds a user profile to an [AdListUserProfileView] and refreshes it when the user's own ads change.
 */
class UserProfilePresenter(view: AdListUserProfileView,
                           userProfileRepository: UserProfileManager,
                           userManager: UserAccountManager,
                           private val resourceRetriever: ResourceProvider,
                           userProfileStringFormatter: SellerInfoFormatter,
                           appConfig: AppConfig,
                           paymentConfig: PayPalConfig,
                           private val myAdsRepository: MyAdsRepository,
                           contextUtils: ConnectivityChecker) : BaseUserPresenter<AdListUserProfileView>(
        view, null, resourceRetriever, userProfileStringFormatter, userProfileRepository, appConfig, paymentConfig, userManager, contextUtils) {

    /**
     * Every delivered page, addition or removal triggers `scheduleUpdate`, and all other
     * repository callbacks keep the no-op behaviour.
     */
    private val adUpdateListener = object : AdRepository.AdRepositoryUpdateListener.NoOpAdRepositoryUpdateListener() {
        override fun onDeliverAdsList(ads: List<Ad>, isLastPage: Boolean) {
            scheduleUpdate()
        }

        override fun onAdAdded(position: Int, addedAd: Ad) {
            scheduleUpdate()
        }

        override fun onAdRemoved(removedAd: Ad) {
            scheduleUpdate()
        }
    }

    // Uses the shared singleton instances
    constructor(view: AdListUserProfileView) : this(
            view = view,
            userProfileRepository = UserProfileManager.getInstance(),
            userManager = UserAccountManager.getInstance(),
            resourceRetriever = AppInstance.getInstance(),
            userProfileStringFormatter = SellerInfoFormatter(),
            appConfig = AppConfig.instanceOf(),
            paymentConfig = PayPalConfig.getInstance(),
            myAdsRepository = MyAdsRepository.getInstance(),
            contextUtils = ConnectivityChecker()
    )

    /**
     * Viewing another user's profile, or a profile reached through an ad, never registers the
     * listener.
     */
    override fun onStart() {
        // only listen for user ads repository updates if we do not get an ad loaded
        if (ad == null && isOwnProfile) {
            myAdsRepository.addAdUpdatedListener(adUpdateListener)
        }
    }

    /**
     * The listener is removed whether or not `onStart` added it.
     */
    override fun onStop() {
        myAdsRepository.removeAdUpdatedListener(adUpdateListener)
    }

    /**
     * True if the loaded profile belongs to the signed-in user.
     */
    private val isOwnProfile: Boolean
        get() = userIdOrNull != null && userIdOrNull == accountManager.userId

    /**
     * Each binder reads the current profile and ad again, so a scheduled update redraws everything
     * from the latest state.
     */
    override fun updateView() {
        // bind the profile image and its plus badge
        bindProfileHeader()
        // bind the name
        bindDisplayName()
        // bind the member since line below the display name
        bindResponseRate()
        // bind the star rating
        bindRatings()
        bindDescriptors()

        updateImageState()
    }

    /**
     * The nudge shows only for a signed-in user with ad-wide allowed, on their own profile, with
     * no image and at least one own ad. For example, an own profile without a picture and with
     * zero ads falls through to the last branch and stays hidden.
     */
    private fun updateImageState() {
        when {
            isLoggedOut() -> hideImageAction()
            isNotPlus() -> hideImageAction()
            isOwnProfileWithImage() -> hideImageAction()
            isOwnProfileWithoutImage() -> showImageAction()
            else -> hideImageAction()
        }
    }

    private fun hideImageAction() = view.setCompleteProfileNudge(0, View.GONE, null)

    private fun showImageAction() = view.setCompleteProfileNudge(2, View.VISIBLE, View.OnClickListener {
        openEditProfile()
    })

    private fun isLoggedOut() = !accountManager.isLoggedIn

    private fun isNotPlus() = !appConfig.isAdWideAllowed

    private fun isOwnProfileWithImage() = isOwnProfile && resolveImageUrl() != null

    /**
     * `currentSize` of at least 1 means the user already has an ad in the repository.
     */
    private fun isOwnProfileWithoutImage() = isOwnProfile && resolveImageUrl() == null && myAdsRepository.currentSize >= 1

    private fun bindProfileHeader() {
        view.setUserIcon(defaultUserImagePlaceholder)
        // The placeholder is set first, so it stays visible when no URL is loaded further down.
        view.setHasPlus(appConfig.isAdWideAllowed && !hasImageUrl())
        bindProfileImage()
    }

    /**
     * The branches are checked in order, so the third one only matches an own profile with no
     * image while ad-wide is off. Of the branches, only the first two change both the plus badge
     * and the click action; the third sets just the click action and the last two set just the
     * badge and picture.
     */
    private fun bindProfileImage() {
        val url = resolveImageUrl()
        when {
            isOwnProfile && url != null -> {
                view.setImageClickListener(object : View.OnClickListener {
                    override fun onClick(clickedView: View?) {
                        openEditProfile()
                    }
                })
                view.setUserImagePlus(false)
                view.setUserImageUrl(url)
            }
            isOwnProfile && url == null && appConfig.isAdWideAllowed -> {
                view.setUserImagePlus(true)
                view.setImageClickListener(object : View.OnClickListener {
                    override fun onClick(clickedView: View?) {
                        openPhotoEditDialog()
                    }
                })
            }
            isOwnProfile && !appConfig.isAdWideAllowed -> {
                view.setImageClickListener(object : View.OnClickListener {
                    override fun onClick(clickedView: View?) {
                        openEditProfile()
                    }
                })
            }
            // Other users' profiles get a picture but no click action from this method.
            url != null -> {
                view.setUserImagePlus(false)
                view.setUserImageUrl(url)
            }
            else -> {
                view.setUserImagePlus(false)
            }
        }
    }

    private fun openEditProfile() {
        // While the flag is off, a tap does nothing.
        if(appConfig.extraExtraLargeImageSize) {
            val context = view.context
            val myIntent = Intent(context, EditUserProfileActivity::class.java)
            view.context.startActivity(myIntent)

        }
    }

    private fun openPhotoEditDialog() {
        if(appConfig.extraExtraLargeImageSize) {
            AnalyticsBuilder()
                .setCategoryName("EditProfile")
                .trackSecondaryAction("ProfilePhotoEditBegin")
            val context = view.context
            val myIntent = Intent(context, EditUserProfileActivity::class.java)
            // This extra asks the edit screen to open its image-source dialog straight away.
            myIntent.putExtra("StartSelectImageSourceDialog", true)
            view.context.startActivity(myIntent)

        }
    }

    /**
     * Will return the image url to use for the profile if available. If there is a CAS/VIP logo it will use that,
     * otherwise it will use the profile image.
     *
     * @return The image url to use for the profile or null.
     */
    private fun resolveImageUrl(): String? =
        when {
            // For example, a CAS ad with a logo URL wins over a profile that also has an image.
            // Without an ad, a non-null `profileImage` comes before `profileImageUrl`, and an
            // empty `profileImageUrl` counts as none.
            profile == null -> null
            hasCasVipLogo() -> profile?.casVipLogoURL
            profile?.profileImage != null -> profile?.profileImage.toString()
            !TextUtils.isEmpty(profile?.profileImageUrl) -> profile?.profileImageUrl
            else -> null
        }

    private fun hasCasVipLogo(): Boolean {
        // A non-null logo URL counts even when empty, unlike `hasImageUrl`, which rejects empty
        // strings.
        return ad != null && ad?.isCASAd == true && profile?.casVipLogoURL != null
    }

    private val defaultUserImagePlaceholder: Drawable
        get() = resourceRetriever.getDrawable(R.drawable.ic_user_profile_image_placeholder)

    private fun bindDescriptors() {

        val hasResponseTime = hasResponseTimeText()
        val hasResponseRate = hasResponseRate()
        val isSocialLogin = this.isSocialLogin
        val hasVerifiedContact = hasVerifiedContact()

        // With neither response metric, the descriptor row collapses into one verified line, which
        // is only written when a profile is loaded.
        if (!hasResponseTime && !hasResponseRate) {
            view.setDescriptorContainerVisibility(View.GONE)

            // Only show the payment logo for a verified contact
            if (profile != null) {
                // A social login shows the provider name in place of the confirmed-email text.
                val text = if (isSocialLogin) socialProviderName() else resourceRetriever.getString(R.string.ConfirmedEmail)
                view.setSingleVerifiedText(text, if (hasVerifiedContact) paypalLogoDrawable else null, null, null, null, View.VISIBLE)
            }
        } else {
            view.setDescriptorContainerVisibility(View.VISIBLE)
            view.setSingleVerifiedText("", null, null, null, null, View.GONE)
            bindDescriptorTexts(hasResponseTime, hasResponseRate, isSocialLogin, hasVerifiedContact, isPlusBadgeEnabled)
        }
    }

    private val isSocialLogin: Boolean
        get() = isGoogleLogin || isFacebookLogin

    private fun hasResponseRate(): Boolean {
        // The elvis binds tighter than `>`, so a null rate becomes 0. The check passes only when
        // the `toInt` result is above zero.
        return profile != null && profile?.responseRate != null && profile?.responseRate?.toInt() ?: 0 > 0
    }

    /**
     * The profile carries no phone verification, so only a verified e-mail counts.
     */
    private fun hasPhoneVerified(): Boolean = false

    /**
     * The formatted registration date, or null when the profile has none.
     */
    private val memberSinceText: String?
        get() = if (hasRegistrationDate()) formattedRegistrationDate else null

    private fun hasResponseTimeText(): Boolean {
        return !TextUtils.isEmpty(responseTime)
    }

    private fun hasVerifiedContact(): Boolean {
        return isEmailVerified() || hasPhoneVerified()
    }

    /**
     * Each metric and its divider are shown or hidden together, so a hidden metric leaves no stray
     * divider.
     */
    private fun bindDescriptorTexts(hasResponseTime: Boolean,
                                    hasResponseRate: Boolean,
                                    isSocialLogin: Boolean,
                                    hasVerifiedContact: Boolean,
                                    isPlusEnabled: Boolean) {

        if (hasResponseTime) {
            view.setReplyTime(responseTime, View.VISIBLE)
            view.setDescriptorDivider1Visibility(View.VISIBLE)
        } else {
            view.setReplyTime("", View.GONE)
            view.setDescriptorDivider1Visibility(View.GONE)
        }
        if (hasResponseRate) {
            view.setReplyRate(responseRate, View.VISIBLE)
            view.setDescriptorDivider2Visibility(View.VISIBLE)
        } else {
            view.setReplyRate("", View.GONE)
            view.setDescriptorDivider2Visibility(View.GONE)
        }
        val paypalDrawable = if (hasVerifiedContact) paypalLogoDrawable else null
        // The verified line is always visible here, with the PayPal logo only for a verified
        // contact, which here means a verified e-mail.
        view.setVerified(buildDescriptorText(isSocialLogin, isPlusEnabled), paypalDrawable, null, null, null, View.VISIBLE)
    }


    /**
     * `isPlusEnabled` comes from `isPlusBadgeEnabled`, which is always false, so only the
     * verified-contact check picks the first part. For example, a verified Google user gets the
     * Email string followed by ", Google".
     */
    private fun buildDescriptorText(isSocialLogin: Boolean, isPlusEnabled: Boolean): String {
        val descriptorBuilder = StringBuilder()
        if (isPlusEnabled || hasVerifiedContact()) {
            descriptorBuilder.append(resourceRetriever.getString(R.string.Email))
        } else {
            descriptorBuilder.append(resourceRetriever.getString(R.string.ConfirmedEmail))
        }
        if (isPlusEnabled) {
            descriptorBuilder.append(", ").append(resourceRetriever.getString(R.string.RespondSMS))
        }
        if (isSocialLogin) {
            descriptorBuilder.append(", ").append(socialProviderName())
        }
        return descriptorBuilder.toString()
    }

    private fun socialProviderName(): String {
        // If both providers are listed, Facebook is reported.
        return if (isFacebookLogin) "Facebook" else if (isGoogleLogin) "Google" else ""
    }

    private val isGoogleLogin: Boolean
        /**
         * True if the profile lists google as a social provider. Not checked for the signed-in user's own profile.
         */
        get() {
            if (accountManager.isLoggedIn && isOwnProfile) {
                return false
            } else if (profile != null && profile?.socialProviders != null) {
                for (s in profile?.socialProviders!!) {
                    // The match ignores case, so "Google" and "GOOGLE" both count.
                    if ("google" == s.toLowerCase()) {
                        return true
                    }
                }
            }
            return false
        }

    private val isFacebookLogin: Boolean
        /**
         * True if the profile lists facebook as a social provider. Not checked for the signed-in user's own profile.
         */
        get() {
            if (accountManager.isLoggedIn && isOwnProfile) {
                return false
            } else if (profile != null && profile?.socialProviders != null) {
                for (s in profile?.socialProviders!!) {
                    if ("facebook" == s.toLowerCase()) {
                        return true
                    }
                }
            }
            return false
        }

    private val paypalLogoDrawable: Drawable?
        get() = resourceRetriever.getDrawable(R.drawable.ic_paypal_logo_long)

    private fun bindRatings() {
        val ratings = profile?.userRatings
        // A ratings object with a total of zero is hidden like a missing one.
        if (ratings == null || ratings.ratingCounts.total <= 0) {
            view.hideRatings()
        } else {
            view.setRating(ratings.averageRating, ratings.ratingCounts.total)
        }
    }


    private fun bindResponseRate() {
        val memberSince = memberSinceText
        if (memberSince == null) {
            view.setMemberSince("", View.GONE)
        } else {
            view.setMemberSince(memberSince, View.VISIBLE)
        }
    }

    private fun bindDisplayName() = view.setUserName(displayNameOrFallback, View.VISIBLE)

    /**
     * When logged out, clears the profile and shows the "sign in to get the most out of AppName" prompt.
     * When logged in, hides the prompt and, if no ad is loaded, listens for updates of the user's ads and profile.
     */
    fun getDefaultName() {
        // Clearing the profile comes before the prompt, so later bindings see no profile.
        if (!accountManager.isLoggedIn) {
            setProfile(null)
            val promptText = resourceRetriever.getString(R.string.SignInToGetTheMost, resourceRetriever.getString(R.string.app_name))
            view.showSignInPrompt(promptText, View.VISIBLE)
            view.setUserImagePlus(false)
            view.clearImageClickListener()
        } else {
            view.showSignInPrompt("", View.GONE)
            // This path, like `onStart`, only watches the user's ads and profile when no ad is
            // loaded.
            if (ad == null) {
                myAdsRepository.addAdUpdatedListener(adUpdateListener)
                startListening(userProfileManager)
            }
        }
    }

    /**
     * An empty string counts as no image, so the plus badge is shown for it.
     */
    private fun hasImageUrl(): Boolean = !resolveImageUrl().isNullOrEmpty()

    private val isPlusBadgeEnabled: Boolean
        get() {
            // Always false, so `buildDescriptorText` never appends the RespondSMS text.
            return false
        }
}
