/*
 * Stores and reads SPBookChapter rows in the SQLite table SPBookChapter through Room. An insertion
 * adapter binds every entity field to an INSERT OR REPLACE statement, and a shared prepared
 * statement deletes a row by id. Four read methods run SELECT queries and copy each cursor row
 * onto a new SPBookChapter, matching columns by name. Every method works on the one RoomDatabase
 * held in __db and calls assertNotSuspendingTransaction before using it. Writes run inside a
 * begin, mark-successful, end transaction so that a failure rolls back, and reads close their
 * cursor and release their pooled query in a finally block.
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
 * Every SPBookChapter field maps to a column of the same name: int fields are read and written as
 * longs, booleans as 1 or 0, and String fields as text, with Java null and SQL NULL kept equal in
 * both directions.
 */
public final class SPBookChapterTable_Impl implements SPBookChapter.Table {
  private final RoomDatabase __db;

  /**
   * Builds and binds the insert for each entity passed to createOrUpdate. With OR REPLACE, SQLite
   * deletes any existing row that clashes on a unique or primary key and then inserts the new one,
   * so saving the same chapter twice overwrites it and does not raise a constraint error.
   */
  private final EntityInsertionAdapter<SPBookChapter> __insertionAdapterOfSPBookChapter;

  /**
   * Compiles the delete-by-id statement once and shares it across calls to delete, which borrow it
   * with acquire and must hand it back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public SPBookChapterTable_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSPBookChapter = new EntityInsertionAdapter<SPBookChapter>(__db) {
      @Override
      public String createQuery() {
        // The 18 column names and 18 placeholders here must stay in the same order as the bind
        // indices 1 to 18 below. If a column is added without a matching placeholder and bind, or
        // if the two lists are reordered, values are written to the wrong columns.
        return "INSERT OR REPLACE INTO `SPBookChapter` (`id`,`viewType`,`viewColumn`,`name`,`description`,`poster`,`price`,`is_liked`,`subTitle`,`downloadState`,`downloadOrder`,`downloadTitle`,`downloadId`,`localPath`,`isActive`,`view_count`,`book_id`,`comment_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SPBookChapter value) {
        // SQLite placeholders are 1-based, so index 1 is the first column in the insert list, id.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.viewType);
        stmt.bindLong(3, value.viewColumn);
        // Nullable strings are checked first, so a null field is stored as SQL NULL through
        // bindNull and is never passed to bindString.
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
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read methods
        // treat any nonzero value as true.
        _tmp = value.is_liked ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.subTitle == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.subTitle);
        }
        stmt.bindLong(10, value.downloadState);
        stmt.bindLong(11, value.downloadOrder);
        if (value.downloadTitle == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.downloadTitle);
        }
        stmt.bindLong(13, value.downloadId);
        if (value.localPath == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.localPath);
        }
        final int _tmp_1;
        _tmp_1 = value.isActive ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        stmt.bindLong(16, value.view_count);
        stmt.bindLong(17, value.book_id);
        stmt.bindLong(18, value.comment_count);
      }
    };
    // The statement has one placeholder, the id. The SQL is compiled once and reused rather than
    // rebuilt on each call to delete.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from SPBookChapter where id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces every given chapter in one transaction, so the batch is all or nothing. If
   * the third of five inserts throws, endTransaction runs without the success mark and the first
   * two inserts are rolled back. An empty argument list commits a transaction that changes
   * nothing.
   */
  @Override
  public void createOrUpdate(final SPBookChapter... chapters) {
    // Throws if this thread is inside a suspending Room transaction, where a blocking call like
    // this one is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSPBookChapter.insert(chapters);
      // Reached only when every insert returned normally. Only then does endTransaction commit
      // instead of rolling back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id matches. An id with no row affects zero rows and raises no error,
   * because the count returned by executeUpdateDelete is ignored.
   */
  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. The id is bound before the transaction begins, and
    // the finally block releases the statement so the next call can use it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement goes back to the shared pool only once
      // its transaction is finished, whether the delete succeeded or threw.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Returns every row whose downloadState is 1 or 2, sorted by downloadOrder from low to high. For
   * example, rows with states 1, 2 and 3 and orders 5, 2 and 1 give the order-2 row and then the
   * order-5 row. Rows with equal downloadOrder come back in an order SQL leaves undefined. No
   * matching rows gives an empty list, never null.
   */
  @Override
  public List<SPBookChapter> downloadQueue() {
    final String _sql = "select * from SPBookChapter where downloadState = 1 or downloadState = 2 order by downloadOrder ASC";
    // Takes a query object from Room's pool, declared with zero bound arguments. It has to be
    // released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil.query for the cursor without copying it into memory first,
    // and null means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order returned
      // by select * does not matter. If a column is missing from the table, getColumnIndexOrThrow
      // throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfViewType = CursorUtil.getColumnIndexOrThrow(_cursor, "viewType");
      final int _cursorIndexOfViewColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "viewColumn");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfDownloadTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTitle");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_count");
      // Capacity is set to the cursor's row count, so the list never has to grow while rows are
      // added.
      final List<SPBookChapter> _result = new ArrayList<SPBookChapter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SPBookChapter _item;
        _item = new SPBookChapter();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.viewType = _cursor.getInt(_cursorIndexOfViewType);
        _item.viewColumn = _cursor.getInt(_cursorIndexOfViewColumn);
        // Testing isNull first keeps a SQL NULL as a Java null rather than whatever getString
        // would give back for it.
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
        // Any nonzero stored value reads as true, so 1 and 2 both give true and only 0 gives
        // false.
        _item.is_liked = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _item.subTitle = null;
        } else {
          _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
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
        _item.view_count = _cursor.getInt(_cursorIndexOfViewCount);
        _item.book_id = _cursor.getInt(_cursorIndexOfBookId);
        _item.comment_count = _cursor.getInt(_cursorIndexOfCommentCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and then the pooled query is returned. Both run even if mapping
      // a row throws, so neither leaks.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as the method above, but filtered on one downloadState value passed as a
   * parameter. For example, state 2 returns only rows with downloadState 2, sorted by
   * downloadOrder from low to high. A state no row holds gives an empty list.
   */
  @Override
  public List<SPBookChapter> downloadQueue(final int state) {
    final String _sql = "select * from SPBookChapter where downloadState = ? order by downloadOrder ASC";
    // The query object is taken from the pool sized for one argument, which must match the single
    // ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int state is widened to long for bindLong, so no value is lost.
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
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfDownloadTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTitle");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_count");
      final List<SPBookChapter> _result = new ArrayList<SPBookChapter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SPBookChapter _item;
        _item = new SPBookChapter();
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
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _item.subTitle = null;
        } else {
          _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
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
        _item.view_count = _cursor.getInt(_cursorIndexOfViewCount);
        _item.book_id = _cursor.getInt(_cursorIndexOfBookId);
        _item.comment_count = _cursor.getInt(_cursorIndexOfCommentCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows with downloadState 3 for a single book, sorted by id from low to high. For
   * bookId 7, rows (id 4, book 7, state 3), (id 2, book 7, state 3) and (id 3, book 7, state 1)
   * give ids 2 and then 4. An unknown book gives an empty list.
   */
  @Override
  public List<SPBookChapter> downloaded(final int bookId) {
    // Both conditions must hold: a row with state 3 that belongs to another book is left out.
    final String _sql = "select * from SPBookChapter where downloadState = 3 and book_id = ? order by id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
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
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfDownloadTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTitle");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_count");
      final List<SPBookChapter> _result = new ArrayList<SPBookChapter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SPBookChapter _item;
        _item = new SPBookChapter();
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
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _item.subTitle = null;
        } else {
          _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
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
        _item.view_count = _cursor.getInt(_cursorIndexOfViewCount);
        _item.book_id = _cursor.getInt(_cursorIndexOfBookId);
        _item.comment_count = _cursor.getInt(_cursorIndexOfCommentCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one chapter by id and returns it, or returns null when no row has that id. Callers
   * must check for null before using the result.
   */
  @Override
  public SPBookChapter one(final int id) {
    final String _sql = "select * from SPBookChapter where id = ?";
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
      final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
      final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
      final int _cursorIndexOfDownloadTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTitle");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_count");
      final SPBookChapter _result;
      // moveToFirst returns false on an empty result, which selects the null branch. If several
      // rows matched, only the first would be mapped.
      if(_cursor.moveToFirst()) {
        _result = new SPBookChapter();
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
        if (_cursor.isNull(_cursorIndexOfSubTitle)) {
          _result.subTitle = null;
        } else {
          _result.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        }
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
        _result.view_count = _cursor.getInt(_cursorIndexOfViewCount);
        _result.book_id = _cursor.getInt(_cursorIndexOfBookId);
        _result.comment_count = _cursor.getInt(_cursorIndexOfCommentCount);
      } else {
        // A missing row is reported as null, not as an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to an int, boolean or String directly, so no
   * type converter classes are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
