/*
 * Creates and opens the SQLite database behind the flagged-ads store, which holds one table with a
 * single text column of ad ids. AdId is the primary key, so the same id can be stored at most
 * once. The schema is at version 1, and no upgrade path exists.
 */
package com.ebay.app.flagAds.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ebay.core.logging.Logger;

/**
 * SQLite helper for the flagged ads table.
 */
public class FlaggedAdsDbHelper extends SQLiteOpenHelper {
    private static final String logTag = Logger.tagFor(FlaggedAdsDbHelper.class);

    private static final String DATABASE_NAME = "FlaggedAds.db";
    private static final int DATABASE_VERSION = 1;

    public FlaggedAdsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            Logger.logDebug(logTag, "Created table: FlaggedAds");
            // IF NOT EXISTS lets creation run again without error. A SQLException is logged rather
            // than thrown, so opening the database still goes ahead without the table.
            db.execSQL("CREATE TABLE IF NOT EXISTS FlaggedAds (AdId TEXT PRIMARY KEY)");
        } catch (SQLException ex) {
            Logger.logErrorWithThrowable(logTag, "Could not create flagged ads table", ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version without implementing this method makes the first open after an
        // upgrade throw.
        throw new UnsupportedOperationException("Upgrade has not been built for flagged ads db");
    }
}
