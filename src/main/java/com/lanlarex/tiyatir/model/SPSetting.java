/*
 * Describes one settings row, built fluently from a key and string resource ids. Keys listed in
 * settingDictionary become Options rows whose choices are SPCategory items; setUrl, setValue or
 * setType switch the row to Link, Value or another type. getValue reads the current choice back
 * from local storage.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SPSetting extends SPBaseModel{
    public String url;
    public SPConstant.SettingType type;
    public String key;
    public String description;
    public ArrayList<SPCategory> options;
    public String value;


    /**
     * For a dictionary key, each choice gets the background color and padding 15, and the final
     * one is marked lastOne; any other key leaves type null and options empty.
     */
    public SPSetting(String key){
        this.key = key;
        this.viewType = 1026;
        this.options = new ArrayList<>();
        int[] strings = settingDictionary().get(key);
        if (strings != null){
            type = SPConstant.SettingType.Options;
            for (int i = 0; i < strings.length; i++) {
                SPCategory cate = SPCategory.create(SPUtils.getString(strings[i]));
                cate.backgroundColor = SPColor.background;
                cate.padding = 15;
                if (i == strings.length - 1){
                    cate.lastOne = true;
                }
                options.add(cate);
            }
        }
    }

    public static SPSetting create(String key){
        return new SPSetting(key);
    }

    public SPSetting setName(int name){
        this.name = SPUtils.getString(name);
        return this;
    }

    public SPSetting setDescription(int description) {
        this.description = SPUtils.getString(description);
        return this;
    }

    public SPSetting setUrl(String url) {
        this.url = url;
        this.type = SPConstant.SettingType.Link;
        return this;
    }

    public SPSetting setType(SPConstant.SettingType type){
        this.type = type;
        return this;
    }

    /**
     * Builds a new map on each call, so changes to the returned map do not last. Values are string
     * ids, in the order the stored index uses.
     */
    public static HashMap<String,int[]> settingDictionary() {
        HashMap<String,int[]> dict = new HashMap();
        dict.put("lang", new int[] {R.string.uyghur , R.string.chinese});
        dict.put("dark_mode", new int[] {R.string.close , R.string.opend});
        dict.put("play_on_cellular", new int[] {R.string.yes, R.string.no});
        dict.put("download_on_cellular", new int[] {R.string.yes, R.string.no});
        dict.put("gender", new int[] {R.string.unfill , R.string.man, R.string.woman});
        dict.put("teen_mode", new int[] {R.string.close , R.string.open});
        return dict;
    }

    /**
     * Sets the field, but getValue for a Value row reads local storage under key, not this field.
     */
    public void setValue(String value){
        this.value = value;
        setType(SPConstant.SettingType.Value);
    }

    public String getValue(){
        if (type == SPConstant.SettingType.Value){
            return SPUtils.getLocalData(key);
        }
        // Other rows store an index into the key's array: gender stored as 2 yields the woman
        // string. The key must be in the dictionary and the index must be in range.
        int option = SPUtils.getLocalDataAsInt(key);
        int[] options = settingDictionary().get(key);
        return SPUtils.getString(options[option]);
    }

}
