/*
 * A download row for a book chapter: setData keeps the chapter and shows its download title and
 * state. onSPMessage ignores bus messages unless their info carries this chapter's id and the
 * model tag "vbook@chapter", then applies progress directly or rereads the state from the chapter
 * table. A tap on the ring hands the chapter to SPBookChapter.runDownload.
 */
package com.lanlarex.tiyatir.view.download;

import android.content.Context;

import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPMessage;

import org.greenrobot.eventbus.Subscribe;

public class SPDownloadingChapterItem extends SPDownloadingBaseItem<SPBookChapter>{

    SPBookChapter chapter;
    public SPDownloadingChapterItem(Context context) {
        super(context);
    }

    public void setData(SPBookChapter data) {
        super.setData(data);
        chapter = data;

        titleView.setText(data.downloadTitle);

        updateState(data.downloadState);

    }

    @Subscribe
    public void onSPMessage(SPMessage msg){

        if(msg.info.get("id") == null){
            return;
        }

        // The id must be boxed as an Integer; any other number type fails this cast.
        int id = (int) msg.info.get("id");

        if(id != chapter.id){
            return;
        }

        if(msg.info.get("model") == null){
            return;
        }

        // The model tag check drops messages for other models that happen to carry the same
        // numeric id.
        if(!msg.info.get("model").equals("vbook@chapter")){
            return;
        }

        switch (msg.type){
            case DownloadProgress:
                updateProgress(msg.info);
                break;
            case DownloadState:
                // The state is read again from the table, not from the message, so the row shows
                // what was stored.
                updateState(SPBookChapter.getTable().one(id).downloadState);
                break;
            default:
                break;
        }

    }

    @Override
    public void startDownload() {
        super.startDownload();

        SPBookChapter.runDownload(chapter);

    }
}
