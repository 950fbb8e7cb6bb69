/*
 * Menu entry with a display name, an integer key, a selection flag and a centered-text flag that
 * defaults to true. The setters return this, so they chain after create.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.helper.SPUtils;

public class SPMenu extends SPBaseModel {
    public int key;
    public boolean selected = false;
    public boolean textAlignCenter = true;

    public SPMenu(String name) {
        this.name = name;
    }

    public static SPMenu create(String name) {
        return new SPMenu(name);
    }

    /**
     * The int is used twice: it is resolved to the name through SPUtils.getString and also kept as
     * key.
     */
    public static SPMenu create(int name) {
        SPMenu ret = new SPMenu(SPUtils.getString(name));
        ret.key = name;
        return ret;
    }

    public SPMenu setKey(int key) {
        this.key = key;
        return this;
    }
    
    public SPMenu setAlignCenter(boolean textAlignCenter) {
        this.textAlignCenter = textAlignCenter;
        return this;
    }

    public SPMenu setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }
}
