/*
 * Plays a vertically paged, full-screen feed of short videos. It starts with the entry passed in
 * as the "list" parameter, then appends a randomly ordered list fetched from the server. A
 * PagerSnapHelper makes each scroll settle on one page. When scrolling comes to rest, the scroll
 * listener stops the pages on either side and starts the snapped page if its position differs from
 * currentPlayIndex. onChildAction locks paging and hides the back button while an item reports
 * fullscreen. onShow refreshes and onHide stops whichever page is snapped.
 */
package com.lanlarex.tiyatir.fragment.live;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.view.live.SPVideoLivePlayerBaseItem;
import com.lanlarex.tiyatir.view.live.SPVideoLivePlayerItem;

import java.util.ArrayList;

public class SPLivePlayerDetailFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPShortVideo> {

    SPRecyclerView recyclerView;
    /**
     * Index 0 is always the passed-in entry, and server results are only ever appended after it.
     */
    ArrayList<SPShortVideoList> videos;
    SPImageButton backBtn;
    PagerSnapHelper snapHelper;
    /**
     * Starts at 0, the first page's position, so an idle event on the first page does not call
     * start(); that page is only flagged with autoPlay in loadData.
     */
    int currentPlayIndex;

    @Override
    public void setupView() {
        super.setupView();
        view.setBackgroundColor(SPColor.black);

        videos = new ArrayList<>();
        videos.add(getParam(SPShortVideoList.class, "list"));

        recyclerView = new SPRecyclerView(getContext());
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (snapView instanceof SPVideoLivePlayerItem) {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        if (manager != null) {
                            int currentIndex = recyclerView.getLayoutManager().getPosition(snapView);
                            // Only the two adjacent pages are stopped. findViewByPosition gives
                            // null for positions that are not laid out, such as -1 on the first
                            // page, and null fails the instanceof checks below.
                            View preView = manager.findViewByPosition(currentIndex - 1);
                            View nextView = manager.findViewByPosition(currentIndex + 1);
                            if (preView instanceof SPVideoLivePlayerItem) {
                                SPVideoLivePlayerItem item = (SPVideoLivePlayerItem) preView;
                                item.stopPlay();
                            }
                            if (nextView instanceof SPVideoLivePlayerItem) {
                                SPVideoLivePlayerItem item = (SPVideoLivePlayerItem) nextView;
                                item.stopPlay();
                            }
                            // A snap that lands back on the same page does not restart it. At page
                            // 2, a drag that settles on page 2 again leaves it playing, while a
                            // swipe to page 3 stops pages 2 and 4 and starts page 3.
                            if (currentIndex != currentPlayIndex) {
                                SPVideoLivePlayerItem item = (SPVideoLivePlayerItem) snapView;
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

        backBtn = new SPImageButton(getContext(), R.drawable.ic_back_white);
        backBtn.setOnClickListener(v -> {
            navigator.navigateBack(1);
        });

        view.addViews(recyclerView, backBtn);

        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(0);
        // Placed 15 from the left and 10 below the status bar height, so the button clears the
        // system bar.
        SPDPLayout.init(backBtn).rtlOnly().size(40).leftToLeftOf(view, 15).topToTopOf(view, SPUtils.getStatusBarHeight(getContext()) + 10);

        loadData();
    }

    @Override
    public void onChildAction(String tag, Object obj) {
        if (tag.equals("toggleFullscreen")) {
            // For this tag, obj must be a Boolean; the cast unboxes it.
            boolean fullscreen = (boolean) obj;
            // The layout manager must be an SPLinearLayoutManager or this cast fails;
            // setCanScroll(false) keeps the user from paging away from a fullscreen item.
            SPRecyclerView.SPLinearLayoutManager layoutManager = (SPRecyclerView.SPLinearLayoutManager) recyclerView.getLayoutManager();
            if (fullscreen) {
                if (layoutManager != null) {
                    layoutManager.setCanScroll(false);
                }
                backBtn.setVisibility(View.GONE);
            } else {
                if (layoutManager != null) {
                    layoutManager.setCanScroll(true);
                }
                backBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // The passed-in entry is shown and scrolled to before the request returns, so the first
        // page does not wait on the network.
        videos.get(0).autoPlay = true;
        recyclerView.adapter.setData(videos, 1046);
        recyclerView.scrollToPosition(0);
        // Results go to both videos and the adapter in the same order; entries matching the
        // passed-in video are not filtered out.
        SPApi.post(SPShortVideoList.class, "svideo@list.list")
                .addParam("order[id]", "rand")
                .onList(paginate -> {
                    videos.addAll(paginate.data);
                    recyclerView.adapter.addData(paginate.data, 1046);
                });
    }

    @Override
    public void onShow() {
        super.onShow();
        // Deferred with view.post, so the snap view is looked up after the current main-thread
        // message rather than at once.
        view.post(() -> {
            SPUtils.lightStatusBar(true);
            SPUtils.lightBar();
            View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
            if (snapView instanceof SPVideoLivePlayerBaseItem) {
                SPVideoLivePlayerBaseItem item = (SPVideoLivePlayerBaseItem) snapView;
                item.refresh();
            }
        });
    }

    @Override
    public void onHide() {
        super.onHide();
        view.post(() -> {
            View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
            if (snapView instanceof SPVideoLivePlayerBaseItem) {
                SPVideoLivePlayerBaseItem item = (SPVideoLivePlayerBaseItem) snapView;
                item.stopPlay();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment stops the snapped page through the same path as hiding it.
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
