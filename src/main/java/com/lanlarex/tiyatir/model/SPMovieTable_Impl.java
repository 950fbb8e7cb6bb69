/*
 * Room-backed implementation of SPMovie.Table that stores movies in the SPMovie table.
 * createOrUpdate writes rows inside a transaction through a prepared INSERT OR REPLACE adapter.
 * downloaded and exist run SELECT queries and map each row back to a new SPMovie by column name.
 * Only fifteen columns are stored, so fields such as info, preview_url, category, local, active
 * and episodes are not saved and come back as a new SPMovie sets them. Every read and write first
 * asserts that no suspending transaction is open.
 */
package com.lanlarex.tiyatir.model;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SPMovieTable_Impl implements SPMovie.Table {
  /**
   * Database used for every statement and transaction in this class.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert SQL and the binding of SPMovie fields. It is built once in the constructor
   * and reused by createOrUpdate.
   */
  private final EntityInsertionAdapter<SPMovie> __insertionAdapterOfSPMovie;

  public SPMovieTable_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSPMovie = new EntityInsertionAdapter<SPMovie>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any existing row that conflicts on a key or unique constraint and
        // then inserts the new row, so one call both creates and updates.
        return "INSERT OR REPLACE INTO `SPMovie` (`id`,`viewType`,`viewColumn`,`name`,`description`,`poster`,`price`,`is_liked`,`downloadOrder`,`total_episode`,`updated_episode`,`last_episode_title`,`last_episode_id`,`score`,`is_short`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SPMovie value) {
        // Placeholder positions 1 to 15 follow the column list above. Adding or reordering a
        // column means changing the list, this binding and the reading code in downloaded and
        // exist together.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.viewType);
        stmt.bindLong(3, value.viewColumn);
        // Null strings are bound as SQL NULL, while int fields are bound directly with bindLong.
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.description == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.description);
        }
        if (value.poster == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.poster);
        }
        stmt.bindLong(7, value.price);
        final int _tmp;
        // The boolean is stored as 1 for true and 0 for false, and reads turn any non-zero value
        // back into true.
        _tmp = value.is_liked ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.downloadOrder);
        stmt.bindLong(10, value.total_episode);
        stmt.bindLong(11, value.updated_episode);
        if (value.last_episode_title == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.last_episode_title);
        }
        stmt.bindLong(13, value.last_episode_id);
        stmt.bindLong(14, value.score);
        stmt.bindLong(15, value.is_short);
      }
    };
  }

  @Override
  public void createOrUpdate(final SPMovie... movie) {
    // Room check that throws when this blocking call is made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All movies in the varargs array go in one transaction: either every row is written or, if
      // an insert throws, none are. An empty array writes nothing.
      __insertionAdapterOfSPMovie.insert(movie);
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction. If setTransactionSuccessful was not reached, the inserts are
      // rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public List<SPMovie> downloaded() {
    // Newest first by downloadOrder, so the movie with the largest downloadOrder comes first. Ties
    // have no defined order.
    final String _sql = "select * from SPMovie order by downloadOrder DESC";
    // Pooled query object with zero arguments; the finally block below must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument means the cursor is not copied, and null means there is no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfViewType = CursorUtil.getColumnIndexOrThrow(_cursor, "viewType");
      final int _cursorIndexOfViewColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "viewColumn");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfTotalEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "total_episode");
      final int _cursorIndexOfUpdatedEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_episode");
      final int _cursorIndexOfLastEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "last_episode_title");
      final int _cursorIndexOfLastEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_episode_id");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfIsShort = CursorUtil.getColumnIndexOrThrow(_cursor, "is_short");
      // Sized to the row count, so an empty table gives an empty list, not null.
      final List<SPMovie> _result = new ArrayList<SPMovie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SPMovie _item_1;
        _item_1 = new SPMovie();
        _item_1.id = _cursor.getInt(_cursorIndexOfId);
        _item_1.viewType = _cursor.getInt(_cursorIndexOfViewType);
        _item_1.viewColumn = _cursor.getInt(_cursorIndexOfViewColumn);
        // NULL text columns become null fields.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item_1.name = null;
        } else {
          _item_1.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item_1.description = null;
        } else {
          _item_1.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _item_1.poster = null;
        } else {
          _item_1.poster = _cursor.getString(_cursorIndexOfPoster);
        }
        _item_1.price = _cursor.getInt(_cursorIndexOfPrice);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _item_1.is_liked = _tmp != 0;
        _item_1.downloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
        _item_1.total_episode = _cursor.getInt(_cursorIndexOfTotalEpisode);
        _item_1.updated_episode = _cursor.getInt(_cursorIndexOfUpdatedEpisode);
        if (_cursor.isNull(_cursorIndexOfLastEpisodeTitle)) {
          _item_1.last_episode_title = null;
        } else {
          _item_1.last_episode_title = _cursor.getString(_cursorIndexOfLastEpisodeTitle);
        }
        _item_1.last_episode_id = _cursor.getInt(_cursorIndexOfLastEpisodeId);
        _item_1.score = _cursor.getInt(_cursorIndexOfScore);
        _item_1.is_short = _cursor.getInt(_cursorIndexOfIsShort);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one movie by id and returns it, or null when no row matches.
   */
  @Override
  public SPMovie exist(final int id) {
    final String _sql = "select * from SPMovie where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the id to the single placeholder, at index 1.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfViewType = CursorUtil.getColumnIndexOrThrow(_cursor, "viewType");
      final int _cursorIndexOfViewColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "viewColumn");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfTotalEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "total_episode");
      final int _cursorIndexOfUpdatedEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_episode");
      final int _cursorIndexOfLastEpisodeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "last_episode_title");
      final int _cursorIndexOfLastEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_episode_id");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfIsShort = CursorUtil.getColumnIndexOrThrow(_cursor, "is_short");
      final SPMovie _result;
      // Only the first row is read; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new SPMovie();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.viewType = _cursor.getInt(_cursorIndexOfViewType);
        _result.viewColumn = _cursor.getInt(_cursorIndexOfViewColumn);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _result.poster = null;
        } else {
          _result.poster = _cursor.getString(_cursorIndexOfPoster);
        }
        _result.price = _cursor.getInt(_cursorIndexOfPrice);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _result.is_liked = _tmp != 0;
        _result.downloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
        _result.total_episode = _cursor.getInt(_cursorIndexOfTotalEpisode);
        _result.updated_episode = _cursor.getInt(_cursorIndexOfUpdatedEpisode);
        if (_cursor.isNull(_cursorIndexOfLastEpisodeTitle)) {
          _result.last_episode_title = null;
        } else {
          _result.last_episode_title = _cursor.getString(_cursorIndexOfLastEpisodeTitle);
        }
        _result.last_episode_id = _cursor.getInt(_cursorIndexOfLastEpisodeId);
        _result.score = _cursor.getInt(_cursorIndexOfScore);
        _result.is_short = _cursor.getInt(_cursorIndexOfIsShort);
      } else {
        // No match returns null rather than throwing, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because every stored column is read and written as an integer or
   * text value.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
