package com.ebay.app.postAd.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.notifications.DraftAdReminder;
import com.ebay.app.postAd.repositories.DraftAdRepository;
import com.ebay.app.postAd.repositories.DraftSaveListener;
import com.ebay.core.logging.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.StringReader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Class that handles saving draft ad on the local device
 * using SharedPreferences for future app launch.
 */
public class DraftAd {
    private static final String TAG = Logger.tagFor(DraftAd.class);

    public enum AddressInputType {
        PICK_FROM_LIST,
        ENTER_ADDRESS,
        UNKNOWN
    }

    private static DraftAd instance;

    private final Object lock = new Object();
    private final ScheduledExecutorService executor;
    private final SharedPreferences prefs;
    private final DraftAdReminder reminder;

    private Ad draftAd;
    private boolean saveScheduled;

    /**
     * Collaborators are passed in. The private constructor supplies a single-thread scheduler, the
     * "draft" prefs file and a new reminder.
     */
    DraftAd(ScheduledExecutorService executor, SharedPreferences prefs, DraftAdReminder reminder) {
        this.executor = executor;
        this.prefs = prefs;
        this.reminder = reminder;
    }

    private DraftAd() {
        this(
                Executors.newSingleThreadScheduledExecutor(),
                AppInstance.getInstance().getSharedPreferences("draft", Context.MODE_PRIVATE),
                new DraftAdReminder()
        );
    }

    public synchronized static DraftAd getInstance() {
        if (instance == null) {
            instance = new DraftAd();
        }

        return instance;
    }

    /**
     * Saves the draft ad as long as
     * is not previously posted on the server.
     */
    public void saveDraft(Ad ad) {
        if (isAlreadyPosted(ad)) return;

        draftAd = ad;
        autoSave();
    }

    /**
     * If the draft ad is empty it is cleared, otherwise it is
     * saved to the server right away when server drafts are enabled.
     */
    public void publish() {
        // Prefs are written here only when the immediate server save fails. With server drafts
        // off, a non-empty draft is left as it is.
        if (draftAd == null) return;

        if (isEmpty(draftAd)) {
            clear();
            return;
        } else if (isRemoteEnabled()) {
            DraftAdRepository.getInstance().saveImmediately(draftAd, new DraftSaveListener() {
                @Override
                public void onSaved() {
                    // no op
                }

                @Override
                public void onSaveFailed() {
                    saveToPrefs();
                }
            });
        }
    }

    /**
     * If the draft ad is already posted or empty,
     * then a saved ad is cleared, otherwise we
     * schedule saving the draft ad to prefs.
     */
    public void autoSave() {
        if (draftAd == null) return;

        if (isAlreadyPosted(draftAd) || isEmpty(draftAd)) {
            clear();
        } else {
            scheduleSave();
        }
    }

    /**
     * Save operation is scheduled to run on a background
     * thread after 2 seconds delay. Any call to retrieve
     * the draft before then will be from memory.
     */
    private void scheduleSave() {
        // Coalesces saves. While one is pending, further calls add nothing, and saveNow writes
        // whatever draftAd holds when it runs. Calls at 0 s and 1.5 s give one write at 2 s with
        // the newer ad.
        synchronized (lock) {
            if (saveScheduled) return;

            saveScheduled = true;
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    saveNow();
                }
            }, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * The flag is cleared first, so an edit made after this point schedules another save. A draft
     * cleared before the timer fires is not written back. Local prefs are written even when a
     * server upload is started.
     */
    private void saveNow() {
        synchronized (lock) {
            Logger.logDebug(TAG, "Draft ad save executing - " + draftAd);

            saveScheduled = false;

            if (draftAd != null) {
                if (isRemoteEnabled()) {
                    uploadDraft();
                }

                saveToPrefs();
            }
        }
    }

    /**
     * Videos count here, while hasContent counts pictures only.
     */
    private boolean isEmpty(Ad dAd) {
        return TextUtils.isEmpty(dAd.getTitle()) &&
                TextUtils.isEmpty(dAd.getDescription()) &&
                TextUtils.isEmpty(dAd.getCategoryId()) &&
                dAd.getPicturesAndVideosCount() == 0;
    }

    private boolean isRemoteEnabled() {
        return PostAdConfig2.getInstance().isServerDraftEnabled();
    }

    private void uploadDraft() {
        DraftAdRepository.getInstance().scheduleSave(draftAd, new DraftSaveListener() {
            @Override
            public void onSaved() {
                // no op
            }

            @Override
            public void onSaveFailed() {
                saveToPrefs();
            }
        });
    }

    /**
     * Failures, including serialisation errors, are logged rather than thrown. The reminder is set
     * only after the write is queued.
     */
    private void saveToPrefs() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            Gson g = new GsonBuilder().create();
            editor.putString("draft", g.toJson(draftAd));
            editor.apply();

            reminder.setReminder(hasContent(), draftAd.getTitle());
        } catch (Exception e) {
            Logger.logWarningWithError(
                    TAG, "Error occurred when saving draft ad", e
            );
        }
    }

    /**
     * Clears the in-memory and persisted draft ad and
     * removes the local draft notification.
     */
    public void clear() {
        clearDraft(true);
    }

    /**
     * Clears the in-memory and persisted draft ad in one go
     * and removes the local draft notification.
     */
    public void clearDraft(boolean doNetworkCleanup) {
        Logger.logDebug(TAG, "Draft cleared");
        // Memory, reminder and prefs are cleared under the lock, so a scheduled saveNow finds
        // draftAd null and cannot write the old ad back.
        synchronized (lock) {
            draftAd = null;
            reminder.setReminder(false, null);
            removeFromPrefs();

            // delete from back-end
            if (isRemoteEnabled() && doNetworkCleanup) {
                deleteRemote();
            }
        }
    }

    private void removeFromPrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("draft");
        editor.remove("inputType");
        editor.apply();
    }

    /**
     * The repository delete is posted to the main looper, so it runs on the main thread whichever
     * thread cleared the draft.
     */
    private void deleteRemote() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DraftAdRepository.getInstance().deleteDraft();
            }
        });
    }

    /**
     *  If there is any (in memory or in prefs) draft containing
     *  (at least a title, description, category or picture)
     *  then the application has draft ad data to restore.
     */
    public boolean hasContent() {
        // Loads from prefs lazily but, unlike getDraftAd, never asks the server repository.
        if (draftAd == null) {
            loadFromPrefs();
        }

        return draftAd != null && (!TextUtils.isEmpty(draftAd.getDescription())
                || !TextUtils.isEmpty(draftAd.getTitle())
                || !TextUtils.isEmpty(draftAd.getCategoryId())
                || draftAd.getPictureCount() > 0);
    }

    public Ad getDraftAd() {
        // Lookup order is memory, then the server repository when enabled, then prefs.
        if (draftAd == null) {
            if (isRemoteEnabled()) {
                draftAd = DraftAdRepository.getInstance().getDraftAd();
            }

            if (draftAd == null) {
                loadFromPrefs();
            }
        }

        return draftAd;
    }

    public void setDraftAd(Ad dad) {
        draftAd = dad;
    }

    public AddressInputType getInputType() {
        String type = prefs.getString("inputType", "");
        if (TextUtils.isEmpty(type)) {
            return AddressInputType.UNKNOWN;
        }

        // A missing or empty value gives UNKNOWN. Any other string must be an exact constant name,
        // or valueOf throws IllegalArgumentException.
        return AddressInputType.valueOf(type);
    }

    /**
     * Unreadable JSON is logged and leaves draftAd unchanged.
     */
    private void loadFromPrefs() {
        String saved = prefs.getString("draft", "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                Gson g = new GsonBuilder().create();
                draftAd = g.fromJson(new StringReader(saved), Ad.class);
            } catch (Exception e) {
                Logger.logWarningWithError(
                        TAG, "Could not read draft ad from prefs", e
                );
            }
        }
    }

    /**
     * An ad with a server id is treated as posted and is not stored as a draft.
     */
    private boolean isAlreadyPosted(Ad ad) {
        boolean has = ad.hasId();
        if (has) {
            Logger.logDebug(TAG, "Will not save draft ad with id");
        }

        return has;
    }
}
