/*
 * Full-screen vertical short-video feed where a PagerSnapHelper makes each video fill one page and
 * the snapped item plays. The idle-scroll listener ties things together: it starts the newly
 * snapped item, stops its neighbours and calls loadMore as the viewer nears the end of the loaded
 * rows. currentIndex is shared with the lifecycle callbacks: onStop and onHide pause the current
 * player, and onStart resumes it only if it was playing. Child views report taps by tag through
 * onChildOnClick, which opens list, movie or fullscreen screens or updates the title.
 */
package com.lanlarex.tiyatir.fragment;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.activity.SPFullscreenPlayerActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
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
import com.lanlarex.tiyatir.model.SPPaginate;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.view.video.SPShortVideoViewItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SPHomePlayerFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPShortVideo> {
    ArrayList<SPShortVideo> videos;
    SPRecyclerView recyclerView;
    PagerSnapHelper snapHelper;

    SPTextView titleView;
    SPConstraintLayout topGradiant;

    /**
     * -1 means no item has been started since the last first-page load; callers other than the
     * scroll listener treat it as row 0.
     */
    int currentIndex = -1;
    /**
     * Index recorded when the feed was last hidden.
     */
    int lastIndex;
    int page;
    int lastPage;
    /**
     * Set in onStop when the current player was playing, and cleared in onStart once that player
     * is resumed.
     */
    boolean requireResume;
    /**
     * True while a loadMore request is in flight, so idle events during it send no second request.
     */
    boolean fetchingData;

    @Override
    public void setupView() {
        super.setupView();

        view.setBackgroundColor(SPColor.black);

        topGradiant = new SPConstraintLayout(getContext());
        topGradiant.addGradient(GradientDrawable.Orientation.BOTTOM_TOP);

        titleView = new SPTextView(getContext(), 8, SPColor.white);
        titleView.setGravity(Gravity.CENTER);

        snapHelper = new PagerSnapHelper();
        recyclerView = new SPRecyclerView(getContext());
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // After a snap settles, the snap view is the item filling the page; it is cast
                    // directly, so every row the helper snaps to must be an SPShortVideoViewItem.
                    SPShortVideoViewItem cview = (SPShortVideoViewItem) snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (cview != null) {
                        int position = recyclerView.getChildAdapterPosition(cview);
                        SPRecyclerView r = (SPRecyclerView) recyclerView;
                        // currentIndex still holds the previously snapped index here. With 10
                        // rows, a previous index of 7 gives 11 > 10 and loads the next page, while
                        // 6 gives exactly 10 and does not.
                        if (currentIndex + 4 > r.adapter.getData().size()) {
                            loadMore();
                        }
                        // Repeated idle events on the same item do nothing, so playback is not
                        // restarted.
                        if (position != currentIndex) {
                            currentIndex = position;
                            cview.startPlay();
                            // Only the rows directly below and above are stopped;
                            // findViewByPosition returns null for rows that are not laid out, and
                            // the instanceof checks skip those.
                            View nextView = recyclerView.getLayoutManager().findViewByPosition(position+1);
                            if (nextView instanceof SPShortVideoViewItem) {
                                ((SPShortVideoViewItem)nextView).stopPlay();
                            }
                            View preView = recyclerView.getLayoutManager().findViewByPosition(position-1);
                            if (preView instanceof SPShortVideoViewItem) {
                                ((SPShortVideoViewItem)preView).stopPlay();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        topGradiant.addViews(titleView);

        view.addViews(recyclerView, topGradiant);

        SPDPLayout.init(recyclerView)
                .widthMatchParent()
                .heightMatchParent()
                .padding(0,SPUtils.getStatusBarHeight(getContext()), 0, 70);

        SPDPLayout.init(titleView)
                .topToTopOf(topGradiant,15)
                .widthMatchParent(topGradiant, 15);

        SPDPLayout.init(topGradiant)
                .height(60)
                .widthMatchParent()
                .topToTopOf(view,SPUtils.getStatusBarHeight(getContext()));

        loadData();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void loadData() {
        super.loadData();
        SPApi
                .post(SPShortVideo.class, "svideo@video.top-videos2")
                .onList(new SPApi.VoidRequest.OnPaginate<SPShortVideo>() {
                    @Override
                    public void onResponse(SPPaginate<SPShortVideo> p) {
                        // An empty first page leaves the current rows, page and lastPage
                        // unchanged.
                        if (p.data.size() == 0) {
                            return;
                        }
                        page = p.current_page;
                        lastPage = p.last_page;
                        videos = p.data;
                        // Only the first video is flagged to start on its own; the others start
                        // when the scroll listener snaps to them.
                        videos.get(0).autoplay = true;
                        recyclerView.adapter.setData(videos, 1012);
                        recyclerView.scrollToPosition(0);
                        // Reset so that the next idle snap, even onto row 0, counts as a change
                        // and starts playback.
                        currentIndex = -1;
                    }
                });
    }

    public void loadMore() {
        // No request is sent once the last page reported by the server has been reached.
        if (page >= lastPage) {
            return;
        }
        if (fetchingData) {
            return;
        }
        fetchingData = true;
        // Advanced before sending. Page 2 of 5 asks for page 3, and if the response code is not 1
        // the completion handler drops page back to 2.
        page = page + 1;
        SPApi
                .post(SPShortVideo.class, "svideo@video.top-videos2")
                .addParam("page", page)
                .onList(new SPApi.VoidRequest.OnPaginate<SPShortVideo>() {
                    @Override
                    public void onResponse(SPPaginate<SPShortVideo> p) {
                        // An empty page with response code 1 still keeps the incremented page.
                        if (p.data.size() == 0) {
                            return;
                        }
                        page = p.current_page;
                        // onHide and the update_title handler look up videos by the current
                        // position, so new rows are added here too.
                        videos.addAll(p.data);
                        recyclerView.adapter.addData(p.data, 1012);
                    }
                }).onComplete(rsp -> {
                    // On every outcome; a failed page is asked for again next time.
                    if (rsp.rc != 1) page = page - 1;
                    fetchingData = false;
                });
    }

    @Override
    public void onShow(boolean isShow) {
        super.onShow(isShow);
        SPUtils.lightStatusBar(true);
        // Every show reloads the first page, which puts the list back at row 0 unless that page
        // comes back empty.
        loadData();
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.lightStatusBar(true);

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            if (currentIndex == -1) {
                currentIndex = 0;
            }
            // Sets the autoplay flag on the visible row's video; no play call is made here.
            View view = recyclerView.getLayoutManager().findViewByPosition(currentIndex);
            if (view instanceof SPShortVideoViewItem){
                SPShortVideoViewItem cview = (SPShortVideoViewItem)view;
                cview.video.autoplay = true;
            }
            SPRecyclerView.SPLinearLayoutManager manager = (SPRecyclerView.SPLinearLayoutManager)recyclerView.getLayoutManager();
            if (manager != null) {
                // Re-enables scrolling on the custom layout manager; the cast requires the list to
                // use SPLinearLayoutManager.
                manager.setCanScroll(true);
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        SPUtils.lightStatusBar(true);
        // Resumes only a player that onStop paused while it was playing. The flag stays set if the
        // row is not laid out yet, so a later start tries again.
        if (requireResume) {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                if (currentIndex == -1) {
                    currentIndex = 0;
                }
                View view = recyclerView.getLayoutManager().findViewByPosition(currentIndex);
                if (view instanceof SPShortVideoViewItem){
                    SPShortVideoViewItem cview = (SPShortVideoViewItem)view;
                    cview.playerManager.play();
                    requireResume = false;
                }
            }
        }
    }

    /**
     * Maps the no-item-yet value -1 to row 0 for callers that need a usable index.
     */
    public int getCurrentIndex() {
        if (currentIndex == -1) {
            return 0;
        }
        return currentIndex;
    }
    @Override
    public void onStop() {
        super.onStop();

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            if (currentIndex == -1) {
                currentIndex = 0;
            }
            View view = recyclerView.getLayoutManager().findViewByPosition(currentIndex);
            if (view instanceof SPShortVideoViewItem){
                SPShortVideoViewItem cview = (SPShortVideoViewItem)view;
                if (cview.playerManager != null) {
                    SPPlayerManager vm = cview.playerManager;
                    if (vm.currentPlayer() != null){
                        if (vm.currentPlayer().isPlaying()) {
                            // Recorded before pausing, because after the pause isPlaying could no
                            // longer tell whether to resume.
                            requireResume = true;
                        }
                        vm.pause();
                    }
                }
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        // The player to pause is found through the snapped view, but autoplay is cleared on the
        // video at currentIndex.
        SPShortVideoViewItem cview = (SPShortVideoViewItem) snapHelper.findSnapView(recyclerView.getLayoutManager());
        if (cview != null) {
            if (videos == null) {
                return;
            }
            // Both early returns skip recording lastIndex.
            if (getCurrentIndex() >= videos.size()) {
                return;
            }
            videos.get(getCurrentIndex()).autoplay = false;
            cview.pause();
        }
        lastIndex = getCurrentIndex();
    }

    @Override
    public void onChildOnClick(View v, SPBaseModel model) {
        // Each child row names the tapped action through its view tag.
        if (v.getTag().equals("list")) {
            if(model.name == null) {
                return;
            }
            SPShortListPlayerFragment f = new SPShortListPlayerFragment();
            f.setParam("list", model);
            navigator.navigateTo(f);
        }
        else if (v.getTag().equals("update_title")) {
            SPShortVideo short1 = (SPShortVideo)model;
            // Videos are compared by id, and only the one at the current index may change the
            // title, so reports from other rows are ignored.
            if (getCurrentIndex() < videos.size() && videos.get(getCurrentIndex()).id == short1.id) {
                if(short1.list.name != null) {
                    titleView.setText(short1.list.name + " - " + short1.name);
                }
            }
        }
        else if (v.getTag().equals("link")) {
            if(model instanceof SPMovie) {
                SPMoviePlayerFragment f = new SPMoviePlayerFragment();
                f.setParam("movie", model);
                navigator.navigateTo(f);
            }
        }
        else if (v.getTag().equals("fullscreen")) {
            // The model is cast to SPPlayConfig and handed to the fullscreen activity under the
            // key config.
            SPPlayConfig config = (SPPlayConfig) model;
            HashMap<String, Object> data = new HashMap<>();
            data.put("config", config);
            SPUtils.startActivity(SPFullscreenPlayerActivity.class, data);
        }
    }

    /**
     * Empty because pull-to-refresh is disabled in setupView.
     */
    @Override
    public void onRefresh() {
    }
}
