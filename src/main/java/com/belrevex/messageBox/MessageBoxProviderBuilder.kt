/*
 * Assembles the MessageBoxProvider that MessageBox.initialize takes, from an Application plus
 * eleven replaceable components. Callers overwrite only the public vars they need before calling
 * build. build passes the current values positionally, in the same order as the provider's
 * constructor parameters.
 */
package com.belrevex.messageBox

import android.app.Application
import com.belrevex.messageBox.analytics.AnalyticsDispatcher
import com.belrevex.messageBox.analytics.AnalyticsReceiver
import com.belrevex.messageBox.network.ebayPictureService.ImageUrlMapper
import com.belrevex.messageBox.style.MessageBoxStyle
import com.belrevex.messageBox.style.MessageBoxStyleBuilder

/**
 * Builder for the [MessageBoxProvider]. If a sub-component is not provided, the default one will be used instead
 */
class MessageBoxProviderBuilder(private val application: Application) {
    /**
     * Every default is created when the builder is constructed, including ones that are
     * overwritten later.
     */
    var config: MessageBoxConfig = MessageBoxConfigBuilder().build()
    var style: MessageBoxStyle = MessageBoxStyleBuilder().build()
    /**
     * The default router shows a Toast for most destinations; see RouterBuilder.
     */
    var router: MessageBoxRouter = RouterBuilder().createRouter()
    var analyticsReceiver: AnalyticsReceiver = AnalyticsDispatcher().asReceiver()
    var conversationService: MessageBoxRepository = MessageBoxRepositoryBuilder().createRepository()
    var cannedMessageService: ConversationMessagesLoader = ConversationLoaderFactory().createLoader()
    var viewHolderFactory: ViewHolderFactory = ItemDelegateFactory().createDelegate()
    var sortableConversationInjector: ItemsLoader = ItemsLoaderFactory().createLoader()
    var sortableMessageInjector: ConversationLoader = ConversationLoaderFactory2().createLoader()
    /**
     * Unlike its neighbours, this default takes ImageUrlMapper.instance rather than building a new
     * object.
     */
    var imageUploader: StringTransformer = ImageUrlMapper.instance
    var viewProvider: ConversationRenderer = ConversationRendererFactory().createRenderer()

    /**
     * Reassigning a var after build does not change a provider that was already built. The
     * provider holds the same component objects the vars referenced at build time.
     */
    fun build() = MessageBoxProvider(
        application,
        config,
        style,
        router,
        analyticsReceiver,
        conversationService,
        cannedMessageService,
        viewHolderFactory,
        sortableConversationInjector,
        sortableMessageInjector,
        imageUploader,
        viewProvider
    )
}
