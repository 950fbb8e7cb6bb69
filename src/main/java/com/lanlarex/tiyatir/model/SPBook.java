/*
 * Book view model with chapter and count fields, a share link ending in app-book and a route
 * prefix for liking. Table declares the local database access, reached through
 * SPApplication.database.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.general.SPApplication;

import java.util.ArrayList;
import java.util.List;

public class SPBook extends SPViewModel{

    public int last_index;

    public Boolean local = false;

    public int content_type;

    public int downloadOrder;

    public int chapter_count;

    public int like_count;

    public int view_count;

    public int update_state;

    public int updated_chapter_count;

    public ArrayList<SPBookChapter> chapters;

    public String preview;

    @Override
    public String getShareWebLink() {
        return super.getShareWebLink() + "app-book";
    }

    @Override
    public String getModelName() {
        return "vbook@book";
    }

    public static Table getTable() {
        return SPApplication.database.bookTable();
    }

    public interface Table {
        void createOrUpdate(SPBook ...books);

        List<SPBook> downloaded();

        SPBook exist(int id);
    }
}
