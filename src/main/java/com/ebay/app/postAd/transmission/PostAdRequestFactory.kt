/*
 * Builds the Retrofit call that sends an ad, choosing between updating an existing ad, posting for
 * the logged-in user, or creating it without a user. Before choosing, it may fill in the poster
 * contact name from the user's display name, based on the category's cached post metadata.
 */
package com.ebay.app.postAd.transmission

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.categories.CategoryPostMetadataCache
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.userAccount.UserAccountManager
import retrofit2.Call

class PostAdRequestFactory(private val apiProxyInterface: ApiService = ApiRepositoryImpl.getInstance(),
                           private val userManager: UserAccountManager = UserAccountManager.getInstance(),
                           private val postMetaDataRepository: CategoryPostMetadataCache = CategoryPostMetadataCache.getInstance()) {

    fun createPostCall(postAdEvent: PostAdEvent): Call<Ad> {
        val ad = postAdEvent.ad
        // With no cached metadata for the category, the name is left untouched. Any value other
        // than "unsupported" sets it.
        postMetaDataRepository.getCached(postAdEvent.ad.categoryId)?.apply {
            if (posterContactNameSupported != "unsupported") {
                ad.posterContactName = userManager.userStore.displayName
            }
        }

        val postAdCall: Call<Ad>
        // Order matters: an id only counts when the user is logged in. Logged in with id "42"
        // updates; logged in with a null or empty id posts; logged out always uses createAd, even
        // if the ad has an id.
        when {
            hasValidAdId(postAdEvent.ad) -> postAdCall = apiProxyInterface.updateAdForUser(userManager.loggedInUsername, userManager.userId, postAdEvent.ad.id, ad)
            isUserLoggedIn() -> postAdCall = apiProxyInterface.postAdForUser(userManager.loggedInUsername, userManager.userId, ad)
            else -> postAdCall = apiProxyInterface.createAd(postAdEvent.ad)
        }
        return postAdCall
    }

    private fun hasValidAdId(ad: Ad) = isUserLoggedIn() && !ad.id.isNullOrEmpty()

    private fun isUserLoggedIn() = userManager.isLoggedIn
}
