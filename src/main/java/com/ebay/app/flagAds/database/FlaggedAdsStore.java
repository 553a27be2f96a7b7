/*
 * Keeps a local SQLite table, "FlaggedAds", of ad ids the user has flagged, with a lookup, an
 * insert and a delete. Each method first checks through DbThreadGuard that it is off the main
 * thread. It then opens a database from the shared helper and closes it in finally, so no
 * connection stays open between calls. Errors are logged and sent to crash reporting instead of
 * being thrown. A failed lookup answers false, and a failed write leaves the table as it was.
 */
package com.ebay.app.flagAds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ebay.app.common.analytics.CrashReportingTracker;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DbThreadGuard;
import com.ebay.app.flagAds.db.FlaggedAdsDbHelper;
import com.ebay.core.logging.Logger;

// Local record of the ads the user has flagged
public class FlaggedAdsStore {

    private static final String TAG = com.ebay.core.logging.Logger.tagFor(FlaggedAdsStore.class);

    /**
     * Protected, so a subclass can replace the helper that every method opens its database from.
     */
    protected SQLiteOpenHelper dbHelper;

    public FlaggedAdsStore() {
        dbHelper = new FlaggedAdsDbHelper(AppInstance.getInstance());
    }

    public boolean isFlagged(String adId) {
        // Disk access is checked against the main thread before any database is opened.
        DbThreadGuard.checkNotOnMainThread();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();

            // Only whether a row exists matters, so only the AdId column is read, and the id is
            // bound as a selection argument rather than spliced into the SQL.
            cursor = db.query("FlaggedAds", new String[]{"AdId"},
                    "AdId=?", new String[]{adId}, null, null, null);

            // The first row is enough to answer true, so one match or several give the same
            // result.
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "getValue() failure.", e);
            CrashReportingTracker.INSTANCE.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        // Reached only when opening or querying threw; an error is reported as "not flagged".
        return false;
    }

    public void flagAd(String adId) {
        DbThreadGuard.checkNotOnMainThread();
        // Capacity 1 matches the single AdId column stored per row.
        ContentValues values = new ContentValues(1);
        values.put("AdId",adId);

        SQLiteDatabase db = null;

        try {
            db= dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Android's insert returns -1 on a constraint failure instead of throwing, so such a
            // failure skips the catch block and is not logged.
            db.insert("FlaggedAds", null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "insertValue() failure.", e);
            CrashReportingTracker.INSTANCE.logException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void unflagAd(String adId) {
        DbThreadGuard.checkNotOnMainThread();
        SQLiteDatabase db = null;

        try {
            db= dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Removes every row with this id, so an id stored twice is fully cleared; an id that
            // is absent deletes nothing and raises no error.
            db.delete("FlaggedAds", "AdId=?", new String[]{adId});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "insertValue() failure.", e);
            CrashReportingTracker.INSTANCE.logException(e);
        } finally {
            if (db != null) {
                // If delete threw, the transaction is still open; ending it without
                // setTransactionSuccessful rolls it back before the database closes.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
    }
}
