/*
 * Shows a book's chapters in a vertical list and keeps the chapter that the shared audio player is
 * playing marked active and scrolled into view. setupView reads the "book" parameter, builds the
 * list and calls loadData, which fills the adapter and then marks the playing chapter through
 * updateCurrentChapter. Later AudioPlayerUpdateMedia messages arriving through EventBus rerun that
 * marking, so the fragment stays registered from onCreate to onDestroy. Tapping a chapter asks the
 * player to play that position.
 */
package com.lanlarex.tiyatir.fragment.book;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPMedia;
import com.lanlarex.tiyatir.model.SPMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPBookChapterListFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPBookChapter>{

    SPBook book;
    SPRecyclerView  chapterList;

    /**
     * Holds the dy of the latest onScrolled call; a negative value means the last movement was
     * upward, which the idle check below relies on.
     */
    int lsatDy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setupView(){
        super.setupView();
        book = getParam(SPBook.class,"book");
        chapterList = new SPRecyclerView(getContext());
        chapterList.setListener(this);
        // Nested scrolling starts off; in this class it is only ever switched off again, never
        // back on.
        chapterList.setNestedScrollingEnabled(false);
        chapterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(newState ==  RecyclerView.SCROLL_STATE_IDLE) {
                    // scrolled back up to the top: stop nested scrolling
                    if(!recyclerView.canScrollVertically(-1) && lsatDy < 0 ){
                        chapterList.setNestedScrollingEnabled(false);
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lsatDy = dy;


            }
        });
        view.addViews(chapterList);

        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        SPDPLayout.init(chapterList).widthMatchParent().heightWrapContent().paddingTop(15f);
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Needs book and book.chapters to be set, which setupView does before calling this. The
        // chapters go to the adapter with a fixed view-type code.
        chapterList.adapter.setData(book.chapters, 1038);
        updateCurrentChapter();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);



    }
    @Subscribe
    public void onSPMessage(SPMessage msg) {
        switch (msg.type) {
            case AudioPlayerUpdateMedia:
                updateCurrentChapter();
                break;
            default:
                break;

        }
    }

    /**
     * Does nothing when the player has no current media, leaving earlier active flags as they
     * were. Every chapter's flag is rewritten by comparing absolute ids. For example, with
     * chapters A, B, C and B playing, only B (index 1) becomes active and the list jumps to
     * position 1. If several chapters match, each is marked and the last match decides the scroll.
     */
    public void updateCurrentChapter(){
        SPAudioPlayer audioPlayer = SPAudioPlayer.getInstance(getContext());
        SPMedia currentMedia = audioPlayer.getCurrentMedia();
        if(currentMedia == null){
            return;
        }

        int index = 0;
        for (SPBookChapter chapter : book.chapters){
            if(chapter.getAbsoluteId().equals(currentMedia.getAbsoluteId())){
                chapter.isActive = true;
                chapterList.scrollToPosition(index);
            }else{
                chapter.isActive = false;
            }
            index ++;
        }
        // A full refresh is needed because any row's active flag may have changed.
        chapterList.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, SPBookChapter item) {
        SPAudioPlayer audioPlayer = SPAudioPlayer.getInstance(getContext());
        // The list position is written straight into the player's playIndex. Tapping the chapter
        // already at playIndex does nothing, so playback is not restarted.
        if(audioPlayer.playIndex != position){
            audioPlayer.playIndex = position;
            audioPlayer.playMedia();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
