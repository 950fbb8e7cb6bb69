/*
 * Short video model that can fetch its play config, has a model name, and builds a share link from
 * its id.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPCallback;
import com.lanlarex.tiyatir.helper.SPUtils;

import java.util.ArrayList;

public class SPShortVideo extends SPViewModel {
    public String video_url;
    public String url;
    public double ratio;
    public ArrayList<SPCategory> tags;
    public SPShortVideoList list;
    public boolean active;
    public int like_count;
    public int share_count;
    public boolean lightMode;
    public int order;
    public boolean autoplay;

    public void getPlayConfig(SPCallback<SPPlayConfig> callback){
        SPApi.post(SPPlayConfig.class, "music@song.play-config")
                .addParam("id", id)
                .onOne(callback);
    }

    @Override
    public String getModelName(){
        return "svideo@video";
    }

    /**
     * The query carries the video id and, as from, the current user's id.
     */
    public String getShareLink(){
        return "https://www.video-app.example/svideo/svideo?id=" + id + "&from=" + SPUtils.getUserId();
    }

}
