/*
 * Account model adding a mall id to the base fields.
 */
package com.lanlarex.tiyatir.model;

public class SPAccount extends SPBaseModel {
    public int mall_id;
}
