/*
 * Stores recent searches in one SQLite table, one row per search, with the search parameters
 * spread over columns and the attribute map kept as a Java-serialized Hashtable blob. Each public
 * method opens the helper's database, does one job and closes it again. addSearch goes through
 * insertSearch, which uses countRows, trimToLimit and removeOldest to hold the table at
 * VALUE_LIMIT rows. getRecentSearches trims, queries newest first and rebuilds RecentSearch
 * objects through toRecentSearches and toSearchParameters. putValues is the write path shared by
 * inserts and updates, and the isEnabled preference gates only adding.
 */
package com.ebay.app.search.recentSearch.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.ebay.app.common.analytics.CrashReportingTracker;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DbThreadGuard;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.recentSearch.database.RecentSearchDbHelper;
import com.ebay.app.search.recentSearch.models.RecentSearch;
import com.ebay.core.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class RecentSearchDao {

    private static final String TAG = Logger.tagFor(RecentSearchDao.class);

    public static final String RECENT_TABLE_NAME = "recent_searches";
    /**
     * Row cap kept as a string because query() takes it directly as the LIMIT clause; the trimming
     * code parses it to the number 10.
     */
    public static final String VALUE_LIMIT = "10";

    // RecentSearches Table - column names
    public static final String LOCALE = "locale";
    public static final String ATTRIBUTES = "attributes";
    /**
     * Must match the column name in RecentSearchDbHelper's CREATE TABLE text character for
     * character, or reads and writes of this column fail.
     */
    public static final String ATTRIBUTES_DISPLAY = "attreibutes_display";
    public static final String ID = "_id";
    public static final String TIME = "time";
    /**
     * Selects one row by primary key; the key is bound as a selection argument rather than pasted
     * into the SQL.
     */
    public static final String ID_WHERE_COND = "_id = ?";
    public static final String SORT_ASC = "time ASC";
    public static final String SORT_DESC = "time DESC";
    public static final String SELECTION_ARGS = "";
    // Operations
    public static final String DB_DELETE = "delete from recent_searches where _id in (select _id from recent_searches order by _id LIMIT 1)";

    /**
     * Only the key column is fetched, because countRows needs just the number of rows.
     */
    public static final String[] ID_PROJECTION = new String[]{
            ID
    };

    public static final String CATEGORY = "category";
    public static final String LOCATION = "location";
    public static final String SUMMARY = "summary";
    public static final String DISTANCE = "distance";
    public static final String SORT_TYPE = "sort_type";
    public static final String THUMBNAIL = "thumbnail";
    public static final String AD_TYPE = "ad_type";
    public static final String PRICE_TYPE = "price_type";
    public static final String MIN_PRICE = "min_price";
    public static final String MAX_PRICE = "max_price";
    public static final String KEYWORD = "keyword";
    public static final String REQUIRE_IMAGES = "require_images";  // boolean

    /**
     * Columns read back by getRecentSearches and by the upgrade migration; LOCALE is written by
     * putValues but is not listed here, so it is never read back.
     */
    public static final String[] COLUMNS = new String[]{
            ID,
            TIME,
            CATEGORY,
            LOCATION,
            SUMMARY,
            DISTANCE,
            SORT_TYPE,
            THUMBNAIL,
            AD_TYPE,
            PRICE_TYPE,
            MIN_PRICE,
            MAX_PRICE,
            KEYWORD,
            REQUIRE_IMAGES,
            ATTRIBUTES,
            ATTRIBUTES_DISPLAY
    };
    /**
     * One helper per DAO, built on the application instance; every method opens its database from
     * it and closes that database before returning.
     */
    final RecentSearchDbHelper dbHelper = new RecentSearchDbHelper(AppInstance.getInstance());

    public void clearAll() {
        DbThreadGuard.checkNotOnMainThread();

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // With no where clause every row is deleted, whatever the limit.
        db.delete(RecentSearchDao.RECENT_TABLE_NAME, null, null);
        db.close();
    }

    /**
     * Fills the search columns from sp, plus a fresh timestamp and the current default locale.
     * THUMBNAIL is not set here, so insertSearch leaves it unset while updateSearch adds it before
     * calling this.
     */
    private void putValues(final SearchParameters sp, final ContentValues values) {

        // The timestamp drives the newest-first order in getRecentSearches, so updating a search
        // also moves it to the top.
        values.put(RecentSearchDao.TIME, System.currentTimeMillis());
        values.put(RecentSearchDao.CATEGORY, sp.getCategoryId());
        values.put(RecentSearchDao.LOCATION, sp.getFormattedLocationIds());
        values.put(RecentSearchDao.DISTANCE, sp.getMaxDistance());
        values.put(RecentSearchDao.SORT_TYPE, sp.getSortType());
        values.put(RecentSearchDao.AD_TYPE, sp.getAdType());
        values.put(RecentSearchDao.PRICE_TYPE, sp.getPriceType());
        values.put(RecentSearchDao.MIN_PRICE, sp.getMinPrice());
        values.put(RecentSearchDao.MAX_PRICE, sp.getMaxPrice());
        values.put(RecentSearchDao.KEYWORD, sp.getKeyword());
        values.put(RecentSearchDao.REQUIRE_IMAGES, sp.isRequireImages());
        values.put(RecentSearchDao.LOCALE, Locale.getDefault().toString());

        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The map is converted to a Hashtable before writing, and toSearchParameters casts the
            // read object back to Hashtable, so both sides must change together.
            oos.writeObject(MiscUtils.hashMapToHashtable(sp.getAttributes()));
            oos.close();

            values.put(RecentSearchDao.ATTRIBUTES, baos.toByteArray());

        } catch (final Exception e) {
            // On failure the ATTRIBUTES key is simply absent, so the row is still written without
            // attributes and the error is only logged.
            Logger.logError(TAG, "Error serializing Attributes");
        }
    }

    //
    // Adds the search to the database when recent searches are enabled.
    //
    public void addSearch(final SearchParameters sp) {

        DbThreadGuard.checkNotOnMainThread();

        // When recent searches are disabled the call does nothing, and rows already stored stay in
        // place.
        if (isEnabled()) {
            insertSearch(sp, RECENT_TABLE_NAME);
        }
    }

    /**
     * searchKey is the row's _id as a string, as set on each RecentSearch by toRecentSearches.
     */
    public void removeSearch(final String searchKey) {
        DbThreadGuard.checkNotOnMainThread();
        deleteById(searchKey, RECENT_TABLE_NAME);
    }

    private void insertSearch(final SearchParameters sp, final String tableName) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Example: with 12 rows stored, trimToLimit removes two to reach 10, removeOldest drops
        // one more to 9, and the insert brings the table back to 10; with 5 rows no cleanup runs.
        final boolean needCleanUp = countRows(db) >= Integer.parseInt(VALUE_LIMIT);
        if (needCleanUp) {
            trimToLimit(db);
            removeOldest(db);
        }

        final ContentValues values = new ContentValues();
        putValues(sp, values);
        db.insert(tableName, null, values);

        db.close();
    }

    /**
     * DB_DELETE removes the single row with the smallest _id; the new count is returned so that
     * trimToLimit can loop on it.
     */
    private int removeOldest(final SQLiteDatabase db) {
        db.execSQL(DB_DELETE);
        return countRows(db);
    }

    /**
     * Overwrites the row whose _id equals searchKey with sp's values, the given title in THUMBNAIL
     * and a new timestamp; when no row matches, nothing changes.
     */
    public void updateSearch(final String searchKey, final SearchParameters sp, final String title) {

        DbThreadGuard.checkNotOnMainThread();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(RecentSearchDao.THUMBNAIL, title);
        putValues(sp, values);

        db.update(RECENT_TABLE_NAME, values, ID_WHERE_COND, new String[]{searchKey});
        db.close();
    }

    private void deleteById(final String id, final String tableName) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tableName, ID_WHERE_COND, new String[]{id});
        db.close();
    }

    public List<RecentSearch> getRecentSearches() {

        DbThreadGuard.checkNotOnMainThread();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Trimming first keeps the table at the cap even if earlier writes left more rows.
        trimToLimit(db);
        // Newest first by time, at most VALUE_LIMIT rows.
        final Cursor cursor = db.query(RECENT_TABLE_NAME, COLUMNS, SELECTION_ARGS, new String[0], null, null, SORT_DESC, VALUE_LIMIT);
        final List<RecentSearch> recentList = toRecentSearches(cursor);
        cursor.close();
        db.close();
        return recentList;
    }

    /**
     * Deletes one row per pass until the count is at the limit; for example, 13 rows take three
     * passes to reach 10. The loop ends because each pass starts with more than 10 rows, so there
     * is always a row to delete.
     */
    private void trimToLimit(final SQLiteDatabase db) {
        int count = countRows(db);
        int limit = Integer.parseInt(VALUE_LIMIT);
        while (count > limit) {
            count = removeOldest(db);
        }
    }

    private int countRows(final SQLiteDatabase db) {
        // Loads every _id and counts the cursor rows rather than asking SQLite for a count.
        final Cursor c = db.query(RECENT_TABLE_NAME, ID_PROJECTION, SELECTION_ARGS, new String[0], null, null, null);
        final int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Mirrors putValues in reverse. Prices are read with getInt, and require_images counts as true
     * only when stored as 1.
     */
    private SearchParameters toSearchParameters(final Cursor cursor) {

        final SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder().setCategoryId(cursor.getString(cursor.getColumnIndex(RecentSearchDao.CATEGORY))).setLocationIdCsv(cursor.getString(cursor.getColumnIndex(RecentSearchDao.LOCATION))).setMaxDistance(cursor.getString(cursor.getColumnIndex(RecentSearchDao.DISTANCE))).setSortType(cursor.getString(cursor.getColumnIndex(RecentSearchDao.SORT_TYPE))).setAdType(cursor.getString(cursor.getColumnIndex(RecentSearchDao.AD_TYPE))).setPriceType(cursor.getString(cursor.getColumnIndex(RecentSearchDao.PRICE_TYPE))).setMinPrice(cursor.getInt(cursor.getColumnIndex(RecentSearchDao.MIN_PRICE))).setMaxPrice(cursor.getInt(cursor.getColumnIndex(RecentSearchDao.MAX_PRICE))).setKeyword(cursor.getString(cursor.getColumnIndex(RecentSearchDao.KEYWORD))).setRequireImages(cursor.getInt(cursor.getColumnIndex(RecentSearchDao.REQUIRE_IMAGES)) == 1);

        try {
            final byte[] byteData = cursor.getBlob(cursor.getColumnIndex(RecentSearchDao.ATTRIBUTES));
            final ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
            final ObjectInputStream ois = new ObjectInputStream(bais);

            // A missing blob or an object that is not a Hashtable throws here and falls into the
            // catch below.
            builder.setAttributes(MiscUtils.hashtableToHashMap((Hashtable) ois.readObject()));
            ois.close();
        } catch (final Exception e) {
            // The exception is both logged and reported to crash tracking, and the builder still
            // builds a search without attributes.
            Logger.logErrorWithThrowable(TAG, "getSearchParams(): Error de-serializing attributes.", e);
            CrashReportingTracker.INSTANCE.logException(e);
        }

        return builder.build();
    }

    /**
     * Returns an empty list for a null or empty cursor. This method closes the cursor itself in
     * every path.
     */
    private List<RecentSearch> toRecentSearches(final Cursor cursor) {

        final List<RecentSearch> recentList = new ArrayList<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return recentList;
        }

        while (cursor.moveToNext()) {
            final RecentSearch search = new RecentSearch();
            search.setSearchKey(cursor.getString(cursor.getColumnIndex(RecentSearchDao.ID)));
            search.setTitle(cursor.getString(cursor.getColumnIndex(RecentSearchDao.THUMBNAIL)));
            // TIME holds epoch milliseconds from System.currentTimeMillis, so it maps directly
            // onto Date.
            search.setDate(new Date(cursor.getLong(cursor.getColumnIndex(RecentSearchDao.TIME))));
            search.setSearchParameters(toSearchParameters(cursor));
            recentList.add(search);
        }

        if (cursor != null) {
            cursor.close();
        }

        return recentList;
    }

    private boolean isEnabled() {
        // Defaults to true, so recent searches are recorded until the preference is explicitly
        // turned off.
        return PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance()).getBoolean("EnableRecentSearch", true);
    }
}
