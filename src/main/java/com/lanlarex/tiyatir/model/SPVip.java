/*
 * Pairs a user_id with an expired value on top of SPBaseModel.
 */
package com.lanlarex.tiyatir.model;

public class SPVip extends SPBaseModel {
    public int user_id;
    public int expired;

}
