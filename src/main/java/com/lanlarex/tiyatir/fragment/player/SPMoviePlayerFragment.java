/*
 * Hosts the movie player screen: setupView builds a status-bar spacer, a 16:9 player with its
 * control overlay and a dimming cover mask, and a list below it, then loadData fills the list and
 * starts loadMovie for the movie passed in as a parameter. loadMovie fetches the episodes (or uses
 * cached ones offline), picks the episode to resume, and playVideo turns that index into a play
 * config that setupPlayer hands to the shared SPPlayerManager. Player and control callbacks then
 * drive episode advance, resolution changes, the trial-end and ad flow, full screen and TV
 * casting, with items and playIndex as the shared state. Lifecycle methods pause and resume
 * playback, save the episode index and position on stop, and register for EventBus share and
 * purchase messages only between onStart and onStop.
 */
package com.lanlarex.tiyatir.fragment.player;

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
import com.lanlarex.tiyatir.view.video.SPMoviePlayerControlView;
import com.lanlarex.tiyatir.view.video.SPMoviePlayerMeta;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerControlView;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPMoviePlayerFragment extends SPBaseFragment implements SPPlayerManager.Listener, SPVideoPlayerControlView.Listener, SPRecyclerView.Listener<SPViewModel> {
    SPMoviePlayerControlView controlView;
    SPVideoPlayerView playerView;
    SPPlayerManager manager;
    /**
     * Episodes actually being played; playIndex indexes this list, while active flags are set on
     * movie.episodes.
     */
    ArrayList<SPEpisode> items;

    SPTextView purchaseTip;
    SPTextView shareTip;
    SPRecyclerView itemRecyclerView;
    ArrayList itemList;
    SPMoviePlayerMeta metaView;
    SPMoviePlayerMetaModel metaModel;
    /**
     * Adapter position of the meta row; getDefaultItemList puts the meta model first, so it starts
     * at 0.
     */
    int metaPos = 0;
    SPMovie movie;
    SPPlayConfig playConfig;
    public int playIndex = 0;
    /**
     * Set by onHide only when playback was running, so onShow resumes only a video the user had
     * been watching.
     */
    boolean requireResume;

    SPConstraintLayout coverMask;
    SPConstraintLayout statusBarView;

    @Override
    public void setupView() {
        super.setupView();
        view.setBackgroundColor(SPColor.black);
        // Without a context nothing is built and manager stays null, which is why the lifecycle
        // handlers check manager before using it.
        if (this.getContext() == null) {
            return;
        }
        manager = SPPlayerManager.getMoviePlayer(this.getContext());
        // Called with the manager for its side effect; the returned instance is not kept.
        SPTVUtils.getInstance(manager);
        manager.listener = this;
        controlView = new SPMoviePlayerControlView(getContext());
        controlView.setListener(this);

        playerView = new SPVideoPlayerView(this.getContext());
        // Links manager, control view and player view both ways so each can reach the others
        // during playback.
        controlView.manager = manager;
        manager.controlView = controlView;
        manager.playerView = playerView;

        coverMask = new SPConstraintLayout(this.getContext());
        coverMask.setBackgroundColor(SPColor.getColorWithAlpha(0.8f, SPColor.black));
        // swallow clicks so the player underneath stays untouched
        coverMask.setOnClickListener(v -> {

        });
        coverMask.setVisibility(View.GONE);
        purchaseTip = new SPTextView(getContext(), 7.0f, SPColor.white);
        purchaseTip.setVisibility(View.GONE);
        purchaseTip.setTextAlignment(SPTextView.TEXT_ALIGNMENT_CENTER);
        purchaseTip.setText(R.string.try_end_and_purchase);

        shareTip = new SPTextView(getContext(), 6.0f, SPColor.white);
        shareTip.setVisibility(View.GONE);
        shareTip.setTextAlignment(SPTextView.TEXT_ALIGNMENT_CENTER);
        shareTip.setText(R.string.try_end_and_purchase);
        coverMask.addViews(purchaseTip, shareTip);

        statusBarView = new SPConstraintLayout(getContext());
        statusBarView.setBackgroundColor(SPColor.black);

        itemRecyclerView = new SPRecyclerView(this.getContext(), true, 12);
        itemRecyclerView.setBackgroundColor(SPColor.background);
        // View type 1044 is the one getDefaultItemList gives the meta model, so at most one
        // recycled meta row is pooled.
        itemRecyclerView.getRecycledViewPool().setMaxRecycledViews(1044, 1);

        itemRecyclerView.setListener(this);
        view.addViews(playerView, controlView, coverMask, statusBarView, itemRecyclerView);

        SPDPLayout.init(statusBarView)
                .widthMatchParent().height(SPUtils.getStatusBarHeight(getContext())).topToTopOf(view);

        SPDPLayout.init(playerView)
                .widthMatchParent().topToBottomOf(statusBarView).ratio("16:9").heightMatchConstraint();

        SPDPLayout.init(controlView).edge(playerView);
        // clear() drops earlier constraints before the mask is pinned over the control view, which
        // sits on the player.
        SPDPLayout.init(coverMask).clear().edge(controlView);
        SPDPLayout.init(purchaseTip).widthMatchParent(coverMask, 15).centerY();
        SPDPLayout.init(shareTip).widthMatchParent(coverMask, 15).topToBottomOf(purchaseTip, 20);

        SPDPLayout.init(itemRecyclerView)
                .widthMatchParent(view, 5).topToBottomOf(playerView).bottomToBottomOf(view).heightMatchConstraint();
        loadData();
        manager.setOrientation(1);
    }

    @Override
    public void loadData() {
        super.loadData();
        SPApi.post(SPBanner.class, "banner@banner.one")
                .addParam("filter[type]", 2)
                .onOne((model) -> {
                    ArrayList itemList = new ArrayList();
                    model.viewColumn = 1;
                    model.withoutPadding = true;
                    model.viewType = 1033;
                    itemList.add(model);
                    itemRecyclerView.adapter.addDataToTop(itemList);
                });

        // onItemClick changes this parameter and calls loadData again, so the whole page reloads
        // for the new movie.
        movie = this.getParam(SPMovie.class, "movie");

        if (movie != null) {
            loadMovie(movie);
            SPApi.post(SPViewModel.class, "wechat@account.home-data")
                    .addParam("movie_id", movie.id)
                    .addParam("config", "movie-page")
                    .onAll(items -> {
                        itemRecyclerView.adapter.addData(items);
                    });
        }
    }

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

    public void loadMovie(SPMovie model) {
        itemRecyclerView.adapter.setData(this.getDefaultItemList());
        // The meta row's view exists only after the recycler lays out the new data, so the lookup
        // waits for the next layout pass.
        itemRecyclerView.post(() -> {
            RecyclerView.LayoutManager layoutManager = itemRecyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            metaView = (SPMoviePlayerMeta) layoutManager.findViewByPosition(metaPos);
        });

        playIndex = 0;
        // Offline with a cached movie, the cached episode list is used directly and no request is
        // made.
        if (model.local && !SPUtils.networkAvailable()) {
            items = model.episodes;
            int pos = 0;
            for (SPEpisode episode : movie.episodes) {
                // Resumes at the episode whose id matches last_episode_id; a zero id leaves
                // playIndex at 0.
                if (model.last_episode_id > 0 && movie.last_episode_id == episode.id) {
                    playIndex = pos;
                }
                ++pos;
            }
            playVideo(0);
            return;
        }

        SPApi.post(SPMovie.class, "movie@movie.one")
                .addParam("id", model.id)
                .addParam("modelConfig", "singleWithEpisodes")
                .onOne(result -> {
                    // The fetched result replaces movie, so the local flag and last-episode id are
                    // carried over from the movie already held.
                    result.local = movie.local;
                    result.last_episode_id = movie.last_episode_id;
                    items = result.episodes;
                    movie = result;
                    int pos = 0;
                    for (SPEpisode episode : result.episodes) {
                        if (result.last_episode_id > 0 && movie.last_episode_id == episode.id) {
                            playIndex = pos;
                        }

                        ++pos;
                    }

                    // A last episode at position 0 also leaves playIndex 0, so the index saved by
                    // onStop under LastMoviePlayIndex plus the movie id is used instead.
                    if (playIndex == 0) {
                        playIndex = SPUtils.getLocalDataAsInt("LastMoviePlayIndex" + movie.id);
                    }

                    playVideo(0);
                    if (metaView != null) {
                        metaView.loadMovie(movie);
                    }
                });
    }

    /**
     * startTime is in milliseconds; 0 means resume from the saved position of the current episode,
     * if any.
     */
    public void playVideo(int startTime) {
        if (items == null) {
            return;
        }
        // A stale index, such as one saved for a longer episode list, wraps back to the first
        // episode.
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

        int pos = 0;
        // Exactly one entry of movie.episodes, the one at playIndex, is marked active before the
        // control view receives the movie.
        for (SPEpisode episode : movie.episodes) {
            if (pos == playIndex) {
                episode.isActive = true;
            } else {
                episode.isActive = false;
            }
            ++pos;
        }
        controlView.setMovie(movie);

        // With a Wi-Fi proxy detected, an alert is shown and nothing is played.
        if (SPUtils.isWifiProxy(getContext())) {
            SPUtils.showInfo(R.string.proxy_alert);
            return;
        }

        if (startTime == 0) {
            // The saved value is in seconds, so 95 becomes 95000 ms; it is then reset to 0 so the
            // next start of this episode begins at the beginning.
            startTime = SPUtils.getLocalDataAsInt("LastEpisodeDuration" + items.get(playIndex).id) * 1000; //from local cache
            SPUtils.setLocalData("LastEpisodeDuration" + items.get(playIndex).id, 0);
        }

        // Only multi-episode movies record the last episode title and become the stored
        // playing_movie, replacing any stored playing book.
        if (movie.total_episode > 1) {
            movie.last_episode_title = items.get(playIndex).title;
            SPUtils.deleteLocalData("playing_book_media");
            SPUtils.deleteLocalData("playing_book");
            SPUtils.setLocalData("playing_movie", movie);
        }

        // startTime is reassigned above, so an unchanged copy is needed for the lambda to capture.
        int startAt = startTime;
        items.get(playIndex).getPlayConfig(config -> {
            // A single-episode movie is titled with the movie name, otherwise with the episode
            // title.
            this.setupPlayer(config, movie.total_episode == 1 ? movie.name : items.get(playIndex).title, startAt);
        });

        if (metaView != null) {
            metaView.playVideo(movie, playIndex);
        }
    }

    /**
     * Resets the trial-end mask from any earlier episode, then configures the manager before setUp
     * loads the URL.
     */
    public void setupPlayer(SPPlayConfig playConfig, String title, int startAt) {
        coverMask.setVisibility(View.GONE);
        shareTip.setVisibility(View.GONE);
        purchaseTip.setText(R.string.try_end_and_purchase);

        if (metaView != null) {
            metaView.setupPlayer(playConfig);
        }

        // A positive require_share replaces play_range, so the trial length follows the share
        // requirement.
        if (playConfig.require_share > 0) {
            playConfig.play_range = playConfig.require_share;
        }

        // Audio playback is paused so it does not play over the video.
        SPAudioPlayer.getInstance(getContext()).pause();
        this.playConfig = playConfig;

        controlView.setPlayConfig(playConfig);

        manager.playRange = playConfig.play_range;
        manager.schedule = startAt;
        // adMode false marks this as content playback; onComplete and onPurchase rely on it.
        manager.adMode = false;
        manager.requireShare = playConfig.require_share;
        manager.setUp(title, playConfig.url, false);
    }

    @Override
    public void onSelectEpisode(int pos) {
        playIndex = pos;
        this.playVideo(0);
    }

    @Override
    public void onSelectResolution(SPKeyword item) {
        // item.name must be numeric or parseInt throws NumberFormatException.
        int resolution = Integer.parseInt(item.name);
        if (resolution != playConfig.current_resolution) {
            // The requested resolution is stored on the current episode before playVideo fetches
            // its play config again, and playback restarts at the current position in
            // milliseconds.
            items.get(playIndex).require_resolution = item.name;
            int curTime = (int) manager.currentPlayer().getCurrentPosition();
            playVideo(curTime);
        }
    }

    @Override
    public void onComplete() {
        if (metaView != null) {
            metaView.onComplete(manager.adMode);
        }
        // In ad mode the end of playback leaves the mask up with the purchase tip; require_share
        // 301 shows the VIP gift share tip, any other positive value the plain share tip.
        if (manager.adMode) {
            coverMask.setVisibility(View.VISIBLE);
            purchaseTip.setVisibility(View.VISIBLE);
            if (playConfig.require_share == 301) {
                shareTip.setVisibility(View.VISIBLE);
                purchaseTip.setText(R.string.share_and_view);
                shareTip.setText(R.string.vip_gift_share_tip);
            } else if (playConfig.require_share > 0) {
                shareTip.setVisibility(View.VISIBLE);
                purchaseTip.setText(R.string.share_and_view);
                shareTip.setText(R.string.share_tip);
            }
            return;
        }
        if (items == null) {
            navigator.navigateBack(1);
            return;
        }
        // Pre-increment advances to the next episode; with 3 items, finishing index 2 makes it 3,
        // which is not below 3, so the screen closes.
        if (++playIndex < items.size()) {
            this.playVideo(0);
        } else {
            navigator.navigateBack(1);
        }
    }

    @Override
    public void onPurchase() {
        // Full screen is left first so the ad and the meta row show in the normal layout.
        if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            this.onToggleFullScreen();
        }

        // adMode is set before the null check, so it stays true even when no play config is
        // loaded.
        manager.adMode = true;
        SPConfig config = SPUtils.getLocalData("config", SPConfig.class);
        if (playConfig == null) {
            return;
        }

        // The ad URL is chosen the same way onComplete chooses its tips: 301 plays giftAd, other
        // positive values shareAd, and anything else vipAd; nothing plays without a stored config.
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
    public void videoRatioChanged(float ratio) {
        SPDPLayout.init(controlView).edge(playerView);
        view.requestLayout();
    }

    @Override
    public void onStateChanged(SPConstant.PlayerState state) {
        // The screen is kept on only while playing; other states leave the flag as it is.
        switch (state) {
            case Play:
                Activity activity = this.getActivity();
                if (activity != null) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case Pause:
                activity = this.getActivity();
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.onShow();
        // Registration here is matched by unregister in onStop, so messages arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.onShow();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (items != null && manager != null && manager.currentPlayer() != null) {
            // Saving happens only after playback has advanced; the position is stored in whole
            // seconds, so 95400 ms becomes 95, which playVideo reads back on the next start.
            if (items.size() > 0 && movie != null && manager.currentPlayer().getCurrentPosition() > 0 ) {
                SPUtils.setLocalData("LastMoviePlayIndex" + movie.id, playIndex);
                int duration = (int) (manager.currentPlayer().getCurrentPosition() / 1000.0f);
                if (playIndex < items.size()) {
                    SPUtils.setLocalData("LastEpisodeDuration" + items.get(playIndex).id, duration);
                }
            }
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        manager.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        manager.release();
    }

    @Subscribe
    public void onSPMessage(SPMessage message) {
        switch (message.type) {
            case ShareComplete:
                // A share completion matters only when a trial range and a share requirement are
                // both in force.
                if (manager.playRange <= 0 || manager.requireShare <= 0) {
                    return;
                }
                SPApi.post(Boolean.class, "movie@episode.share-complete")
                        .onOne(result -> {
                           // After the server records the share, the episode is reloaded at the
                           // current position so the updated play config takes effect.
                           this.playVideo((int) manager.currentPlayer().getCurrentPosition());
                        });
                break;
            case PurchaseSuccess:
                // Playback restarts at the current position after a 100 ms delay on the view's
                // message queue.
                view.postDelayed(() -> {
                    this.playVideo((int) manager.getCurrentPosition());
                }, 100);
                break;
            case PurchaseVIP:
                SPVipUtil.create(this.getContext()).showVipRule();
                break;
        }
    }

    @Override
    public void onControlBack() {
        // In full screen, back only toggles orientation; otherwise it leaves the screen.
        if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            this.onToggleFullScreen();
        } else {
            navigator.navigateBack(1);
        }
    }

    @Override
    public void onPlayOnTV() {
        if (items == null) {
            return;
        }

        if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            this.onToggleFullScreen();
        }
        // Casting is offered only to VIP users; others get the VIP rules with a casting message.
        if (SPUtils.isVip()) {
            SPTVUtils.getInstance(manager).play(this.getContext(), movie, playIndex);
        } else {
            SPVipUtil.create(this.getContext()).showVipRule(R.string.airplay_with_vip);
        }
    }

    @Override
    public void onToggleFullScreen() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // A screen taller than it is wide is in portrait, so landscape is requested.
        // Otherwise portrait is requested.
        if (SPUtils.screenHeightPx() > SPUtils.getScreenPxWidth()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onSetMode(SPConstant.PlayerMode mode) {
        // The player view gets the manager's current ratio, and the control view is re-pinned so
        // it stays on top of the player.
        playerView.videoRatioChanged(manager.videoRatio);
        if (mode == SPConstant.PlayerMode.FullScreen) {
            // The status-bar spacer is hidden in full screen so the player can use the whole
            // height.
            statusBarView.setVisibility(View.GONE);
        } else {
            statusBarView.setVisibility(View.VISIBLE);
        }
        SPDPLayout.init(controlView).edge(playerView);
    }

    @Override
    public void onShow() {
        super.onShow();
        // onShow runs from both onStart and onResume; clearing requireResume after the first call
        // keeps play from being issued twice.
        if (this.requireResume) {
            if (manager != null) {
                manager.play();
                this.requireResume = false;
            }
        }

        // Full screen hides the system status bar; any other mode shows it in the light style.
        if (manager != null && manager.playerMode == SPConstant.PlayerMode.FullScreen) {
            SPUtils.hideStatusBar();
        } else{
            SPUtils.lightStatusBar(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.onHide();
    }

    @Override
    public void onHide() {
        super.onHide();

        if (manager != null) {
            // The playing state must be read before pause, since pausing would make it false.
            if (manager.currentPlayer() != null && manager.currentPlayer().isPlaying()) {
                this.requireResume = true;
            }
            manager.pause();
        }
    }

    @Override
    public void onItemClick(SPRecyclerView recyclerView, int pos, SPViewModel item) {
        // A movie item reloads this same fragment with it rather than opening a new screen.
        if (item instanceof SPMovie) {
            this.setParam("movie", item);
            loadData();
            return;
        }

        if (item instanceof SPBanner) {
            // Only banners whose URL path is /movie/movie stay here, loading the movie from the id
            // query parameter, which must be numeric; a missing id gives 0.
            Uri uri = Uri.parse(((SPBanner) item).url);
            String path = uri.getPath();
            String str = uri.getQueryParameter("id");
            int id = 0;
            if (str != null) {
                id = Integer.parseInt(str);
            }
            if (path.equals("/movie/movie")) {
                SPMovie m = new SPMovie();
                m.id = id;
                this.setParam("movie", m);
                loadData();
                return;
            }
        }

        // Anything not handled above goes to the navigator.
        navigator.onItemClick(pos, item);
    }
}
