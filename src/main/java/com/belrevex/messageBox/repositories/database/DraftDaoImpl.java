/*
 * Stores and reads text drafts keyed by conversation id in the drafts table through Room's
 * low-level statement API. Each write (insert, delete by conversation, delete all) runs in its own
 * transaction, which commits only when setTransactionSuccessful is reached and otherwise rolls
 * back in endTransaction. Reads build a pooled RoomSQLiteQuery first and hand it to an RxJava
 * source whose callable maps cursor rows to Draft objects. getAll re-emits whenever Room marks the
 * drafts table changed, while getById runs its query once per subscription.
 */
package com.belrevex.messageBox.repositories.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belrevex.messageBox.models.Draft;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DraftDaoImpl implements ConversationUserDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final SharedSQLiteStatement deleteByConversationIdStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public DraftDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Binds a Draft to the placeholders in column order, conversationId to 1 and text to 2; a
        // null field is bound as SQL NULL because bindString does not accept null.
        insertionAdapter = new EntityInsertionAdapter<Draft>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Draft value) {
                if (value.getConversationId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getConversationId());
                }
                if (value.getText() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getText());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means that when the new row collides with a stored one on a unique or
                // primary key, SQLite deletes the old row and inserts this one instead of failing.
                return "INSERT OR REPLACE INTO `drafts`(`conversationId`,`text`) VALUES (?,?)";
            }
        };
        // Cached compiled statements: acquire hands one out and release gives it back, so every
        // caller releases it in a finally block after the transaction ends.
        deleteByConversationIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM drafts WHERE conversationId = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM drafts";
            }
        };
    }

    @Override
    public void insert(Draft draft) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(draft);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(String conversationId) {
        SupportSQLiteStatement _stmt = deleteByConversationIdStatement.acquire();
        database.beginTransaction();
        try {
            // A null id binds SQL NULL, and conversationId = NULL is never true in SQL, so
            // delete(null) removes no rows.
            if (conversationId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, conversationId);
            }
            // The affected-row count is ignored; deleting an id with no draft changes nothing.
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
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public Flowable<List<Draft>> getAll() {
        // There are no arguments to bind; this one query object is reused by every re-run of the
        // callable.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM drafts", 0);
        // RxRoom calls the callable on subscription and again each time Room invalidates the
        // drafts table, so each emission is a fresh full list.
        return RxRoom.createFlowable(database, new String[]{"drafts"}, new Callable<List<Draft>>() {
            @Override
            public List<Draft> call() throws Exception {
                Cursor cursor = database.query(query);
                try {
                    int conversationIdIndex = cursor.getColumnIndexOrThrow("conversationId");
                    int textIndex = cursor.getColumnIndexOrThrow("text");
                    // Presized to the row count; an empty table gives an empty list.
                    List<Draft> drafts = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        {
                            final String conversationId = cursor.getString(conversationIdIndex);
                            final String text = cursor.getString(textIndex);
                            drafts.add(new Draft(conversationId, text));
                        }
                    }
                    return drafts;
                } finally {
                    cursor.close();
                }
            }

            // Returns the pooled query once the callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Maybe<Draft> getById(String conversationId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM drafts WHERE conversationId = ?", 1);
        // Bound on the calling thread before any subscription; a null id matches no row under SQL
        // equality.
        if (conversationId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, conversationId);
        }
        // Maybe.fromCallable completes without a value when the callable returns null, which is
        // how a missing draft is reported.
        return Maybe.fromCallable(new Callable<Draft>() {
            @Override
            public Draft call() throws Exception {
                Cursor cursor = database.query(query);
                try {
                    int conversationIdIndex = cursor.getColumnIndexOrThrow("conversationId");
                    int textIndex = cursor.getColumnIndexOrThrow("text");
                    Draft draft;
                    // Only the first matching row is read; any further rows are ignored.
                    if (cursor.moveToFirst()) {
                        final String conversationId = cursor.getString(conversationIdIndex);
                        final String text = cursor.getString(textIndex);
                        draft = new Draft(conversationId, text);
                    } else {
                        draft = null;
                    }
                    return draft;
                } finally {
                    cursor.close();
                }
            }

            // Returns the pooled query once the callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }
}
