/*
 * Keeps canned quick replies per ad id in a concurrent map and publishes them as sticky EventBus
 * events instead of returning them from the load methods. loadQuickReplies fetches per-ad replies
 * from the API when ad payment is enabled, and otherwise uses the buyer responses from the message
 * box config. loadQuickRepliesForCategory uses the seller responses unless the ad's category is
 * blacklisted. Both methods repost a cached entry without rebuilding it. One shared instance is
 * created lazily through a holder object.
 */
package com.ebay.app.quickReply.repositories

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.categories.models.Category
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.common.networking.api.SimpleApiCallback
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.messageBox.config.MessageBoxConfig
import com.ebay.app.messageBox.conversations.ConversationRepository
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.quickReply.data.QuickReplyList
import com.ebay.app.quickReply.data.QuickReplyText
import com.ebay.app.quickReply.mappers.QuickReplyMapper
import com.ebay.app.quickReply.models.CannedReply
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap

/**
 * Repository where Quick Replies are fetched, cached and post
 */
class QuickReplyRepository private constructor(
        private val appConfig: AppConfig = AppConfig.instanceOf(),
        private val apiProxy: ApiService = ApiRepositoryImpl.default,
        private val messageBoxConfig: MessageBoxConfig = MessageBoxConfig.getInstance(),
        private val conversationRepository: ConversationRepository = ConversationRepositoryImpl.getInstance(),
        private val categoryRepository: CategoryManager = CategoryManager.getInstance()
) {

    /**
     * Read once, when the singleton is constructed.
     */
    private val sellerBlacklist = appConfig.sellerQuickReplyBlacklist

    /**
     * Both load paths write to this map under the same ad id, so whichever path runs first for an
     * ad decides what later calls post. A cached empty list is still non-null, so it is reposted
     * rather than rebuilt.
     */
    private val quickRepliesCache:ConcurrentHashMap<String, List<CannedReply>>
            = ConcurrentHashMap()

    val buyerQuickReplies: List<CannedReply>
        get() {
            // Maps the config strings again on every access, so each read returns a fresh list.
            return QuickReplyMapper().mapStrings(messageBoxConfig.buyerCannedResponses)
        }

    private val sellerQuickReplies: List<CannedReply>
        get() {
            return QuickReplyMapper().mapStrings(messageBoxConfig.sellerCannedResponses)
        }

    private fun postQuickReplies(quickReplies: List<CannedReply>) {
        // Sticky, so a subscriber that registers after the post still receives the latest list.
        EventBus.getDefault().postSticky(QuickReplyList(quickReplies))
    }

    private fun postError(apiError: ApiError){
        EventBus.getDefault().postSticky(QuickReplyText(apiError.message))
    }

    /**
     * Returns null both for a null id and for an ad that has nothing cached yet.
     */
    fun getQuickReplies(adId: String?): List<CannedReply>? {
        return if (adId != null) {
            quickRepliesCache[adId]
        } else null
    }

    fun loadQuickReplies(adId: String) {
        if (appConfig.isAdPaymentEnabled) {
            val cachedQuickReplies = getQuickReplies(adId)
            when (cachedQuickReplies) {
                null -> {
                    // The result arrives asynchronously, and only success or failure events report
                    // it to callers.
                    apiProxy.getQuickReplies(adId)
                            .enqueue(object : SimpleApiCallback<List<CannedReply>>() {
                                override fun onSuccess(data: List<CannedReply>) {
                                    // An empty response is not cached, so the next call for this
                                    // ad requests it again.
                                    if(!data.isNullOrEmpty()) {
                                        quickRepliesCache[adId] = data
                                        postQuickReplies(data)
                                    }else onFail(ApiError(ApiErrorCode.SERVER_SIDE_ERROR, 404, "Empty quick replies received."))
                                }

                                override fun onFail(apiError: ApiError) {
                                    postError(apiError)
                                }
                            })
                }
                else ->
                    postQuickReplies(cachedQuickReplies)
            }
        } else {
            val buyerQuickReplies = buyerQuickReplies
            // Caches the buyer replies under this ad id.
            quickRepliesCache[adId] = buyerQuickReplies
            postQuickReplies(buyerQuickReplies)
        }
    }

    fun loadQuickRepliesForCategory(adId: String) {
        val cachedQuickReplies = getQuickReplies(adId)
        when(cachedQuickReplies){
            null -> {
                val conversation = conversationRepository.getConversationForAd(Ad(adId))
                // The category comes from the ad's conversation.
                val category = categoryRepository.get(conversation?.adCategoryId) as Category

                val quickReplies =
                    when {
                        // A blacklisted parent also matches its child categories through
                        // equalsOrHasParent, and the resulting empty list is cached for the ad.
                        sellerBlacklist.any { category.equalsOrHasParent(it) } -> emptyList()
                        else -> sellerQuickReplies.toList()
                    }
                quickRepliesCache[adId] = quickReplies
                postQuickReplies(quickReplies)

            }
            else -> postQuickReplies(cachedQuickReplies)
        }
    }

    companion object {
        @JvmStatic
        val instance: QuickReplyRepository by lazy { SingletonHolder.instance }
    }

    /**
     * The instance is built on first access to instance, using the default dependencies.
     */
    private object SingletonHolder {
        val instance = QuickReplyRepository()
    }
}
