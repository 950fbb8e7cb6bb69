/*
 * Describes a list screen and turns its settings into request parameters. createFromUrl fills the
 * fields from URL query parameters, the get*Api methods derive endpoint names, and getFilterParam
 * rewrites the param map with page size, filter, content type and sort keys. That map is kept and
 * changed in place, so repeated calls update the same object.
 */
package com.lanlarex.tiyatir.model;

import android.net.Uri;

import com.google.gson.internal.LinkedTreeMap;
import com.lanlarex.tiyatir.general.SPConstant;

public class SPMoreModel extends SPViewModel {
    public SPConstant.OrderType orderType = SPConstant.OrderType.New;
    public SPConstant.BookType bookType = SPConstant.BookType.All;
    public String api;
    public String moreApi;
    public int moreViewColumn;
    public int moreViewType;
    public String filter;
    public String filterField;
    public String order;
    public String showMore;
    public String topOrderField = "view_count";
    public LinkedTreeMap param;
    public SPConstant.SPFragmentType fragmentType;
    public String filterSelected;
    public String filterLastSelected = "";
    public String filterNewSelected;
    
    public String getApi() {
        return moreApi != null ? moreApi : api.split("\\.")[0] + ".list";
    }
    
    public String getAllApi() {
        return moreApi != null ? moreApi : api.split("\\.")[0] + ".all";
    }
    
    public String getBaseApi() {
        return moreApi != null ? moreApi.split("\\.")[0] : api.split("\\.")[0];
    }

    public LinkedTreeMap<String, String> getFilterParam() {
        // Only "top" and "rand" change orderType; any other order leaves the current value, which
        // is New by default.
        if (order != null) {
            if (order.equals("top")) {
                orderType = SPConstant.OrderType.Top;
            } else if (order.equals("rand")) {
                orderType = SPConstant.OrderType.Rand;
            }
        }
        if (param == null) {
            param = new LinkedTreeMap<>();
        }
        // Column 3 gives 15 per page; column 1, 0 or -1 (no column in the URL) gives 16.
        param.put("per_page", moreViewColumn > 1 ? moreViewColumn * 5 : 16);
	    // filterSelected replaces the pending value, then filterNewSelected is appended after a
	    // comma, so "a" and "b" give "a,b".
	    if (filterSelected != null) {
		    filterLastSelected = filterSelected;
		}
        if (filterNewSelected != null && filterNewSelected.length() > 0) {
            if (filterLastSelected.length() > 0) {
                filterLastSelected += "," + filterNewSelected;
            } else {
                filterLastSelected += filterNewSelected;
            }
        }
        if (filterLastSelected != null && filterLastSelected.length() > 0) {
            param.put("having[" + filterField + "]", filterLastSelected);
	        // Cleared after use so the next call starts again from filterSelected. With no
	        // selection, the having key is removed.
	        filterLastSelected = "";
        } else {
            param.remove("having[" + filterField + "]");
        }
        
        // Only for this endpoint, content_type is set to 1, 2 or 3 from bookType; All leaves it
        // removed.
        if (getApi().equals("vbook@book.list")) {
            topOrderField = "view_count";
            param.remove("filter[content_type]");
            switch (bookType) {
		        case Voice:
			        param.put("filter[content_type]", 1);
			        break;
		        case Text:
			        param.put("filter[content_type]", 2);
			        break;
		        case VoiceText:
			        param.put("filter[content_type]", 3);
			        break;
            }
        }
		
		// Earlier sort keys are removed first so that the switch below adds one fresh sort key.
		param.remove("order[id]");
		param.remove("order[created_at]");
		param.remove("order[" + topOrderField + "]");
        switch (orderType) {
            case Top:
                param.put("order[" + topOrderField + "]", "DESC");
                break;
            case New:
                param.put("order[created_at]", "DESC");
                break;
            case Rand:
                param.put("order[id]", "rand");
                break;
        }
        return param;
    }
    
    /**
     * Reads moreApi, api, name, filter, filter_field, order, filter_selected, type and column from
     * the query; any that are missing stay null.
     */
    public static SPMoreModel createFromUrl(String url) {
        SPMoreModel model = new SPMoreModel();
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return model;
        }
        model.moreApi = uri.getQueryParameter("moreApi");
        model.api = uri.getQueryParameter("api");
        model.name = uri.getQueryParameter("name");
        model.filter = uri.getQueryParameter("filter");
        model.filterField = uri.getQueryParameter("filter_field");
        model.order = uri.getQueryParameter("order");
        model.filterSelected = uri.getQueryParameter("filter_selected");
        model.moreViewType = getViewTypeInt(uri.getQueryParameter("type"));
        // A missing column gives -1, which per_page treats as 16. A non-numeric column throws
        // NumberFormatException.
        if (uri.getQueryParameter("column") != null) {
            model.moreViewColumn = Integer.parseInt(uri.getQueryParameter("column"));
        } else {
            model.moreViewColumn = -1;
        }
        return model;
    }
}
