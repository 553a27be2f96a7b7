/*
 * Reads and writes the watchlist table through one lazily created helper, off the main thread.
 * Each operation checks the thread, locks on the shared helper so calls run one at a time, opens
 * the database and closes it before returning. Reads yield Ad objects built only from stored ids.
 */
package com.ebay.app.favorites.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DbThreadGuard;
import com.ebay.app.favorites.data.database.WatchlistDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides data access utility for watchlist Db.
 *
 */
public class WatchlistStorage {
    private final SQLiteOpenHelper helper;
    private static WatchlistStorage instance;
    private static String[] PROJECTION = new String[]{"ad_id"};

    private WatchlistStorage() {
        helper = new WatchlistDatabaseHelper(AppInstance.getInstance());
    }

    /**
     * Created on first call and reused afterwards, so every caller shares the same helper and its
     * lock.
     */
    public static WatchlistStorage getInstance() {
        if (instance == null) {
            instance = new WatchlistStorage();
        }
        return instance;
    }

    /**
     * Return a list of ads from the watchlist database.
     *
     * @return list of ads.
     */
    public List<Ad> getAds() {
        DbThreadGuard.checkNotOnMainThread();
        // Locking on the helper serializes all four operations, so one never closes the database
        // while another is still using it.
        synchronized (helper) {
            List<Ad> ads = new ArrayList<>();
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = null;

            try {

                // Rows come back sorted by priority ascending; SQLite puts null priorities first.
                cursor = db.query("watchlist",
                        PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        "priority");

                // An empty table gives an empty list rather than null.
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return ads;
                }

                // Walking from the last row back reverses the sort, so priorities 1, 2 and 3 yield
                // ads in order 3, 2, 1, and null-priority rows end up last.
                cursor.moveToLast();
                do {
                    String adId = cursor.getString(cursor.getColumnIndex("ad_id"));
                    Ad ad = new Ad(adId);
                    ads.add(ad);
                } while (cursor.moveToPrevious());

                return ads;

            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Insert an ad into the watchlist database.
     */
    public void insertAd(ContentValues adValues) {
        DbThreadGuard.checkNotOnMainThread();
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();

            try {
                // The caller's values are written as given; no defaults or duplicate check are
                // added here, so adding an id twice stores two rows.
                db.insert("watchlist", null, adValues);

            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Remove a given ad from the watchlist database.
     *
     * @param adId id of the ad to be removed.
     */
    public void removeAd(String adId) {
        DbThreadGuard.checkNotOnMainThread();
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();

            try {

                String whereClause = "ad_id = ? ";
                String adArgs[] = new String[]{adId};
                // The id is bound as an argument, and every row with that id is deleted, including
                // duplicates.
                db.delete("watchlist", whereClause, adArgs);

            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Removes all entries in the watchlist database.
     */
    public void clearAll() {
        DbThreadGuard.checkNotOnMainThread();
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();

            try {

                // A null where clause deletes every row but keeps the table.
                db.delete("watchlist", null, null);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }
}
