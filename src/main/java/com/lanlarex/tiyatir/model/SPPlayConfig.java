/*
 * Playback settings: the resolution list and current_resolution, target_time, rich-text content,
 * purchase method, title and id, play_range, url, ad mode, and the share or VIP requirements.
 */
package com.lanlarex.tiyatir.model;

import java.util.ArrayList;

public class SPPlayConfig extends SPBaseModel {
    public int current_resolution;
    public ArrayList<String> resolution;
    public long target_time;
    public SPQuillDelta content;
    public String purchase_method;
    public String purchase_title;
    public int purchase_id;
    public int play_range;
    public String url;
    public boolean adMode;
    public int require_share;
    public boolean require_vip;
}
