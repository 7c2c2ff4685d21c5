/*
 * Maps ContentItem objects to and from Track rows for TrackDao. The constructor builds an
 * insertion adapter and a shared delete statement once, and every later call reuses them.
 * insertTrack binds each property to a column position, getAllTracks reads the columns back by
 * name and rebuilds the nested Topic, Media, Category and Passage objects, and deleteTrackById
 * binds a key into the shared statement. Both writes run inside a database transaction, so a
 * failure rolls the change back.
 */
package ir.quarafen.hoseinie.Database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import ir.quarafen.hoseinie.model.Category;
import ir.quarafen.hoseinie.model.ContentItem;
import ir.quarafen.hoseinie.model.Media;
import ir.quarafen.hoseinie.model.Passage;
import ir.quarafen.hoseinie.model.Topic;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TrackDaoImpl implements TrackDao {
  /**
   * The database that supplies transactions and queries; the adapter and the shared statement are
   * built on the same one.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContentItem> __insertionAdapterOfData_Track;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTrackById;

  public TrackDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfData_Track = new EntityInsertionAdapter<ContentItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an index of 0 into NULL so SQLite assigns the next AUTOINCREMENT ID:
        // if the highest ID ever used is 4, the row gets 5. A nonzero index is stored as given,
        // and ABORT makes it fail if that ID already exists.
        return "INSERT OR ABORT INTO `Track`(`ID`,`trackId`,`trackViewed`,`trackName`,`trackText`,`trackYear`,`trackImageUrl`,`duration`,`typeId`,`typeName`,`mediaLink`,`mediaType`,`eventID`,`eventName`,`singerId`,`singerName`,`singerIconLink`,`singerHeaderLink`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentItem value) {
        // Positions follow the column list in createQuery: 1=ID, 2=trackId, 3=trackViewed, and so
        // on. getId goes to trackId, getDuration to trackViewed and getProgress (position 8) to
        // duration. getAllTracks reads the same columns back into the same properties, so both
        // sides must change together.
        stmt.bindLong(1, value.getIndex());
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getDuration());

        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }

        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }

        if (value.getYear() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getYear());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        stmt.bindLong(8, value.getProgress());

        // A missing Topic writes NULL to both typeId and typeName, which is the one case
        // getAllTracks turns back into a null Topic.
        final Topic _topic = value.getType();
        if (_topic != null) {
          stmt.bindLong(9, _topic.getId());

          if (_topic.getLabel() != null) {
            stmt.bindString(10, _topic.getLabel());
          } else {
            stmt.bindNull(10);
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
        }

        // getMedia's Media fills mediaLink and mediaType. On reading, those columns become the
        // constructor's Media argument.
        final Media _media = value.getMedia();
        if (_media != null) {
          if (_media.getLink() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _media.getLink());
          }
          // A Media with a null link still gets its type stored, so reading the row back rebuilds
          // a Media rather than null.
          stmt.bindLong(12, _media.getType());
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
        }

        // getEvent's Category fills eventID and eventName. On reading, those columns become the
        // constructor's Category argument.
        final Category _category = value.getEvent();
        if (_category != null) {
          stmt.bindLong(13, _category.getId());

          if (_category.getName() != null) {
            stmt.bindString(14, _category.getName());
          } else {
            stmt.bindNull(14);
          }
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
        }

        // The Passage fills four columns in order: id to singerId, title to singerName, subtitle
        // to singerIconLink and body to singerHeaderLink. getAllTracks reads them back in the same
        // order.
        final Passage _passage = value.getSinger();
        if (_passage != null) {
          stmt.bindLong(15, _passage.getId());

          if (_passage.getTitle() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _passage.getTitle());
          }
          if (_passage.getSubtitle() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _passage.getSubtitle());
          }
          if (_passage.getBody() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _passage.getBody());
          }
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
      }
    };
    this.__preparedStmtOfDeleteTrackById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE From `Track` WHERE ID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertTrack(ContentItem testTrack) {
    __db.beginTransaction();
    try {
      // If the insert throws, for example on an ID clash under ABORT, the transaction ends without
      // being marked successful and is rolled back; the exception still reaches the caller.
      __insertionAdapterOfData_Track.insert(testTrack);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ContentItem> getAllTracks() {
    final String _sql = "SELECT * FROM `Track` ";
    // A pooled query with no arguments; it goes back to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name, so the order of SELECT * does not matter, but a
      // missing column throws.
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("ID");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("trackId");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("trackViewed");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("trackName");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("trackText");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("trackYear");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("trackImageUrl");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("duration");

      final int _cursorIndexOfTopicId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfTopicLabel = _cursor.getColumnIndexOrThrow("typeName");

      final int _cursorIndexOfCategoryLink = _cursor.getColumnIndexOrThrow("mediaLink");
      final int _cursorIndexOfCategoryType = _cursor.getColumnIndexOrThrow("mediaType");

      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("eventID");
      final int _cursorIndexOfMediaName = _cursor.getColumnIndexOrThrow("eventName");

      final int _cursorIndexOfPassageId = _cursor.getColumnIndexOrThrow("singerId");
      final int _cursorIndexOfPassageTitle = _cursor.getColumnIndexOrThrow("singerName");
      final int _cursorIndexOfPassageSubtitle = _cursor.getColumnIndexOrThrow("singerIconLink");
      final int _cursorIndexOfPassageBody = _cursor.getColumnIndexOrThrow("singerHeaderLink");

      // The list is sized to the row count up front.
      final List<ContentItem> _result = new ArrayList<ContentItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {

        Topic _tmpLabel;
        // A Topic is built when either column is non-NULL, so a stored Topic with a null label
        // comes back as a Topic; only both NULL gives null.
        if (!(_cursor.isNull(_cursorIndexOfTopicId) && _cursor.isNull(_cursorIndexOfTopicLabel))) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfTopicId);
          final String _tmpLabel1;
          _tmpLabel1 = _cursor.getString(_cursorIndexOfTopicLabel);
          _tmpLabel = new Topic(_tmpId, _tmpLabel1);
        } else {
          _tmpLabel = null;
        }

        Media _tmpImage;
        // The same rule for Media: it is null only when both mediaLink and mediaType are NULL.
        if (!(_cursor.isNull(_cursorIndexOfCategoryLink) && _cursor.isNull(_cursorIndexOfCategoryType))) {
          final String _tmpLink;
          _tmpLink = _cursor.getString(_cursorIndexOfCategoryLink);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfCategoryType);
          _tmpImage = new Media(_tmpLink, _tmpType);
        } else {
          _tmpImage = null;
        }

        Category _tmpAuthor;
        if (!(_cursor.isNull(_cursorIndexOfMediaId) && _cursor.isNull(_cursorIndexOfMediaName))) {
          final int _tmpId_1;
          _tmpId_1 = _cursor.getInt(_cursorIndexOfMediaId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfMediaName);
          _tmpAuthor = new Category(_tmpId_1, _tmpName);
        } else {
          _tmpAuthor = null;
        }

        Passage _tmpDetail;
        // The Passage is null only when all four singer columns are NULL.
        if (!((_cursor.isNull(_cursorIndexOfPassageId)
            && _cursor.isNull(_cursorIndexOfPassageTitle))
            && (_cursor.isNull(_cursorIndexOfPassageSubtitle)
            && _cursor.isNull(_cursorIndexOfPassageBody)))) {
          final int _tmpId_2;
          _tmpId_2 = _cursor.getInt(_cursorIndexOfPassageId);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfPassageTitle);
          final String _tmpSubtitle;
          _tmpSubtitle = _cursor.getString(_cursorIndexOfPassageSubtitle);
          final String _tmpBody;
          _tmpBody = _cursor.getString(_cursorIndexOfPassageBody);
          _tmpDetail = new Passage(_tmpId_2, _tmpTitle, _tmpSubtitle, _tmpBody);
        } else {
          _tmpDetail = null;
        }

        // The trackId and trackViewed columns feed the constructor's first two arguments,
        // mirroring bind's positions 2 and 3.
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpTitle_1;
        _tmpTitle_1 = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);

        final ContentItem _item;
        _item = new ContentItem(_tmpCount, _tmpDuration, _tmpTitle_1, _tmpDescription, _tmpThumbnail, _tmpUrl, _tmpLabel, _tmpImage, _tmpAuthor, _tmpDetail);

        // ID and the duration column are not constructor arguments. They are applied afterwards
        // through setIndex and setProgress, matching getIndex at position 1 and getProgress at
        // position 8 in bind.
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setIndex(_tmpIndex);

        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);

        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteTrackById(int trackId) {
    // If another caller holds the shared statement, acquire hands out a fresh one instead of
    // waiting.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrackById.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, trackId);
      // An ID with no row deletes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends so the next call can reuse it.
      __preparedStmtOfDeleteTrackById.release(_stmt);
    }
  }
}
