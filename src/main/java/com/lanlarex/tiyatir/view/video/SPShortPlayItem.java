/*
 * Shows one short-drama episode as a full-screen page with a blurred poster backdrop, a video
 * surface and a tappable control overlay. setData binds the episode and prefetches its play
 * config. When that config's play_range is 0 it also builds a progressive media source. start
 * registers for EventBus messages, releases the player managers tracked on the application,
 * creates a fresh manager wired to the player and control views, and feeds it a config through
 * loadPlayConfig. Player callbacks then drive the overlay, the keep-screen-on flag, ad playback
 * after a purchase prompt and a "complete" action sent to the parent listener. stopPlay or
 * detaching from the window releases the manager.
 */
package com.lanlarex.tiyatir.view.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.base.player.SPBaseControlView;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPShareHelper;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPTVUtils;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.helper.SPVipUtil;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPConfig;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SPShortPlayItem extends SPBaseItem<SPEpisode> implements SPPlayerManager.Listener {
    SPVideoPlayerView playerView;
    SPConstraintLayout controlView;
    SPConstraintLayout purchaseView;
    // Picasso holds targets weakly, so this one is kept here until it is called.
    Target posterTarget;
    SPBaseControlView playerControlView;
    SPPlayerManager playerManager;
    SPMovie movie;
    SPTextView episodeTitleView;
    SPImageButton favoriteBtn;
    SPTextView favoriteBtnTextView;
    SPImageButton shareBtn;
    SPImageButton resolutionBtn;
    SPImageButton airplayBtn;
    SPImageView imageView;
    View maskView;
    SPEpisode episode;
    /**
     * Last play config fetched for the episode. onDetachedFromWindow sets it to null, so the next
     * start fetches it again.
     */
    SPPlayConfig playConfig;
    /**
     * Built in setData only when the fetched config has play_range 0, and rebuilt after a purchase
     * message. It stays null otherwise, which makes loadPlayConfig let the manager set up from the
     * url alone.
     */
    MediaSource mediaSource;
    SPTextView purchaseTip;
    SPButton purchaseBtn;
    SPConstraintLayout gradientView;
    /**
     * True while the title and side buttons are hidden. setData reapplies it, and loadPlayConfig
     * reads it when it shows the title and share button again.
     */
    boolean clearMode;
    /**
     * Set by onPurchase while the ad video plays, so onComplete does not report completion.
     * loadPlayConfig clears it.
     */
    boolean adMode;

    public SPShortPlayItem(Context context) {
        super(context);
    }

    /**
     * Message 1 hides the player controls. It is posted with a 3000 ms delay when playback starts
     * or the overlay is tapped open. Any other message returns false and is not handled here.
     */
    Handler controlViewHideHandler = new Handler(msg -> {
        if (msg.what == 1) {
            SPAnimate.init(playerControlView).hide(100L);
            return true;
        } else {
            return false;
        }
    });

    @Override
    public void setupView() {
        super.setupView();
        setBackgroundColor(SPColor.transparent);
        addContainer();

        playerControlView = new SPBaseControlView(getContext());

        imageView = new SPImageView(getContext());
        maskView = new View(getContext());
        maskView.setBackgroundColor(SPColor.getColorWithAlpha(0.6f,SPColor.black));
        view.addViews(imageView,maskView);
        SPDPLayout.init(imageView).widthMatchParent().topToTopOf(view).bottomToBottomOf(view,100f).heightMatchConstraint();
        SPDPLayout.init(this).widthMatchParent().heightMatchParent();
        SPDPLayout.init(view).widthMatchParent().heightMatchParent();

        playerView = new SPVideoPlayerView(getContext());
        view.addViews(playerView);
        SPDPLayout.init(playerView).widthMatchParent().centerY().heightMatchParent();


        controlView = new SPConstraintLayout(getContext());
        view.addViews(controlView);
        SPDPLayout.init(controlView).widthMatchParent().heightMatchParent();

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, 0xff000000});
        gradientView = new SPConstraintLayout(getContext());
        gradientView.setBackground(gradientDrawable);
        controlView.addViews(gradientView);
        SPDPLayout.init(gradientView).widthMatchParent().bottomToBottomOf(controlView,100f).height(60f);

        playerControlView = new SPBaseControlView(getContext());
        playerControlView.getGradientView().setVisibility(View.GONE);
        playerControlView.getTitleView().setVisibility(View.GONE);
        // Tapping toggles the player controls, and taps during an animation are ignored. Hiding
        // cancels the pending auto-hide, so the next show starts a fresh 3 s timer.
        controlView.setOnClickListener(v -> {
            if (playerControlView.animating) return;
            if (playerControlView.getVisibility() == View.VISIBLE) {
                controlViewHideHandler.removeMessages(1);
                SPAnimate.init(playerControlView).hide(100);
            } else {
                SPAnimate.init(playerControlView).show(100);
                controlViewHideHandler.sendEmptyMessageDelayed(1, 3000);
            }
        });
        controlView.addViews(playerControlView);
        SPDPLayout.init(playerControlView).widthMatchParent(controlView,10).topToTopOf(controlView).bottomToBottomOf(controlView,60).heightMatchConstraint();

        episodeTitleView = new SPTextView(getContext(), SPSize.title, SPColor.white);
        episodeTitleView.setSingleLine(true);
        episodeTitleView.setGravity(Gravity.START);
        controlView.addViews(episodeTitleView);
        SPDPLayout.init(episodeTitleView).rightToRightOf(controlView,20).bottomToBottomOf(controlView,150f).widthMatchConstraint().leftToLeftOf(controlView, 15);


        shareBtn = new SPImageButton(getContext(),R.drawable.ic_share_short);
        // Does nothing until a movie is bound. The share object takes the movie's name,
        // description, poster and web link, and two share targets are offered in an action sheet.
        shareBtn.setOnClickListener(v -> {
            if (movie == null) return;
            SPShareHelper.ShareObject obj = new SPShareHelper.ShareObject();
            obj.name = movie.name;
            obj.description = movie.description;
            obj.posterUrl = movie.getPosterUrl("middle_play");
            obj.url = movie.getShareWebLink();
            SPActionSheet.create(getContext())
                    .onClick(new SPShareHelper(obj))
                    .share(new int[]{R.string.wechat_moment, R.string.wechat}, new int[]{R.drawable.ic_bg_container_circle, R.drawable.ic_bg_container_wechat})
                    .show();
        });
        controlView.addViews(shareBtn);
        SPDPLayout.init(shareBtn).rightToRightOf(controlView,20).bottomToTopOf(episodeTitleView,20).size(50).padding(5);

        favoriteBtn = new SPImageButton(getContext(),R.drawable.ic_favorite);
        favoriteBtn.setOnClickListener(v -> {
            toggleLike();
        });
        favoriteBtnTextView = new SPTextView(getContext(),SPSize.body,SPColor.white);
        favoriteBtnTextView.setText(R.string.favorited);
        controlView.addViews(favoriteBtn,favoriteBtnTextView);
        SPDPLayout.init(favoriteBtn).centerX(shareBtn).bottomToTopOf(shareBtn,40).size(50).padding(5);
        SPDPLayout.init(favoriteBtnTextView).centerX(favoriteBtn).topToBottomOf(favoriteBtn,5);

        resolutionBtn = new SPImageButton(getContext(),R.drawable.ic_720);
        // Needs a loaded play config. The sheet lists that config's resolutions.
        resolutionBtn.setOnClickListener(v -> {
           if (playConfig == null) return;
           String[] ls = playConfig.resolution.toArray(new String[0]);
           SPActionSheet.create(getContext())
                   .setTitle(R.string.choose_resolution)
                   .setActionSheetData(ls)
                   .onClick(new SPActionSheet.Listener<SPCategory>() {
                       @Override
                       public void onItemClick(SPActionSheet actionSheet, int position, SPCategory data) {
                           actionSheet.hide();
                           // Choosing the cancel entry only closes the sheet. Any other choice
                           // becomes the episode's requested resolution and the stored
                           // "short_resolution" default. The config is then refetched and loaded
                           // with reset true, so the prefetched source for the old resolution is
                           // not reused.
                           if (data.name.equals(SPUtils.getString(R.string.cancel))) {
                               return;
                           }
                           episode.require_resolution = data.name;
                           SPUtils.setLocalData("short_resolution",data.name);
                           episode.getPlayConfig(config -> {
                               SPShortPlayItem.this.playConfig = config;
                               loadPlayConfig(SPShortPlayItem.this.playConfig,true);
                           });
                       }
                   })
                   .show();
        });
        controlView.addViews(resolutionBtn);
        SPDPLayout.init(resolutionBtn).centerX(favoriteBtn).bottomToTopOf(favoriteBtn,10).size(50).padding(5);

        airplayBtn = new SPImageButton(getContext(),R.drawable.ic_tv);
        // Casts the bound movie starting at the index of this episode in the movie's episode list.
        airplayBtn.setOnClickListener(v -> SPTVUtils.getInstance().play(getContext(),movie,movie.episodes.indexOf(episode)));
        controlView.addViews(airplayBtn);
        SPDPLayout.init(airplayBtn).centerX(resolutionBtn).bottomToTopOf(resolutionBtn,10).size(50).padding(5);


        // Starts hidden. loadPlayConfig fades it in whenever the config's play_range is nonzero.
        purchaseView = new SPConstraintLayout(getContext());
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, 0xff000000});
        purchaseView.setBackground(gd);
        purchaseView.setVisibility(View.GONE);

        purchaseBtn = new SPButton(getContext(),SPSize.title,SPColor.white);
        purchaseBtn.setText(R.string.purchase_vip);

        purchaseBtn = new SPButton(getContext(), R.string.purchase_vip, 7,SPColor.white,SPColor.primary);
        purchaseBtn.setRadius(8);

        purchaseBtn.setOnClickListener(v -> {
            SPVipUtil.create(getContext())
            .showVipRule();
        });

        purchaseTip = new SPTextView(getContext(),SPSize.title,SPColor.white);
        purchaseTip.setText(R.string.purchase_vip_tip);
        purchaseTip.setGravity(Gravity.CENTER);
        purchaseTip.setLineHeightDp(24);

        purchaseView.addViews(purchaseBtn,purchaseTip);
        controlView.addViews(purchaseView);
        SPDPLayout.init(purchaseView).widthMatchParent().bottomToBottomOf(controlView).height(400);
        SPDPLayout.init(purchaseBtn).widthMatchParent(purchaseView,20).height(46).bottomToBottomOf(purchaseView,100);
        SPDPLayout.init(purchaseTip).widthMatchParent(purchaseView,20).heightWrapContent().bottomToTopOf(purchaseBtn,15);
        hideRipple();
    }

    /**
     * Unregisters from EventBus so purchase messages no longer reload this page. It then pauses
     * and releases the manager and hides the video surface. The manager reference itself is kept.
     */
    public void stopPlay() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (playerManager != null) {
            playerManager.pause();
            playerManager.release();
        }
        if (playerView != null) {
            playerView.setVisibility(View.INVISIBLE);
        }
    }

    public void pause() {
        if (playerManager != null) {
            playerManager.pause();
        }
    }

    public void resume() {
        if (playerManager != null) {
            playerManager.play();
        }
    }

    /**
     * Uses GONE for the title and the share, favorite and resolution controls, and leaves the cast
     * button and player controls untouched. The flag is stored so later rebinding and config loads
     * respect it.
     */
    public void clearMode(boolean b) {
        clearMode = b;
        int visibility = b ? GONE : VISIBLE;
        episodeTitleView.setVisibility(visibility);
        shareBtn.setVisibility(visibility);
        favoriteBtn.setVisibility(visibility);
        favoriteBtnTextView.setVisibility(visibility);
        resolutionBtn.setVisibility(visibility);
    }

    public void start() {
        // Registering only when not yet registered keeps repeated start calls from subscribing
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each manager tracked on the application is released and removed before this page's
        // manager is created and added to the list.
        for (SPPlayerManager manager : SPApplication.app().playerManagerList) {
            manager.release();
            SPApplication.app().playerManagerList.remove(manager);
        }
        playerManager = new SPPlayerManager(getContext());
        playerControlView.manager = playerManager;
        SPApplication.app().playerManagerList.add(playerManager);
        playerManager.listener = this;
        playerManager.autoPlay = true;
        playerManager.playerView = playerView;
        playerManager.controlView = playerControlView;
        // A config already stored by setData or a resolution change is loaded without reset, so an
        // mp4 source prefetched in setData can be reused. Otherwise the stored resolution
        // preference is applied before fetching.
        if (playConfig != null) {
            loadPlayConfig(playConfig,false);
        } else {
            if (SPUtils.getLocalData("short_resolution") != null){
                episode.require_resolution = SPUtils.getLocalData("short_resolution");
            }
            episode.getPlayConfig(config -> {
                SPShortPlayItem.this.playConfig = config;
                loadPlayConfig(SPShortPlayItem.this.playConfig,false);
            });
        }
    }

    /**
     * Requires start to have created playerManager. It clears the manager's killed flag (set on
     * detach) and adMode, and passes play_range to the manager. The resolution icon changes only
     * for 540, 720 or 1080, so any other value keeps the current icon.
     */
    public void loadPlayConfig(SPPlayConfig config, boolean reset) {
        playerManager.killed = false;
        adMode = false;
        playerManager.playRange = config.play_range;
        String url = config.url;
        switch (config.current_resolution) {
            case 540 -> resolutionBtn.setImageResource(R.drawable.ic_540);
            case 720 -> resolutionBtn.setImageResource(R.drawable.ic_720);
            case 1080 -> resolutionBtn.setImageResource(R.drawable.ic_1080);
        }
        // A nonzero play_range fades in the purchase panel and hides the title and share button.
        // With play_range 0 and clearMode false, the panel hides and the title and share button
        // are shown again.
        if (config.play_range != 0) {
            playerManager.playRange = config.play_range;
            shareBtn.setVisibility(View.INVISIBLE);
            episodeTitleView.setVisibility(View.INVISIBLE);
            SPAnimate.init(purchaseView).show(200L);
        } else {
            SPAnimate.init(purchaseView).hide(200L);
            episodeTitleView.setVisibility(clearMode?View.INVISIBLE:View.VISIBLE);
            shareBtn.setVisibility(clearMode?View.INVISIBLE:View.VISIBLE);
        }
        // Reuse the preloaded media source only for mp4 urls when no reload is forced
        if (reset || mediaSource == null || !config.url.contains(".mp4")) {
            playerManager.setUp(episode.title, url,true);
        } else {
            playerManager.setUp(episode.title, url, true, mediaSource);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Raises the video above the backdrop and the control overlay above the video, so the
        // overlay receives taps once playback is prepared.
        view.bringChildToFront(playerView);
        view.bringChildToFront(controlView);
    }

    @Override
    public void setData(SPEpisode data) {
        // Requires episode.movie to be non-null, since the like state, poster and sharing all read
        // it.
        super.setData(data);
        episode = data;
        clearMode(clearMode);
        if (SPUtils.getLocalData("short_resolution") != null){
            episode.require_resolution = SPUtils.getLocalData("short_resolution");
        }
        movie = episode.movie;
        if (movie.is_liked) {
            favoriteBtn.setImageResource(R.drawable.ic_favorited);
        } else {
            favoriteBtn.setImageResource(R.drawable.ic_favorite);
        }
        episodeTitleView.setText(episode.title);
        String url = episode.movie.getPosterUrl("normal");
        Picasso.get()
                .load(url)
                .into(posterTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            // Any failure while blurring is swallowed, and the backdrop is left as
                            // it was.
                            Blurry.with(getContext()).radius(150).from(bitmap).into(imageView);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
        // Clearing the old source before the async fetch stops a source built for the previously
        // bound episode from being used for this one.
        mediaSource = null;
        episode.getPlayConfig(config -> {
            // A config with a nonzero play_range is neither stored nor turned into a source, so
            // start fetches it again itself.
            if (config.play_range != 0) return;
            playConfig = config;
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("SPPlayer")).createMediaSource(Uri.parse(playConfig.url));
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the surface, marks the manager killed before releasing it, and drops the config so
        // a later start refetches it.
        super.onDetachedFromWindow();
        if (playerView != null) {
            playerView.setVisibility(View.INVISIBLE);
        }
        if (playerManager != null) {
            playerManager.killed = true;
            playerManager.release();
        }
        playConfig = null;
    }

    @Override
    public void onPurchase() {
        // Does nothing unless a locally stored config with an ad video url exists. Otherwise the
        // ad plays through the same manager with play range 0 and adMode set.
        SPConfig config = SPUtils.getLocalData("config",SPConfig.class);
        if (config == null) return;
        if (config.shortAdVideo == null) return;
        adMode = true;
        playerManager.playRange = 0;
        playerManager.setUp(episode.title, config.shortAdVideo,true);
    }

    @Override
    public void onComplete() {
        // Reports "complete" to the parent only for normal playback with play_range 0. It reads
        // playConfig, so a config must have been loaded.
        if (adMode || playConfig.play_range != 0) return;
        listener.onChildAction("complete",new SPBaseModel());
    }

    @Override
    public void onStateChanged(SPConstant.PlayerState state) {
        // Pause clears keep-screen-on on the top activity, cancels the auto-hide and shows both
        // overlays. Play sets keep-screen-on and schedules the hide after 3 s. Loading shows the
        // overlays without a timer. Other states are ignored.
        switch (state) {
            case Pause -> {
                Activity activity = ActivityUtils.getTopActivity();
                if (activity != null) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                controlViewHideHandler.removeMessages(1);
                SPAnimate.init(controlView).show(100);
                SPAnimate.init(playerControlView).show(100);
            }
            case Play -> {
                Activity activity = ActivityUtils.getTopActivity();
                if (activity != null) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                controlViewHideHandler.sendEmptyMessageDelayed(1, 3000);
            }
            case Loading -> {
                controlViewHideHandler.removeMessages(1);
                SPAnimate.init(controlView).show(100);
                SPAnimate.init(playerControlView).show(100);
            }
        }
    }

    @Subscribe
    public void onSPMessage(SPMessage msg) {
        // Both purchase message types fall through to the reload below, and any other type
        // returns.
        if (msg.type == SPConstant.MessageType.PurchaseSuccess) {

        } else if (msg.type == SPConstant.MessageType.PurchaseVipSuccess) {

        } else return;
        // After 100 ms the config is refetched, a source is built from its url, and the config is
        // loaded with reset true, so the manager sets up from the url.
        view.postDelayed(() -> episode.getPlayConfig(config -> {
            SPShortPlayItem.this.playConfig = config;
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("SPPlayer")).createMediaSource(Uri.parse(playConfig.url));
            loadPlayConfig(SPShortPlayItem.this.playConfig,true);
        }),100L);
    }

    public void toggleLike() {
        // 登陆态判断
        if (SPLoginUtils.requireLogin(getContext(), true)) return;

        // The spinner stays up until the like callback runs. The icon is then taken from
        // movie.is_liked, not from the callback's argument.
        if (movie != null) {
            SPLoading.getInstance(getContext()).show();
            movie.like(b -> {
                SPLoading.getInstance(getContext()).hide();
                if (movie.is_liked) {
                    favoriteBtn.setImageResource(R.drawable.ic_favorited);
                } else {
                    favoriteBtn.setImageResource(R.drawable.ic_favorite);
                }
            });
        }
    }

    @Override
    public void videoRatioChanged(float ratio) {
        // 缩放布局
        if (ratio > 1) {
            SPDPLayout.init(playerView).heightMatchParent().marginBottom(100).ratio("1:"+ratio).widthMatchConstraint();
        } else {
            SPDPLayout.init(playerView).widthMatchParent().marginBottom(100).centerY().ratio("1:"+ratio).heightMatchConstraint();
        }
    }
}
