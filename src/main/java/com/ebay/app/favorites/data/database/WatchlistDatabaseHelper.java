/*
 * Opens the watchlist SQLite database, whose version comes from app config, and defines its single
 * watchlist table. Creation builds the table; an upgrade keeps only the stored ad ids, rebuilds
 * the table and reinserts them, so every other column comes back empty. Failures in either step
 * are logged, not rethrown.
 */
package com.ebay.app.favorites.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ebay.app.common.config.AppConfig;
import com.ebay.core.logging.Logger;

/**
 * Database Helper class for the watchlist database.
 *
 */
public final class WatchlistDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = Logger.tagFor(WatchlistDatabaseHelper.class);
    private static final String DATABASE_NAME = "watchlist.db";
    /**
     * The version is read once from app config when the class loads; a higher value makes
     * SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = AppConfig.instanceOf().getDatabaseVersion();

    public WatchlistDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this statement run against a database that already has the table
            // without failing.
            db.execSQL("CREATE TABLE IF NOT EXISTS watchlist" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ad_id TEXT, " +
                    "title TEXT, " +
                    "city TEXT, " +
                    "state TEXT, " +
                    "zip TEXT, " +
                    "amount TEXT, " +
                    "price_type TEXT, " +
                    "currency_code TEXT, " +
                    "priority INTEGER," +
                    "thumbnail_image TEXT, " +
                    "link TEXT, " +
                    "picture_count TEXT, " +
                    "post_date TEXT)");
        } catch (SQLException e) {
            // Logging instead of rethrowing lets opening the database continue even when the table
            // could not be made.
            Logger.logErrorWithThrowable(TAG, "failed to create watchlist table: watchlist", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {

            /* Using the opportunity of the upgrade to clean up the structure of the database:
               only the ad ids are kept, the table is recreated
             */

            // Store the watchlist ad ids
            String[] adIds = null;
            // All ad ids are read before the drop, since dropping the table discards them.
            Cursor cursor = db.rawQuery("SELECT ad_id FROM watchlist", null);
            if (cursor != null && cursor.getCount() > 0) {
                // The array is sized to the row count, so with three rows the loop fills indexes
                // 0, 1 and 2 and stops after the last.
                adIds = new String[cursor.getCount()];
                cursor.moveToFirst();
                int index = 0;
                while (!cursor.isAfterLast()) {
                    adIds[index] = cursor.getString(0);
                    cursor.moveToNext();
                    index++;
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // Drop Watchlist table
            db.execSQL("DROP TABLE IF EXISTS watchlist");

            // And recreate with updated table definitions
            db.execSQL("CREATE TABLE IF NOT EXISTS watchlist" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ad_id TEXT, " +
                    "title TEXT, " +
                    "city TEXT, " +
                    "state TEXT, " +
                    "zip TEXT, " +
                    "amount TEXT, " +
                    "price_type TEXT, " +
                    "currency_code TEXT, " +
                    "priority INTEGER," +
                    "thumbnail_image TEXT, " +
                    "link TEXT, " +
                    "picture_count TEXT, " +
                    "post_date TEXT)");

            // Now add ids into the db so that we can preserve the watchlist
            if (adIds != null) {
                // One ContentValues is reused; each put replaces the ad_id key, so each insert
                // writes just that id, leaving title, priority and the rest null while _id is
                // assigned anew.
                ContentValues values = new ContentValues(1);
                for (String adId : adIds) {
                    values.put("ad_id", adId);
                    db.insert("watchlist", null, values);
                }
            }

        } catch (Exception ex) {
            // Any failure, including one after the drop, is only logged, and SQLiteOpenHelper then
            // records the new version as reached.
            Logger.logErrorWithThrowable(TAG, "failed to upgrade table: watchlist", ex);
        }

    }
}
