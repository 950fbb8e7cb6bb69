/*
 * View model for an archive entry carrying one string value.
 */
package com.lanlarex.tiyatir.model;

public class SPArchiveItem extends SPViewModel {
    public String value;
}
