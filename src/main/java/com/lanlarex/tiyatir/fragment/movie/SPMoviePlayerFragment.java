/*
 * Runs the long-form movie player screen: a 16:9 player with a control overlay, a dimming cover
 * for trial and share tips, and a list below whose first row is the movie's meta row. loadData
 * reads the "movie" param, and loadMovie either uses the stored episodes when offline or fetches
 * them, then picks the starting episode. playVideo marks that episode active and asks it for a
 * play config asynchronously; setupPlayer then gives the URL to the shared player manager.
 * Completion, purchase, full-screen and EventBus callbacks go back through playVideo to restart at
 * a position. onStop saves the episode index and position, and the next start reads them back.
 */
package com.lanlarex.tiyatir.fragment.movie;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPTVUtils;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.helper.SPVipUtil;
import com.lanlarex.tiyatir.model.SPBanner;
import com.lanlarex.tiyatir.model.SPConfig;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPKeyword;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPMoviePlayerMetaModel;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.video.SPMoviePlayerControlView;
import com.lanlarex.tiyatir.view.video.SPMoviePlayerMeta;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerControlView;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Listens to the player manager, the control view and the item list, so playback events, control
 * taps and row taps all arrive on this one fragment.
 */
public class SPMoviePlayerFragment extends SPBaseFragment implements SPPlayerManager.Listener, SPVideoPlayerControlView.Listener, SPRecyclerView.Listener<SPViewModel> {
    /**
     * Shared movie player from SPPlayerManager.getMoviePlayer. Its flags (killed, inBackground,
     * adMode, playRange, requireShare, playerMode) are the state this screen reads and toggles
     * across callbacks.
     */
    public SPPlayerManager manager;
    SPVideoPlayerView playerView;
    SPMoviePlayerControlView controlView;
    SPConstraintLayout coverMask;
    SPTextView purchaseTip, shareTip;
    SPConstraintLayout statusBarView;
    SPRecyclerView itemRecyclerView;
    ArrayList itemList;
    /**
     * Adapter position of the meta row, used to look up its view once layout has run.
     */
    int metaPos = 0;
    SPMoviePlayerMeta metaView;
    SPMovie movie;
    /**
     * Index into items of the current episode; playVideo resets it to 0 when it is past the end.
     */
    public int playIndex = 0;
    SPMoviePlayerMetaModel metaModel;
    /**
     * Episodes of the current movie; null until loadMovie fills it, and playVideo does nothing
     * while it is null.
     */
    ArrayList<SPEpisode> items;
    /**
     * Last config passed to setupPlayer; onComplete, onPurchase and onSelectResolution read it,
     * and the posted meta-row lookup forwards it.
     */
    SPPlayConfig playConfig;
    int loadTimes = 0;
    /**
     * Set by onHide when the player was playing; onShow consumes it by calling play and clearing
     * it.
     */
    boolean requireResume;

    @Override
    public void setupView() {
        super.setupView();

        this.view.setBackgroundColor(SPColor.black);
        if (getContext() == null) {
            return;
        }

        // The manager is shared, so the killed flag set by a release and the inBackground flag set
        // by a hide are cleared before it is reused here.
        manager = SPPlayerManager.getMoviePlayer(getContext());
        manager.killed = false;
        manager.inBackground = false;
        SPTVUtils.getInstance(manager);

        // Two-way wiring: the manager reports back to this fragment and holds the control and
        // player views it drives.
        manager.listener = this;
        controlView = new SPMoviePlayerControlView(getContext());
        controlView.setListener(this);
        playerView = new SPVideoPlayerView(getContext());

        controlView.manager = manager;
        manager.controlView = controlView;
        manager.playerView = playerView;

        coverMask = new SPConstraintLayout(getContext());
        coverMask.setBackgroundColor(SPColor.getColorWithAlpha(0.8f, SPColor.black));
        // A tap anywhere on the mask dismisses both tips and the mask.
        coverMask.setOnClickListener(v -> {
            purchaseTip.setVisibility(View.GONE);
            shareTip.setVisibility(View.GONE);
            coverMask.setVisibility(View.GONE);
        });
        coverMask.setVisibility(View.GONE);
        purchaseTip = new SPTextView(getContext(), 7, SPColor.white);
        purchaseTip.setVisibility(View.GONE);
        purchaseTip.setLineHeightDp(20);
        purchaseTip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        purchaseTip.setText(R.string.try_end_and_purchase);
        shareTip = new SPTextView(getContext(), 6, SPColor.white);
        shareTip.setVisibility(View.GONE);
        shareTip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        shareTip.setText(R.string.try_end_and_purchase);
        coverMask.addViews(purchaseTip, shareTip);

        statusBarView = new SPConstraintLayout(getContext());
        statusBarView.setBackgroundColor(SPColor.black);

        itemRecyclerView = new SPRecyclerView(getContext(), true, 12);
        itemRecyclerView.setBackgroundColor(SPColor.background);
        // 1044 is the meta row's view type from getDefaultItemList; the pool keeps at most one
        // recycled view of that type.
        itemRecyclerView.getRecycledViewPool().setMaxRecycledViews(1044, 1);
        itemRecyclerView.setListener(this);

        // Add order sets stacking: the controls sit over the video and the cover mask over both.
        this.view.addViews(playerView, controlView, coverMask, statusBarView, itemRecyclerView);

        // Layout: a status-bar-height spacer at the top, then the 16:9 player; the controls and
        // mask match the player's bounds, and the list fills the space below.
        SPDPLayout.init(statusBarView).widthMatchParent().height(SPUtils.getStatusBarHeight(getContext())).topToTopOf(this.view);
        SPDPLayout.init(playerView).widthMatchParent().topToBottomOf(statusBarView).ratio("16:9").heightMatchConstraint();
        SPDPLayout.init(controlView).edge(playerView);
        SPDPLayout.init(coverMask).clear().edge(controlView);
        SPDPLayout.init(purchaseTip).widthMatchParent(coverMask, 15).centerY();
        SPDPLayout.init(shareTip).widthMatchParent(coverMask, 15).topToBottomOf(purchaseTip, 20);
        SPDPLayout.init(itemRecyclerView).widthMatchParent(this.view, 5).topToBottomOf(playerView).bottomToBottomOf(this.view).heightMatchConstraint();
        loadData();

        // 9/16 = 0.5625, height over width, matching the 16:9 constraint above.
        manager.videoRatio = 9f / 16;
        manager.setOrientation(1);
    }

    @Override
    public void loadData() {
        super.loadData();
        // onItemClick sets this param and calls loadData again, so switching movies reloads this
        // same screen in place.
        movie = getParam(SPMovie.class, "movie");
        loadRelated(movie);
    }

    /**
     * A null movie leaves the list empty and starts no playback.
     */
    public void loadRelated(SPMovie movie) {
        if (movie != null) {
            loadMovie(movie);
        }
    }

    /**
     * Builds a new list holding only the meta row; view type 1044 matches the pool limit set in
     * setupView.
     */
    public ArrayList getDefaultItemList() {
        itemList = new ArrayList<>();
        metaModel = new SPMoviePlayerMetaModel();
        metaModel.manager = manager;
        metaModel.movie = movie;
        metaModel.viewColumn = -1;
        metaModel.viewType = 1044;
        metaModel.fragment = this;
        itemList.add(metaModel);
        return itemList;
    }

    public void loadMovie(SPMovie movie) {
        // Resets the list to the meta row; related items and the banner are appended later by the
        // network chain below.
        itemRecyclerView.adapter.setData(getDefaultItemList());
        // The meta row's view exists only after layout, so its lookup is posted; until then
        // metaView may still be null or point at the previous row and the calls guarded below are
        // skipped. A movie (and play config) that arrived before the lookup is handed to the row then.
        itemRecyclerView.post(() -> {
            RecyclerView.LayoutManager llm = itemRecyclerView.getLayoutManager();
            if (llm == null) {
                return;
            }
            this.metaView = (SPMoviePlayerMeta) llm.findViewByPosition(metaPos);
            if (this.metaView != null && this.movie.episodes != null) {
                this.metaView.loadMovie(this.movie);
                this.metaView.playVideo(this.movie, this.playIndex);
                if (this.playConfig != null) this.metaView.setupPlayer(this.playConfig);
            }
        });

        // Reset before choosing the episode, so a movie with no match starts at the first episode.
        this.playIndex = 0;
        // Offline with a locally stored movie: uses its episodes and sends no requests, so no
        // related items or banner appear. Example: last_episode_id 57 with episode ids [55, 56,
        // 57] gives playIndex 2.
        if (movie.local && !SPUtils.networkAvailable()) {
            this.items = movie.episodes;
            int i = 0;
            for (SPEpisode episode : this.movie.episodes) {
                if (movie.last_episode_id > 0 && this.movie.last_episode_id == episode.id) {
                    this.playIndex = i;
                }
                i++;
            }
            // A schedule of 0 tells playVideo to resume from the saved position of the chosen
            // episode.
            playVideo(0);
            if (this.metaView != null) {
                this.metaView.loadMovie(this.movie);
            }
            return;
        }

        // The server copy replaces this.movie, so the local flag and last_episode_id are carried
        // over from the movie already held.
        SPApi.post(SPMovie.class, "movie@movie.one").addParam("id", movie.id).addParam("modelConfig", "singleWithEpisodes").onOne(m -> {
            m.local = this.movie.local;
            m.last_episode_id = this.movie.last_episode_id;
            this.items = m.episodes;
            int i = 0;
            this.movie = m;
            for (SPEpisode episode : this.movie.episodes) {
                if (this.movie.last_episode_id > 0 && this.movie.last_episode_id == episode.id) {
                    this.playIndex = i;
                }
                i++;
            }
            // With no matching episode, falls back to the index onStop saved for this movie;
            // playVideo clamps a value that is out of range.
            if (this.playIndex == 0) {
                this.playIndex = SPUtils.getLocalDataAsInt("LastMoviePlayIndex" + this.movie.id);
            }
            playVideo(0);
            if (this.metaView != null) {
                this.metaView.loadMovie(this.movie);
            }

            // Requests are chained: related rows follow the movie, and the banner follows the
            // related rows, so the banner is inserted above rows that already exist.
            SPApi.post(SPViewModel.class, "wechat@account.home-data").addParam("movie_id", movie.id).addParam("config", "movie-page").onAll(allItems -> {
                itemRecyclerView.adapter.addData(allItems);

                SPApi.post(SPBanner.class, "web@web.player-ad").addParam("movie_id", movie.id).onOne(banner -> {
                    if (banner == null) {
                        return;
                    }
                    try {
                        ArrayList bannerList = new ArrayList();
                        // Full-width banner row without padding, view type 1033.
                        banner.viewColumn = 1;
                        banner.withoutPadding = true;
                        banner.viewType = 1033;
                        bannerList.add(banner);

                        // The banner goes to the top, the rows from position 2 on are rebound, and
                        // the list scrolls up to show it; any exception is swallowed, leaving the
                        // list unchanged.
                        this.itemRecyclerView.adapter.addDataToTop(bannerList);
                        this.itemRecyclerView.adapter.notifyItemRangeChanged(2, this.itemRecyclerView.adapter.getData().size() - 2);
                        itemRecyclerView.smoothScrollToPosition(0);
                    } catch (Exception e) {
                    }
                });
            });
        });
    }

    /**
     * schedule is the start position in milliseconds; 0 means resume from the saved position.
     */
    public void playVideo(int schedule) {
        loadTimes++;
        if (items == null) {
            return;
        }
        // An index past the end is clamped to 0 before the empty check; an empty or missing
        // episode list shows an error and leaves the screen.
        if (playIndex >= items.size()) {
            playIndex = 0;
        }
        if (items.size() == 0) {
            SPUtils.showError(R.string.episode_not_exit);
            navigator.navigateBack(1);
            return;
        }
        if (movie.episodes == null) {
            SPUtils.showError(R.string.episode_not_exit);
            navigator.navigateBack(1);
            return;
        }
        int i = 0;
        // Marks only the episode at playIndex as active; the control view receives the movie right
        // after.
        for (SPEpisode episode : movie.episodes) {
            if (i == playIndex) {
                episode.isActive = true;
            } else {
                episode.isActive = false;
            }
            i++;
        }
        controlView.setMovie(movie);
        // Behind a WiFi proxy, playback stops here with a notice, after the active marks and
        // control view have already been updated.
        if (SPUtils.isWifiProxy(getContext())) {
            SPUtils.showInfo(R.string.proxy_alert);
            return;
        }

        // resume from the saved position (stored in seconds), then clear it
        if (schedule == 0) {
            // The saved value is in seconds, e.g. 95 becomes 95000 ms; it is zeroed so only this
            // start resumes there.
            schedule = 1000 * SPUtils.getLocalDataAsInt("LastEpisodeDuration" + items.get(playIndex).id);
            SPUtils.setLocalData("LastEpisodeDuration" + items.get(playIndex).id, 0);
        }

        // Only multi-episode movies are stored as "playing_movie", and the stored book entries are
        // removed.
        if (this.movie.total_episode > 1) {
            this.movie.last_episode_title = this.items.get(this.playIndex).title;
            SPUtils.deleteLocalData("playing_book_media");
            SPUtils.deleteLocalData("playing_book");
            SPUtils.setLocalData("playing_movie", this.movie);
        }

        // schedule is reassigned above, so the lambda needs this effectively final copy.
        int initialSchedule = schedule;
        items.get(playIndex).getPlayConfig(config -> {
            // Checked again because playIndex can change before the config arrives.
            if (playIndex >= items.size()) {
                playIndex = 0;
            }
            // A single-episode movie is titled by the movie name, otherwise by the episode title.
            this.setupPlayer(config, movie.total_episode == 1 ? movie.name : items.get(playIndex).title, initialSchedule);
        });

        if (metaView != null) {
            metaView.playVideo(this.movie, this.playIndex);
        }
    }

    /**
     * Clears any tip from a previous play, stores the config, configures the manager and starts
     * loading the chosen URL.
     */
    public void setupPlayer(SPPlayConfig playConfig, String name, int schedule) {
        coverMask.setVisibility(View.GONE);
        shareTip.setVisibility(View.GONE);
        purchaseTip.setText(R.string.try_end_and_purchase);
        if (metaView != null) {
            metaView.setupPlayer(playConfig);
        }

        // A positive require_share becomes the play range, so episodes that need sharing are
        // limited by that value.
        if (playConfig.require_share > 0) {
            playConfig.play_range = playConfig.require_share;
        }
        // Pauses the audio player so it does not play alongside the video.
        SPAudioPlayer.getInstance(getContext()).pause();

        this.playConfig = playConfig;
        controlView.setPlayConfig(playConfig);
        manager.playRange = playConfig.play_range;

        manager.schedule = schedule;
        // Content mode; onPurchase switches to ad mode, which changes how onComplete reacts.
        manager.adMode = false;
        manager.requireShare = playConfig.require_share;
        // With a limited range, a preview path longer than 10 characters and one of the first two
        // episodes, the preview clip plays instead of the episode URL.
        if (playConfig.play_range > 0 && movie.preview_url != null && movie.preview_url.length() > 10 && playIndex < 2) {
            manager.setUp(name, "https://media-cdn.example/" + movie.preview_url, false);
            return;
        } else {
            manager.setUp(name, playConfig.url, false);
        }
    }

    @Override
    public void onSelectEpisode(int position) {
        playIndex = position;
        playVideo(0);
    }

    @Override
    public void onSelectResolution(SPKeyword keyword) {
        // The keyword name is parsed as the resolution number, and choosing the current one does
        // nothing. Otherwise it is saved for the movie and set on the episode, and playback
        // restarts at the current position in milliseconds.
        if (Integer.parseInt(keyword.name) != playConfig.current_resolution) {
            SPUtils.setLocalData("last_resolution_" + movie.id, keyword.name);
            items.get(playIndex).require_resolution = keyword.name;
            playVideo((int) manager.currentPlayer().getCurrentPosition());
        }
    }

    /**
     * Pauses playback and shows the given text over the player.
     */
    public void showCoverTip(String tip) {
        manager.pause();
        coverMask.setVisibility(View.VISIBLE);
        purchaseTip.setVisibility(View.VISIBLE);
        purchaseTip.setText(tip);
    }

    /**
     * Three outcomes: a limited preview leads to onPurchase, a finished ad shows the tips, and
     * finished content advances to the next episode.
     */
    @Override
    public void onComplete() {
        if (playConfig.play_range > 0 && movie.preview_url != null) {
            onPurchase();
        } else {
            if (metaView != null) {
                metaView.onComplete(manager.adMode);
            }
            if (manager.adMode) {
                coverMask.setVisibility(View.VISIBLE);
                purchaseTip.setVisibility(View.VISIBLE);
                // require_share 301 shows the gift share tip, other positive values the plain
                // share tip, and 0 only the purchase tip.
                if (playConfig.require_share == 301) {
                    shareTip.setVisibility(View.VISIBLE);
                    purchaseTip.setText(R.string.share_and_view);
                    shareTip.setText(R.string.vip_gift_share_tip);
                } else if (playConfig.require_share > 0) {
                    shareTip.setVisibility(View.VISIBLE);
                    purchaseTip.setText(R.string.share_and_view);
                    shareTip.setText(R.string.share_tip);
                }
            } else {
                if (items == null) {
                    navigator.navigateBack(1);
                    return;
                }
                // After the last episode playIndex equals the size, and only full screen is
                // exited; the next playVideo clamps it to 0.
                playIndex++;
                if (playIndex < items.size()) {
                    playVideo(0);
                } else {
                    if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
                        onToggleFullScreen();
                    }
                }
            }
        }
    }

    @Override
    public void onPurchase() {
        // Leaves full screen and sets ad mode first, so the ad's own completion shows the cover
        // tips.
        if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            onToggleFullScreen();
        }
        manager.adMode = true;
        SPConfig config = SPUtils.getLocalData("config", SPConfig.class);
        if (playConfig == null) {
            return;
        }
        // The ad is chosen by require_share: 301 gives the gift ad, other positive values the
        // share ad, and anything else the VIP ad. Without a stored config no ad is set up.
        if (playConfig.require_share == 301) {
            if (config != null) {
                manager.setUp("", config.giftAd, true);
            }
        } else if (playConfig.require_share > 0) {
            if (config != null) {
                manager.setUp("", config.shareAd, true);
            }
        } else {
            if (config != null) {
                manager.setUp("", config.vipAd, true);
            }
        }
        if (metaView != null) {
            metaView.onPurchase(playConfig);
        }
    }

    @Override
    public void videoRatioChanged(float videoRatio) {
        SPDPLayout.init(controlView).edge(playerView);
        if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            SPDPLayout.update(playerView).heightMatchParent();
        } else {
            SPDPLayout.update(playerView).heightWrapContent();
        }
        view.requestLayout();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
    }

    @Override
    public void onStateChanged(SPConstant.PlayerState state) {
        Activity activity = null;
        switch (state) {
            case Play:
                activity = getActivity();
                if (activity != null) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case Pause:
                activity = getActivity();
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onShow();
        // Registered here and unregistered in onStop, so messages arrive only while the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves only once playback has moved past 0. The position is stored in whole seconds, e.g.
        // 95400 ms becomes 95, and loadMovie and playVideo read it back.
        if (items != null && manager != null && manager.currentPlayer() != null && items.size() > 0 && movie != null && manager.currentPlayer().getCurrentPosition() > 0) {
            SPUtils.setLocalData("LastMoviePlayIndex" + movie.id, playIndex);
            int duration = (int) (manager.currentPlayer().getCurrentPosition() / 1000f);
            if (playIndex < items.size()) {
                SPUtils.setLocalData("LastEpisodeDuration" + items.get(playIndex).id, duration);
            }
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both teardown paths mark the manager killed before releasing it.
        manager.killed = true;
        manager.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        manager.killed = true;
        manager.release();
    }

    @Subscribe
    public void onSPMessage(SPMessage message) {
        // Purchase or bind success replays the current episode at its position after 100 ms. Share
        // completion reports to the server and replays, but only when playback is range-limited
        // and needs a share.
        switch (message.type) {
            case PurchaseVIP:
                SPVipUtil.create(getContext()).showVipRule();
                break;
            case BindWechat:
            case BindPhone:
            case PurchaseSuccess:
                view.postDelayed(() -> {
                    playVideo((int) manager.getCurrentPosition());
                }, 100);
                break;
            case ShareComplete:
                if (manager.playRange > 0 && manager.requireShare > 0) {
                    SPApi.post(Boolean.class, "movie@episode.share-complete").onOne(shared -> {
                        if (manager.currentPlayer() != null) {
                            playVideo((int) manager.currentPlayer().getCurrentPosition());
                        } else {
                            playVideo(0);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onControlBack() {
        // In full screen, back exits full screen instead of leaving the screen.
        if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            onToggleFullScreen();
        } else {
            navigator.navigateBack(1);
        }
    }

    @Override
    public void onPlayOnTV() {
        // Needs loaded episodes; it leaves full screen first, and non-VIP users get the VIP rule
        // prompt instead of casting.
        if (items == null) {
            return;
        }
        if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            onToggleFullScreen();
        }
        if (!SPUtils.isVip()) {
            SPVipUtil.create(getContext()).showVipRule(R.string.airplay_with_vip);
            return;
        }

        SPTVUtils.getInstance(manager).play(getContext(), this.movie, playIndex);
    }

    @Override
    public void onToggleFullScreen() {
        // Toggling only works on a prepared player with a known duration.
        if (manager.currentPlayer() == null) {
            return;
        }

        if (manager.currentPlayer().getDuration() == 0) {
            return;
        }
        if (!manager.prepared) {
            return;
        }


        Activity activity = getActivity();
        if (activity != null) {
            // Decides from the current screen shape: a tall screen (e.g. 2340/1080 ≈ 2.17 > 1)
            // goes full screen in landscape, a wide one returns to normal portrait.
            if (SPUtils.screenHeightPx() * 1f / SPUtils.getScreenPxWidth() > 1) {
                manager.playerMode = SPConstant.PlayerMode.FullScreen;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                manager.playerMode = SPConstant.PlayerMode.Normal;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            videoRatioChanged(manager.videoRatio);
        }
    }

    @Override
    public void onSetMode(SPConstant.PlayerMode mode) {
        // In full screen the status bar spacer is hidden so the player reaches the top edge.
        playerView.videoRatioChanged(manager.videoRatio);
        if (mode == SPConstant.PlayerMode.FullScreen) {
            statusBarView.setVisibility(View.GONE);
        } else {
            statusBarView.setVisibility(View.VISIBLE);
        }
        SPDPLayout.init(controlView).edge(playerView);
    }

    @Override
    public void onShow() {
        // Called from both onStart and onResume. Either flag left by onHide leads to play here,
        // and the status bar is styled to match the player mode.
        super.onShow();
        if (this.manager != null) {
            this.manager.killed = false;
        }
        if (this.manager != null && this.manager.inBackground) {
            this.manager.inBackground = false;
            this.manager.play();
        }
        if (this.requireResume && this.manager != null) {
            this.manager.play();
            this.requireResume = false;
        }
        if (manager != null && manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            SPUtils.hideStatusBar();
        } else {
            SPUtils.lightStatusBar(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back to leave full screen; otherwise the base class decides.
        if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            onToggleFullScreen();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        onHide();
    }

    @Override
    public void onHide() {
        // If the player was playing, requireResume is set; otherwise inBackground is set. Playback
        // is paused in both cases.
        super.onHide();
        if (manager != null) {
            if (manager.currentPlayer() != null && manager.currentPlayer().isPlaying()) {
                this.requireResume = true;
            } else {
                manager.inBackground = true;
            }
            manager.pause();
        }
    }


    @Override
    public void onItemClick(SPRecyclerView parent, int position, SPViewModel viewModel) {
        // A movie row reloads this screen with the new movie. A banner is parsed as a URI, and its
        // "id" query value is read as an integer, or 0 when absent.
        if (viewModel instanceof SPMovie) {
            setParam("movie", (SPViewModel) viewModel);
            loadData();
        } else if (viewModel instanceof SPBanner) {
            Uri currentUrl = Uri.parse(((SPBanner) viewModel).url);
            String path = currentUrl.getPath();
            String id0 = currentUrl.getQueryParameter("id");
            int id = 0;
            if (id0 != null) {
                id = Integer.parseInt(id0);
            }

            // Only in-app movie links are handled here; other banner paths go to the navigator.
            // Short movies open the short player with the fetched movie, the rest reload this
            // screen.
            if (path.equals("/movie/movie")) {
                SPMovie movie = new SPMovie();
                movie.id = id;

                // The loading indicator stays up until the request completes.
                SPLoading.getInstance().show();
                SPApi.post(SPMovie.class, "movie@movie.one").addParam("id", id).onOne(m -> {
                    if (m.is_short == 1) {
                        SPShortPlayerFragment fragment = new SPShortPlayerFragment();
                        fragment.setParam("movie", m);
                        navigator.replaceTo(this, fragment);
                    } else {
                        setParam("movie", m);
                        loadData();
                    }
                }).onComplete(r -> SPLoading.getInstance().hide());
            } else {
                navigator.onItemClick(position, viewModel);
            }
        } else {
            navigator.onItemClick(position, viewModel);
        }
    }
}
