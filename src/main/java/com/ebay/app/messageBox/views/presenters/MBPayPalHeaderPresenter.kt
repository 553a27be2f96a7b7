/*
 * Drives the PayPal payment header shown above a message-box conversation, choosing which
 * statement and which action button it shows and handling taps on them. Conversation states passed
 * to bindConversationChanges are resolved into a conversation and its ad and pushed into
 * conversationSubject. The pipeline built in init then loads both users' profiles and the
 * conversation's payment and invite requests, and pushes the resulting PaypalHeaderViewModel
 * through viewModelSubject into updateHeaderView. That method works out whether the user is seller
 * or buyer and renders through PayPalHeaderView. The public action methods are called back from
 * the view, and paymentRequestId carries the pending payment id from rendering to review.
 */
package com.ebay.app.messageBox.views.presenters

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.AdSimpleViewModel
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.messageBox.InviteLinkTracker
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBoxSdk.activities.LifecycleHost
import com.ebay.app.messageBoxSdk.mapping.SdkToConversationMapper
import com.ebay.app.messageBoxSdk.reactiveWrappers.AdRepository
import com.ebay.app.messageBoxSdk.reactiveWrappers.ConversationRepositoryRx
import com.ebay.app.messageBoxSdk.reactiveWrappers.UserProfileReactiveRepository
import com.ebay.app.p2pPayments.limits.AmountLimitChecker
import com.ebay.app.p2pPayments.activities.P2pErrorActivity
import com.ebay.app.p2pPayments.models.P2pPayment
import com.ebay.app.p2pPayments.models.P2pState
import com.ebay.app.p2pPayments.models.P2pStatus
import com.ebay.app.p2pPayments.repositories.InviteRequestRepository
import com.ebay.app.p2pPayments.repositories.toApiError
import com.ebay.app.p2pPayments.repositories.PaymentRequestRepository
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.models.UserProfile
import com.ebay.core.networking.RetrofitException
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.isPendingConversation
import com.belrevex.messageBox.extensions.mapToConversation
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationBuilder
import com.belrevex.messageBox.models.ConversationState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class MBPayPalHeaderPresenter(
    private val mAppConfig: AppConfig,
    private val mAppSettings: AppSettingsManager,
    private val mUserManager: UserAccountManager,
    private val userProfileRepository: UserProfileReactiveRepository,
    private val mLinkTracker: InviteLinkTracker,
    private val mPayPalHeader: PayPalHeaderView,
    private val paymentRequestRepository: PaymentRequestRepository,
    private val inviteRequestRepository: InviteRequestRepository,
    private val userManager: UserAccountManager,
    private val sdkToGlobalMapper: SdkToConversationMapper = SdkToConversationMapper(),
    private val rxAdDetailsRetriever: AdRepository = AdRepository(),
    private val rxConversationRepository: ConversationRepositoryRx = ConversationRepositoryRx()
): LifecycleHost, DisposableOwner {

    /**
     * Builds the presenter from shared singletons. UserAccountManager.getInstance() is passed twice, so
     * mUserManager and userManager refer to the same object here.
     */
    constructor(payPalHeader: PayPalHeaderView):
            this(
                AppConfig.instanceOf(),
                AppSettingsManager.getInstance(),
                UserAccountManager.getInstance(),
                UserProfileReactiveRepository(),
                InviteLinkTracker.getInstance(),
                payPalHeader,
                PaymentRequestRepository.instance,
                InviteRequestRepository.instance,
                UserAccountManager.getInstance()
            )

    /**
     * Every subscription made here is added to this set; onDestroy clears it through
     * DisposableOwner.DisposableHelper, which ends both pipelines and any invite request still in
     * flight.
     */
    private val disposables = CompositeDisposable()

    /**
     * Each emitted view model is rendered by updateHeaderView through the subscription made in
     * init.
     */
    private val viewModelSubject = PublishSubject.create<PaypalHeaderViewModel>()

    /**
     * Fed only by bindConversationChanges; each pair starts one run of the loading pipeline in
     * init.
     */
    private val conversationSubject = PublishSubject.create<Pair<Conversation, Ad>>()

    /**
     * Only updatePaymentActions writes this, when the buyer has a pending payment request.
     * reviewPaymentRequest reads it and does nothing while it is null or blank.
     */
    private var paymentRequestId: String? = null

    /**
     * All header strings are resolved once at construction from the view's context, so the view
     * must already return a usable Context when the presenter is created.
     */
    private val statementLinkedText = mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalStatementLinked)
    private val statementPriceOverLimitText =
        mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalStatementPriceOverPayPalLimit)
    private val buttonLinkedText = mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalButtonLinked)
    private val buttonRequestSentText = mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalButtonRequestSent)
    private val buttonNotLinkedText = mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalButtonNotLinked)
    private val statementSellerLinkedText = mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalStatementSellerLinked)
    private val statementSellerNotLinkedText =
        mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalStatementSellerNotLinked)
    private val statementBuyerNotLinkedText =
        mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalStatementBuyerNotLinked)
    private val notAvailableText = mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalNotAvailable)
    private val buttonPayWithPayPalText = mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalButtonPayWithPayPal)
    private val buttonBuyerRequestSentText = mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalButtonBuyerRequestSent)
    private val statementBuyerInviteText = mPayPalHeader.getContext().getString(R.string.MessageBoxPayPalStatementBuyerInvite)
    private val buyerPendingPaymentButtonText = mPayPalHeader.getContext().getString(R.string.BuyerPendingPaymentButton)

    /**
     * Required by DisposableOwner so its helper can reach the same set that disposeSubscriptions
     * clears.
     */
    override val disposable: CompositeDisposable
        get() = disposables

    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
    }

    /**
     * This context is used for string lookups, consumeInvite and starting the error activity.
     */
    override fun getContext(): Context {
        return mPayPalHeader.getContext()
    }

    /**
     * These annotated overrides let the observer registered at the end of init forward lifecycle
     * events to the LifecycleHost defaults.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() = super.onPause()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onResume() = super.onResume()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() = super.onStart()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() = super.onStop()

    /**
     * Subscriptions are disposed before the default handling runs, so no pending load can reach
     * the view afterwards.
     */
    override fun onDestroy() {
        disposeSubscriptions()
        super.onDestroy()
    }

    /**
     * The config is read on each call, so the flag is checked when bindConversationChanges runs,
     * not when the presenter is built.
     */
    private fun isP2pPaymentsEnabled(): Boolean {
        return mAppConfig.createP2pPaymentConfig().isPayPalEnabled
    }

    private fun disposeSubscriptions() {
        DisposableOwner.DisposableHelper.clear(this)
    }

    /**
     * The init block must stay below the field declarations; property initializers and init blocks
     * run in textual order, and the subjects and disposables would not exist yet if it ran first.
     */
    init {
        viewModelSubject
            .subscribe { updateHeaderView(it) }
            .addTo(disposable)

        // Both concatMapSingle steps handle conversations one at a time in arrival order. The
        // final switchMapSingle drops a still-running payment and invite fetch as soon as a newer
        // conversation arrives. Single.zip builds the view model only when both request lists have
        // loaded.
        conversationSubject.concatMapSingle { (conversation, ad) ->
            userProfileRepository.getLoggedInUserProfile().map { Triple(conversation, ad, it) }
        }.concatMapSingle { (conversation, ad, myProfile) ->
            userProfileRepository.getUserProfile(conversation.counterPartyId)
                .map { Quad(conversation, ad, myProfile, it) }
        }.switchMapSingle { (conversation, ad, myProfile, counterPartyProfile) ->
            Single.zip(
                paymentRequestRepository.getPaymentRequests(conversation),
                inviteRequestRepository.getInviteRequests(conversation),
                { paymentRequests, inviteRequests ->
                    PaypalHeaderViewModel(
                        myProfile,
                        counterPartyProfile,
                        paymentRequests,
                        inviteRequests,
                        conversation,
                        ad
                    )
                })
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // Any failure in the chain ends it: the header is hidden here, and the empty error
                // consumer below keeps the error from reaching RxJava's global handler.
                Log.w("MBPayPalHeaderPresenter", "Error loading data for PayPal $it")
                mPayPalHeader.hideHeader()
            }.subscribe({ viewModel ->
                viewModelSubject.onNext(viewModel)
            }, { }).addTo(disposable)

        // Registration comes last, after both subscriptions exist, so lifecycle callbacks only
        // ever see a fully wired presenter.
        lifecycle.addObserver(this)
    }

    /**
     * When PayPal is disabled the stream is never subscribed and the header is simply hidden.
     */
    fun bindConversationChanges(conversationChanges: Observable<ConversationState>) {
        if (isP2pPaymentsEnabled()) {
            conversationChanges.map {
                when (it) {
                    is ConversationState.Error -> {
                        // An Error state becomes a Content state holding a minimal conversation
                        // with only the descriptor's id and ad, so a failed load still goes down
                        // the same path as loaded content.
                        ConversationBuilder().apply {
                            setIdentifier(it.conversationDescriptor.conversationId)
                            setAd(it.conversationDescriptor.conversationAd)
                        }.build().let { ConversationState.Content(it) }
                    }
                    else -> it
                }
            }.mapToConversation()
                .switchMapSingle { conversation: Conversation2 ->
                    Single.zip(
                        loadConversation(conversation),
                        rxAdDetailsRetriever.getAd(conversation.ad.identifier),
                        BiFunction { conv, ad -> conv to ad }
                    )
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ conversationSubject.onNext(it) }, {
                    // Like the init pipeline, this subscription ends after its first error, so
                    // later conversation states are not processed.
                    mPayPalHeader.hideHeader()
                    Log.d("MBPayPalHeaderPresenter", "Error loading data for PayPal $it")
                })
                .addTo(disposable)
        } else {
            mPayPalHeader.hideHeader()
        }
    }

    /**
     * A pending conversation is mapped locally instead of being fetched, because the repository is
     * only asked for conversations that are not pending.
     */
    private fun loadConversation(conversation: Conversation2): Single<Conversation> {
        return if (conversation.isPendingConversation()) {
            Single.just(sdkToGlobalMapper.toConversation(conversation))
        } else {
            rxConversationRepository.getConversationById(conversation.identifier)
        }
    }

    private fun updateHeaderView(viewModel: PaypalHeaderViewModel) {
        // A null ad owner id becomes an empty string, which matches only when the logged-in user
        // id is also empty.
        val isCurrentUserSeller = isCurrentUser(viewModel.ad.getUserId() ?: "")
        val sellerProfile = if (isCurrentUserSeller) viewModel.counterPartyProfile else viewModel.myProfile
        val buyerProfile = if (isCurrentUserSeller) viewModel.myProfile else viewModel.counterPartyProfile

        // The header offers no payment for free, wanted, jobs with seller fees, pets with buyer
        // protection, real-estate with link allowed, or inactive ads. For example, a wanted ad
        // makes isFree true, so the early return below shows only the not-available statement.
        val isFree = viewModel.ad.isFreeCategoryOrFreePriceTypeAd() || viewModel.ad.isWantedAd()
        val isPostPay = mAppConfig.createP2pPaymentConfig().isSellerFeeApplicable && viewModel.ad.isJobsAd()
        val isBuyerProtection = mAppConfig.createP2pPaymentConfig().isBuyerProtectionEligible && viewModel.ad.isPetsAd()
        val isLinkSeller = mAppConfig.createP2pPaymentConfig().isLinkAllowed && viewModel.ad.isRealEstateAd()

        val isConversationInState =
            viewModel.conversation.isReported || viewModel.conversation.isBlocked || viewModel.conversation.isClosed

        val paymentFlowReason = isFree || isPostPay || isBuyerProtection || isLinkSeller || !viewModel.ad.isActive

        // A reported, blocked or closed conversation is also treated as not available, whatever
        // the ad is.
        if (isConversationInState || paymentFlowReason) {
            mPayPalHeader.showButton(notAvailableText, null, null, viewModel)
            mPayPalHeader.hideButtons()
            return
        }

        if (isCurrentUserSeller) {
            val isMyPayPalLinked = isPayPalLinked(viewModel.myProfile)
            // In this branch sellerProfile holds the counterparty's profile, so this checks the
            // other user.
            val isOtherSidePayPalLinked = isPayPalLinked(sellerProfile)
            if (isMyPayPalLinked && isOtherSidePayPalLinked) {
                val buttonText = resolvePayPalButtonText(viewModel.paymentRequests)
                val statementText =
                    if (isPriceOverPayPalLimit(viewModel.ad)) statementPriceOverLimitText else statementLinkedText

                mPayPalHeader.showButton(statementText, buttonText, ButtonFunction.REQUEST_PAYMENT, viewModel)
                // Only this branch, where both sides are linked, can trigger a pending invite action.
                handleButtonAction(viewModel, true)
            } else if (isMyPayPalLinked) {
                // The user's own account is linked but the other side's is not, so only a
                // statement is shown and no action is offered.
                mPayPalHeader.showButton(statementBuyerNotLinkedText, null, null, viewModel)
            } else {
                // Reached when the user's own account is not linked. It shows the same button as
                // the both-linked case but never consumes a pending invite.
                val buttonText = resolvePayPalButtonText(viewModel.paymentRequests)
                val statementText =
                    if (isPriceOverPayPalLimit(viewModel.ad)) statementPriceOverLimitText else statementLinkedText
                mPayPalHeader.showButton(statementText, buttonText, ButtonFunction.REQUEST_PAYMENT, viewModel)
            }
        } else {
            // A conversation that exists on the server gets request-driven buttons. A locally
            // created one has no requests yet, so only link states are compared.
            if (!viewModel.conversation.isLocallyCreated) {
                updatePaymentActions(viewModel.paymentRequests, viewModel.inviteRequests, viewModel)
                handleButtonAction(viewModel, false)
            } else {
                if (isPayPalLinked(buyerProfile) && isPayPalLinked(viewModel.myProfile)) {
                    mPayPalHeader.showButton(statementSellerLinkedText, null, null, viewModel)
                } else if (isPayPalLinked(viewModel.myProfile)) {
                    mPayPalHeader.showButton(statementSellerNotLinkedText, null, null, viewModel)
                } else if (isPayPalLinked(buyerProfile)) {
                    mPayPalHeader.showButton(
                        statementSellerLinkedText,
                        buttonNotLinkedText,
                        ButtonFunction.LINK_YOUR_PAY_PAL,
                        viewModel
                    )
                } else {
                    // Neither side is linked, so there is nothing to show and the whole header is
                    // hidden.
                    mPayPalHeader.hideHeader()
                }
            }
        }
    }

    /**
     * This also sets the view's state as a side effect. With requests [SENT, PENDING], find
     * returns the second request, so the view shows loading and the button reads as request sent.
     * With no pending request the view gets showError and the linked button text.
     */
    private fun resolvePayPalButtonText(paymentRequest: List<P2pPayment>): String {
        val pendingRequest = paymentRequest.find { it.state == P2pState.PENDING }

        return if (pendingRequest != null) {
            mPayPalHeader.showLoading()
            buttonRequestSentText
        } else {
            mPayPalHeader.showError()
            buttonLinkedText
        }
    }

    private fun updatePaymentActions(
        paymentRequests: List<P2pPayment>,
        inviteRequests: List<P2pStatus>,
        viewModel: PaypalHeaderViewModel
    ) {
        // lastOrNull picks the newest pending entry. With payments [A PENDING, B PENDING], B's id
        // is stored for review. A pending payment request outranks a pending invite.
        val lastPendingPaymentRequest = paymentRequests.lastOrNull { it.state == P2pState.PENDING }
        val lastPendingInviteRequest = inviteRequests.lastOrNull { it.state == P2pState.PENDING }

        if (lastPendingPaymentRequest != null) {
            mPayPalHeader.showError()
            mPayPalHeader.showButton(
                statementBuyerInviteText,
                buyerPendingPaymentButtonText,
                ButtonFunction.REVIEW_REQUEST,
                viewModel
            )
            paymentRequestId = lastPendingPaymentRequest.paymentId
        } else if (lastPendingInviteRequest != null) {
            mPayPalHeader.showLoading()
            // An invite has already been sent, so a button text is shown with a null function and
            // a tap triggers no action.
            mPayPalHeader.showButton(statementBuyerInviteText, buttonBuyerRequestSentText, null, viewModel)
        } else {
            mPayPalHeader.showError()
            mPayPalHeader.showButton(statementBuyerInviteText, buttonPayWithPayPalText, ButtonFunction.PAY_WITH_PAY_PAL, viewModel)
        }
    }

    /**
     * Restores the statement and action buttons after the view has hidden them. It does not re-run
     * updateHeaderView.
     */
    fun refreshView() {
        mPayPalHeader.showPayPalStatement()
        mPayPalHeader.showActionButtons()
    }

    /**
     * If the user is linked, the payment request opens with the conversation, the current user as
     * requester and the conversation's buyer. Otherwise the view falls back to the conversation
     * header.
     */
    fun startPaymentRequest(viewModel: PaypalHeaderViewModel) {
        if (isPayPalLinked(viewModel.myProfile)) {
            mPayPalHeader.showPaymentRequest(
                viewModel.conversation.conversationId,
                mUserManager.userId,
                viewModel.conversation.buyerId,
                ad = AdSimpleViewModel(viewModel.ad)
            )
            mPayPalHeader.showLoading()
        } else {
            mPayPalHeader.showConversationHeader(viewModel.conversation.conversationId)
            mPayPalHeader.showActionButtons()
        }
    }

    /**
     * The view is given the user's link state first, then the invite is sent or the view falls
     * back to the conversation header.
     */
    fun updateHeaderForCounterParty(viewModel: PaypalHeaderViewModel) {
        mPayPalHeader.setPayPalLinked(isPayPalLinked(viewModel.myProfile))
        sendInviteRequest(viewModel)
    }

    /**
     * showLoading runs right after subscribing, before the request finishes. On failure the error
     * is wrapped as a RetrofitException, the error activity is started with its API error, and the
     * view is set to its error state.
     */
    private fun sendInviteRequest(viewModel: PaypalHeaderViewModel) {
        if (isPayPalLinked(viewModel.myProfile)) {
            InviteRequestRepository.instance.sendInviteRequest(viewModel.conversation)
                .doOnError { error ->
                    RetrofitException.fromThrowable(error).let {
                        P2pErrorActivity.start(mPayPalHeader.getContext(), it.toApiError().error)
                        mPayPalHeader.showError()
                    }
                }
                .subscribe({ }, { })
                .addTo(disposable)
            mPayPalHeader.showLoading()
        } else {
            mPayPalHeader.showConversationHeader(viewModel.conversation.conversationId)
            mPayPalHeader.showActionButtons()
        }
    }

    /**
     * Without a stored non-blank id a linked user's tap does nothing. An unlinked user only has
     * the statement hidden.
     */
    fun reviewPaymentRequest(viewModel: PaypalHeaderViewModel) {
        if (isPayPalLinked(viewModel.myProfile)) {
            paymentRequestId?.takeIf { it.isNotBlank() }?.also {
                mPayPalHeader.setPaymentRequestId(it)
                mPayPalHeader.showReviewRequest(it, AdSimpleViewModel(viewModel.ad))
            }
        } else {
            mPayPalHeader.hideStatement()
        }
    }

    /**
     * Because && short-circuits, consumeInvite is called only when the user is linked, so an
     * invite is never used up for an unlinked user. The seller opens a payment request and
     * dismisses both PayPal nudges; the buyer sends an invite.
     */
    private fun handleButtonAction(viewModel: PaypalHeaderViewModel, isSeller: Boolean) {
        if (isPayPalLinked(viewModel.myProfile) && mLinkTracker.consumeInvite(
                mPayPalHeader.getContext(),
                viewModel.conversation.conversationId
            )
        ) {
            if (isSeller) {
                startPaymentRequest(viewModel)
                mAppSettings.dismissPayPalNudgeMb()
                mAppSettings.dismissPayPalNudgeMyAds()
            } else {
                sendInviteRequest(viewModel)
            }
        }
    }

    /**
     * A new AmountLimitChecker is made on each call and checks the ad's price value.
     */
    private fun isPriceOverPayPalLimit(ad: Ad) = AmountLimitChecker().isOverPayPalLimit(ad.getPrice().priceValue)

    private fun isPayPalLinked(profile: UserProfile) = profile.isP2pPaypalLinked

    /**
     * Compared against the user id held by the account manager at call time.
     */
    private fun isCurrentUser(adUserId: String) = adUserId == userManager.userId

    /**
     * All fields default to empty objects, so an instance can be built without data. Being a data
     * class, two view models compare equal when all six values match.
     */
    data class PaypalHeaderViewModel(
        val myProfile: UserProfile = UserProfile(),
        val counterPartyProfile: UserProfile = UserProfile(),
        val paymentRequests: List<P2pPayment> = listOf(),
        val inviteRequests: List<P2pStatus> = listOf(),
        val conversation: Conversation = Conversation(),
        val ad: Ad = Ad()
    )

    /**
     * Carries four values between pipeline steps in init so they can be destructured by position,
     * since Kotlin's standard library stops at Triple.
     */
    data class Quad<out T1, out T2, out T3, out T4>(
        val first: T1,
        val second: T2,
        val third: T3,
        val fourth: T4
    )


    /**
     * Implemented by the header view. The presenter renders only through these calls and takes its
     * Context from getContext.
     */
    interface PayPalHeaderView {
        /**
         * Statement-only states pass null for both buttonText and buttonFunction. The invite-sent
         * state passes button text with a null function.
         */
        fun showButton(
            statementText: String?,
            buttonText: String?,
            buttonFunction: ButtonFunction?,
            viewModel: PaypalHeaderViewModel
        )
        fun show()
        fun hideHeader()
        fun hideStatement()
        fun hideButtons()
        fun showLoading()
        fun showActionButtons()
        fun showPaymentRequest(conversationId: String, userId: String, buyerId: String, ad: AdSimpleViewModel?)
        fun showConversationHeader(conversationId: String?)
        fun showReviewRequest(paymentId: String, ad: AdSimpleViewModel)
        fun setPayPalLinked(linked: Boolean)
        fun setPaymentRequestId(id: String)
        fun showPayPalStatement()
        fun showError()
        fun getContext(): Context
    }
}
