/*
 * Drives media cast to a TV through the Lelink SDK with a remote-control screen. It has a top bar
 * with back and disconnect buttons, share, quality and episode buttons, a circular pad for volume,
 * skip and play/pause, and a time slider. Shared playback state lives in the SPTVUtils singleton
 * (movie, playIndex, playConfig, state, duration, current), which the fragment reads and partly
 * writes. Changes arrive as EventBus SPMessages for state, media and progress, and are applied on
 * the UI thread. Quality and episode choices write to that shared object and then call its onPlay.
 */
package com.lanlarex.tiyatir.fragment.player;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPFlexLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPShareHelper;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPTVUtils;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.hpplay.sdk.source.api.LelinkSourceSDK;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment registers itself as SPTVUtils.airplayFragment while open. The reference is cleared
 * again on close, on disconnect and in onDestroy.
 */
public class SPAirplayFragment extends SPBaseFragment {
    Context mContext;
    // top
    SPFlexLayout actionBar;
    SPTextView titleTextView;
    SPImageButton closeBtn;
    SPImageButton offlineBtn;
    // action
    SPImageTextButton likeBtn;
    SPImageTextButton listBtn;
    SPImageTextButton qualityBtn;
    // controller
    SPConstraintLayout controlView;
    SPImageButton playPause;
    SPImageButton volumeUp;
    SPImageButton volumeDown;
    SPImageButton next;
    SPImageButton prev;
    SPImageView activeImageView;
    // bottom
    SPTextView currentTime;
    SPSeekBar slider;
    SPTextView totalTime;

    /**
     * Positions in whole seconds. They stay null until the first media or progress update, and the
     * skip buttons and slider handlers check for that.
     */
    Integer current;
    Integer duration;
    /**
     * Set while the user drags the slider, so incoming progress updates don't overwrite the thumb
     * or the time labels mid-drag.
     */
    boolean seeking = false;

    @Override
    public void setupView() {
        super.setupView();

        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AudioPlayerSwitch));
        // Publishes this fragment on the singleton so other code holding SPTVUtils can reach the
        // open screen.
        SPTVUtils.getInstance().airplayFragment = this;
        mContext = getContext();
        view.setBackgroundColor(SPColor.background4);

        // ---- top ----
        // title
        titleTextView = new SPTextView(mContext, 10, SPColor.white);
        titleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // close button
        closeBtn = new SPImageButton(mContext, R.drawable.ic_back_white, true);
        closeBtn.setBackgroundColor(SPColor.background5);
        closeBtn.setRadius(20);
        // Navigates back and drops the singleton's reference. The cast connection itself is left
        // untouched.
        closeBtn.setOnClickListener(v -> {
            navigator.navigateBack(1);
            SPTVUtils.getInstance().airplayFragment = null;
        });
        // offline button
        offlineBtn = new SPImageButton(mContext, R.drawable.airplay_offline, true);
        offlineBtn.setBackgroundColor(SPColor.background5);
        offlineBtn.setRadius(20);
        offlineBtn.setOnClickListener(v -> {
            // The disconnect call runs on its own thread so the click handler returns at once. The
            // flags, message and navigation below don't wait for it to finish.
            new Thread(() -> {
                SPTVUtils.getInstance().disconnect();
            }).start();

            SPTVUtils.getInstance().airplayFragment = null;
            SPTVUtils.getInstance().connected = false;
            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AudioPlayerSwitch));
            // Navigation back is queued 100 ms later on the view, after the switch message has
            // been posted.
            view.postDelayed(() -> {
                navigator.navigateBack(1);
            }, 100);
        });

        // ---- action bars ----
        actionBar = new SPFlexLayout(mContext);
        actionBar.setRadius(6);
        actionBar.justifyContent(SPConstant.JustifyContent.SpaceBetween);
        actionBar.setBackgroundColor(SPColor.background5);
        // share button
        likeBtn = new SPImageTextButton(mContext, R.drawable.ic_airplay_share, SPSize.smallBody, SPColor.white);
        likeBtn.textView.setText(R.string.share);
        // This button shares the current cast movie through the share action sheet. It does
        // nothing when no movie is set.
        likeBtn.setOnClickListener(v -> {
            SPShareHelper.ShareObject object = new SPShareHelper.ShareObject();
            SPMovie movie = SPTVUtils.getInstance().movie;
            if (movie == null) return;

            object.name = movie.name;
            object.description = movie.description;
            object.posterUrl = movie.getPosterUrl("middle_play");
            object.url = movie.getShareWebLink();

            SPActionSheet.create(getContext())
                    .onClick(new SPShareHelper(object))
                    .share()
                    .show();
        });
        // quality button
        qualityBtn = new SPImageTextButton(mContext, R.drawable.airplay_action_720, SPSize.smallBody, SPColor.white);
        qualityBtn.textView.setText(R.string.quality);
        qualityBtn.setOnClickListener(v -> {
            // One row is built per entry in config.resolution. Only the row whose text equals
            // current_resolution is coloured primary. index counts from 1, so setLastOne is true
            // only for the final row. For example, with ["540","720","1080"] and current 720, row
            // two is primary and row three is marked last.
            List<SPCategory>  lists = new ArrayList<>();

            SPPlayConfig config = SPTVUtils.getInstance().playConfig;
            if (config == null) return;

            int index = 0;
            for (String res : config.resolution) {
                index += 1;
                if (res.equals(""+config.current_resolution)) {
                    lists.add(SPCategory.makeButton(res)
                            .setTextColor(SPColor.primary)
                            .setLastOne(index == config.resolution.size()));
                } else {
                    lists.add(SPCategory.makeButton(res)
                            .setTextColor(SPColor.text)
                            .setLastOne(index == config.resolution.size()));
                }
            }

            new SPActionSheet(getContext())
                    .setTitle(R.string.choose_resolution)
                    .setData(lists)
                    .onClick(new SPActionSheet.Listener<SPCategory>() {
                        @Override
                        public void onItemClick(SPActionSheet sheet, int index, SPCategory item) {
                            // The chosen resolution name is stored as require_resolution on the
                            // episode at playIndex. onPlay then runs with that request in place.
                            SPTVUtils.getInstance()
                                    .movie
                                    .episodes
                                    .get(SPTVUtils.getInstance().playIndex).require_resolution = item.name;
                            SPTVUtils.getInstance().onPlay();

                            sheet.hide();
                        }
                    })
                    .show();
        });
        // list button
        listBtn = new SPImageTextButton(mContext, R.drawable.airplay_action_list, SPSize.smallBody, SPColor.white);
        listBtn.textView.setText(R.string.airplay_list);
        listBtn.setOnClickListener(v -> {
            SPMovie movie = SPTVUtils.getInstance().movie;
            if (movie == null) return;

            // Every episode gets the same layout fields. Only the one at playIndex is flagged
            // active, so the sheet can mark what is currently cast.
            int playingIndex = SPTVUtils.getInstance().playIndex;
            int index = 0;
            for (SPEpisode item : movie.episodes) {
                item.viewColumn = 6;
                item.viewType = 1016;
                if (playingIndex == index) {
                    item.isActive = true;
                } else {
                    item.isActive = false;
                }
                index += 1;
            }

            SPActionSheet.create(getContext())
                    .setTitle(R.string.episodes)
                    .setPadding(5)
                    .setData(movie.episodes)
                    .onClick(new EpisodeOnClick())
                    .show();
        });

        actionBar.addFlexViews(likeBtn, qualityBtn, listBtn);

        // ---- controller ----
        controlView = new SPConstraintLayout(mContext);
        // The pad is a square of side controlSize, and a radius of half that makes it round. For a
        // width of 360, controlSize is 240 and the radius is 120.
        float controlSize = SPUtils.getScreenWitdh() - 120f;
        controlView.setRadius(controlSize/2f);
        controlView.setBackgroundColor(SPColor.background5);

        volumeDown = new SPImageButton(mContext, R.drawable.volume_minus, true);
        volumeDown.setOnClickListener(v -> {
            LelinkSourceSDK.getInstance().subVolume();
        });
        volumeUp = new SPImageButton(mContext, R.drawable.volume_plus, true);
        volumeUp.setOnClickListener(v -> {
            LelinkSourceSDK.getInstance().addVolume();
        });
        next = new SPImageButton(mContext, R.drawable.fast_go, true);
        next.setOnClickListener(v -> {
            // Jumps forward 22 seconds, capped at the duration. Nothing happens while current or
            // duration is still null.
            if (current == null || duration == null) return;
            LelinkSourceSDK.getInstance().seekTo(Math.min(duration, current+22));
        });
        prev = new SPImageButton(mContext, R.drawable.fast_back, true);
        prev.setOnClickListener(v -> {
            // Steps back 22 seconds, floored at 0. For example, current 10 seeks to 0.
            if (current == null) return;
            LelinkSourceSDK.getInstance().seekTo(Math.max(0, current-22));
        });
        playPause = new SPImageButton(mContext, R.drawable.airplay_play, true);
        playPause.setOnClickListener(v -> {
            // Decides from the shared player state, not from the icon. The icon is swapped at
            // once, and a later AirplayUpdateState message sets it again from the real state.
            if (SPTVUtils.getInstance().state == SPConstant.PlayerState.Playing) {
                LelinkSourceSDK.getInstance().pause();
                playPause.setImageResource(R.drawable.airplay_play);
            } else {
                LelinkSourceSDK.getInstance().resume();
                playPause.setImageResource(R.drawable.airplay_stop);
            }
        });
        playPause.setBackgroundColor(SPColor.background6);
        // Half of the play button's side (0.39 of controlSize), so it draws as a circle. With
        // controlSize 240, the side is 93.6 and the radius 46.8.
        playPause.setRadius(controlSize * 0.39f * 0.5f);

        // active image
        activeImageView = new SPImageView(mContext);
        activeImageView.setVisibility(View.INVISIBLE);
        activeImageView.setBackgroundResource(R.drawable.air_play_circle);
        activeImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        controlView.addViews(activeImageView, volumeDown, volumeUp, next, prev, playPause);

        // ---- slider ----
        // current time
        currentTime = new SPTextView(mContext,8, SPColor.white);
        currentTime.setText("00:00");
        // total time
        totalTime = new SPTextView(mContext,8, SPColor.white);
        totalTime.setText("00:00");
        // slider
        slider = new SPSeekBar(mContext);
        // Progress is kept in thousandths of the duration, independent of media length.
        slider.setMax(1000);
        slider.setProgressDrawable(SPUtils.getDrawable(R.drawable.airplay_slider));
        // The custom thumb is set only above API 23. On older versions the default thumb stays,
        // tinted by SPSeekBar.setup.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            slider.setThumb(SPUtils.getDrawable(R.drawable.airplay_thumb));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic setProgress, so the label follows the thumb either
                // way. For example, duration 120 and progress 250 give 30 seconds, formatted from
                // 30000 after the seconds-to-milliseconds multiply.
                if (duration != null) {
                    int seekPosition = (int) (duration * seekBar.getProgress() / 1000f);
                    currentTime.setText(SPUtils.stringForTime(seekPosition * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;

                // Seeking is sent only when the drag ends, not on every change. The position is
                // converted back to seconds with the same per-mille formula.
                if (duration != null) {
                    int seekPosition = (int) (duration * seekBar.getProgress() / 1000f);
                    LelinkSourceSDK.getInstance().seekTo(seekPosition);
                }
            }
        });

        // ---- main view ----
        view.addViews(offlineBtn, closeBtn, titleTextView, actionBar, controlView, currentTime, totalTime, slider);

        // layout views
        // top layout
        SPDPLayout.init(offlineBtn).size(40).rightToRightOf(actionBar).topToTopOf(view, 50).padding(10);
        SPDPLayout.init(closeBtn).size(40).leftToLeftOf(actionBar).topToTopOf(view, 50).padding(10);
        SPDPLayout.init(titleTextView).topToTopOf(view, 100).widthMatchParent();
        SPDPLayout.init(actionBar).height(75).widthMatchParent(view, 18).topToBottomOf(titleTextView, 30);
        SPImageTextButton textButtons[] = {likeBtn, listBtn, qualityBtn};
        // Each text button is sized here, but its style is applied through post, so it runs after
        // this setup returns rather than inside it.
        for (SPImageTextButton item : textButtons) {
            SPDPLayout.init(item)
                    .height(70).widthWrapContent();
            item.post(() -> {
                item.setStyle(SPConstant.ImageButtonStyle.Top1);
            });
        }
        // middle layout
        SPDPLayout.init(controlView).centerX(view).topToBottomOf(actionBar, 60).size(controlSize);
        // The active image covers the top half of the round pad, as wide as the pad and half as
        // tall.
        SPDPLayout.init(activeImageView).centerX(controlView).topToTopOf(controlView).width(controlSize).height(controlSize/2f);
        SPDPLayout.init(playPause).centerX(controlView).centerY(controlView).size(controlSize*0.39f).padding(26);
        SPDPLayout.init(volumeUp).centerX().topToTopOf(controlView).size(controlSize*0.3f).padding(20);
        SPDPLayout.init(volumeDown).centerX().bottomToBottomOf(controlView).size(controlSize*0.3f).padding(20);
        // prev and next sit on the pad's left and right edges, and volumeUp and volumeDown on its
        // top and bottom, each 0.3 of the pad size.
        SPDPLayout.init(prev).centerY().leftToLeftOf(controlView).size(controlSize*0.3f).padding(20);
        SPDPLayout.init(next).centerY().rightToRightOf(controlView).size(controlSize*0.3f).padding(20);

        // bottom
        SPDPLayout.init(slider).leftToLeftOf(view, 60).rightToRightOf(view, 60).bottomToBottomOf(view, 63).widthMatchConstraint();
        SPDPLayout.init(currentTime).centerY(slider).rightToLeftOf(slider, 0);
        SPDPLayout.init(totalTime).centerY(slider).leftToRightOf(slider, 0);

        // Registration must come before the post below. EventBus delivers only to registered
        // subscribers, so the AirplayUpdateMedia message fills the title, icons and times straight
        // away.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AirplayUpdateMedia));
    }

    /**
     * Returns early when requireLogin returns true. Otherwise it shows the loading overlay while
     * movie.like runs. The callback hides it and picks the liked or unliked icon from
     * movie.is_liked.
     */
    public void toggleLike() {
        if (SPLoginUtils.requireLogin(getContext(), true)) return;

        SPMovie movie = SPTVUtils.getInstance().movie;
        if (movie == null) return;

        SPLoading.getInstance(getContext()).show();
        movie.like((result) -> {
            SPLoading.getInstance(getContext()).hide();

            if (movie.is_liked) {
                likeBtn.button.setImageResource(R.drawable.airplay_action_liked);
            } else {
                likeBtn.button.setImageResource(R.drawable.airplay_action_like);
            }
        });
    }

    /**
     * Undoes setupView and onShow: unsubscribes from EventBus, clears the singleton's reference
     * and makes the floating tvBtn visible again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SPTVUtils.getInstance().airplayFragment = null;
        if (SPTVUtils.getInstance().tvBtn != null) {
            SPTVUtils.getInstance().tvBtn.getContentView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * onShow is called from both onStart and onResume, so on a normal start it runs twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    /**
     * Switches the status bar to light mode and hides the floating tvBtn while this screen is
     * visible.
     */
    @Override
    public void onShow() {
        super.onShow();
        SPUtils.lightStatusBar(true);
        if (SPTVUtils.getInstance().tvBtn != null) {
            SPTVUtils.getInstance().tvBtn.getContentView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses EventBus's default delivery, which runs on the posting thread and may be a background
     * thread. Every view change is therefore wrapped in runOnUiThread.
     */
    @Subscribe
    public void onSPMessage(SPMessage message) {
        switch (message.type) {
            case AirplayUpdateState:
                // The state is read at delivery time, and the UI runnable uses that captured
                // value.
                SPConstant.PlayerState state = SPTVUtils.getInstance().state;
                ThreadUtils.runOnUiThread(() -> {
                    if (state == SPConstant.PlayerState.Playing) {
                        playPause.setImageResource(R.drawable.airplay_stop);
                    } else {
                        playPause.setImageResource(R.drawable.airplay_play);
                    }
                });
                break;
            case AirplayUpdateMedia: {
                ThreadUtils.runOnUiThread(() -> {
                    SPMovie movie = SPTVUtils.getInstance().movie;
                    if (movie == null) return;

                    // The title shows the movie name and the title of the episode at playIndex,
                    // for example "Name - Episode 3".
                    SPEpisode episode = movie.episodes.get(SPTVUtils.getInstance().playIndex);
                    titleTextView.setText(movie.name + " - " + episode.title);

                    if (SPTVUtils.getInstance().state == SPConstant.PlayerState.Playing) {
                        playPause.setImageResource(R.drawable.airplay_stop);
                    } else {
                        playPause.setImageResource(R.drawable.airplay_play);
                    }

                    SPPlayConfig config = SPTVUtils.getInstance().playConfig;
                    // With no config the resolution is 0. Like any value other than 540, 720 or
                    // 1080, it leaves the quality icon unchanged.
                    int resolution = config == null ? 0 : config.current_resolution;
                    switch (resolution) {
                        case 540:
                            qualityBtn.button.setImageResource(R.drawable.ic_540);
                            break;
                        case 720:
                            qualityBtn.button.setImageResource(R.drawable.airplay_action_720);
                            break;
                        case 1080:
                            qualityBtn.button.setImageResource(R.drawable.airplay_action_1080);
                            break;
                    }

                    // Copies the singleton's positions so the skip buttons and slider can work
                    // before the first progress message arrives.
                    duration = SPTVUtils.getInstance().duration;
                    current = SPTVUtils.getInstance().current;
                });
                break;
            }
            case AirplayUpdateProgress:
                // These fields are written on the delivery thread. The UI runnable reads them when
                // it runs, so it may show a newer update than this one.
                current = (Integer) message.info.get("current");
                duration = (Integer) message.info.get("duration");
                ThreadUtils.runOnUiThread(() -> {
                    if (!seeking) {
                        currentTime.setText(SPUtils.stringForTime(current * 1000));
                        totalTime.setText(SPUtils.stringForTime(duration * 1000));
                        // Integer per-mille progress. For example, current 30 and duration 120
                        // give 30*1000/120 = 250. A zero duration skips the division, but the
                        // labels are still set.
                        if (duration > 0) {
                            slider.setProgress(current * 1000 / duration);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Forces left-to-right layout so progress grows rightward in any locale. setup tints whichever
     * thumb drawable exists at construction with the primary colour.
     */
    public static class SPSeekBar extends AppCompatSeekBar {
        Context mContext;

        public SPSeekBar(Context ctx) {
            super(ctx);
            mContext = ctx;

            setup();
        }

        public void setup() {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            getThumb().setColorFilter(SPColor.primary, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The clicked position is used as playIndex. It matches the episode index because the sheet's
     * data is movie.episodes itself. The sheet is hidden before onPlay runs.
     */
    public static class EpisodeOnClick implements SPActionSheet.Listener<SPEpisode> {
        @Override
        public void onItemClick(SPActionSheet sheet, int playIndex, SPEpisode item) {
            sheet.hide();

            SPTVUtils.getInstance().playIndex = playIndex;
            SPTVUtils.getInstance().onPlay();
        }
    }
}
