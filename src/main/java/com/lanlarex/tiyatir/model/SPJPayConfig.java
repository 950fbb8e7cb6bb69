/*
 * Parses a JSON string with Gson into seven public string fields, whose names must match the JSON
 * keys exactly.
 */
package com.lanlarex.tiyatir.model;

import com.google.gson.Gson;

public class SPJPayConfig extends SPJSModel {
    public String appid;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String timestamp;
    public String noncestr;
    public String sign;

    public static SPJPayConfig fromJson(String json){
        return new Gson().fromJson(json,SPJPayConfig.class);
    }
}
