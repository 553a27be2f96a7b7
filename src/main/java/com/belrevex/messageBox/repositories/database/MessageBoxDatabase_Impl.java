/*
 * Sets up the SQLite database behind the message box, with four tables: conversations, drafts,
 * failed_text_message and failed_image_message. It also hands out one lazily created DAO for each
 * table. createOpenHelper wires a RoomOpenHelper delegate at schema version 3 into the helper
 * factory taken from the configuration. That delegate creates or drops the tables, forwards create
 * and open events to registered callbacks, and after a migration checks each table against its
 * expected columns. The four DAO getters use this instance as their lock and cache their DAO in
 * volatile fields. clearAllTables empties the same four tables that the invalidation tracker
 * watches.
 */
package com.belrevex.messageBox.repositories.database;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("all")
public class MessageBoxDatabase_Impl extends MessageBoxDatabase {
  /**
   * Each DAO field starts null and is set once by its getter. volatile lets the unlocked first
   * check see an instance that another thread has published.
   */
  private volatile ConversationDao conversationDao;

  private volatile ConversationUserDao draftDao;

  private volatile FailedTextMessageDao failedTextMessageDao;

  private volatile FailedImageMessageDao failedImageMessageDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // Delegate(3) sets the schema version. The first string after the delegate is the same
    // identity hash that createAllTables writes into room_master_table, and the open helper
    // compares the stored value to spot a schema that no longer matches.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(config, new androidx.room.RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Every column in every table is NOT NULL, so any insert that binds SQL NULL to a column
        // fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversations` (`identifier` TEXT NOT NULL, `ad` TEXT NOT NULL, `counterParty` TEXT NOT NULL, `unreadCount` INTEGER NOT NULL, `messages` TEXT NOT NULL, `flagState` TEXT NOT NULL, `sortByDate` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `drafts` (`conversationId` TEXT NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`conversationId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `failed_text_message` (`identifier` TEXT NOT NULL, `text` TEXT NOT NULL, `sortByDate` INTEGER NOT NULL, `conversationId` TEXT NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `failed_image_message` (`identifier` TEXT NOT NULL, `text` TEXT NOT NULL, `sortByDate` INTEGER NOT NULL, `uri` TEXT NOT NULL, `conversationId` TEXT NOT NULL, PRIMARY KEY(`identifier`))");
        // room_master_table holds a single row with id 42 that stores the schema identity hash.
        // INSERT OR REPLACE keeps it to one row when tables are recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a59ea374d424d33706a45e128a359e8f\")");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Only the four data tables are dropped. room_master_table stays in place and its row is
        // rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `conversations`");
        _db.execSQL("DROP TABLE IF EXISTS `drafts`");
        _db.execSQL("DROP TABLE IF EXISTS `failed_text_message`");
        _db.execSQL("DROP TABLE IF EXISTS `failed_image_message`");
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mCallbacks is checked for null before use. Callbacks are notified in list order.
        if (MessageBoxDatabase_Impl.this.mCallbacks != null) {
          int _size = MessageBoxDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MessageBoxDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up before user callbacks run,
        // so a callback that queries or observes tables finds both ready.
        MessageBoxDatabase_Impl.this.mDatabase = _db;
        MessageBoxDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MessageBoxDatabase_Impl.this.mCallbacks != null) {
          int _size = MessageBoxDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MessageBoxDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each expected TableInfo lists its columns by name, with type, NOT NULL flag and
        // primary-key position (1 for the key column, 0 otherwise), plus empty foreign-key and
        // index sets. This is compared with what TableInfo.read finds in the database.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsConversations = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsConversations.put("identifier", new androidx.room.util.TableInfo.Column("identifier", "TEXT", true, 1));
        _columnsConversations.put("ad", new androidx.room.util.TableInfo.Column("ad", "TEXT", true, 0));
        _columnsConversations.put("counterParty", new androidx.room.util.TableInfo.Column("counterParty", "TEXT", true, 0));
        _columnsConversations.put("unreadCount", new androidx.room.util.TableInfo.Column("unreadCount", "INTEGER", true, 0));
        _columnsConversations.put("messages", new androidx.room.util.TableInfo.Column("messages", "TEXT", true, 0));
        _columnsConversations.put("flagState", new androidx.room.util.TableInfo.Column("flagState", "TEXT", true, 0));
        _columnsConversations.put("sortByDate", new androidx.room.util.TableInfo.Column("sortByDate", "INTEGER", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysConversations = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesConversations = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoConversations = new androidx.room.util.TableInfo("conversations", _columnsConversations, _foreignKeysConversations, _indicesConversations);
        final androidx.room.util.TableInfo _existingConversations = androidx.room.util.TableInfo.read(_db, "conversations");
        // Any difference, such as a missing column, a changed type or an extra index, stops the
        // open with an exception that prints both the expected and the found layout.
        if (! _infoConversations.equals(_existingConversations)) {
          throw new IllegalStateException("Migration didn't properly handle conversations(com.belrevex.messageBox.models.Conversation).\n"
                  + " Expected:\n" + _infoConversations + "\n"
                  + " Found:\n" + _existingConversations);
        }
        // drafts is keyed by conversationId, so each conversation has at most one draft text.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsDrafts = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsDrafts.put("conversationId", new androidx.room.util.TableInfo.Column("conversationId", "TEXT", true, 1));
        _columnsDrafts.put("text", new androidx.room.util.TableInfo.Column("text", "TEXT", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysDrafts = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesDrafts = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoDrafts = new androidx.room.util.TableInfo("drafts", _columnsDrafts, _foreignKeysDrafts, _indicesDrafts);
        final androidx.room.util.TableInfo _existingDrafts = androidx.room.util.TableInfo.read(_db, "drafts");
        if (! _infoDrafts.equals(_existingDrafts)) {
          throw new IllegalStateException("Migration didn't properly handle drafts(com.belrevex.messageBox.models.Draft).\n"
                  + " Expected:\n" + _infoDrafts + "\n"
                  + " Found:\n" + _existingDrafts);
        }
        // In failed_text_message, conversationId is a plain column rather than a key, so one
        // conversation can hold several failed messages.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsFailedTextMessage = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsFailedTextMessage.put("identifier", new androidx.room.util.TableInfo.Column("identifier", "TEXT", true, 1));
        _columnsFailedTextMessage.put("text", new androidx.room.util.TableInfo.Column("text", "TEXT", true, 0));
        _columnsFailedTextMessage.put("sortByDate", new androidx.room.util.TableInfo.Column("sortByDate", "INTEGER", true, 0));
        _columnsFailedTextMessage.put("conversationId", new androidx.room.util.TableInfo.Column("conversationId", "TEXT", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysFailedTextMessage = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesFailedTextMessage = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoFailedTextMessage = new androidx.room.util.TableInfo("failed_text_message", _columnsFailedTextMessage, _foreignKeysFailedTextMessage, _indicesFailedTextMessage);
        final androidx.room.util.TableInfo _existingFailedTextMessage = androidx.room.util.TableInfo.read(_db, "failed_text_message");
        if (! _infoFailedTextMessage.equals(_existingFailedTextMessage)) {
          throw new IllegalStateException("Migration didn't properly handle failed_text_message(com.belrevex.messageBox.models.FailedTextMessage).\n"
                  + " Expected:\n" + _infoFailedTextMessage + "\n"
                  + " Found:\n" + _existingFailedTextMessage);
        }
        // failed_image_message has the same columns as failed_text_message plus uri.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsFailedImageMessage = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsFailedImageMessage.put("identifier", new androidx.room.util.TableInfo.Column("identifier", "TEXT", true, 1));
        _columnsFailedImageMessage.put("text", new androidx.room.util.TableInfo.Column("text", "TEXT", true, 0));
        _columnsFailedImageMessage.put("sortByDate", new androidx.room.util.TableInfo.Column("sortByDate", "INTEGER", true, 0));
        _columnsFailedImageMessage.put("uri", new androidx.room.util.TableInfo.Column("uri", "TEXT", true, 0));
        _columnsFailedImageMessage.put("conversationId", new androidx.room.util.TableInfo.Column("conversationId", "TEXT", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysFailedImageMessage = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesFailedImageMessage = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoFailedImageMessage = new androidx.room.util.TableInfo("failed_image_message", _columnsFailedImageMessage, _foreignKeysFailedImageMessage, _indicesFailedImageMessage);
        final androidx.room.util.TableInfo _existingFailedImageMessage = androidx.room.util.TableInfo.read(_db, "failed_image_message");
        if (! _infoFailedImageMessage.equals(_existingFailedImageMessage)) {
          throw new IllegalStateException("Migration didn't properly handle failed_image_message(com.belrevex.messageBox.models.FailedImageMessage).\n"
                  + " Expected:\n" + _infoFailedImageMessage + "\n"
                  + " Found:\n" + _existingFailedImageMessage);
        }
      }
    }, "a59ea374d424d33706a45e128a359e8f", "7d6c4bfc1b390be032c65a139ef6b317");
    // The helper is built from the configuration's context and database name with the
    // delegate-backed callback, then created by the factory the configuration supplies.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Clearing the tables blocks, so a call from the main thread is rejected before any work is
    // done.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `conversations`");
      _db.execSQL("DELETE FROM `drafts`");
      _db.execSQL("DELETE FROM `failed_text_message`");
      _db.execSQL("DELETE FROM `failed_image_message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint moves logged pages into the main
      // file, and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it is skipped
      // while one is still open, for example when this call is nested in an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // The tracker reports changes only for the tables named here, which are the four tables
    // created above.
    return new androidx.room.InvalidationTracker(this, "conversations","drafts","failed_text_message","failed_image_message");
  }

  @Override
  public ConversationDao getConversationDao() {
    // Double-checked locking: the fast path returns the cached DAO without locking, and the
    // synchronized re-check means two threads racing on first use still create only one instance.
    if (conversationDao != null) {
      return conversationDao;
    } else {
      synchronized(this) {
        if(conversationDao == null) {
          conversationDao = new ConversationDaoImpl(this);
        }
        return conversationDao;
      }
    }
  }

  @Override
  public ConversationUserDao getConversationUserDao() {
    // The instance stored here is a DraftDaoImpl, returned through the ConversationUserDao type,
    // with the same locking as getConversationDao.
    if (draftDao != null) {
      return draftDao;
    } else {
      synchronized(this) {
        if(draftDao == null) {
          draftDao = new DraftDaoImpl(this);
        }
        return draftDao;
      }
    }
  }

  @Override
  public FailedTextMessageDao getFailedTextMessageDao() {
    // Same lazy, double-checked creation, for the failed text message DAO.
    if (failedTextMessageDao != null) {
      return failedTextMessageDao;
    } else {
      synchronized(this) {
        if(failedTextMessageDao == null) {
          failedTextMessageDao = new FailedTextMessageDaoImpl(this);
        }
        return failedTextMessageDao;
      }
    }
  }

  @Override
  public FailedImageMessageDao getFailedImageMessageDao() {
    // Same lazy, double-checked creation, for the failed image message DAO.
    if (failedImageMessageDao != null) {
      return failedImageMessageDao;
    } else {
      synchronized(this) {
        if(failedImageMessageDao == null) {
          failedImageMessageDao = new FailedImageMessageDaoImpl(this);
        }
        return failedImageMessageDao;
      }
    }
  }
}
