/*
 * Serializable holder for an HTML string, used as the content of SPPlayConfig.
 */
package com.lanlarex.tiyatir.model;

public class SPQuillDelta implements java.io.Serializable {
    public String html;

}
