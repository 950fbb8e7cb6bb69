/*
 * A download row for an episode: setData keeps the episode and shows its download title and state.
 * onSPMessage acts only on bus messages whose info id matches this episode, with no model tag
 * check, updating progress from the message or rereading the state from the episode table. A tap
 * on the ring hands the episode to SPEpisode.runDownload.
 */
package com.lanlarex.tiyatir.view.download;

import android.content.Context;

import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMessage;

import org.greenrobot.eventbus.Subscribe;

public class SPDownloadingItem extends SPDownloadingBaseItem<SPEpisode> {

    SPEpisode episode;
    public SPDownloadingItem(Context context) {
        super(context);
    }

    public void setData(SPEpisode data) {
        super.setData(data);

        episode = data;

        titleView.setText(data.downloadTitle);
        updateState(episode.downloadState);

    }

    @Subscribe
    public void onSPMessage(SPMessage msg){

        if(msg.info.get("id") == null){
            return;
        }

        // The id must be boxed as an Integer; any other number type fails this cast.
        int id = (int) msg.info.get("id");

        if(id != episode.id){
            return;
        }

        switch (msg.type){
            case DownloadProgress:
                updateProgress(msg.info);
                break;
            case DownloadState:
                // The state is reloaded by id from the episode table rather than taken from the
                // message.
                updateState(SPEpisode.getTable().one(id).downloadState);
                break;
            default:
                break;
        }

    }

    @Override
    public void startDownload() {
        super.startDownload();

        SPEpisode.runDownload(episode);

    }
}
