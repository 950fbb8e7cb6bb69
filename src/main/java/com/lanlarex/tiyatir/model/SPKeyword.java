/*
 * Keyword tab model with colors, grid span, type, active flag, load-more endpoint and parameters,
 * and categories. Builder.create makes instances and clone copies them.
 */
package com.lanlarex.tiyatir.model;

import com.google.gson.internal.LinkedTreeMap;
import com.lanlarex.tiyatir.helper.SPUtils;

import java.util.ArrayList;

public class SPKeyword extends SPBaseModel {

    public int activeColor;
    public int normalColor;
    public int spanCount;
    public int type;
    public boolean active;
    public LinkedTreeMap loadMoreParam;
    public String loadMore;
    public ArrayList<SPCategory> categories;

    public SPKeyword setActive(boolean active){
        this.active = active;
        return this;
    }

    public LinkedTreeMap getLoadMoreParam() {
        // A null loadMoreParam yields a fresh empty map on each call, so puts into that map are
        // not kept.
        return loadMoreParam == null ? new LinkedTreeMap() : loadMoreParam;
    }

    /**
     * Copies only name, spanCount, type and the load-more fields, so colors, active and categories
     * stay at their defaults. The loadMoreParam map is shared, not copied.
     */
    @Override
    public SPKeyword clone(){
        SPKeyword ret = new SPKeyword();
        ret.name = name;
        ret.spanCount = spanCount;
        ret.type = type;
        ret.loadMoreParam = loadMoreParam;
        ret.loadMore = loadMore;
        return ret;
    }

    public static class Builder {
        public static SPKeyword create(int name) {
            SPKeyword ret = new SPKeyword();
            ret.name = SPUtils.getString(name);
            return ret;
        }
    }
}
