/*
 * View model for VIP status: an is_vip flag, action, expiry and state text.
 */
package com.lanlarex.tiyatir.model;

public class SPVipInfo extends SPViewModel {
    public Boolean is_vip;
    public String action;
    public String expire;
    public String state;
    
}
