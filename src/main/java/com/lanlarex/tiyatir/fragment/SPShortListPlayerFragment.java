/*
 * Plays a vertically paged list of short videos from the list passed in as the "list" parameter,
 * one full-screen item per page. A PagerSnapHelper snaps the RecyclerView to single items. When
 * scrolling settles, the snapped item starts playing, its neighbours stop, and the next page of 18
 * videos is requested near the end. The videos list and the page counter are shared by the main
 * list and an action-sheet picker, so both load-more paths append to the same list and advance the
 * same counter. Lifecycle callbacks pause the current item on stop and resume it on start only if
 * it was playing.
 */
package com.lanlarex.tiyatir.fragment;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.activity.SPFullscreenPlayerActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.fragment.player.SPMoviePlayerFragment;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.lanlarex.tiyatir.view.video.SPShortVideoViewItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SPShortListPlayerFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPShortVideo>, SPActionSheet.Listener {
    SPRecyclerView videoListRecyclerView;
    /**
     * Last page number received; both onLoadMore methods increment it before requesting, so
     * loadData must have set it first.
     */
    int page;
    PagerSnapHelper snapHelper;
    /**
     * Holds the loaded videos in server order; the main adapter receives the same items in the
     * same order, so adapter positions index straight into this list.
     */
    ArrayList<SPShortVideo> videos;
    /**
     * Adapter position of the item treated as playing; it is -1 until the first scroll settles,
     * and several callers then fall back to position 0.
     */
    int currentIndex = -1;
    /**
     * Set by onStop only when the current item was playing, so onStart resumes playback only in
     * that case.
     */
    boolean requireResume = false;
    SPConstraintLayout topGradiant;
    SPTextView titleView;

    SPImageButton backBtn;

    SPShortVideoList list;

    @Override
    public void setupView() {
        super.setupView();

        // Read before loadData, which sends list.id with every request.
        list = getParam(SPShortVideoList.class, "list");

        view.setBackgroundColor(SPColor.black);

        backBtn = new SPImageButton(getContext(), R.drawable.ic_back_white);
        backBtn.setTag("back");
        backBtn.setOnClickListener(view -> {
            navigator.navigateBack(1);
        });

        topGradiant = new SPConstraintLayout(getContext());
        topGradiant.addGradient(GradientDrawable.Orientation.BOTTOM_TOP);

        titleView = new SPTextView(getContext(), 8f, SPColor.white);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();

        snapHelper = new PagerSnapHelper();
        videoListRecyclerView = new SPRecyclerView(getContext());
        // Refresh and the built-in load-more are off; paging is driven from the scroll listener
        // below instead.
        videoListRecyclerView.setLoadMoreEnabled(false);
        videoListRecyclerView.setRefreshEnabled(false);
        videoListRecyclerView.setListener(this);
        videoListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acting only once scrolling is idle means positions passed during a swipe never
                // start playback.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    SPShortVideoViewItem view = (SPShortVideoViewItem) snapHelper.findSnapView(recyclerView.getLayoutManager());
                    // With no snapped view the index falls back to currentIndex, so the change
                    // check below fails and nothing starts.
                    int index = view != null ? recyclerView.getChildAdapterPosition(view) : currentIndex;
                    if (index != currentIndex) {
                        currentIndex = index;
                        view.startPlay();

                        // Only the immediate neighbours are stopped; findViewByPosition returns
                        // null for positions that are not laid out, which the instanceof checks
                        // skip.
                        View nextView = recyclerView.getLayoutManager().findViewByPosition(index + 1);
                        View preView = recyclerView.getLayoutManager().findViewByPosition(index - 1);

                        if (nextView instanceof SPShortVideoViewItem) {
                            ((SPShortVideoViewItem) nextView).stopPlay();
                        }

                        if (preView instanceof SPShortVideoViewItem) {
                            ((SPShortVideoViewItem) preView).stopPlay();
                        }
                    }
                    // Fetch the next page once the last loaded video is reached
                    if (videos != null && currentIndex + 2 > videos.size()) {
                        onLoadMore(videoListRecyclerView);
                    }
                }
            }
        });

        topGradiant.addViews(titleView, backBtn);
        view.addViews(videoListRecyclerView, topGradiant);

        // Top padding equal to the status bar height keeps items below the status bar; the
        // gradient overlay below is offset by the same height.
        SPDPLayout.init(videoListRecyclerView).widthMatchParent().heightMatchParent()
                .padding(0, SPUtils.getStatusBarHeight(getContext()), 0, 0);

        SPDPLayout.init(backBtn)
                .size(44f)
                .centerY(titleView)
                .leftToLeftOf(view, 15f);

        // The title stretches from the back button to 15 dp short of the gradient's right edge,
        // and the back button is centred on it vertically.
        SPDPLayout.init(titleView)
                .rtlOnly()
                .leftToRightOf(backBtn)
                .topToTopOf(topGradiant, 15f)
                .rightToRightOf(topGradiant, 15f)
                .widthMatchConstraint();


        SPDPLayout.init(topGradiant)
                .height(60f)
                .widthMatchParent()
                .topToTopOf(view, SPUtils.getStatusBarHeight(getContext()));

        // The request is asynchronous, so the adapter is filled later in the list callback, after
        // the snap helper is attached.
        loadData();
        snapHelper.attachToRecyclerView(videoListRecyclerView);
    }

    @Override
    public void loadData() {
        super.loadData();
        SPLoading.getInstance(getContext()).show();
        SPApi.post(SPShortVideo.class, "svideo@video.list")
                .addParam("per_page", 18)
                .addParam("filter[list_id]", this.list.id).onList((listObj) -> {
            // An empty first page leaves page at 0 and the adapter untouched; the list is still
            // replaced.
            videos = listObj.data;
            if (videos.size() > 0) {
                page = listObj.current_page;
                // Only the first video is marked autoplay; later items are started by the scroll
                // listener when they settle.
                videos.get(0).autoplay = true;
                videoListRecyclerView.adapter.setData(videos, 1012);
            }
        }).onComplete(response -> {
            SPLoading.getInstance(getContext()).hide();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onStart both call onShow, so the status bar style is re-applied whenever
        // the screen comes back.
        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.lightStatusBar(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        onShow();
        // The null checks cover the case where the list or its layout manager does not exist yet.
        if (requireResume && videoListRecyclerView != null && videoListRecyclerView.getLayoutManager() != null) {
            // A -1 index means nothing has settled yet, so the first item is treated as current.
            if (currentIndex == -1) {
                currentIndex = 0;
            }
            View view = videoListRecyclerView.getLayoutManager().findViewByPosition(currentIndex);
            if (view instanceof SPShortVideoViewItem) {
                SPShortVideoViewItem item = (SPShortVideoViewItem) view;
                item.playerManager.play();
                // The flag is cleared only when the item view was found, so a missed resume is
                // tried again on the next onStart.
                requireResume = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoListRecyclerView != null && videoListRecyclerView.getLayoutManager() != null) {
            if (currentIndex == -1) {
                currentIndex = 0;
            }
            View view = videoListRecyclerView.getLayoutManager().findViewByPosition(currentIndex);
            if (view instanceof SPShortVideoViewItem) {
                SPShortVideoViewItem item = (SPShortVideoViewItem) view;
                SPPlayerManager playerManager = item.playerManager;
                // The playing state is read before pause(), since afterwards it would no longer
                // report playing.
                if (playerManager.currentPlayer().isPlaying()) {
                    requireResume = true;
                }
                playerManager.pause();
            }
        }
    }

    @Override
    public void onChildOnClick(View view, SPBaseModel data) {
        // A "complete" event moves to the next video, or replays the current one when it is the
        // last loaded.
        if (data.name != null && data.name.equals("complete")) {
            if (currentIndex + 1 < videos.size()) {
                // For example, at index 4 of 10 this scrolls to 5; with -1 it scrolls to 1, since
                // item 0 is the one shown.
                videoListRecyclerView.smoothScrollToPositionCenter(currentIndex == -1 ? 1 : currentIndex + 1);
            } else {
                View view1 = videoListRecyclerView.getLayoutManager().findViewByPosition(currentIndex);
                if (view1 instanceof SPShortVideoViewItem) {
                    ((SPShortVideoViewItem) view1).replay();
                }
            }
        } else if (view.getTag().equals("list")) {
            // Every original has active cleared before being copied, and only the copy at the
            // current index is marked, so the sheet highlights one entry.
            ArrayList<SPShortVideo> data1 = new ArrayList<>();
            for (SPShortVideo v : videos) {
                v.active = false;
                data1.add((SPShortVideo) v.deepCopy());
            }
            data1.get(currentIndex == -1 ? 0 : currentIndex).active = true;
            // setLoadMore(true) lets the sheet page through onLoadMore(SPActionSheet), which uses
            // the same page counter as the main list.
            SPActionSheet.create(getContext()).onClick(this).setLoadMore(true).setTitle(list.name).setData(data1, 1024, 3).show();
        } else if (view.getTag().equals("update_title")) {
            SPShortVideo v = (SPShortVideo) data;
            SPShortVideo currentData = videos.get(currentIndex == -1 ? 0 : currentIndex);
            // A title update is applied only when it comes from the current video, so other items
            // cannot overwrite it.
            if (currentData.id == v.id) {
                titleView.setText(v.list.name + " - " + v.name);
            }
        } else if (view.getTag().equals("link")) {
            // Only SPMovie payloads open the movie player; other link data is ignored.
            if (data instanceof SPMovie) {
                SPMoviePlayerFragment fragment = new SPMoviePlayerFragment();
                fragment.setParam("movie", data);
                navigator.navigateTo(fragment);
            }
        } else if (view.getTag().equals("fullscreen")) {
            // Fullscreen playback runs in a separate activity that receives the play config under
            // the "config" key.
            SPPlayConfig c = (SPPlayConfig) data;
            HashMap<String, Object> param = new HashMap<>();
            param.put("config", c);
            SPUtils.startActivity(SPFullscreenPlayerActivity.class, param);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        View view = videoListRecyclerView.getLayoutManager().findViewByPosition(currentIndex);
        if (view instanceof SPShortVideoViewItem) {
            ((SPShortVideoViewItem) view).pause();
        }
    }

    @Override
    public void onItemClick(SPActionSheet actionSheet, int position, Object item) {
        // Sheet positions match positions in videos because the sheet's data is built from videos
        // and extended in step with it.
        currentIndex = position;
        videos.get(currentIndex).autoplay = true;
        videoListRecyclerView.scrollToPosition(currentIndex);
        actionSheet.hide();
    }

    @Override
    public void onShow(SPActionSheet actionSheet) {
        // Opens the sheet scrolled to the playing item, or to the top when none has settled.
        actionSheet.recyclerView.scrollToPosition(currentIndex == -1 ? 0 : currentIndex);
    }

    @Override
    public void onLoadMore(SPActionSheet actionSheet) {
        // Shares the page counter with the main list's load-more, so whichever path fires next
        // fetches the next page.
        page++;
        SPApi.post(SPShortVideo.class, "svideo@video.list")
                .addParam("per_page", 18)
                .addParam("page", page)
                .addParam("filter[list_id]", this.list.id)
                .onList(listObj -> {
                    // The new page goes to videos, the main adapter and, as deep copies, the
                    // sheet, keeping positions aligned across all three.
                    videos.addAll(listObj.data);
                    videoListRecyclerView.adapter.addData(listObj.data, 1012);
                    ArrayList<SPShortVideo> data1 = new ArrayList<>();
                    for (SPShortVideo v : listObj.data) {
                        data1.add((SPShortVideo) v.deepCopy());
                    }
                    actionSheet.recyclerView.adapter.addData(data1, 1024, 3);
                    actionSheet.recyclerView.loadMoreComplete();
                });
    }

    @Override
    public void onLoadMore(SPRecyclerView recyclerView) {
        // Same request as the sheet path, but it only extends videos and the main adapter.
        page++;
        SPApi.post(SPShortVideo.class, "svideo@video.list")
                .addParam("per_page", 18)
                .addParam("page", page)
                .addParam("filter[list_id]", this.list.id)
                .onList((listObj) -> {
                    videos.addAll(listObj.data);
                    recyclerView.adapter.addData(listObj.data, 1012);
                });
    }
}
