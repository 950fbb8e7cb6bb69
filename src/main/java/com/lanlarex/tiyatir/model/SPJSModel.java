/*
 * Carries a Gson-parsed request from a web page (callback name, style, title, url) and answers it
 * by calling back into that page's JavaScript through AgentWeb.
 */
package com.lanlarex.tiyatir.model;

import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;

import java.util.HashMap;

public class SPJSModel {
    public String _callback;
    public String style;
    public String title;
    public String url;
    
    public String getCallback() {
        return _callback;
    }
    
    public static SPJSModel fromJson(String json) {
        return new Gson().fromJson(json, SPJSModel.class);
    }
    
    public void complete(AgentWeb web, Object... params) {
        HashMap<String, Object> result = new HashMap<>();
        for (int i = 0; i < params.length; i++) {
            if (i % 2 == 0) {
                // Even indexes are keys and the next index is the value, so an odd argument count
                // throws on the last key.
                result.put(params[i].toString(), params[i + 1]);
            }
        }
        Gson gson = new Gson();
        String data = gson.toJson(result);
        // The map is JSON-encoded, then encoded again as a string literal, so with _callback "cb",
        // complete(web, "ok", 1) runs SPApp["cb"]("{\"ok\":1}").
        web.getJsAccessEntrace().quickCallJs("SPApp[" + gson.toJson(_callback) + "](" + gson.toJson(data) + ")");
    }
}
