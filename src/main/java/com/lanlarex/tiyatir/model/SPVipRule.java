/*
 * One VIP purchase option: duration, original price, title, remark and selection.
 */
package com.lanlarex.tiyatir.model;

public class SPVipRule extends SPViewModel {
    public int duration;
    public int original_price;
    public String title;
    public String remark;
    public boolean selected;
}
