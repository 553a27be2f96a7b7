/*
 * Creates and migrates the SQLite file behind recent searches, using RecentSearchDao's table and
 * column names. The schema version comes from AppConfig, and SQLiteOpenHelper calls onUpgrade when
 * it is higher than the stored one. onUpgrade reads up to ten existing rows, oldest first, into
 * memory, drops and recreates the table, then writes each search back with a fresh timestamp and
 * the current locale. Any exception during that migration ends in an empty recreated table, while
 * creating and dropping the table log SQL errors instead of throwing.
 */
package com.ebay.app.search.recentSearch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.recentSearch.dao.RecentSearchDao;
import com.ebay.core.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public final class RecentSearchDbHelper extends SQLiteOpenHelper {

    private static final String TAG = Logger.tagFor(RecentSearchDbHelper.class);
    /**
     * Read once when the class loads, so a changed configured version takes effect only from the
     * next process start.
     */
    private static final int DATABASE_VERSION = AppConfig.instanceOf().getDatabaseVersion();

    public RecentSearchDbHelper(final Context context) {
        super(context, "searches.db", null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        try {
            // IF NOT EXISTS turns a repeat call into a no-op when the table already exists, as
            // when onUpgrade calls this after a failed drop.
            db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY, time LONG, category TEXT, location TEXT, distance TEXT, sort_type TEXT, ad_type TEXT, price_type TEXT, min_price TEXT, max_price TEXT, keyword TEXT, require_images BOOLEAN, attributes BLOB, attreibutes_display BLOB, summary TEXT, thumbnail TEXT, locale TEXT )", RecentSearchDao.RECENT_TABLE_NAME));
            Logger.logDebug(TAG, "Created new table: recent_searches");
        } catch (final SQLException e) {
            Logger.logDebugWithError(TAG, "Upgrade: Failed to create table: recent_searches", e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        final List<SearchParameters> recentList = new ArrayList<>();

        try {

            // Ascending time with limit 10 reads the ten oldest rows, not the newest.
            final Cursor cursor = db.query(RecentSearchDao.RECENT_TABLE_NAME, RecentSearchDao.COLUMNS, "", new String[]{}, null, null, RecentSearchDao.SORT_ASC, "10");

            try {
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    final SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder().setCategoryId(cursor.getString(cursor.getColumnIndex(RecentSearchDao.CATEGORY))).setLocationIdCsv(cursor.getString(cursor.getColumnIndex(RecentSearchDao.LOCATION))).setMaxDistance(cursor.getString(cursor.getColumnIndex(RecentSearchDao.DISTANCE))).setSortType(cursor.getString(cursor.getColumnIndex(RecentSearchDao.SORT_TYPE))).setAdType(cursor.getString(cursor.getColumnIndex(RecentSearchDao.AD_TYPE))).setPriceType(cursor.getString(cursor.getColumnIndex(RecentSearchDao.PRICE_TYPE))).setMinPrice(cursor.getInt(cursor.getColumnIndex(RecentSearchDao.MIN_PRICE))).setMaxPrice(cursor.getInt(cursor.getColumnIndex(RecentSearchDao.MAX_PRICE))).setKeyword(cursor.getString(cursor.getColumnIndex(RecentSearchDao.KEYWORD))).setRequireImages(cursor.getInt(cursor.getColumnIndex(RecentSearchDao.REQUIRE_IMAGES)) == 1);

                    final byte[] byteData = cursor.getBlob(cursor.getColumnIndex(RecentSearchDao.ATTRIBUTES));
                    final ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
                    final ObjectInputStream ois = new ObjectInputStream(bais);

                    // A row whose blob cannot be read throws here, which aborts the whole
                    // migration through the outer catch rather than skipping that row.
                    builder.setAttributes(MiscUtils.hashtableToHashMap((Hashtable) ois.readObject()));

                    ois.close();
                    recentList.add(builder.build());
                }
            }
            } finally {
            if (cursor != null) {
                cursor.close();
            }
            }

            // The drop happens only after every row has been copied into recentList, because the
            // old data is read from this same table.
            dropTable(db);
            onCreate(db); // create the new table

            for (final SearchParameters searchParameters : recentList) {

                // Searches with category id "55555" are dropped during migration when AppConfig
                // disallows adult content.
                if (!AppConfig.instanceOf().isAdultContentAllowedValue() && searchParameters.getCategoryId().equals("55555")) {
                    continue;
                }

                final ContentValues values = new ContentValues();
                // Every migrated row gets almost the same current time, so the new _id values,
                // assigned in the old ascending-time order, are what keep their sequence.
                values.put(RecentSearchDao.TIME, System.currentTimeMillis());
                values.put(RecentSearchDao.CATEGORY, searchParameters.getCategoryId());
                values.put(RecentSearchDao.LOCATION, searchParameters.getFormattedLocationIds());
                values.put(RecentSearchDao.DISTANCE, searchParameters.getMaxDistance());
                values.put(RecentSearchDao.SORT_TYPE, searchParameters.getSortType());
                values.put(RecentSearchDao.AD_TYPE, searchParameters.getAdType());
                values.put(RecentSearchDao.PRICE_TYPE, searchParameters.getPriceType());
                values.put(RecentSearchDao.MIN_PRICE, searchParameters.getMinPrice());
                values.put(RecentSearchDao.MAX_PRICE, searchParameters.getMaxPrice());
                values.put(RecentSearchDao.KEYWORD, searchParameters.getKeyword());
                values.put(RecentSearchDao.REQUIRE_IMAGES, searchParameters.isRequireImages());
                values.put(RecentSearchDao.LOCALE, Locale.getDefault().toString());

                // Same serialization as RecentSearchDao.putValues, so the DAO can read migrated
                // attributes back as a Hashtable.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(MiscUtils.hashMapToHashtable(searchParameters.getAttributes()));
                oos.close();

                values.put(RecentSearchDao.ATTRIBUTES, baos.toByteArray());

                // write the migrated search into the new table
                db.insert(RecentSearchDao.RECENT_TABLE_NAME, null, values);
            }
        } catch (final Exception e) {

            Logger.logErrorWithThrowable(TAG, "Problem migrating Recent Searches table.", e);
            // Falls back to an empty table of the current schema, so the database opens even
            // though the migrated searches are lost.
            dropTable(db);
            onCreate(db); // create the new table
        }
    }

    private void dropTable(final SQLiteDatabase db) {
        try {
            // IF EXISTS lets this run when the table was never created; other SQL errors are
            // logged at debug level and swallowed.
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", RecentSearchDao.RECENT_TABLE_NAME));
            Logger.logDebug(TAG, "Deleted table: recent_searches");
        } catch (final SQLException e) {
            Logger.logDebugWithError(TAG, "Upgrade: Failed to drop table: recent_searches", e);
        }
    }

}
