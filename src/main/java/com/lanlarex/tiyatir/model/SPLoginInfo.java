/*
 * Login result model with url, user id, code, key and app token.
 */
package com.lanlarex.tiyatir.model;

public class SPLoginInfo extends SPBaseModel {
    public String url;
    public int user_id;
    public String code;
    public String key;
    public String app_token;
}
