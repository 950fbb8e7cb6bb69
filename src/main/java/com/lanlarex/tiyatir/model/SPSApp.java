/*
 * App list item whose unread state is kept in local storage and compared with its server update
 * time.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.helper.SPUtils;

import java.sql.Timestamp;

public class SPSApp extends SPViewModel {
    public String url;
    public int unread_count;
    public String updated_at;


    /**
     * updated_at must be in JDBC timestamp form (yyyy-mm-dd hh:mm:ss); it is read in the default
     * time zone and cut to whole epoch seconds.
     */
    public int getUpdatedTime(){
        java.sql.Timestamp ts = java.sql.Timestamp.valueOf(updated_at);
        long epoch = ts.getTime() / 1000;
        return (int) epoch;
    }

    /**
     * Reads as unread until viewApp stores the current time, and again whenever updated_at
     * changes.
     */
    public Boolean isUnread() {
        return SPUtils.getLocalDataAsInt("sapp_read_" + id) != getUpdatedTime();
    }

    public void viewApp() {
        SPUtils.setLocalData("sapp_read_" + id, getUpdatedTime() );
    }
}
