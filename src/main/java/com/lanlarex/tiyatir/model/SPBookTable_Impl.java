/*
 * Implements the SPBook table on a Room database, covering one write and two reads. createOrUpdate
 * writes books with an INSERT OR REPLACE statement inside a single transaction. downloaded reads
 * every row, ordered by downloadOrder from highest to lowest. exist looks up one row by id. The
 * insertion adapter binds the sixteen columns by position. The two readers rebuild each SPBook
 * field by field, using column indexes found by name. All three methods use the same RoomDatabase
 * handle and call assertNotSuspendingTransaction before touching it.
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

public final class SPBookTable_Impl implements SPBook.Table {
    /**
     * Shared by every method here: the adapter writes through it, and both queries run against it.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused by every createOrUpdate call, so the insert SQL and
     * the binding logic live in one place.
     */
    private final EntityInsertionAdapter<SPBook> __insertionAdapterOfSPBook;

    public SPBookTable_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSPBook = new EntityInsertionAdapter<SPBook>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that clashes on a unique or primary key is replaced
                // instead of making the insert fail, which lets one call both create and update.
                // The column order here must match the bind indexes 1 to 16 below.
                return "INSERT OR REPLACE INTO `SPBook` (`id`,`viewType`,`viewColumn`,`name`,`description`,`poster`,`price`,`is_liked`,`view_count`,`like_count`,`last_index`,`update_state`,`content_type`,`chapter_count`,`updated_chapter_count`,`downloadOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SPBook value) {
                // Bind indexes are 1-based and follow the column list in the SQL. For example,
                // index 8 is is_liked and index 16 is downloadOrder, so adding a column means
                // shifting every later index.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.viewType);
                stmt.bindLong(3, value.viewColumn);
                // A null text field is written as SQL NULL and is never passed to bindString. The
                // same pattern repeats for description and poster.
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
                // The boolean is stored as an integer, true as 1 and false as 0. The readers turn
                // any nonzero value back into true.
                _tmp = value.is_liked ? 1 : 0;
                stmt.bindLong(8, _tmp);
                stmt.bindLong(9, value.view_count);
                stmt.bindLong(10, value.like_count);
                stmt.bindLong(11, value.last_index);
                stmt.bindLong(12, value.update_state);
                stmt.bindLong(13, value.content_type);
                stmt.bindLong(14, value.chapter_count);
                stmt.bindLong(15, value.updated_chapter_count);
                stmt.bindLong(16, value.downloadOrder);
            }
        };
    }

    @Override
    public void createOrUpdate(final SPBook... books) {
        // The check comes before beginTransaction, so a misuse fails before any transaction is
        // opened.
        __db.assertNotSuspendingTransaction();
        // Every book in one varargs call commits together. If insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back. An
        // empty array opens and commits a transaction that writes nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSPBook.insert(books);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SPBook> downloaded() {
        // Rows with a larger downloadOrder come first; for example, a row with 300 is listed
        // before one with 120.
        final String _sql = "select * from SPBook order by downloadOrder DESC";
        // The statement is taken with 0 arguments from Room's pool. It must be released once the
        // query ends, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each index is resolved by column name once, before the loop, so the column order
            // returned by select * does not matter. getColumnIndexOrThrow throws if a mapped
            // column is missing from the table.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfViewType = CursorUtil.getColumnIndexOrThrow(_cursor, "viewType");
            final int _cursorIndexOfViewColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "viewColumn");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "poster");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked");
            final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
            final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
            final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "last_index");
            final int _cursorIndexOfUpdateState = CursorUtil.getColumnIndexOrThrow(_cursor, "update_state");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfChapterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_count");
            final int _cursorIndexOfUpdatedChapterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_chapter_count");
            final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
            // The list is given the cursor's row count as its starting capacity. An empty table
            // produces an empty list, never null.
            final List<SPBook> _result = new ArrayList<SPBook>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SPBook _item;
                _item = new SPBook();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.viewType = _cursor.getInt(_cursorIndexOfViewType);
                _item.viewColumn = _cursor.getInt(_cursorIndexOfViewColumn);
                // A NULL column becomes a null field, and non-null values are read as strings.
                // This keeps the same null handling as the bind side.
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
                // Any stored nonzero value reads as true, not only 1.
                _item.is_liked = _tmp != 0;
                _item.view_count = _cursor.getInt(_cursorIndexOfViewCount);
                _item.like_count = _cursor.getInt(_cursorIndexOfLikeCount);
                _item.last_index = _cursor.getInt(_cursorIndexOfLastIndex);
                _item.update_state = _cursor.getInt(_cursorIndexOfUpdateState);
                _item.content_type = _cursor.getInt(_cursorIndexOfContentType);
                _item.chapter_count = _cursor.getInt(_cursorIndexOfChapterCount);
                _item.updated_chapter_count = _cursor.getInt(_cursorIndexOfUpdatedChapterCount);
                _item.downloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if mapping a row throws. It closes the cursor first, then returns the
            // statement to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public SPBook exist(final int id) {
        final String _sql = "select * from SPBook where id = ?";
        // Taken with 1 argument slot, which is filled at index 1 with the requested id.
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
            final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
            final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
            final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "last_index");
            final int _cursorIndexOfUpdateState = CursorUtil.getColumnIndexOrThrow(_cursor, "update_state");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfChapterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_count");
            final int _cursorIndexOfUpdatedChapterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_chapter_count");
            final int _cursorIndexOfDownloadOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadOrder");
            final SPBook _result;
            // Only the first row is mapped. When no row matches the id, the method returns null
            // instead of throwing, so callers test the result against null.
            if(_cursor.moveToFirst()) {
                _result = new SPBook();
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
                _result.view_count = _cursor.getInt(_cursorIndexOfViewCount);
                _result.like_count = _cursor.getInt(_cursorIndexOfLikeCount);
                _result.last_index = _cursor.getInt(_cursorIndexOfLastIndex);
                _result.update_state = _cursor.getInt(_cursorIndexOfUpdateState);
                _result.content_type = _cursor.getInt(_cursorIndexOfContentType);
                _result.chapter_count = _cursor.getInt(_cursorIndexOfChapterCount);
                _result.updated_chapter_count = _cursor.getInt(_cursorIndexOfUpdatedChapterCount);
                _result.downloadOrder = _cursor.getInt(_cursorIndexOfDownloadOrder);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are needed because every column maps to a primitive, a boolean or a
     * String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
