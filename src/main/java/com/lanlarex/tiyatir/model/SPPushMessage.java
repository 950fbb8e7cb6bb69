/*
 * Gson maps the JSON key push_url onto the pushUrl field through SerializedName.
 */
package com.lanlarex.tiyatir.model;

import com.google.gson.annotations.SerializedName;

public class SPPushMessage {
    @SerializedName("push_url")
    public String pushUrl;

}
