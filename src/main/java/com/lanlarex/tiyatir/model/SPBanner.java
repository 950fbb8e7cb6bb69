/*
 * Banner view model with a URL and padding flag, default false.
 */
package com.lanlarex.tiyatir.model;

public class SPBanner extends SPViewModel {
    public String url;
    public Boolean withoutPadding = false;
}
