/*
 * Persists image messages that failed to send in the failed_image_message table and reads them
 * back per conversation. A single Converters instance translates model values to columns and back:
 * Date to a long timestamp and Uri to text on insert, and the reverse when rows are read. Each
 * write runs in its own transaction that commits only after setTransactionSuccessful, and rows can
 * be removed by identifier, by conversation id, or all at once. getByConversationId binds its
 * argument immediately and returns a Maybe that runs the query on each subscription.
 */
package com.belrevex.messageBox.repositories.database;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belrevex.messageBox.models.FailedImageMessage;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class FailedImageMessageDaoImpl implements FailedImageMessageDao {
    private final RoomDatabase database;
    /**
     * Shared by the insert binding and the row mapping, so values are decoded with the same rules
     * used to encode them.
     */
    private final Converters converters = new Converters();
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final SharedSQLiteStatement deleteByConversationIdStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public FailedImageMessageDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Placeholders follow the column list of the INSERT: identifier 1, text 2, sortByDate 3,
        // uri 4, conversationId 5; null strings become SQL NULL.
        insertionAdapter = new EntityInsertionAdapter<FailedImageMessage>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FailedImageMessage value) {
                if (value.getIdentifier() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getIdentifier());
                }
                if (value.getText() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getText());
                }
                // The date is stored as the long from toTimestamp and turned back by fromTimestamp
                // when read.
                statement.bindLong(3, converters.toTimestamp(value.getSortByDate()));
                // When the Uri converts to null, the uri column is set to NULL.
                String tmp = converters.uriToString(value.getUri());
                if (tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, tmp);
                }
                if (value.getConversationId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getConversationId());
                }
            }

            @Override
            public String createQuery() {
                // A row colliding on a unique or primary key is replaced rather than rejected.
                return "INSERT OR REPLACE INTO `failed_image_message`(`identifier`,`text`,`sortByDate`,`uri`,`conversationId`) VALUES (?,?,?,?,?)";
            }
        };
        // Binds only the identifier, so any object whose identifier matches a stored row deletes
        // that row regardless of its other fields.
        deleteAdapter = new EntityDeletionOrUpdateAdapter<FailedImageMessage>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FailedImageMessage value) {
                if (value.getIdentifier() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getIdentifier());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `failed_image_message` WHERE `identifier` = ?";
            }
        };
        // Reusable compiled statements; each method acquires one and releases it in finally after
        // ending the transaction.
        deleteByConversationIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM failed_image_message WHERE conversationId = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM failed_image_message";
            }
        };
    }

    @Override
    public void insert(FailedImageMessage message) {
        database.beginTransaction();
        try {
            // A throw here skips setTransactionSuccessful, so endTransaction rolls back.
            insertionAdapter.insert(message);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(FailedImageMessage failedImageMessage) {
        database.beginTransaction();
        try {
            // Runs the bound DELETE once; an identifier with no stored row removes nothing.
            deleteAdapter.handle(failedImageMessage);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByConversationId(String conversationId) {
        SupportSQLiteStatement _stmt = deleteByConversationIdStatement.acquire();
        database.beginTransaction();
        try {
            // Binding NULL matches no rows, since conversationId = NULL is never true in SQL.
            if (conversationId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, conversationId);
            }
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByConversationIdStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // Clears the whole table; on an empty table nothing changes.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public Maybe<List<FailedImageMessage>> getByConversationId(String conversationId) {
        String query = "SELECT * FROM failed_image_message WHERE conversationId = ?";
        final RoomSQLiteQuery failedImageMessageQuery = RoomSQLiteQuery.acquire(query, 1);
        if (conversationId == null) {
            failedImageMessageQuery.bindNull(1);
        } else {
            failedImageMessageQuery.bindString(1, conversationId);
        }
        // The callable always returns a list, possibly empty, so the Maybe emits a value even for
        // a conversation with no failed images instead of completing empty.
        return Maybe.fromCallable(new Callable<List<FailedImageMessage>>() {
            @Override
            public List<FailedImageMessage> call() throws Exception {
                Cursor cursor = database.query(failedImageMessageQuery);
                try {
                    int identifierIndex = cursor.getColumnIndexOrThrow("identifier");
                    int textIndex = cursor.getColumnIndexOrThrow("text");
                    int sortByDateIndex = cursor.getColumnIndexOrThrow("sortByDate");
                    int uriIndex = cursor.getColumnIndexOrThrow("uri");
                    int conversationIdIndex = cursor.getColumnIndexOrThrow("conversationId");
                    // Presized to the number of matched rows.
                    List<FailedImageMessage> imageMessages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        {
                            final String identifier = cursor.getString(identifierIndex);
                            final String text = cursor.getString(textIndex);
                            final long timestamp = cursor.getLong(sortByDateIndex);
                            // Inverse of toTimestamp in the insert binding.
                            final Date sortByDate = converters.fromTimestamp(timestamp);
                            final String uriString = cursor.getString(uriIndex);
                            final Uri uri = converters.uriFromString(uriString);
                            // Shadows the method parameter; the value is read from the row itself.
                            final String conversationId = cursor.getString(conversationIdIndex);
                            imageMessages.add(new FailedImageMessage(identifier, text, sortByDate, uri, conversationId));
                        }
                    }
                    return imageMessages;
                } finally {
                    cursor.close();
                }
            }

            // Returns the pooled query once the callable is collected.
            @Override
            protected void finalize() {
                failedImageMessageQuery.release();
            }
        });
    }
}
