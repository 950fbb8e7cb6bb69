/*
 * One page of results: the items plus the total count and the current and last page numbers.
 */
package com.lanlarex.tiyatir.model;

import java.util.ArrayList;

public class SPPaginate<T> {
    public ArrayList<T> data;
    public int total;
    public int current_page;
    public int last_page;

    /**
     * Every item must be an SPBaseModel or the cast throws; a null data list also throws.
     */
    public void setViewType(int viewType) {
        for (T item : data) {
            ((SPBaseModel) item).viewType = viewType;
        }
    }
}
