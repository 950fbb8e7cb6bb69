package com.lanlarex.tiyatir.general;

import androidx.room.RoomDatabase;

import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMovie;

/**
 * The app's Room database of downloads: books, chapters, movies and episodes. No annotation
 * processor runs, so SPDatabase_Impl is written by hand; Room.databaseBuilder finds it by name.
 */
public abstract class SPDatabase extends RoomDatabase {
    /**
     * Each accessor returns one Table_Impl, created on first use and kept for the life of this
     * database instance.
     */
    public abstract SPBook.Table bookTable();

    public abstract SPBookChapter.Table chapterTable();

    public abstract SPEpisode.Table episodeTable();

    public abstract SPMovie.Table movieTable();
}
