/*
 * Holds version name and code, file name, description, update time.
 */
package com.lanlarex.tiyatir.model;

public class SPApp {
    public String description;
    public String filename;
    public String updated_at;
    public String version;
    public int version_code;
}
