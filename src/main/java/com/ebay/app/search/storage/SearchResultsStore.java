/*
 * Tracks which ads each saved search has returned and whether the user has seen them. saveAds
 * reduces ads to ids and inserts them under the search id; the first save of a search also records
 * the id in the search list and stores its ads as seen, while ads added by later saves start
 * unseen. hasNewItems reports whether any unseen row exists, markSearchSeen flags all rows of a
 * search as seen, and the delete methods remove rows. Every public database method refuses the
 * main thread, locks on the helper, and opens and closes the database on each call.
 */
package com.ebay.app.search.storage;

import static com.ebay.app.search.mapsearch.SearchResultsDbHelper.IS_BOOKMARK_READ_COLUMN;
import static com.ebay.app.search.mapsearch.SearchResultsDbHelper.LISTING_ID_COLUMN;
import static com.ebay.app.search.mapsearch.SearchResultsDbHelper.SAVED_SEARCH_ID_COLUMN;
import static com.ebay.app.search.mapsearch.SearchResultsDbHelper.SEARCH_LIST_TABLE;
import static com.ebay.app.search.mapsearch.SearchResultsDbHelper.SEARCH_RESULTS_TABLE;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ebay.app.common.analytics.CrashReportingTracker;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DbThreadGuard;
import com.ebay.app.search.mapsearch.SearchResultsDbHelper;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsStore {
    private static final String logTag = Logger.tagFor(SearchResultsStore.class);

    /**
     * One helper per store; it is also the lock object, so database calls on the same store run
     * one at a time, but separate stores share no lock.
     */
    protected final SQLiteOpenHelper dbHelper = new SearchResultsDbHelper(AppInstance.getInstance());

    /**
     * Sets the seen flag on every stored ad of the search, so hasNewItems returns false until a
     * later save adds new ids. Errors are logged and reported, not thrown.
     */
    public void markSearchSeen(String searchId) {
        DbThreadGuard.checkNotOnMainThread();
        synchronized (dbHelper) {

            SQLiteDatabase db = null;
            ContentValues values = new ContentValues(1);
            values.put(IS_BOOKMARK_READ_COLUMN, true);

            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                db.update(SEARCH_RESULTS_TABLE, values, SAVED_SEARCH_ID_COLUMN + "=?",
                        new String[]{searchId});
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception err) {
                Logger.logErrorWithThrowable(logTag, "deleteValuesForSearch() failure.",
                        err);
                CrashReportingTracker.INSTANCE.logException(err);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Returns true when at least one stored ad of the search is still flagged unseen; false when
     * none are, when the search has no rows, or when the query fails.
     */
    public boolean hasNewItems(String searchId) {
        DbThreadGuard.checkNotOnMainThread();
        synchronized (dbHelper) {

            boolean itemsSeen = false;
            SQLiteDatabase db = null;

            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                String table = SEARCH_RESULTS_TABLE;
                // The query yields one row whose value is 1 or 0; for example two unseen rows give
                // COUNT 2, the comparison yields 1 and the method returns true.
                String selection = "SELECT COUNT(*) >= 1  FROM " + table + " WHERE " +
                        SAVED_SEARCH_ID_COLUMN + "=? AND " + IS_BOOKMARK_READ_COLUMN + " = 0";
                String[] selectionArgs = {searchId};

                cursor =
                        db.rawQuery(selection, selectionArgs);

                if (cursor != null && cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        itemsSeen = true;
                    }
                }

            } catch (Exception err) {
                Logger.logErrorWithThrowable(logTag, "searchHasNewItems() failure.", err);
                CrashReportingTracker.INSTANCE.logException(err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            return itemsSeen;
        }
    }

    /**
     * Both overloads reduce the ads to their ids; this one expects a non-null list, while the
     * AdList overload treats null as empty.
     */
    public void saveAds(final String searchId, final List<Ad> ads) {
        insertAdIds(searchId, toAdIds(ads));
    }

    public void saveAds(final String searchId, final AdList ads) {
        insertAdIds(searchId, toAdIds(ads));
    }

    /**
     * recordNewSearch runs under the same lock, so the first-search check and the inserts cannot
     * interleave with another call on this store.
     */
    private void insertAdIds(String searchId, final List<String> ids) {
        DbThreadGuard.checkNotOnMainThread();
        synchronized (dbHelper) {

            boolean isFirstTimeSearch = recordNewSearch(searchId);

            // don't make the db calls if there are no ads to insert
            if (ids.size() == 0) {
                return;
            }

            SQLiteDatabase db = null;
            ContentValues values = new ContentValues(3);
            values.put(SAVED_SEARCH_ID_COLUMN, searchId);

            values.put(IS_BOOKMARK_READ_COLUMN, false);

            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                for (String id : ids) {
                    values.put(LISTING_ID_COLUMN, id);

                    if (isFirstTimeSearch) {
                        // results stored on a search's first insert are marked as seen;
                        // ad ids added by later inserts stay unseen
                        values.put(IS_BOOKMARK_READ_COLUMN, true);
                    }

                    // CONFLICT_IGNORE leaves an existing row untouched, so an ad already stored
                    // keeps its seen flag. Example: a first save of [a, b] stores both as seen; a
                    // later save of [a, b, c] skips a and b and adds c as unseen, so hasNewItems
                    // turns true.
                    db.insertWithOnConflict(SEARCH_RESULTS_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception err) {
                Logger.logErrorWithThrowable(logTag, "insertValue() failure.", err);
                CrashReportingTracker.INSTANCE.logException(err);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Removes only the result rows; the id stays in the search list, so the next save is not
     * treated as a first save and all its ads start unseen.
     */
    public void deleteSearchResults(String searchId) {
        DbThreadGuard.checkNotOnMainThread();
        synchronized (dbHelper) {

            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                db.delete(SEARCH_RESULTS_TABLE, SAVED_SEARCH_ID_COLUMN + "=?",
                        new String[]{searchId});
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception err) {
                Logger.logErrorWithThrowable(logTag, "deleteValuesForSearch() failure.",
                        err);
                CrashReportingTracker.INSTANCE.logException(err);
            } finally {
                if (db != null) {
                    // Ends a transaction left open when the delete threw, before the database is
                    // closed.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            }
        }
    }

    /**
     * Empties both tables without a transaction, so every search counts as a first save again on
     * its next save.
     */
    public void clearAll() {
        DbThreadGuard.checkNotOnMainThread();
        synchronized (dbHelper) {

            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                db.delete(SEARCH_RESULTS_TABLE, null, null);
                db.delete(SEARCH_LIST_TABLE, null, null);
            } catch (Exception err) {
                Logger.logErrorWithThrowable(logTag, "clearTable() failure.", err);
                CrashReportingTracker.INSTANCE.logException(err);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    private List<String> toAdIds(List<Ad> ads) {
        List<String> ids = new ArrayList<>(ads.size());
        for (Ad ad : ads) {
            ids.add(ad.getId());
        }
        return ids;
    }

    /**
     * A null AdList or null inner list yields an empty id list, at which insertAdIds stops after
     * recording the search.
     */
    private List<String> toAdIds(AdList ads) {
        if(ads == null || ads.getAdList() == null) {
            return new ArrayList<>();
        }

        List<String> ids = new ArrayList<>(ads.getAdList().size());
        for (Ad ad : ads.getAdList()) {
            ids.add(ad.getId());
        }
        return ids;
    }

    // returns true if it is the first time this search has been seen
    private boolean recordNewSearch(String searchId) {
        SQLiteDatabase db = null;

        Cursor cursor = null;

        // check if we've seen the response and record the search if not
        boolean firstTimeForResponse = false;
        try {
            db = dbHelper.getReadableDatabase();
            String table = SEARCH_LIST_TABLE;
            String selection = "SELECT COUNT(*) FROM " + table + " WHERE " +
                    SAVED_SEARCH_ID_COLUMN + "=?";
            String[] selectionArgs = {searchId};

            cursor =
                    db.rawQuery(selection, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                firstTimeForResponse = count == 0;
            }
        } catch (Exception err) {
            Logger.logErrorWithThrowable(logTag, "searchHasNewItems() failure.", err);
            CrashReportingTracker.INSTANCE.logException(err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        // CONFLICT_IGNORE makes a repeat insert of the same id a no-op instead of an error.
        if (firstTimeForResponse) {
            ContentValues values = new ContentValues(3);
            values.put(SAVED_SEARCH_ID_COLUMN, searchId);

            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                db.insertWithOnConflict(SEARCH_LIST_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception err) {
                Logger.logErrorWithThrowable(logTag, "insertValue() failure.", err);
                CrashReportingTracker.INSTANCE.logException(err);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return firstTimeForResponse;
    }

}
