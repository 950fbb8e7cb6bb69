/*
 * Carries payment parameters: appid, partnerid, prepayid, noncestr, sign and a timestamp.
 */
package com.lanlarex.tiyatir.model;

public class SPPayConfig extends SPBaseModel {
    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String sign;
    public long timestamp;

}
