/*
 * Plays the videos of one short-video list in a vertical pager, starting from a chosen video.
 * setupView reads the "list" and "current_id" parameters, builds a blurred cover background and a
 * RecyclerView with a PagerSnapHelper, and loads up to 30 videos whose id is at least the chosen
 * one. When a scroll settles, the snapped SPShortVideoPlayerItem starts and its neighbours stop;
 * currentIndex and currentPlayIndex record the snapped position. Child clicks can advance to the
 * next video, go back, or open SPFullscreenPlayerActivity, and requireResume makes onStart resume
 * the current item on return. Stopping posts a PauseShortVideo message on EventBus, and hiding
 * stops the snapped item.
 */
package com.lanlarex.tiyatir.fragment.svideo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.activity.SPFullscreenPlayerActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPTVUtils;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.svideo.SPShortVideoPlayerItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;

public class SPShortListPlayerFragment extends SPBaseFragment
        implements SPRecyclerView.Listener<SPShortVideo> {
    SPImageView coverImageView;
    // Picasso holds targets weakly, so this one is kept here until it is called.
    Target coverTarget;
    View coverImageViewMask;
    SPShortVideoList list;
    /**
     * currentIndex is -1 until the pager first settles on a clip, then that clip's position.
     */
    int currentId, currentIndex = -1;
    /**
     * Set just before the full-screen activity opens. It is cleared only when onStart finds the
     * current item and resumes it, so it stays set while that item is not laid out.
     */
    boolean requireResume = false;
    SPRecyclerView videoListRecyclerView;
    ArrayList<SPShortVideo> videos;
    PagerSnapHelper snapHelper;
    /**
     * Position of the item last settled on. It starts at 0, so the first settle on position 0 does
     * not call start; the first video depends on the autoplay flag set in loadData instead.
     */
    int currentPlayIndex;
    SPTextView titleView;

    //=====================Lifecycle=========================
    @Override
    public void setupView() {
        super.setupView();
        SPUtils.updateLocal(getContext());
        list = this.getParam(SPShortVideoList.class, "list");
        // Throws NumberFormatException if "current_id" is missing or not numeric; the detail
        // fragment passes "" + id.
        currentId = Integer.parseInt(this.getParam("current_id"));

        view.setBackgroundColor(SPColor.black);

        //======================Rendering=============================
        coverImageView = new SPImageView(getContext());
        coverImageViewMask = new View(getContext());
        coverImageViewMask.setBackgroundColor(SPColor.getColorWithAlpha(0.5f, SPColor.black));

        titleView = new SPTextView(getContext(), 8.0f, SPColor.white);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();

        //Video list
        snapHelper = new PagerSnapHelper();
        videoListRecyclerView = new SPRecyclerView(getContext());
        // Refresh and load-more are off, so only the single page of up to 30 videos from loadData
        // is ever shown.
        videoListRecyclerView.setLoadMoreEnabled(false);
        videoListRecyclerView.setRefreshEnabled(false);
        videoListRecyclerView.setListener(this);
        videoListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs only once a scroll has fully stopped, when the snap helper can report the
                // single view it snapped to.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //Find top snap view
                    View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    //Stop the neighbours and play the snapped item
                    if (snapView instanceof SPShortVideoPlayerItem) {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        if (manager != null) {
                            // For example, settling on position 3 stops items 2 and 4 if they are
                            // laid out; findViewByPosition returns null for positions that are
                            // not, and the instanceof checks skip them.
                            int currentPosition = recyclerView.getLayoutManager().getPosition(snapView);
                            View previous = manager.findViewByPosition(currentPosition - 1);
                            View next = manager.findViewByPosition(currentPosition + 1);

                            if (previous instanceof SPShortVideoPlayerItem) {
                                ((SPShortVideoPlayerItem) previous).stopPlay();
                            }
                            if (next instanceof SPShortVideoPlayerItem) {
                                ((SPShortVideoPlayerItem) next).stopPlay();
                            }

                            // When a scroll settles back on the item already playing, it is not
                            // restarted.
                            if (currentPosition != currentPlayIndex) {
                                ((SPShortVideoPlayerItem) snapView).start();
                            }
                            currentIndex = currentPlayIndex = currentPosition;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        view.addViews(coverImageView, coverImageViewMask, videoListRecyclerView);

        // The top padding equals the status bar height, so the pages begin below it, while the
        // cover and its mask fill the whole screen.
        SPDPLayout.init(videoListRecyclerView).widthMatchParent().heightMatchParent()
                .padding(0, SPUtils.getStatusBarHeight(getContext()), 0, 0);
        SPDPLayout.init(coverImageView).widthMatchParent().heightMatchParent();
        SPDPLayout.init(coverImageViewMask).widthMatchParent().heightMatchParent();

        //======================TopBar===================
        addTopBar("");
        topBar.backBtn.setImageResource(R.drawable.ic_back_night);
        // Replaces the top bar's back action with one step back through the navigator.
        topBar.backBtn.setOnClickListener(v -> navigator.navigateBack(1));
        topBar.setBackgroundColor(SPColor.transparent);
        topBar.hideBorder();

        loadData();

        //Page-like snapping
        snapHelper.attachToRecyclerView(videoListRecyclerView);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The loading indicator is hidden in onComplete.
        SPLoading.getInstance(getContext()).show();

        //Load video from server
        SPApi.post(SPShortVideo.class, "svideo@video.list")
                .addParam("filter[id>]", currentId - 1)
                .addParam("order[id]", "ASC")
                .addParam("per_page", 30)
                .addParam("filter[list_id]", list.id)
                .onList(paginate -> {
                    videos = paginate.data;
                    // Only the first video is flagged to autoplay. An empty result leaves the
                    // adapter untouched, with videos holding an empty list.
                    if (videos.size() > 0) {
                        videos.get(0).autoplay = true;
                        videoListRecyclerView.adapter.setData(videos, 1012);
                    }
                }).onComplete(response -> {
            SPLoading.getInstance(getContext()).hide();
        });

        //Do blur
        Picasso.get().load(list.getPosterUrl("middle_movie"))
                .into(coverTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The cover is blurred with radius 100 and sits under the 50% black mask.
                        Blurry.with(getContext()).radius(100).from(bitmap).into(coverImageView);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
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

        // Taken on return from the full-screen activity, because requireResume was set before
        // launching it.
        if (requireResume) {
            if (videoListRecyclerView != null && videoListRecyclerView.getLayoutManager() != null) {
                // requireResume is set on going full screen; until a scroll settles, the shown clip is the first.
                if (currentIndex == -1) {
                    currentIndex = 0;
                }
                // If the item is not laid out yet, the view is null and requireResume stays set,
                // so the next onStart tries again.
                View view = videoListRecyclerView.getLayoutManager().findViewByPosition(currentIndex);
                if (view instanceof SPShortVideoPlayerItem) {
                    ((SPShortVideoPlayerItem) view).playerManager.play();
                    requireResume = false;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing runs onStop, so PauseShortVideo is posted on pause as well as on stop.
        onStop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Broadcast on the default EventBus to whatever is subscribed to it.
        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.PauseShortVideo));
    }

    //=====================Seek and play============================
    @Override
    public void onChildOnClick(View view, SPBaseModel data) {
        // A child reports "complete" when its video ends. With currentIndex -1 the shown video is
        // 0, so the pager moves to 1; with 5 videos and currentIndex 2 it moves to 3; at the last
        // video nothing happens.
        if (data.name != null && data.name.equals("complete")) {
            if (currentIndex + 1 < videos.size()) {
                int nextIndex = currentIndex != -1 ? currentIndex + 1 : 1;
                videoListRecyclerView.smoothScrollToPositionCenter(nextIndex);
            }
        } else if (view.getTag().equals("list")) {
            navigator.navigateBack(1);
        } else if (view.getTag().equals("fullscreen")) {
            // For the "fullscreen" tag, the clicked data is an SPPlayConfig and is passed to the
            // activity under "config", the key SPFullscreenPlayerFragment reads.
            SPPlayConfig playConfig = (SPPlayConfig) data;

            HashMap<String, Object> params = new HashMap<>();
            params.put("config", playConfig);

            // Must be set before the activity starts, so that onStart on return finds it.
            requireResume = true;
            SPUtils.startActivity(SPFullscreenPlayerActivity.class, params);
        }
    }

    @Override
    public void onChildAction(String action, Object data) {
        if (action.equals("airplay")) {
            SPShortVideo shortVideo = (SPShortVideo) data;
            // A linear search where the last matching id wins; if the id is not found, playback
            // starts at index 0.
            int initIndex = 0;
            for (int i = 0; i < videos.size(); i++) {
                if (shortVideo.id == videos.get(i).id) {
                    initIndex = i;
                }
            }
            // The list's videos are replaced with the loaded page, so TV playback uses the same
            // sequence and indices as the pager.
            list.videos = videos;
            SPTVUtils.getInstance().play(getContext(), list, initIndex);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        LogUtils.w("onHide");
        // Stops whichever item the snap helper currently reports as snapped.
        View view2 = snapHelper.findSnapView(videoListRecyclerView.getLayoutManager());
        if (view2 instanceof SPShortVideoPlayerItem) {
            ((SPShortVideoPlayerItem) view2).stopPlay();
        }
    }
}
