/*
 * Serializable base for list models, holding the shared fields plus viewType and viewColumn, which
 * decide how a row is laid out. Poster URLs prefer a locally cached file whose name is derived
 * from the remote URL. Liking goes through SPApi on a route built from getModelName, which
 * subclasses override along with getShareWebLink and getLikeMsg. deepCopy clones through Java
 * serialization.
 */
package com.lanlarex.tiyatir.model;

import com.google.gson.Gson;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SPBaseModel implements Serializable {
    public String name;

    public String description;

    public String poster;

    public boolean is_liked;

    public int viewType;

    public int viewColumn;

    public int price;

    public int id;

    /**
     * Wraps one bare model that carries only a view type, with viewColumn -1, in a list so callers
     * can addAll it into mixed row lists.
     */
    public static ArrayList<SPBaseModel> createViewModel(int viewType) {
        ArrayList<SPBaseModel> items = new ArrayList<>();
        SPBaseModel item = new SPBaseModel();
        item.viewType = viewType;
        item.viewColumn = -1;
        items.add(item);
        return items;
    }

    public String getPosterUrl(String size) {
        if(SPUtils.getContext() != null && SPUtils.fileExist(getPosterLocalPath(size))) {
            return "file://" + getPosterLocalPath(size);
        } else {
            return SPUtils.getString(R.string.poster_base_url) + poster+"!"+size;
        }
    }

    public String getPosterLocalPath(String size) {
        return SPUtils.storagePath("Images") + SPUtils.getMd5String(SPUtils.getString(R.string.poster_base_url) + poster+"!"+size)+".jpg";
    }

    public String[] getPosterLocalPathInfo(String size) {
        // Hashes the result of getPosterUrl, so once a local copy exists this file name differs
        // from the one in getPosterLocalPath.
        return new String[]{SPUtils.storagePath("Images"), SPUtils.getMd5String(getPosterUrl(size))+".jpg"};
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Empty here; subclasses return a route prefix to which like() appends .attach or .detach.
     */
    public String getModelName() {
        return "";
    }

    public String getShareWebLink() {
        return "https://www.media-app.example/";
    }

    public int[] getLikeMsg() {
        return new int[] {R.string.liked, R.string.canceled };
    }

    public void like(SPResponse.BooleanCallback callback) {
        // The current state picks the route: a liked item posts .detach, an unliked one posts
        // .attach.
        SPApi.post(SPResponse.class, getModelName() + (is_liked ? ".detach" : ".attach"))
                .addParam("relation[name]", "liked_users")
                .addParam("relation[id]", SPUtils.getUserId())
                .addParam("relation[model_id]", id)
                .onOne(result -> {
                    if (result.rc == 1) {
                        is_liked = !is_liked;
                        if (is_liked) {
                            SPUtils.showSuccess(getLikeMsg()[0]);
                        } else {
                            SPUtils.showInfo(getLikeMsg()[1]);
                        }
                        callback.onComplete(is_liked);
                    }  else if (result.rc == -2){
                        is_liked = true;
                        SPUtils.showSuccess(R.string.liked);
                    }
                });
    }

    /**
     * Round-trips through Java serialization, so every field type must be Serializable, and the
     * copy keeps the runtime subclass. On any exception the blank SPBaseModel made first is
     * returned.
     */
    public SPBaseModel deepCopy() {
        SPBaseModel object = new SPBaseModel();
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(this);
            ByteArrayInputStream bai = new ByteArrayInputStream(bao.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bai);
            object = (SPBaseModel) ois.readObject();
        } catch (Exception e) {

        }
        return object;
    }

    public String getAbsoluteId() {
        // An SPBook with id 12 gives SPBook_12.
        return getClass().getSimpleName() + "_" + id;
    }
}
