/*
 * View model for an alert, holding a title and URL.
 */
package com.lanlarex.tiyatir.model;

public class SPAlert extends SPViewModel {
    public String title;
    public String url;
}
