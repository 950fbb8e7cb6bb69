/*
 * Stores and reads SPEpisode rows in a Room-managed SQLite table, mapping each of its eighteen
 * columns to a field of the same name. The constructor builds two reusable write statements on the
 * shared RoomDatabase: an insert-or-replace adapter and a delete-by-id statement. Writes run
 * inside a transaction on that database that commits only if no exception is thrown. Reads run a
 * pooled query and copy each cursor row into a new SPEpisode, turning SQL NULL into Java null and
 * 0/1 integers into booleans. Every read closes its cursor and releases its pooled statement in a
 * finally block.
 */
package com.lanlarex.tiyatir.model;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the SPEpisode.Table queries against the database passed in, so every read and write
 * here shares that database's connection and transactions.
 */
public final class SPEpisodeTable_Impl implements SPEpisode.Table {
  /**
   * Database that all statements are compiled against and all transactions begin and end on.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by every createOrUpdate call; it compiles the INSERT statement and binds
   * each entity's fields into it.
   */
  private final EntityInsertionAdapter<SPEpisode> __insertionAdapterOfSPEpisode;

  /**
   * Shared compiled DELETE statement that one caller at a time takes with acquire and gives back
   * with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Builds both write statements up front, so later calls only bind values and do not rebuild the
   * SQL text.
   */
  public SPEpisodeTable_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSPEpisode = new EntityInsertionAdapter<SPEpisode>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts with an existing row on a key constraint deletes
        // the old row and inserts this one, so the same call both creates and updates. The column
        // order here must match the bind indexes 1 to 18 below.
        return "INSERT OR REPLACE INTO `SPEpisode` (`id`,`viewType`,`viewColumn`,`name`,`description`,`poster`,`price`,`is_liked`,`downloadState`,`downloadOrder`,`downloadTitle`,`downloadId`,`localPath`,`isActive`,`title`,`movie_id`,`require_resolution`,`require_format`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SPEpisode value) {
        // Bind indexes are 1-based and follow the column list above: for example, index 4 is name
        // and index 14 is isActive.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.viewType);
        stmt.bindLong(3, value.viewColumn);
        // Nullable string fields need an explicit bindNull, because SQLite has no string form for
        // a Java null.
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
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers below
        // turn any nonzero value back into true.
        _tmp = value.is_liked ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.downloadState);
        stmt.bindLong(10, value.downloadOrder);
        if (value.downloadTitle == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.downloadTitle);
        }
        stmt.bindLong(12, value.downloadId);
        if (value.localPath == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.localPath);
        }
        final int _tmp_1;
        _tmp_1 = value.isActive ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.title == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.title);
        }
        stmt.bindLong(16, value.movie_id);
        if (value.require_resolution == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.require_resolution);
        }
        if (value.require_format == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.require_format);
        }
      }
    };
    // Its one placeholder takes the id. If no row has that id, the statement removes nothing and
    // raises no error.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from SPEpisode where id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces all given episodes in a single transaction, so either every row is written
   * or none is. An empty array opens and commits a transaction that changes nothing.
   */
  @Override
  public void createOrUpdate(final SPEpisode... episodes) {
    // Room check that fails fast when this blocking call is made while a suspending transaction is
    // active, instead of letting it wait on the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSPEpisode.insert(episodes);
      // Marks the transaction for commit only after every insert has succeeded. If insert throws,
      // this line is skipped and endTransaction rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally, so the transaction is always closed, as a commit or a rollback, even when an
      // insert fails.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id equals the argument; it does nothing if there is no such row.
   */
  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement; release in the finally block below hands it back so the next
    // delete can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // Binds the id to the single placeholder at index 1.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The number of affected rows is returned but ignored, so callers cannot tell whether a row
      // existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the shared statement is handed back whether or not the
      // delete succeeded.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Returns the episodes whose downloadState is 1 or 2, sorted by downloadOrder from smallest to
   * largest. Rows that share a downloadOrder come back in no defined order.
   */
  @Override
  public List<SPEpisode> downloadQueue() {
    final String _sql = "select * from SPEpisode where downloadState = 1 or downloadState = 2 order by downloadOrder ASC";
    // Acquired with zero arguments because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor into memory and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, so the loop reads by index. A
      // missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfViewType = CursorUtil.getColumnIndexOrThrow(_cursor, "viewType");
      final int _cursorIndexOfViewColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "viewColumn");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfDownloadTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTitle");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMovieId = CursorUtil.getColumnIndexOrThrow(_cursor, "movie_id");
      final int _cursorIndexOfRequireResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "require_resolution");
      final int _cursorIndexOfRequireFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "require_format");
      // Sized from the row count, so the list does not have to grow while rows are added.
      final List<SPEpisode> _result = new ArrayList<SPEpisode>(_cursor.getCount());
      // With no matching rows the loop never runs and an empty list is returned, never null.
      while(_cursor.moveToNext()) {
        final SPEpisode _item;
        _item = new SPEpisode();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.viewType = _cursor.getInt(_cursorIndexOfViewType);
        _item.viewColumn = _cursor.getInt(_cursorIndexOfViewColumn);
        // Text columns are checked for NULL first, so a stored NULL becomes a Java null.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _item.poster = null;
        } else {
          _item.poster = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.price = _cursor.getInt(_cursorIndexOfPrice);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        // Any nonzero stored value counts as true: 1 gives true and 0 gives false.
        _item.is_liked = _tmp != 0;
        _item.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.downloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
        if (_cursor.isNull(_cursorIndexOfDownloadTitle)) {
          _item.downloadTitle = null;
        } else {
          _item.downloadTitle = _cursor.getString(_cursorIndexOfDownloadTitle);
        }
        _item.downloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _item.localPath = null;
        } else {
          _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
        _item.isActive = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.movie_id = _cursor.getInt(_cursorIndexOfMovieId);
        if (_cursor.isNull(_cursorIndexOfRequireResolution)) {
          _item.require_resolution = null;
        } else {
          _item.require_resolution = _cursor.getString(_cursorIndexOfRequireResolution);
        }
        if (_cursor.isNull(_cursorIndexOfRequireFormat)) {
          _item.require_format = null;
        } else {
          _item.require_format = _cursor.getString(_cursorIndexOfRequireFormat);
        }
        // Rows are added in cursor order, so the list keeps the ORDER BY sort.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as the no-argument downloadQueue, but it keeps only rows whose downloadState
   * equals the given state, sorted by downloadOrder ascending. For example, state 3 returns the
   * rows that the downloaded query also selects, across all movies.
   */
  @Override
  public List<SPEpisode> downloadQueue(final int state) {
    final String _sql = "select * from SPEpisode where downloadState = ? order by downloadOrder ASC";
    // Acquired with one argument slot to match the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int state is bound as a long at index 1.
    _statement.bindLong(_argIndex, state);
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
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfDownloadTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTitle");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMovieId = CursorUtil.getColumnIndexOrThrow(_cursor, "movie_id");
      final int _cursorIndexOfRequireResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "require_resolution");
      final int _cursorIndexOfRequireFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "require_format");
      // As in the other list queries, an empty result gives an empty list.
      final List<SPEpisode> _result = new ArrayList<SPEpisode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SPEpisode _item;
        _item = new SPEpisode();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.viewType = _cursor.getInt(_cursorIndexOfViewType);
        _item.viewColumn = _cursor.getInt(_cursorIndexOfViewColumn);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _item.poster = null;
        } else {
          _item.poster = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.price = _cursor.getInt(_cursorIndexOfPrice);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _item.is_liked = _tmp != 0;
        _item.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.downloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
        if (_cursor.isNull(_cursorIndexOfDownloadTitle)) {
          _item.downloadTitle = null;
        } else {
          _item.downloadTitle = _cursor.getString(_cursorIndexOfDownloadTitle);
        }
        _item.downloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _item.localPath = null;
        } else {
          _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
        _item.isActive = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.movie_id = _cursor.getInt(_cursorIndexOfMovieId);
        if (_cursor.isNull(_cursorIndexOfRequireResolution)) {
          _item.require_resolution = null;
        } else {
          _item.require_resolution = _cursor.getString(_cursorIndexOfRequireResolution);
        }
        if (_cursor.isNull(_cursorIndexOfRequireFormat)) {
          _item.require_format = null;
        } else {
          _item.require_format = _cursor.getString(_cursorIndexOfRequireFormat);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one movie's episodes whose downloadState is 3, sorted by id ascending instead of by
   * download order.
   */
  @Override
  public List<SPEpisode> downloaded(final int movieId) {
    final String _sql = "select * from SPEpisode where downloadState = 3 and movie_id = ? order by id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // movieId fills the only placeholder, after the fixed state test in the SQL.
    _statement.bindLong(_argIndex, movieId);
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
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfDownloadTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTitle");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMovieId = CursorUtil.getColumnIndexOrThrow(_cursor, "movie_id");
      final int _cursorIndexOfRequireResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "require_resolution");
      final int _cursorIndexOfRequireFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "require_format");
      // An empty list means the movie has no rows in state 3.
      final List<SPEpisode> _result = new ArrayList<SPEpisode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SPEpisode _item;
        _item = new SPEpisode();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.viewType = _cursor.getInt(_cursorIndexOfViewType);
        _item.viewColumn = _cursor.getInt(_cursorIndexOfViewColumn);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _item.poster = null;
        } else {
          _item.poster = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.price = _cursor.getInt(_cursorIndexOfPrice);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _item.is_liked = _tmp != 0;
        _item.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.downloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
        if (_cursor.isNull(_cursorIndexOfDownloadTitle)) {
          _item.downloadTitle = null;
        } else {
          _item.downloadTitle = _cursor.getString(_cursorIndexOfDownloadTitle);
        }
        _item.downloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _item.localPath = null;
        } else {
          _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
        _item.isActive = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.movie_id = _cursor.getInt(_cursorIndexOfMovieId);
        if (_cursor.isNull(_cursorIndexOfRequireResolution)) {
          _item.require_resolution = null;
        } else {
          _item.require_resolution = _cursor.getString(_cursorIndexOfRequireResolution);
        }
        if (_cursor.isNull(_cursorIndexOfRequireFormat)) {
          _item.require_format = null;
        } else {
          _item.require_format = _cursor.getString(_cursorIndexOfRequireFormat);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single episode by id and returns null when no row matches.
   */
  @Override
  public SPEpisode one(final int id) {
    final String _sql = "select * from SPEpisode where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfDownloadTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTitle");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMovieId = CursorUtil.getColumnIndexOrThrow(_cursor, "movie_id");
      final int _cursorIndexOfRequireResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "require_resolution");
      final int _cursorIndexOfRequireFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "require_format");
      final SPEpisode _result;
      // Only the first row is read; if several rows had the same id, the others would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new SPEpisode();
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
        _result.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.downloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
        if (_cursor.isNull(_cursorIndexOfDownloadTitle)) {
          _result.downloadTitle = null;
        } else {
          _result.downloadTitle = _cursor.getString(_cursorIndexOfDownloadTitle);
        }
        _result.downloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _result.localPath = null;
        } else {
          _result.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
        _result.isActive = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.movie_id = _cursor.getInt(_cursorIndexOfMovieId);
        if (_cursor.isNull(_cursorIndexOfRequireResolution)) {
          _result.require_resolution = null;
        } else {
          _result.require_resolution = _cursor.getString(_cursorIndexOfRequireResolution);
        }
        if (_cursor.isNull(_cursorIndexOfRequireFormat)) {
          _result.require_format = null;
        } else {
          _result.require_format = _cursor.getString(_cursorIndexOfRequireFormat);
        }
      } else {
        // An empty result gives null rather than an exception, so callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on both the found and the not-found paths.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every mapped field is an int, a boolean or a String, and all of
   * these are handled by the binds and cursor reads above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
