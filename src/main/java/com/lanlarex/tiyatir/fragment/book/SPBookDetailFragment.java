/*
 * Shows a book's detail page as one list: a header row for the book itself, followed by a
 * "related" section of other books. The header holds a chapter strip, the update status, a button
 * and a shortened description. Once the book row is set, a delayed lookup finds the header view at
 * position 0. From then on, DownloadState and AudioPlayerUpdateMedia messages from EventBus
 * refresh its active chapter. Picking a related book hands it to the parent player fragment, which
 * reloads with it. EventBus registration spans onCreate to onDestroy.
 */
package com.lanlarex.tiyatir.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.fragment.common.SPWebViewFragment;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMedia;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPSection;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPBookDetailFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPBookChapter>{
    SPRecyclerView recyclerView;

    SPBook book;

    /**
     * Stays null until the delayed lookup in loadData finds the header; messages that arrive
     * before then are ignored.
     */
    SPBookDetailHeader header;

    /**
     * Set by the one-argument constructor or, failing that, taken from the parent fragment in
     * onCreate. The related-book click dereferences it.
     */
    SPBookPlayerBaseFragment playerFragment;

    public SPBookDetailFragment(SPBookPlayerBaseFragment parent){
        super();
        playerFragment = parent;
    }

    public SPBookDetailFragment(){
        super();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(playerFragment == null && getParentFragment() instanceof SPBookPlayerBaseFragment){
            playerFragment = (SPBookPlayerBaseFragment) getParentFragment();
        }
        EventBus.getDefault().register(this);
    }

    public void setupView(){
        super.setupView();
        book = getParam(SPBook.class,"book");
        recyclerView = new SPRecyclerView(getContext(),true,12);
        // Only SPBook rows react to a click; the section title row is ignored.
        recyclerView.setListener(new SPRecyclerView.Listener<SPBaseModel>() {
            @Override
            public void onItemClick(SPRecyclerView recyclerView, int index, SPBaseModel item) {
                if(item instanceof SPBook){
                    playerFragment.setBook((SPBook)item);
                    playerFragment.loadData();
                }
            }
        });
        view.addViews(recyclerView);
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(5,0);
        loadData();
    }

    public void loadData(){
        super.loadData();
        // The book itself becomes the first item. That puts the header at position 0, which the
        // delayed lookup below depends on.
        book.viewColumn = 1;
        book.viewType = 1054;
        recyclerView.adapter.setData(book);
        // The 100 ms wait gives the list time to lay out its first row. If position 0 is not laid
        // out yet, findViewByPosition returns null and header keeps its old value.
        recyclerView.postDelayed(() ->{
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if(layoutManager != null){
                View itemView = layoutManager.findViewByPosition(0);
                if(itemView instanceof SPBookDetailHeader){
                    header = (SPBookDetailHeader) itemView;
                }
            }
        },100);



        // The reply is appended after the header: a section title, then each related book set to
        // two columns and a fixed view type. An empty reply still adds the title row.
        SPApi.post(SPBook.class,"vbook@book.related").addParam("book_id",book.id)
        .onAll(list ->{

            ArrayList items = new ArrayList<>();
            SPSection section = new SPSection();
            section.name = SPUtils.getString(R.string.related);
            items.add(section);
            for(SPBook item : list){
                item.viewColumn = 2;
                item.viewType = 1006;
                items.add(item);
            }
            recyclerView.adapter.addData(items);
        });
    }

    @Subscribe
    public void onSPMessage(SPMessage msg) {
        switch (msg.type) {
            // DownloadState deliberately shares the AudioPlayerUpdateMedia handling.
            case DownloadState: // fallthrough
            case AudioPlayerUpdateMedia:
                if (header != null) {
                    header.updateCurrentChapter();
                }
                break;
            default:
                break;

        }
    }

    /**
     * The list row that renders the book itself. setData fills its views from an SPBook, and its
     * chapter strip starts playback on tap.
     */
    public static class SPBookDetailHeader extends SPBaseItem<SPBook> implements SPRecyclerView.Listener<SPBookChapter>{
        SPBook book;
        SPRecyclerView chapterList;
        SPTextView updateDetail;

        SPButton stuffButton;
        SPTextView detailView;
        SPButton moreMeta;


        public SPBookDetailHeader(Context context){
            super(context);
        }

        public void setupView(){
            super.setupView();
            addContainer();
            updateDetail = new SPTextView(getContext(),8.0f, SPColor.text);

            stuffButton = new SPButton(getContext(),7,SPColor.text2);
            stuffButton.setBackgroundColor(SPColor.tagBackground);
            stuffButton.setText(R.string.stuff);
            // Tapping opens a fixed help page through SPUtils.openUrl.
            stuffButton.setOnClickListener(v ->{
                String url = "https://www.app.example/applications/web/assets/h5/checkin/help";
                new SPWebViewFragment().setParam("url",url);
                SPUtils.openUrl(url);
            });


            detailView = new SPTextView(getContext(),7.0f,SPColor.text2);
            detailView.setLineHeightDp(24f);

            // The description is cut to three lines with an ellipsis; moreMeta opens the full
            // text.
            detailView.setMaxLines(3);
            detailView.setEllipsize(TextUtils.TruncateAt.END);

            moreMeta = new SPButton(getContext(),SPSize.smallBody,SPColor.primary);
            moreMeta.setBackgroundColor(SPColor.background);
            moreMeta.setText(R.string.more_more);

            moreMeta.setGravity(Gravity.BOTTOM);
            // The guard covers a tap before setData has supplied a book. The sheet shows the book
            // name as its title and the full description in larger text.
            moreMeta.setOnClickListener(v->{
                if (book== null){
                    return;
                }
                ArrayList body = new ArrayList<>();
                body.add(SPCategory.create(book.description).setTextColor(SPColor.text).setPadding(15).setTextSize(SPSize.largeBody)
                .setLineHeight(24).setViewColumn(-1).setViewType(1032));

                SPActionSheet.create(getContext()).setTitle(book.name).setData(body).show();
            });

            chapterList = new SPRecyclerView(getContext(), 0);
            chapterList.setListener(this);
            view.addViews(chapterList,updateDetail,stuffButton,detailView,moreMeta);

            SPDPLayout.init(view).widthMatchParent().heightWrapContent();

            SPDPLayout.init(chapterList).widthMatchParent(view,10f).height(60f).topToTopOf(view,15f);
            SPDPLayout.init(stuffButton).padding(5,5).topToBottomOf(chapterList,15).radius(10f).leftToLeftOf(view,15f);
            SPDPLayout.init(updateDetail).centerY(stuffButton).rightToRightOf(view,10f);
            SPDPLayout.init(detailView).widthMatchParent(view,10f).topToBottomOf(stuffButton,20).paddingBottom(0f);
            // Anchored to the bottom-left of detailView, so it sits over the last visible line of
            // the description.
            SPDPLayout.init(moreMeta).leftToLeftOf(detailView).bottomToBottomOf(detailView).padding(10,0,10,0).height(25f);
        }

        @Override
        public void onItemClick(int position, SPBookChapter item) {
            SPAudioPlayer audioPlayer = SPAudioPlayer.getInstance(getContext());
            if(audioPlayer.playIndex != position){
                audioPlayer.playIndex = position;
                audioPlayer.playMedia();
            }


        }

        /**
         * Follows the same marking rules as the chapter list fragment. It only clears and sets
         * flags when media is playing, and the scroll goes to the last matching index. Here the
         * scroll is smooth and centers the chapter.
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
                    chapterList.smoothScrollToPositionCenter(index);
                }else{
                    chapter.isActive = false;
                }
                index ++;
            }
            chapterList.adapter.notifyDataSetChanged();
        }

        /**
         * An update_state of 0 selects the "updating" text; any other value selects "complete".
         * Both are filled with the chapter count, so 20 chapters gives the chosen format with 20.
         * The button's text set in setupView is replaced here by a string built from the user id.
         */
        public void setData(SPBook data){
            super.setData(data);
            book = data;
            if(data.update_state == 0 ){
                updateDetail.setText(SPUtils.getFormatString(R.string.book_updating,book.chapters.size()));
            }else{
                updateDetail.setText(SPUtils.getFormatString(R.string.book_update_comeplte,book.chapters.size()));
            }
            detailView.setText(book.description);
            chapterList.adapter.setData(book.chapters,2006);
            stuffButton.setText(SPUtils.getFormatString(R.string.stuff2,SPUtils.getUserId()));
            // Runs last, so the refresh it triggers covers the chapters just set on the adapter.
            updateCurrentChapter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
