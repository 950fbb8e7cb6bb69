/*
 * User token and profile fields, plus an avatar URL builder.
 */
package com.lanlarex.tiyatir.model;

public class SPUser extends SPBaseModel {
    public String app_token;
    public String web_secret;
    public String avatar;
    public String nickname;

    /**
     * Joins the CDN base, the avatar path, ! and cornerStyle.
     */
    public String getAvatarUrl(String cornerStyle){
        return "https://static-cdn.video-app.example/" + avatar + "!" + cornerStyle;
    }

}
