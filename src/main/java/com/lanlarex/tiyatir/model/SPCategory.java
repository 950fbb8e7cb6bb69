/*
 * A configurable list-cell model. A plain instance has viewType 1002, while the factories
 * makeSpace and makeButton switch it to 1020 or 1018 with a single column. The fields hold layout
 * and style settings such as margins, padding, radius, text and background colors, and alignment.
 * Each setter returns this, so a category can be built in one chained expression.
 */
package com.lanlarex.tiyatir.model;

import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.google.gson.internal.LinkedTreeMap;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPUtils;

import java.util.ArrayList;

public class SPCategory extends SPViewModel {

    public String remark;
    //填按键 左右间隔
    public int marginHorizontal;
    public int marginBottom;
    public int marginTop;
    public String icon;
    public int textSize;
    //填按键内间隔筐大小
    public int padding;
    public int paddingV;
    //填背景颜色 默认白色
    public int backgroundColor = -1;
    public int textColor;

    public JaltaTiaDevice device;
    public ArrayList<SPCategory> categories;

    public int alight; //对齐方式
    public boolean selected;

    public String loadMore;
    public LinkedTreeMap loadMoreParam;

    //填px
    public int viewHeight;
    public int radius = -1;

    public int parent_id;
    public SPConstant.BorderType border;
    public int lineHeight;

    public int direction;
    public int iconDrawable;

    public SPCategory() {
        // Every instance starts with viewType 1002, and the factories below overwrite it when they
        // need another cell type.
        viewType = 1002;
    }

    @Override
    public String getPosterUrl(String size) {
        // The URL is the icon path followed by "!" and the size. For example, icon "a.png" with
        // size "small" gives ".../a.png!small". A null icon becomes the text "null" through string
        // concatenation.
        return "https://cdn.example/" + icon + "!" + size;
    }

    /**
     * Returns a raw ArrayList with one category per string, in the order given, with only name
     * set. Passing no strings gives an empty list.
     */
    public static ArrayList createDataList(String... ids) {
        ArrayList dataList = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            SPCategory item = new SPCategory();
            item.name = ids[i];
            dataList.add(item);
        }
        return dataList;
    }

    public static SPCategory create(String title) {
        SPCategory item = new SPCategory();
        item.name = title;
        return item;
    }

    /**
     * The name comes from the string resource, and the resource id itself is reused as the
     * category id.
     */
    public static SPCategory create(int id) {
        SPCategory item = create(SPUtils.getString(id));
        item.id = id;
        return item;
    }

    /**
     * Produces a spacer with viewType 1020, a single column and viewHeight set to the given value;
     * by the field's comment, the value is in px.
     */
    public static SPCategory makeSpace(int height) {
        SPCategory category = new SPCategory();
        category.viewType = 1020;
        category.viewColumn = 1;
        category.viewHeight = height;
        return category;
    }

    /**
     * Produces a single-column button cell with viewType 1018 and the given name.
     */
    public static SPCategory makeButton(String name) {
        SPCategory category = new SPCategory();
        category.viewType = 1018;
        category.viewColumn = 1;
        category.name = name;
        return category;
    }

    public SPCategory setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public SPCategory setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public SPCategory setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public SPCategory setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public SPCategory setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        return this;
    }

    public SPCategory setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * Sets both values in one call. The single-argument overload above leaves paddingV unchanged.
     */
    public SPCategory setPadding(int padding, int paddingV) {
        this.padding = padding;
        this.paddingV = paddingV;
        return this;
    }

    public SPCategory setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public SPCategory setMarginHorizontal(int marginHorizontal) {
        this.marginHorizontal = marginHorizontal;
        return this;
    }

    /**
     * lastOne is not declared in this class, so this setter writes a field inherited from
     * SPViewModel.
     */
    public SPCategory setLastOne(boolean lastOne) {
        this.lastOne = lastOne;
        return this;
    }


    public SPCategory setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public SPCategory setViewColumn(int viewColumn) {
        this.viewColumn = viewColumn;
        return this;
    }

    public SPCategory setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public SPCategory setAlight(int alight) {
        this.alight = alight;
        return this;
    }
    public SPCategory setId(int id) {
        this.id = id;
        return this;
    }

    public SPCategory setParent_id(int parent_id) {
        this.parent_id = parent_id;
        return this;
    }

    public SPCategory setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public SPCategory setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        return this;
    }

    public SPCategory setIconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    @Override
    public String toString() {
        return "SPCategory{" +
                "name='" + this.name + '\'' +
                '}';
    }
}
