/*
 * Implements the database that Room opens: it builds the SQLite open helper whose delegate
 * creates, drops and validates the Track table, clears that table on request, and lazily creates
 * one TrackDaoImpl per database. RoomOpenHelper calls createAllTables on a new file and onOpen
 * each time a connection opens; onOpen records the connection and starts the invalidation tracker.
 * validateMigration compares the Track table found on disk with the schema expected here. The
 * column list in createAllTables, the TableInfo in validateMigration and the insert statement in
 * TrackDaoImpl describe the same table and must change together.
 */
package ir.quarafen.hoseinie.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class HoseinieDatabase_Impl extends HoseinieDatabase {
  /**
   * Cached DAO; volatile so the unlocked read in trackDao sees a fully built instance.
   */
  private volatile TrackDao _trackDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed to Delegate must equal the @Database version, 1; the two hash strings are
    // what RoomOpenHelper compares against room_master_table when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // ID is the AUTOINCREMENT key, so SQLite picks it when the insert binds NULL; the columns
        // marked NOT NULL here are the ones TrackDaoImpl always binds with bindLong.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Track` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackId` INTEGER NOT NULL, `trackViewed` INTEGER NOT NULL, `trackName` TEXT, `trackText` TEXT, `trackYear` TEXT, `trackImageUrl` TEXT, `duration` INTEGER NOT NULL, `typeId` INTEGER, `typeName` TEXT, `mediaLink` TEXT, `mediaType` INTEGER, `eventID` INTEGER, `eventName` TEXT, `singerId` INTEGER, `singerName` TEXT, `singerIconLink` TEXT, `singerHeaderLink` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that later opens check, so the file is tied to this
        // schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7bf3ad0fac6a44937c140f89a3291c95\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only Track is dropped; room_master_table stays, and createAllTables then rewrites its
        // hash.
        _db.execSQL("DROP TABLE IF EXISTS `Track`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callback was added to the builder, hence the check before
        // looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and the user callbacks run, because
        // both may use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes the name, type, NOT NULL flag and primary-key position; ID is the only
        // key column, at position 1.
        final HashMap<String, TableInfo.Column> _columnsTrack = new HashMap<String, TableInfo.Column>(18);
        _columnsTrack.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1));
        _columnsTrack.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 0));
        _columnsTrack.put("trackViewed", new TableInfo.Column("trackViewed", "INTEGER", true, 0));
        _columnsTrack.put("trackName", new TableInfo.Column("trackName", "TEXT", false, 0));
        _columnsTrack.put("trackText", new TableInfo.Column("trackText", "TEXT", false, 0));
        _columnsTrack.put("trackYear", new TableInfo.Column("trackYear", "TEXT", false, 0));
        _columnsTrack.put("trackImageUrl", new TableInfo.Column("trackImageUrl", "TEXT", false, 0));
        _columnsTrack.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsTrack.put("typeId", new TableInfo.Column("typeId", "INTEGER", false, 0));
        _columnsTrack.put("typeName", new TableInfo.Column("typeName", "TEXT", false, 0));
        _columnsTrack.put("mediaLink", new TableInfo.Column("mediaLink", "TEXT", false, 0));
        _columnsTrack.put("mediaType", new TableInfo.Column("mediaType", "INTEGER", false, 0));
        _columnsTrack.put("eventID", new TableInfo.Column("eventID", "INTEGER", false, 0));
        _columnsTrack.put("eventName", new TableInfo.Column("eventName", "TEXT", false, 0));
        _columnsTrack.put("singerId", new TableInfo.Column("singerId", "INTEGER", false, 0));
        _columnsTrack.put("singerName", new TableInfo.Column("singerName", "TEXT", false, 0));
        _columnsTrack.put("singerIconLink", new TableInfo.Column("singerIconLink", "TEXT", false, 0));
        _columnsTrack.put("singerHeaderLink", new TableInfo.Column("singerHeaderLink", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrack = new TableInfo("Track", _columnsTrack, _foreignKeysTrack, _indicesTrack);
        // Reads the live schema of Track; any difference in columns, types, nullability or keys
        // throws, with both versions in the message.
        final TableInfo _existingTrack = TableInfo.read(_db, "Track");
        if (! _infoTrack.equals(_existingTrack)) {
          throw new IllegalStateException("Migration didn't properly handle Track(ir.quarafen.hoseinie.Data.Data_Track).\n"
                  + " Expected:\n" + _infoTrack + "\n"
                  + " Found:\n" + _existingTrack);
        }
      }
    }, "7bf3ad0fac6a44937c140f89a3291c95", "bbab2603a84e59ebc5b6ee9fb9877edc");
    // The file name comes from the builder, so the helper opens the same file that getInstance
    // names.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, as getInstance
    // does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE empties the table but leaves the AUTOINCREMENT counter in sqlite_sequence, so new
      // rows keep getting IDs above the old ones.
      _db.execSQL("DELETE FROM `Track`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered for Track are notified after writes to that table.
    return new InvalidationTracker(this, "Track");
  }

  @Override
  public TrackDao trackDao() {
    // The same double-checked pattern as getInstance; the lock is on this database, so each
    // database gets one DAO.
    if (_trackDao != null) {
      return _trackDao;
    } else {
      synchronized(this) {
        if(_trackDao == null) {
          _trackDao = new TrackDaoImpl(this);
        }
        return _trackDao;
      }
    }
  }
}
