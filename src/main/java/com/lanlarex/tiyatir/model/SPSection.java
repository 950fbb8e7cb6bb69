/*
 * Header row model with an optional url and moreModel.
 */
package com.lanlarex.tiyatir.model;

public class SPSection extends SPViewModel {
    public String url;
    public SPMoreModel moreModel;

    /**
     * With no arguments it defaults to view type 1008 in one column.
     */
    public SPSection(){
        viewType = 1008;
        viewColumn = 1;
    }
    public SPSection(int viewType, int viewColumn){
        super(viewType, viewColumn);
    }
}
