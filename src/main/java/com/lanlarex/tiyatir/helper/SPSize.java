/*
 * Holds shared static size values for small, large and default titles and body text.
 */
package com.lanlarex.tiyatir.helper;

public class SPSize {
    public static int smallTitle = 8;
    public static int largeTitle = 10;
    public static int smallBody = 6;
    public static int largeBody = 8;
    public static int title = 9;
    public static int body = 7;
}
