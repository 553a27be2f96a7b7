/*
 * Keeps the current draft ad in memory and syncs it with the server draft endpoint. scheduleSave
 * and saveImmediately replace the pending ad under a lock and post one shared DelayedSaveTask to
 * the Handler. A saveScheduled flag keeps at most one run queued, so repeated calls only change
 * which ad is sent. When the task runs it clears the flag and uploads whatever pendingAd holds at
 * that moment. fetchDraft replaces pendingAd with the server copy, passes it to DraftAd and emits
 * it on a BehaviorSubject. deleteDraft drops the local copy and, when logged in, asks the server
 * to delete its copy.
 */
package com.ebay.app.postAd.repositories;

import android.os.Handler;
import android.text.format.DateUtils;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;

public class DraftAdRepository {

    private static final String logTag = Logger.tagFor(DraftAdRepository.class);

    private static DraftAdRepository instance;

    private ApiService draftService;
    private Handler handler;
    private long lastUpdatedTime;
    /**
     * Guards the pendingAd writes in the save methods together with the saveScheduled flag and the
     * handler queue, so the two never disagree.
     */
    private Object lock = new Object();
    private Ad pendingAd;
    /**
     * True from the moment saveTask is posted until it runs or is cancelled; postSaveTask posts
     * nothing while it is set.
     */
    private boolean saveScheduled = false;
    /**
     * One instance is reused for every save so that handler.removeCallbacks can find and remove
     * it.
     */
    private DelayedSaveTask saveTask = new DelayedSaveTask();
    /**
     * Replays the last downloaded draft to each new subscriber; only fetchDraft feeds it.
     */
    private io.reactivex.subjects.BehaviorSubject<Ad> adSubject = io.reactivex.subjects.BehaviorSubject.create();

    public DraftAdRepository(ApiService draftService, Handler handler) {
        this.draftService = draftService;
        this.handler = handler;
    }

    /**
     * Built on first use with the default service and a Handler bound to the calling thread's
     * Looper.
     */
    public static DraftAdRepository getInstance() {
        if (instance == null) {
            instance = new DraftAdRepository();
        }
        return instance;
    }

    public DraftAdRepository() {
        this(ApiRepositoryImpl.getDefault(), new Handler());
    }

    /**
     * Update the pending ad which will get saved on the next tick, and schedule the next update
     */
    public void scheduleSave(Ad ad, final DraftSaveListener listener) {
        synchronized (lock) {
            // If a save is already queued, only the ad changes: the timer and listener stay the
            // same. Calls at 0s and 30s send the second ad at about 60s and notify only the first
            // listener.
            pendingAd = ad;
            postSaveTask(DateUtils.MINUTE_IN_MILLIS, listener);
        }
    }

    public void saveImmediately(Ad ad, final DraftSaveListener listener) {
        synchronized (lock) {
            pendingAd = ad;
            // Clearing the flag first is required; otherwise postSaveTask would skip posting and
            // the ad would wait for the delayed run.
            cancelScheduledSave();
            postSaveTask(0, listener);
        }
    }

    private void cancelScheduledSave() {
        handler.removeCallbacks(saveTask);
        saveScheduled = false;
    }

    private void postSaveTask(long delay, final DraftSaveListener listener) {
        if (!saveScheduled) {
            saveTask.setListener(listener);
            handler.postDelayed(saveTask, delay);
            saveScheduled = true;
        }
    }

    /**
     * Downloads the server draft only when the user is logged in and server drafts are enabled;
     * otherwise it does nothing.
     */
    public void saveIfEligible() {
        if (UserAccountManager.getInstance().isLoggedIn()
                && PostAdConfig2.getInstance().isServerDraftEnabled()) {
            downloadDraft();
        }
    }

    /**
     * Download the logged in users current ad as stored on the server
     */
    public void downloadDraft() {
        fetchDraft(null);
    }

    public void fetchDraft(final DraftDownloadListener listener) {
        draftService.getDraft().enqueue(new SimpleApiCallback<Ad>() {
            @Override
            public void onSuccess(Ad resp) {
                handleDownloaded(resp);
            }

            public void handleDownloaded(Ad ad) {
                Logger.logDebug(logTag, "Draft downloaded");
                // The server copy overwrites any unsaved local ad, so a later queued save sends
                // this copy.
                pendingAd = ad;
                DraftAd.getInstance().setDraftAd(pendingAd);
                updateTimestamp();
                adSubject.onNext(pendingAd);

                if (listener != null) {
                    listener.onLoaded(ad);
                }
            }

            @Override
            public void onFail(ApiError error) {
                Logger.logDebug(logTag, "Draft failed to download");
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    private void updateTimestamp() {
        lastUpdatedTime = System.currentTimeMillis();
    }

    /**
     * Delete the current draft
     */
    public void deleteDraft() {
        // With no local draft nothing happens, and no server delete is sent even if the server
        // holds a draft.
        if (pendingAd != null) {
            pendingAd = null;

            if (UserAccountManager.getInstance().isLoggedIn()) {
                draftService.deleteDraft().enqueue(new SimpleApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void resp) {
                        handleDeleted(resp);
                    }

                    public void handleDeleted(Void ad) {
                        Logger.logDebug(logTag, "Draft deleted");
                    }

                    @Override
                    public void onFail(ApiError error) {
                        Logger.logDebug(logTag, "Failed to delete draft");
                    }
                });
            }
        }
    }

    public Ad getDraftAd() {
        return pendingAd;
    }

    private class DelayedSaveTask implements Runnable {

        private DraftSaveListener listener;

        public void setListener(final DraftSaveListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // The flag is cleared before the upload, so a scheduleSave made during the network
            // call queues the next save.
            synchronized (lock) {
                cancelScheduledSave();
            }

            //No draft to send, ignore the request
            if (pendingAd == null) {
                return;
            }

            // Captured so the callback notifies the listener that was current when this upload
            // started, even if a later save replaces the field.
            final DraftSaveListener saveListener = listener;
            draftService.saveDraft(pendingAd).enqueue(new SimpleApiCallback<Void>() {
                @Override
                public void onSuccess(Void resp) {
                    handleSaved(resp);
                }

                public void handleSaved(Void ad) {
                    Logger.logDebug(logTag, "Draft saved");
                    updateTimestamp();
                    if (saveListener != null) {
                        saveListener.onSaved();
                    }

                    // The field is cleared only if no newer save has set its own listener
                    // meanwhile.
                    if (listener == saveListener) {
                        listener = null;
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    Logger.logDebug(logTag, "Draft save failed");
                    if (saveListener != null) {
                        saveListener.onSaveFailed();
                    }

                    if (listener == saveListener) {
                        listener = null;
                    }
                }
            });
        }
    }
}
