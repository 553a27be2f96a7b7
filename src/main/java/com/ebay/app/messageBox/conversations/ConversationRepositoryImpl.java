/*
 * Keeps an in-memory list of the logged-in user's chat conversations, filled from the server and
 * edited locally, and broadcasts each change to registered list observers. Network calls run as
 * executor tasks, a single-thread executor in the shared instance, so their results and callbacks
 * arrive on that thread, while lookups and local edits run on the caller's thread. The list is
 * refetched when marked stale or older than ten minutes. A fetch replaces the list, puts the
 * merger's returned conversations in front, and tells the requesting callback before the other
 * observers. A loaded server conversation takes over the slot of a locally created one for the
 * same ad.
 */
package com.ebay.app.messageBox.conversations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.ApiErrorListener;
import com.ebay.app.common.utils.Clock;
import com.ebay.app.messageBox.DefaultConversationMerger;
import com.ebay.app.messageBox.ConversationMerger;
import com.ebay.app.messageBox.NewChatMessageSelector;
import com.ebay.app.messageBox.MessageSelector;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.ConversationList;
import com.ebay.app.messageBox.models.MBChatMessage;
import com.ebay.app.p2pPayments.repositories.InviteRequestRepository;
import com.ebay.app.p2pPayments.repositories.PaymentRequestRepository;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

public class ConversationRepositoryImpl implements ConversationRepository {
    private static final String LOG_TAG = Logger.tagFor(ConversationRepositoryImpl.class);

    /**
     * In milliseconds, 600000; isStale uses a strict greater-than, so a list fetched at t=0 is
     * still fresh at t=600000 and stale at t=600001.
     */
    private static final long CACHE_LIFETIME = 10 * 60 * 1000; // 10 Minutes

    /**
     * Built on the first getInstance call and returned unchanged afterwards.
     */
    private static ConversationRepositoryImpl instance = null;

    private final Clock clock;
    private final MessageSelector chatMessageDiffer;
    private final ConversationMerger listMerger;
    private final ApiService api;
    private final UserAccountManager userAccount;
    private final MessageBoxConfig messageBoxConfig;
    private final Executor executor;

    /**
     * Null until the first fetch, addConversation or clearConversations; a successful list fetch
     * and clearConversations each put a new object here, so anyone holding the old reference keeps
     * the old list.
     */
    private ConversationList.Editable conversations;
    /**
     * Receives every list, add, update and delete broadcast; the set is backed by a concurrent
     * map, so registering or unregistering during a notification loop does not throw
     * ConcurrentModificationException.
     */
    private final Set<ConversationListObserver> listObservers = Collections.synchronizedSet(
            Collections.newSetFromMap(new ConcurrentHashMap<>()));
    private final Set<ConversationResultCallback> conversationCallbacks = Collections.synchronizedSet(
            Collections.newSetFromMap(new ConcurrentHashMap<>()));
    private final Set<ConversationListObserver> changeObservers = Collections.synchronizedSet(
            Collections.newSetFromMap(new ConcurrentHashMap<>()));
    /**
     * Null until the first successful list fetch; isStale never reads it before then because
     * needsRefresh is cleared only in the step that also sets this field.
     */
    private Date lastRefreshTime;
    /**
     * True at start and after markStale, addConversation or clearConversations; only a list fetch
     * in which the merger returned nothing clears it.
     */
    private boolean needsRefresh = true;
    /**
     * Set after the first successful list fetch has finished notifying, and reset by
     * clearConversations.
     */
    private boolean hasLoaded = false;

    /**
     * For callers that must pass a ConversationResultCallback but ignore both the result and the
     * error.
     */
    public static class EmptyConversationResultCallback implements ConversationResultCallback {
        @Override
        public void onConversationLoaded(Conversation  conversation, int numNewMessages) { /* empty impl */ }
        @Override
        public void onApiError(ApiErrorCode  errorCode) { /* empty impl */ }
    }

    /**
     * Shared by delete callbacks and list observers, so notifyConversationDeleted can reach both
     * through one method.
     */
    interface ConversationDeletionObserver {
        void onConversationDeleted(Conversation  c, ConversationList  updatedConversations);
    }

    public interface ConversationDeleteCallback extends ApiErrorListener, ConversationDeletionObserver { }

    /**
     * Besides the changed conversation, the add, update and delete methods also receive the whole
     * current list.
     */
    public interface ConversationListObserver extends ConversationDeletionObserver {
        void onConversationListUpdated(@NonNull ConversationList  updatedConversations);
        void onConversationUpdated(@NonNull Conversation  updatedConversation, ConversationList  updatedConversations);
        void onConversationAdded(@NonNull Conversation  updatedConversation, ConversationList  updatedConversations);
    }

    /**
     * Target of a fetch: it gets the new list directly, is then skipped in the broadcast, and gets
     * onApiError when the fetch fails.
     */
    public interface ConversationListCallback extends ApiErrorListener, ConversationListObserver { }

    /**
     * Every collaborator is a parameter so tests can pass their own; app code goes through
     * getInstance.
     */
    @VisibleForTesting
    ConversationRepositoryImpl(
            Clock clock,
            MessageSelector chatMessageDiffer,
            ConversationMerger listMerger,
            ApiService retrofitApiService,
            UserAccountManager userAccountManager,
            Executor executor,
            MessageBoxConfig messageBoxConfig) {
        this.clock = clock;
        this.chatMessageDiffer = chatMessageDiffer;
        this.listMerger = listMerger;
        this.api = retrofitApiService;
        this.userAccount = userAccountManager;
        this.messageBoxConfig = messageBoxConfig;
        this.executor = executor;

        // The listener is added to UserAccountManager.getInstance(), not to the injected manager,
        // and this class never removes it.
        UserAccountManager.getInstance().addLoginStateListener(new UserAccountManager.LoginStateListener() {
            @Override
            public void onLoginStateChanged(boolean isLoggedIn) {
                // Leaving the logged-in state empties the cache and marks it stale, so the next
                // fetch goes to the server.
                if (!isLoggedIn) {
                    clearConversations();
                }
            }
            @Override
            public void onLogoutStateChanged(boolean isLoggedOut) {
                // Only when contact is enabled in the config, and through the shared instance
                // rather than this object; refreshConversations still skips the server if the
                // cache is fresh.
                if (isLoggedOut && ConversationRepositoryImpl.this.messageBoxConfig.isContactEnabled()) {
                    ConversationRepositoryImpl.getInstance().refreshConversations();
                }
            }
        });
    }

    public static ConversationRepositoryImpl getInstance() {
        // Uses the system clock, the default selector and merger, and a single-thread executor, so
        // background tasks run one at a time in submission order.
        if (instance == null) {
            instance = new ConversationRepositoryImpl(Clock.SystemClock.create(),
                                                      new NewChatMessageSelector(),
                                                      new DefaultConversationMerger(),
                                                      ApiRepositoryImpl.getDefault(),
                                                      UserAccountManager.getInstance(),
                                                      Executors.newSingleThreadExecutor(),
                                                      MessageBoxConfig.fromAppConfig());
        }
        return instance;
    }

    @Nullable
    public ConversationList getConversations() {
        return conversations;
    }

    @Override
    public void refreshConversations() {
        // With no target, a fetched list reaches only listObservers and a failure is dropped; a
        // fresh cache makes this call do nothing.
        fetchConversations((ConversationListCallback) null, false);
    }

    @Override
    public void markStale() {
        needsRefresh = true;
    }

    @Override
    public void fetchConversations(@Nullable ConversationListCallback updateTarget, boolean refresh) {
        if (isStale() || refresh) {
            // The payment and invite request repositories are cleared before every server fetch of
            // the list.
            PaymentRequestRepository.getInstance().clear();
            InviteRequestRepository.getInstance().clear();
            // Runs on the executor, so the target and the observers are called back on its thread.
            executor.execute(() -> fetchConversationList(updateTarget));
        } else if (updateTarget != null) {
            updateTarget.onConversationListUpdated(conversations);
        }
    }

    private void fetchConversationList(@Nullable ConversationListCallback updateTarget) {
        Response<ConversationList> response;
        // An IOException becomes HttpErrorMapper's unavailable response, so network and HTTP
        // failures both end in the onApiError branch.
        try {
            response = api.getConversations(userAccount.getLoggedInIdentifier()).execute();
        } catch (IOException e) {
            response = HttpErrorMapper.unavailableResponse();
        }

        // A successful status with an empty body counts as a failure and is reported through
        // onApiError with the mapped status code.
        if (response.isSuccessful() && response.body() != null) {
            applyConversationList(response.body(), updateTarget);
        } else if (updateTarget != null) {
            updateTarget.onApiError(HttpErrorMapper.toErrorCode(response.code()));
        }
    }

    @Override
    public void refreshConversation(String conversationId) {
        // On the executor; success merges new messages into the cached copy, failure is only
        // logged, and nobody is called back.
        executor.execute(() -> fetchNewMessages(conversationId));
    }

    private void fetchNewMessages(String conversationId) {
        // The response goes to applyNewMessages, which diffs it against the cached copy and
        // ignores conversations that are not cached.
        Call<Conversation> apiCall = api.getConversation(userAccount.getLoggedInIdentifier(), conversationId, 10);
        try {
            Response<Conversation> response = apiCall.execute();
            if (response.isSuccessful()) {
                applyNewMessages(response.body());
            } else {
                Logger.logError(LOG_TAG, "Server error getting new messages for conversation id " + conversationId + " -- " + response.code());
            }
        } catch (IOException e) {
            Logger.logErrorWithThrowable(LOG_TAG, "Error getting new messages for conversation id " + conversationId, e);
        }
    }

    @Override
    public void loadConversationMessages(String conversationId, ConversationResultCallback callback) {
        // numNewMessages is the cached copy's unread count, taken before any fetch; it is 0 when
        // the id is not cached.
        int numNewMessages = 0;
        Conversation conversation = getConversationById(conversationId);
        if (conversation != null) {
            numNewMessages = conversation.getNumberOfUnreadMessages();
        }

        // A locally created conversation with no unread messages is answered at once on the
        // caller's thread without a server call. Every other case is fetched on the executor,
        // including an uncached id or a local one with 2 unread (the callback then gets 2).
        if (conversation != null && conversation.isLocallyCreated() && numNewMessages == 0) {
            callback.onConversationLoaded(conversation, 0);
        } else {
            // The lambda needs an effectively final local, and numNewMessages is reassigned above.
            int finalNumNewMessages = numNewMessages;
            executor.execute(() -> fetchConversationMessages(conversationId, finalNumNewMessages, callback));
        }
    }

    private void fetchConversationMessages(String conversationId, int numNewMessages, ConversationResultCallback callback) {
        Response<Conversation> response;
        try {
            response = api.getConversation(userAccount.getLoggedInIdentifier(), conversationId, 100).execute();
        } catch (IOException e) {
            response = HttpErrorMapper.unavailableResponse();
        }

        // A successful response with no body makes notifyConversationLoaded return early, so the
        // callback is never called.
        if (response.isSuccessful()) {
            notifyConversationLoaded(response.body(), numNewMessages, callback);
        } else if (callback != null) {
            callback.onApiError(HttpErrorMapper.toErrorCode(response.code()));
        }
    }

    public void registerListObserver(ConversationListObserver observer) {
        listObservers.add(observer);
    }

    public void unregisterListObserver(ConversationListObserver observer) {
        listObservers.remove(observer);
    }

    @Override
    public void registerCallback(ConversationResultCallback callback) {
        conversationCallbacks.add(callback);
    }

    @Override
    public void unregisterCallback(ConversationResultCallback callback) {
        conversationCallbacks.remove(callback);
    }

    @Override
    public void registerChangeObserver(ConversationListObserver listener) {
        changeObservers.add(listener);
    }

    @Override
    public void unregisterChangeObserver(ConversationListObserver listener) {
        changeObservers.remove(listener);
    }

    @Override
    public void updateLastMessage(String conversationId, MBChatMessage message, boolean markAsRead) {
        // Edits the cached object in place and notifies listObservers; an id that is not cached is
        // silently ignored.
        Conversation  conversation = getConversationById(conversationId);
        if (conversation != null) {
            conversation.setLastMessage(message, markAsRead);
            notifyConversationUpdated(conversation);
        }
    }

    @Override
    public void updateMessagesPopulated(String conversationId, boolean populated) {
        Conversation  conversation = getConversationById(conversationId);
        if (conversation != null) {
            conversation.setHaveMessagesPopulated(populated);
            notifyConversationUpdated(conversation);
        }
    }

    public void clearConversations() {
        // Leaves an empty list rather than null, so after logout getConversations returns an empty
        // list while isLoaded reports false.
        conversations = new ConversationList.Editable();
        needsRefresh = true;
        hasLoaded = false;
        // A null target means no observer is skipped.
        notifyConversationListChanged(null);
    }

    @Override
    @Nullable
    public Conversation getConversationById(final String conversationId) {
        // The field is read once, so the whole scan uses one list even if a fetch on the executor
        // swaps in a new one meanwhile; the first match wins, and a null id matches nothing.
        ConversationList.Editable conversations = this.conversations;
        if (conversations != null) {
            for (Conversation c : conversations) {
                if (c.getConversationId().equals(conversationId)) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public Conversation getConversationForAd(Ad ad) {
        ConversationList.Editable conversations = this.conversations;
        if (conversations != null) {
            for (Conversation c : conversations) {
                // Matches on ad id alone, so when an ad has several counterparties the first in
                // list order is returned.
                if (c.getAdId().equals(ad.getId())) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public Conversation getConversationForAdAndCounterParty(String adId, String counterPartyId) {
        ConversationList.Editable conversations = this.conversations;
        // A null ad id or counterparty id returns null without scanning.
        if (conversations != null && adId != null && counterPartyId != null) {
            for (Conversation c : conversations) {
                if (adId.equals(c.getAdId()) && counterPartyId.equals(c.getCounterPartyId())) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public Conversation getLocallyCreatedConversationForAd(String adId) {
        ConversationList.Editable conversations = this.conversations;
        if (conversations != null && adId != null) {
            for (Conversation c : conversations) {
                if (c.isLocallyCreated() && adId.equals(c.getAdId())) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    public void addConversation(Conversation conversation) {
        // The list is created on first use; the conversation is appended without checking for an
        // existing entry.
        if (conversations == null) {
            conversations = new ConversationList.Editable();
        }
        conversations.add(conversation);

        // Mark the conversation list as being stale since we just added
        // a new conversation and didn't get it from the server.
        markStale();

        notifyConversationAdded(conversation);
    }

    @Override
    public void deleteConversation(
            final String conversationId, final ConversationDeleteCallback callback) {
        // On the executor; the callback hears the outcome on that thread.
        executor.execute(() -> deleteConversationRemote(conversationId, callback));
    }

    private void deleteConversationRemote(
            final String conversationId, final ConversationDeleteCallback callback) {
        Response<Void> response;
        try {
            response = api.deleteConversation(userAccount.getLoggedInIdentifier(), conversationId).execute();
        } catch (IOException e) {
            response = HttpErrorMapper.unavailableResponse();
        }

        if (response.isSuccessful()) {
            // On success the cached copy is removed if present; observers and the callback are
            // notified even when the id was not cached, and then receive a null conversation.
            Conversation conversation = getConversationById(conversationId);
            if (conversation != null) {
                conversations.remove(conversation);
            }
            notifyConversationDeleted(conversation, callback);
        } else if (callback != null) {
            callback.onApiError(HttpErrorMapper.toErrorCode(response.code()));
        }
    }

    @Override
    public void reportConversation(String conversationId, ConversationResultCallback callback) {
        executor.execute(() -> reportConversationRemote(conversationId, callback));
    }

    private void reportConversationRemote(String conversationId, ConversationResultCallback callback) {
        Response response;
        try {
            response = api.flagConversation(userAccount.getLoggedInIdentifier(), conversationId).execute();
        } catch (IOException e) {
            response = HttpErrorMapper.unavailableResponse();
        }

        if (response.isSuccessful()) {
            Conversation conversation = getConversationById(conversationId);
            // The reported flag is set, and an update broadcast, only when canned responses are
            // enabled and the conversation is cached. The callback is still told of success, with
            // 0 new messages and possibly a null conversation.
            if (messageBoxConfig.isShowCannedResponses() && conversation != null) {
                conversation.setReportedByMe(true);
                notifyConversationUpdated(conversation);
            }
            if (callback != null) {
                callback.onConversationLoaded(conversation, 0);
            }
        } else {
            Logger.logError(LOG_TAG, "Error reporting conversation - " + response.code());
            if (callback != null) {
                callback.onApiError(HttpErrorMapper.toErrorCode(response.code()));
            }
        }
    }

    /**
     * needsRefresh is tested first, so lastRefreshTime is only read once a fetch has set it.
     */
    private boolean isStale() {
        return needsRefresh
                ||  clock.now().getTime() - lastRefreshTime.getTime() > CACHE_LIFETIME;
    }

    private void notifyConversationLoaded(Conversation conversation, int numNewMessages,
                                          ConversationResultCallback callback) {
        // A null body leaves the cache unchanged and the callback uncalled.
        if (conversation == null) {
            return;
        }

        // Upserting first means the callback sees the conversation already in the cached list.
        upsertConversation(conversation);

        if (callback != null) {
            callback.onConversationLoaded(conversation, numNewMessages);
        }
    }

    /**
     * Replaces the first entry that isSameConversation matches, keeping its position, and fires an
     * update; otherwise it appends and fires an add. Only the no-list path goes through
     * addConversation, which also marks the cache stale; appending to an existing list does not.
     */
    private void upsertConversation(Conversation c) {
        if (conversations != null) {
            boolean found = false;
            for (int i = 0; i < conversations.size(); i++) {
                if (isSameConversation(c, conversations.get(i))) {
                    // Found a match, so update the entry in the list...
                    conversations.set(i, c);
                    found = true;
                    break;
                }
            }

            if (!found) {
                // This conversation doesn't exist in the list yet so add it.
                conversations.add(c);
                notifyConversationAdded(c);
            } else {
                // Match found, notify that it has been updated.
                notifyConversationUpdated(c);
            }
        } else {
            // There is currently no conversation list so we have to create it.
            addConversation(c);
        }
    }

    private boolean isSameConversation(Conversation c1, Conversation c2) {
        // Besides plain equality, a locally created entry c2 matches any c1 with the same ad id.
        // For example, a local entry for ad A at index 3 is replaced by a loaded conversation for
        // ad A, and an update fires instead of an add.
        return c1.equals(c2) || (c2.isLocallyCreated() && c1.getAdId().equals(c2.getAdId()));
    }

    private void applyNewMessages(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        Conversation existingConversation = getConversationById(conversation.getConversationId());
        // New messages for a conversation missing from the cache are logged and dropped rather
        // than added.
        if (existingConversation == null) {
            Logger.logError(LOG_TAG, "Attempted to add new messages to conversation we did not previously have loaded " + conversation.getConversationId());
            return;
        }
        // Called with the fetched copy first and the cached copy second; each new message goes
        // through updateLastMessage without being marked read, so N new messages give N update
        // notifications in the returned order.
        List<MBChatMessage> newMessages = chatMessageDiffer.findNewMessages(conversation, existingConversation);
        for (MBChatMessage message : newMessages) {
            updateLastMessage(conversation.getConversationId(), message, false);
        }
    }

    private void applyConversationList(ConversationList conversationList, ConversationListObserver updateTarget) {
        // The merger receives the old cache, which is null on the first fetch, and the server
        // list.
        List<Conversation> deletedConversations = listMerger.mergeConversations(conversations, conversationList);
        ConversationList.Editable mutable = new ConversationList.Editable();
        // The new cache holds the server list's entries plus whatever the merger returned.
        mutable.addAll(conversationList.getNativeList());
        conversations = mutable;
        conversations.addToBeginningOfList(deletedConversations); // Keep any "deleted" conversations at the top of the list
        // When the merger returned anything, needsRefresh keeps its previous value, so a stale
        // cache stays stale and the next fetch goes back to the server; lastRefreshTime is updated
        // either way.
        if (deletedConversations.size() == 0) {
            needsRefresh = false;
        }
        lastRefreshTime = clock.now();

        // The requesting target is called first and then excluded from the broadcast, so it is not
        // told twice.
        if (updateTarget != null) {
            updateTarget.onConversationListUpdated(conversations);
        }
        notifyConversationListChanged(updateTarget);
        // Set only after every notification, so an observer calling isLoaded during the first
        // load's callbacks still sees false.
        hasLoaded = true;
    }

    private void notifyConversationListChanged(ConversationListObserver updateTarget) {
        for (ConversationListObserver observer : listObservers) {
            // Compared by identity; with a null target every observer is called.
            if (observer != updateTarget) {
                observer.onConversationListUpdated(conversations);
            }
        }
    }

    private void notifyConversationAdded(@NonNull Conversation c) {
        for (ConversationListObserver observer : listObservers) {
            observer.onConversationAdded(c, conversations);
        }
    }

    private void notifyConversationUpdated(@NonNull Conversation c) {
        for (ConversationListObserver observer : listObservers) {
            observer.onConversationUpdated(c, conversations);
        }
    }

    private void notifyConversationDeleted(Conversation c,
                                           ConversationDeleteCallback deleteCallback) {
        // The delete callback is skipped here and called last, so it hears the deletion exactly
        // once even if the same object is also a registered observer.
        for (ConversationListObserver observer : listObservers) {
            if (observer != deleteCallback) {
                observer.onConversationDeleted(c, conversations);
            }
        }
        if (deleteCallback != null) {
            deleteCallback.onConversationDeleted(c, conversations);
        }
    }

    public boolean isLoaded() {
        return hasLoaded;
    }

    /**
     * Result of a single-conversation load or report; numNewMessages is the unread count captured
     * before a load, and 0 for reports and for local conversations answered at once.
     */
    public interface ConversationResultCallback extends ApiErrorListener {
        @Override
        void onApiError(ApiErrorCode errorCode);

        void onConversationLoaded(Conversation c, int numNewMessages);
    }
}
