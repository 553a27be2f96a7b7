/*
 * Opens the SQLite database that keeps, per saved search, the ad ids from its results with a seen
 * flag, plus the list of search ids stored so far. onCreate builds both tables, and onUpgrade
 * drops them and rebuilds them empty, so a version change loses all stored results.
 */
package com.ebay.app.search.mapsearch;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ebay.app.flagAds.db.FlaggedAdsDbHelper;
import com.ebay.core.logging.Logger;

public class SearchResultsDbHelper extends SQLiteOpenHelper {
    private static final String TAG = Logger.tagFor(FlaggedAdsDbHelper.class);

    private static final String DB_NAME = "SearchResults.db";

    // Table names
    public static final String SEARCH_RESULTS_TABLE = "SearchResults";
    public static final String SEARCH_LIST_TABLE = "SeenSearches";

    // Column names
    public static final String SAVED_SEARCH_ID_COLUMN = "SavedSearchId";
    public static final String LISTING_ID_COLUMN = "AdId";
    public static final String IS_BOOKMARK_READ_COLUMN = "BeenSeen";

    // Table create statements
    private static final String SEARCH_RESULTS_CREATE =
            "CREATE TABLE IF NOT EXISTS " + SEARCH_RESULTS_TABLE + " (" +
                    SAVED_SEARCH_ID_COLUMN + " TEXT, " +
                    LISTING_ID_COLUMN + " TEXT, " +
                    IS_BOOKMARK_READ_COLUMN + " BOOLEAN, PRIMARY KEY (" +
                    SAVED_SEARCH_ID_COLUMN + ", " + LISTING_ID_COLUMN +
                    ") )";

    /**
     * Holds each search id once; its key makes a second insert of the same id conflict.
     */
    private static final String SEARCH_RESULTS_LIST_CREATE =
            "CREATE TABLE IF NOT EXISTS " + SEARCH_LIST_TABLE + " (" +
                    SAVED_SEARCH_ID_COLUMN + " TEXT, PRIMARY KEY (" +
                    SAVED_SEARCH_ID_COLUMN + ") )";

    /**
     * Instantiates a new search results open helper.
     *
     * @param context
     *            the context
     */
    public SearchResultsDbHelper(Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade, which discards all
        // rows.
        super(context, DB_NAME, null, 1);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
     * .SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failed CREATE is logged and rethrown, so the open fails and the database is not
        // marked as created; creation runs again on the next open.
        try {
            Logger.logDebug(TAG, "Created table: " + SEARCH_RESULTS_TABLE);
            db.execSQL(SEARCH_RESULTS_CREATE);
            Logger.logDebug(TAG, "Created table: " + SEARCH_LIST_TABLE);
            db.execSQL(SEARCH_RESULTS_LIST_CREATE);
        } catch (SQLException err) {
            Logger.logErrorWithThrowable(TAG, "Could not create " + SEARCH_RESULTS_TABLE
                            + " tables",
                    err);
            throw err;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
     * .SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate so the new schema starts empty; IF EXISTS lets
        // this run even when a table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_RESULTS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_LIST_TABLE);
        onCreate(db);
    }
}
