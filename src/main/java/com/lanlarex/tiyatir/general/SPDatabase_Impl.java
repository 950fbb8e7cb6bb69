/*
 * Builds the SQLite file behind SPDatabase through Room. createOpenHelper gives RoomOpenHelper a
 * delegate that creates or drops the four download tables and records the schema identity; on
 * open, it wires the invalidation tracker to the same four table names. Each table accessor builds
 * its Table_Impl on the first call and returns that one instance afterwards. clearAllTables
 * empties all four tables in one transaction and then compacts the file. The table names must stay
 * identical across the CREATE, DROP, DELETE and tracker strings.
 */
package com.lanlarex.tiyatir.general;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPBookChapterTable_Impl;
import com.lanlarex.tiyatir.model.SPBookTable_Impl;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPEpisodeTable_Impl;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPMovieTable_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of SPDatabase, written in the generated style. Each table has one column per
 * field its Table_Impl inserts (ints and booleans as INTEGER NOT NULL, strings as nullable TEXT),
 * keyed on id as the Table_Impl upserts, lookups and deletes imply.
 */
public final class SPDatabase_Impl extends SPDatabase {
  /**
   * These fields are volatile so that a thread reading one outside the lock sees a fully built
   * Table_Impl written by another thread inside it.
   */
  private volatile SPBook.Table _bookTable;

  private volatile SPBookChapter.Table _chapterTable;

  private volatile SPEpisode.Table _episodeTable;

  private volatile SPMovie.Table _movieTable;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // RoomOpenHelper runs createAllTables when the file is new and uses this delegate's callbacks
    // when it opens the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so running it against a file that already has the
        // table leaves that table and its rows untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SPBook` (`id` INTEGER NOT NULL, `viewType` INTEGER NOT NULL, `viewColumn` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `poster` TEXT, `price` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `view_count` INTEGER NOT NULL, `like_count` INTEGER NOT NULL, `last_index` INTEGER NOT NULL, `update_state` INTEGER NOT NULL, `content_type` INTEGER NOT NULL, `chapter_count` INTEGER NOT NULL, `updated_chapter_count` INTEGER NOT NULL, `downloadOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SPBookChapter` (`id` INTEGER NOT NULL, `viewType` INTEGER NOT NULL, `viewColumn` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `poster` TEXT, `price` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `subTitle` TEXT, `downloadState` INTEGER NOT NULL, `downloadOrder` INTEGER NOT NULL, `downloadTitle` TEXT, `downloadId` INTEGER NOT NULL, `localPath` TEXT, `isActive` INTEGER NOT NULL, `view_count` INTEGER NOT NULL, `book_id` INTEGER NOT NULL, `comment_count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SPEpisode` (`id` INTEGER NOT NULL, `viewType` INTEGER NOT NULL, `viewColumn` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `poster` TEXT, `price` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `downloadOrder` INTEGER NOT NULL, `downloadTitle` TEXT, `downloadId` INTEGER NOT NULL, `localPath` TEXT, `isActive` INTEGER NOT NULL, `title` TEXT, `movie_id` INTEGER NOT NULL, `require_resolution` TEXT, `require_format` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SPMovie` (`id` INTEGER NOT NULL, `viewType` INTEGER NOT NULL, `viewColumn` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `poster` TEXT, `price` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `downloadOrder` INTEGER NOT NULL, `total_episode` INTEGER NOT NULL, `updated_episode` INTEGER NOT NULL, `last_episode_title` TEXT, `last_episode_id` INTEGER NOT NULL, `score` INTEGER NOT NULL, `is_short` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The master table holds one row with the schema identity hash, which Room compares with
        // the hash passed to RoomOpenHelper below whenever it opens an existing file.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This string must be exactly the same text as the second argument of RoomOpenHelper, or
        // Room refuses to open the file.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0ad05625c31924bffdef2e1c0dabedd2')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // None of the tables declares a foreign key, so the order of these drops does not matter.
        db.execSQL("DROP TABLE IF EXISTS `SPBook`");
        db.execSQL("DROP TABLE IF EXISTS `SPBookChapter`");
        db.execSQL("DROP TABLE IF EXISTS `SPEpisode`");
        db.execSQL("DROP TABLE IF EXISTS `SPMovie`");
      }

      // Nothing is seeded after creation: the tables start empty.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Keeps the open connection for the base class and sets up change tracking on it, so
        // observers hear of writes to the four tables.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    }, "0ad05625c31924bffdef2e1c0dabedd2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean there are no views to track. The tracked names must match the CREATE
    // TABLE names exactly.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "SPBook", "SPBookChapter", "SPEpisode", "SPMovie");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and the VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together; if any one throws, the transaction ends without being
      // marked successful and no table is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SPBook`");
      _db.execSQL("DELETE FROM `SPBookChapter`");
      _db.execSQL("DELETE FROM `SPEpisode`");
      _db.execSQL("DELETE FROM `SPMovie`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These cleanup steps run in finally, after the transaction has ended. The checkpoint folds
      // the WAL into the main file, and VACUUM runs only outside a transaction, because SQLite
      // rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each table interface to the converter classes its implementation declares, for Room to
    // check against the converters the builder supplies.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SPBook.Table.class, SPBookTable_Impl.getRequiredConverters());
    _typeConvertersMap.put(SPBookChapter.Table.class, SPBookChapterTable_Impl.getRequiredConverters());
    _typeConvertersMap.put(SPEpisode.Table.class, SPEpisodeTable_Impl.getRequiredConverters());
    _typeConvertersMap.put(SPMovie.Table.class, SPMovieTable_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so Room takes upgrades only from migrations given to its
    // builder.
    return new ArrayList<Migration>();
  }

  @Override
  public SPBook.Table bookTable() {
    // Double-checked locking: the first call, for example, finds null, enters the lock, builds the
    // implementation and stores it. Later calls return the stored one without locking, and a
    // racing second thread re-checks inside the lock and reuses it.
    if (_bookTable != null) {
      return _bookTable;
    } else {
      synchronized(this) {
        if(_bookTable == null) {
          _bookTable = new SPBookTable_Impl(this);
        }
        return _bookTable;
      }
    }
  }

  @Override
  public SPBookChapter.Table chapterTable() {
    // The same lazy single-instance pattern as bookTable, for chapters.
    if (_chapterTable != null) {
      return _chapterTable;
    } else {
      synchronized(this) {
        if(_chapterTable == null) {
          _chapterTable = new SPBookChapterTable_Impl(this);
        }
        return _chapterTable;
      }
    }
  }

  @Override
  public SPEpisode.Table episodeTable() {
    // The same lazy single-instance pattern, for episodes.
    if (_episodeTable != null) {
      return _episodeTable;
    } else {
      synchronized(this) {
        if(_episodeTable == null) {
          _episodeTable = new SPEpisodeTable_Impl(this);
        }
        return _episodeTable;
      }
    }
  }

  @Override
  public SPMovie.Table movieTable() {
    // The same lazy single-instance pattern, for movies.
    if (_movieTable != null) {
      return _movieTable;
    } else {
      synchronized(this) {
        if(_movieTable == null) {
          _movieTable = new SPMovieTable_Impl(this);
        }
        return _movieTable;
      }
    }
  }
}
