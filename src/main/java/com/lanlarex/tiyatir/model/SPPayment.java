/*
 * Model that adds only an int state for a payment to SPBaseModel.
 */
package com.lanlarex.tiyatir.model;

public class SPPayment extends SPBaseModel {
    public int state;

}
