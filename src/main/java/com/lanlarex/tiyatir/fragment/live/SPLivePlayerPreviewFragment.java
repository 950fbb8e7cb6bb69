/*
 * Plays a vertically paged feed of randomly ordered short videos inside the SPLiveFragment given
 * to the constructor. It uses the same snap-and-play pattern as the detail player: when scrolling
 * comes to rest, the pages beside the snapped one are stopped, and the snapped one is started if
 * its position changed. While this list moves, it asks the outer fragment to stop its own paging,
 * and it releases it once idle. The whole list comes from the server and is replaced on each load.
 * onHide, also reached from onStop, stops the snapped page immediately rather than through
 * view.post.
 */
package com.lanlarex.tiyatir.fragment.live;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.fragment.SPLiveFragment;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.view.live.SPVideoLivePlayerPreviewItem;

import java.util.ArrayList;

public class SPLivePlayerPreviewFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPShortVideo> {

    /**
     * The outer fragment, whose paging is held while this list scrolls; it must not be null, since
     * every scroll state change calls it.
     */
    SPLiveFragment liveFragment;
    /**
     * Null until the first server response arrives; after that it holds the list last given to the
     * adapter.
     */
    ArrayList<SPShortVideoList> videos;
    int currentPlayIndex;
    PagerSnapHelper snapHelper;
    SPRecyclerView recyclerView;

    public SPLivePlayerPreviewFragment(SPLiveFragment liveFragment) {
        this.liveFragment = liveFragment;
    }

    @Override
    public void setupView() {
        super.setupView();
        view.setBackgroundColor(SPColor.black);

        recyclerView = new SPRecyclerView(getContext());
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any state change, dragging or settling, holds the outer paging, and only the
                // idle state clears it. At rest, the two calls therefore go true then false within
                // the same event.
                liveFragment.stopPageScroll(true);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    liveFragment.stopPageScroll(false);
                    View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (snapView instanceof SPVideoLivePlayerPreviewItem) {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        if (manager != null) {
                            int currentIndex = recyclerView.getLayoutManager().getPosition(snapView);
                            // Neighbours that are not laid out come back null and fail the
                            // instanceof checks.
                            View preView = manager.findViewByPosition(currentIndex - 1);
                            View nextView = manager.findViewByPosition(currentIndex + 1);
                            if (preView instanceof SPVideoLivePlayerPreviewItem) {
                                SPVideoLivePlayerPreviewItem item = (SPVideoLivePlayerPreviewItem) preView;
                                item.stopPlay();
                            }
                            if (nextView instanceof SPVideoLivePlayerPreviewItem) {
                                SPVideoLivePlayerPreviewItem item = (SPVideoLivePlayerPreviewItem) nextView;
                                item.stopPlay();
                            }
                            // currentPlayIndex starts at 0, so the first page is not started here
                            // when it first comes to rest; it carries the autoPlay flag instead.
                            if (currentIndex != currentPlayIndex) {
                                SPVideoLivePlayerPreviewItem item = (SPVideoLivePlayerPreviewItem) snapView;
                                item.start();
                            }
                            currentPlayIndex = currentIndex;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        view.addViews(recyclerView);
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(0,0,0,0);

        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        SPApi.post(SPShortVideoList.class, "svideo@list.list")
                .addParam("order[id]", "rand")
                .onList(paginate -> {
                    // The list is replaced, not appended, on each load. An empty result leaves
                    // nothing to start.
                    videos = paginate.data;
                    if (!videos.isEmpty()) videos.get(0).autoPlay = true;
                    recyclerView.adapter.setData(videos, 1047);
                    recyclerView.scrollToPosition(0);
                });
    }

    @Override
    public void onShow() {
        super.onShow();
        // Posted to run after the current main-thread message, so the snap view is looked up later
        // than the onShow call itself.
        view.post(() -> {
            SPUtils.lightStatusBar(true);
            SPUtils.lightBar();
            View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
            if (snapView instanceof SPVideoLivePlayerPreviewItem) {
                SPVideoLivePlayerPreviewItem item = (SPVideoLivePlayerPreviewItem) snapView;
                item.refresh();
            }
        });
    }

    @Override
    public void onHide() {
        super.onHide();
        // Runs synchronously, unlike onShow, so playback is stopped before onHide returns.
        View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
        if (snapView instanceof SPVideoLivePlayerPreviewItem) {
            LogUtils.w("onHide");
            SPVideoLivePlayerPreviewItem item = (SPVideoLivePlayerPreviewItem) snapView;
            item.stopPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment stops the snapped page as well.
        onHide();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
