/*
 * Live playback view model holding a url and an integer named current.
 */
package com.lanlarex.tiyatir.model;

public class SPLivePlayInfo extends SPViewModel {
    public String url;
	public int current;
}
