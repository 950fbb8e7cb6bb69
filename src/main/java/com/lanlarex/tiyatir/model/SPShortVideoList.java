/*
 * Short video list model that overrides the model name and extends the inherited share web link.
 */
package com.lanlarex.tiyatir.model;

import java.util.ArrayList;

public class SPShortVideoList extends SPViewModel {
    public String share_title;
    public ArrayList<SPShortVideo> videos;
    public int item_count;
    public boolean autoPlay;
    public int like_count;

    /**
     * Appends app to the link the parent builds.
     */
    public String getShareWebLink(){
        return super.getShareWebLink() + "app";
    }

    @Override
    public String getModelName(){
        return "svideo@list";
    }

}
