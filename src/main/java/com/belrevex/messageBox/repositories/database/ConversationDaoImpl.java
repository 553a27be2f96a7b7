/*
 * Reads and writes rows of the conversations table as Conversation2 objects on top of a
 * RoomDatabase. The constructor prepares three reusable statements: an insert-or-replace adapter
 * and two delete statements. insert, delete and deleteAll each run one of them inside their own
 * transaction. Object fields are turned into text and back through one shared Converters instance,
 * and sortByDate is stored as a long timestamp. The two reads build a pooled query straight away
 * but return an RxJava Maybe whose callable runs it only on subscription, mapping each cursor row
 * back to a Conversation2 from the same seven columns.
 */
package com.belrevex.messageBox.repositories.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.belrevex.messageBox.models.Conversation2;
import com.belrevex.messageBox.models.ConversationAd;
import com.belrevex.messageBox.models.ConversationFlag;
import com.belrevex.messageBox.models.ConversationUser;
import com.belrevex.messageBox.models.SortableMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class ConversationDaoImpl implements ConversationDao {
  /**
   * Writes run inside transactions on this database, and both reads run their queries through its
   * query method.
   */
  private final RoomDatabase database;

  /**
   * One converter instance serves the bind code and both row mappers, so each field is encoded and
   * decoded the same way in both directions.
   */
  private final Converters converters = new Converters();

  /**
   * Binds a Conversation2 to the seven placeholders in column order. Because the query is INSERT
   * OR REPLACE, inserting an identifier that already exists replaces that row instead of failing.
   */
  private final androidx.room.EntityInsertionAdapter insertionAdapter;

  /**
   * Shared statements are acquired and released on each call, so one compiled statement is reused
   * across calls.
   */
  private final androidx.room.SharedSQLiteStatement deleteByIdStatement;

  private final androidx.room.SharedSQLiteStatement deleteAllStatement;

  public ConversationDaoImpl(RoomDatabase database) {
    this.database = database;
    insertionAdapter = new androidx.room.EntityInsertionAdapter<Conversation2>(database) {
      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Conversation2 value) {
        // Placeholder 1 is identifier, 2 ad, 3 counterParty and so on up to 7 for sortByDate,
        // matching the column list in createQuery. An object field, or its converted string, that
        // is null is bound as SQL NULL.
        if (value.getIdentifier() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getIdentifier());
        }
        final String _tmp;
        _tmp = converters.conversationAdToJson(value.getAd());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converters.conversationUserToJson(value.getCounterParty());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        // unreadCount is a primitive int, so it is bound directly with no null check.
        statement.bindLong(4, value.getUnreadCount());
        final String _tmp_2;
        _tmp_2 = converters.messagesToJson(value.getMessages());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = converters.flagStateToString(value.getFlagState());
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_3);
        }
        // The date is bound as a number so that ORDER BY sortByDate in getAll sorts by time rather
        // than as text.
        statement.bindLong(7, converters.toTimestamp(value.getSortByDate()));
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `conversations`(`identifier`,`ad`,`counterParty`,`unreadCount`,`messages`,`flagState`,`sortByDate`) VALUES (?,?,?,?,?,?,?)";
      }
    };
    this.deleteByIdStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from conversations WHERE identifier = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from conversations";
        return _query;
      }
    };
  }

  @Override
  public void insert(Conversation2 chapter) {
    // If bind or insert throws, setTransactionSuccessful is never reached, and endTransaction then
    // rolls the insert back.
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(chapter);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final String id) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared pool even if the update throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    this.database.beginTransaction();
    try {
      // A null id is bound as SQL NULL. Because identifier = NULL is never true in SQL, such a
      // call deletes nothing.
      if (id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, id);
      }
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Removes every conversation row in one transaction, using the same acquire, bind-free execute
    // and release order as delete.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public io.reactivex.Maybe<Conversation2> getConversation(final String id) {
    final String _sql = "SELECT * FROM conversations WHERE identifier = ?";
    // The query is acquired with one argument slot and bound when getConversation is called, not
    // later when the Maybe is subscribed.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    // Nothing touches the database until subscription. The query then runs on the thread that
    // subscribes.
    return io.reactivex.Maybe.fromCallable(new Callable<Conversation2>() {
      @Override
      public Conversation2 call() {
        final Cursor _cursor = ConversationDaoImpl.this.database.query(_statement);
        try {
          // Column indexes are looked up by name once per call, so the mapping does not depend on
          // the order in which SELECT * returns columns. A missing column throws.
          final int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
          final int _cursorIndexOfAd = _cursor.getColumnIndexOrThrow("ad");
          final int _cursorIndexOfCounterParty = _cursor.getColumnIndexOrThrow("counterParty");
          final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
          final int _cursorIndexOfMessages = _cursor.getColumnIndexOrThrow("messages");
          final int _cursorIndexOfFlagState = _cursor.getColumnIndexOrThrow("flagState");
          final int _cursorIndexOfSortByDate = _cursor.getColumnIndexOrThrow("sortByDate");
          final Conversation2 _result;
          // Only the first row is read, which is enough because identifier is the table's primary
          // key and can match at most one row.
          if(_cursor.moveToFirst()) {
            final String _tmpIdentifier;
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final ConversationAd _tmpAd;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAd);
            _tmpAd = converters.conversationAdFromJson(_tmp);
            final ConversationUser _tmpCounterParty;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCounterParty);
            _tmpCounterParty = converters.conversationUserFromJson(_tmp_1);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            final List<SortableMessage> _tmpMessages;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfMessages);
            _tmpMessages = converters.messagesFromJson(_tmp_2);
            final ConversationFlag _tmpFlagState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfFlagState);
            _tmpFlagState = converters.flagStateFromString(_tmp_3);
            final Date _tmpSortByDate;
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfSortByDate);
            _tmpSortByDate = converters.fromTimestamp(_tmp_4);
            _result = new Conversation2(_tmpIdentifier,_tmpAd,_tmpCounterParty,_tmpUnreadCount,_tmpMessages,_tmpFlagState,_tmpSortByDate);
          } else {
            // With no matching row the callable returns null, which Maybe.fromCallable turns into
            // an empty completion rather than an error.
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a converter throws during mapping.
          _cursor.close();
        }
      }

      // Returns the pooled query once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public io.reactivex.Maybe<List<Conversation2>> getAll() {
    // Rows come newest first, because sortByDate holds a timestamp sorted in descending order.
    final String _sql = "SELECT * from conversations ORDER BY sortByDate DESC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    return io.reactivex.Maybe.fromCallable(new Callable<List<Conversation2>>() {
      @Override
      public List<Conversation2> call() {
        final Cursor _cursor = ConversationDaoImpl.this.database.query(_statement);
        try {
          final int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
          final int _cursorIndexOfAd = _cursor.getColumnIndexOrThrow("ad");
          final int _cursorIndexOfCounterParty = _cursor.getColumnIndexOrThrow("counterParty");
          final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
          final int _cursorIndexOfMessages = _cursor.getColumnIndexOrThrow("messages");
          final int _cursorIndexOfFlagState = _cursor.getColumnIndexOrThrow("flagState");
          final int _cursorIndexOfSortByDate = _cursor.getColumnIndexOrThrow("sortByDate");
          // The list is presized to the row count. An empty table gives an empty list, so this
          // Maybe emits a value instead of completing empty.
          final List<Conversation2> _result = new ArrayList<Conversation2>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row, including the
          // first, exactly once.
          while(_cursor.moveToNext()) {
            final Conversation2 _item;
            final String _tmpIdentifier;
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final ConversationAd _tmpAd;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAd);
            _tmpAd = converters.conversationAdFromJson(_tmp);
            final ConversationUser _tmpCounterParty;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCounterParty);
            _tmpCounterParty = converters.conversationUserFromJson(_tmp_1);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            final List<SortableMessage> _tmpMessages;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfMessages);
            _tmpMessages = converters.messagesFromJson(_tmp_2);
            final ConversationFlag _tmpFlagState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfFlagState);
            _tmpFlagState = converters.flagStateFromString(_tmp_3);
            final Date _tmpSortByDate;
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfSortByDate);
            _tmpSortByDate = converters.fromTimestamp(_tmp_4);
            _item = new Conversation2(_tmpIdentifier,_tmpAd,_tmpCounterParty,_tmpUnreadCount,_tmpMessages,_tmpFlagState,_tmpSortByDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
