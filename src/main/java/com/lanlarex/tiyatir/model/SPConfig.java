/*
 * A data holder for configuration strings and two arrays of titles, extending SPBaseModel with no
 * behaviour of its own.
 */
package com.lanlarex.tiyatir.model;

public class SPConfig extends SPBaseModel {
    public String copyright;
    public String giftAd;
    public String vipAd;
    public String shareAd;
    public String airplayHelp;
    public String airplayWeapp;
    public String shortAdVideo;

    public String bookVoice;
    public String bookVoice2;

    public String[] shareTitles;
    public String[] bookShareTitles;
}
