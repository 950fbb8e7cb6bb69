/*
 * Drives a full-screen remote control for media being cast to a TV, with all playback state held
 * in the SPTVUtils singleton. setupView builds the views, registers this fragment in that
 * singleton and on EventBus, then posts AirplayUpdateMedia so its own handler fills in the title,
 * play icon and quality icon. Button taps go through the singleton's controller (play, pause,
 * seek, volume, stop) or change playIndex and call onPlay. State, progress and media changes come
 * back as SPMessage events to onSPMessage, which pushes the view updates onto the UI thread. The
 * seeking flag, shared between the slider listener and the progress handler, keeps incoming
 * progress from moving the slider while the user drags it.
 */
package com.lanlarex.tiyatir.fragment.airplay;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment that mirrors and controls remote TV playback; it holds no playback state of its own
 * apart from the cached current and duration values.
 */
public class SPAirplayFragment extends SPBaseFragment {
    Context mContext;

    SPTextView titleTextView;
    SPImageButton closeBtn;
    SPImageButton offlineBtn;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; while it is true, incoming
     * progress messages leave the time labels and slider alone.
     */
    boolean seeking = false;
    /**
     * Last known position and length, in the same unit the controller's seek takes, as written by
     * progress and media messages; they start at 0 so unboxing works before any message arrives.
     */
    Integer current = 0;
    Integer duration = 0;

    SPFlexLayout actionBar;
    SPImageTextButton likeBtn;
    SPImageTextButton qualityBtn;
    SPImageTextButton listBtn;

    SPConstraintLayout controlView;

    SPImageButton volumeDown;
    SPImageButton volumeUp;
    SPImageButton prev;
    SPImageButton next;
    SPImageButton playPause;

    SPImageView activeImageView;

    SPTextView currentTime;
    SPTextView totalTime;
    SPSeekBar slider;

    /**
     * Builds and lays out every view, wires the controller actions, and finally subscribes to
     * EventBus and requests a media refresh; it must run before any message can reach onSPMessage.
     */
    @Override
    public void setupView() {
        super.setupView();

        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AudioPlayerSwitch));
        // Stores this fragment in the singleton; the close and offline handlers and onDestroy all
        // set the reference back to null.
        SPTVUtils.getInstance().airplayFragment = this;

        mContext = this.getContext();
        view.setBackgroundColor(SPColor.background4);

        titleTextView = new SPTextView(mContext, 10, SPColor.white);
        titleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        closeBtn = new SPImageButton(mContext, R.drawable.ic_back_white, true);
        closeBtn.setBackgroundColor(SPColor.background5);
        closeBtn.setRadius(20);
        // Closing only leaves the screen; unlike the offline button it keeps the TV connection
        // alive.
        closeBtn.setOnClickListener(v -> {
            navigator.navigateBack(1);
            SPTVUtils.getInstance().airplayFragment = null;
        });

        offlineBtn = new SPImageButton(mContext, R.drawable.airplay_offline, true);
        offlineBtn.setBackgroundColor(SPColor.background5);
        offlineBtn.setRadius(20);
        // Stop and disconnect run on a new thread, and disconnect is called only from the stop
        // callback, so nothing is disconnected when no controller exists.
        offlineBtn.setOnClickListener(v -> {
            new Thread(() -> {
                if (SPTVUtils.getInstance().getController() != null) {
                    SPTVUtils.getInstance().getController().stop(onSuccess -> {
                        SPTVUtils.getInstance().disconnect();
                    });
                }
            }).start();
            // These flags are cleared at once on the UI thread without waiting for the background
            // stop, so the rest of the app sees the connection as gone straight away.
            SPTVUtils.getInstance().airplayFragment = null;
            SPTVUtils.getInstance().connected = false;
            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AudioPlayerSwitch));
            // Navigation back is delayed by 100 ms after the AudioPlayerSwitch post, rather than
            // run in the same pass.
            view.postDelayed(() -> {
                navigator.navigateBack(1);
            }, 100);
        });

        actionBar = new SPFlexLayout(mContext);
        actionBar.setRadius(6);
        actionBar.justifyContent(SPConstant.JustifyContent.SpaceBetween);
        actionBar.setBackgroundColor(SPColor.background5);


        // Despite its name, this button shares content; toggleLike is what changes its icon.
        likeBtn = new SPImageTextButton(mContext, R.drawable.ic_airplay_share, SPSize.smallBody, SPColor.white);
        likeBtn.textView.setText(R.string.share);
        likeBtn.setOnClickListener(v -> {
            SPShareHelper.ShareObject obj = new SPShareHelper.ShareObject();

            // 展示TV
            if (SPTVUtils.getInstance().shortVideoList != null) {
                // A short-video list takes priority: when one is set, the list is shared and the
                // method returns before the movie is looked at.
                SPShortVideoList shortVideo = SPTVUtils.getInstance().shortVideoList;
                obj.name = shortVideo.name;
                obj.description = shortVideo.description;
                obj.posterUrl = shortVideo.getPosterUrl("middle_play");;
                obj.url = shortVideo.getShareWebLink();
                SPActionSheet.create(this.getContext()).onClick(new SPShareHelper(obj)).share().show();
                return;
            }

            // 播放电影
            SPMovie movie = SPTVUtils.getInstance().movie;
            // With neither a short-video list nor a movie there is nothing to share, so no sheet
            // is shown.
            if (movie == null) return;
            obj.name = movie.name;
            obj.description = movie.description;
            obj.posterUrl = movie.getPosterUrl("middle_play");;
            obj.url = movie.getShareWebLink();
            SPActionSheet.create(this.getContext()).onClick(new SPShareHelper(obj)).share().show();
        });

        qualityBtn = new SPImageTextButton(mContext, R.drawable.airplay_action_720, SPSize.smallBody, SPColor.white);
        qualityBtn.textView.setText(R.string.quality);
        // Lists each resolution offered by the play config as a button, with the one currently
        // playing highlighted.
        qualityBtn.setOnClickListener(view -> {
            ArrayList<SPCategory> categories = new ArrayList<>();
            SPPlayConfig config = SPTVUtils.getInstance().playConfig;
            if (config == null) return;

            int i = 0;
            for (String res : config.resolution) {
                i++;
                // current_resolution is a number, so it is turned into a string to match the list
                // entries; for example, 720 becomes "720" and that entry gets the primary colour.
                if (res.equals(config.current_resolution + "")) {
                    // i counts from 1, so setLastOne is true only for the final entry; with three
                    // resolutions that is the one seen when i is 3.
                    categories.add(SPCategory.makeButton(res).setTextColor(SPColor.primary).setLastOne(i == config.resolution.size()));
                } else {
                    categories.add(SPCategory.makeButton(res).setTextColor(SPColor.text).setLastOne(i == config.resolution.size()));
                }
            }
            new SPActionSheet(this.getContext())
                    .setTitle(R.string.choose_resolution)
                    .setData(categories)
                    .onClick(new SPActionSheet.Listener<SPCategory>(){
                        @Override
                        public void onItemClick(SPActionSheet sheet, int position, SPCategory data) {
                            // 保存筛选到记忆中
                            SPMovie movie = SPTVUtils.getInstance().movie;
                            // A resolution change is applied only to movies. The choice is saved
                            // per movie id under "last_resolution_" plus the id, written onto the
                            // current episode, and then replayed through onPlay.
                            if (SPTVUtils.getInstance().shortVideoList == null && movie != null) {
                                SPUtils.setLocalData("last_resolution_" + movie.id, data.name);
                                movie.episodes.get(SPTVUtils.getInstance().playIndex).require_resolution = data.name;
                                SPTVUtils.getInstance().onPlay();
                            }
                            // The sheet is hidden whatever was picked, including for short videos,
                            // where nothing else happens.
                            sheet.hide();
                        }
                    })
                    .show();
        });

        listBtn = new SPImageTextButton(mContext, R.drawable.airplay_action_list, SPSize.smallBody, SPColor.white);
        listBtn.textView.setText(R.string.airplay_list);
        listBtn.setOnClickListener(view -> {
            // 展示TV
            if (SPTVUtils.getInstance().shortVideoList != null) {
                // Short videos are deep-copied before their display fields are set, so the list
                // shown in the sheet does not change the singleton's own video objects.
                SPShortVideoList shortVideoList = SPTVUtils.getInstance().shortVideoList;
                ArrayList<SPShortVideo> episodes = new ArrayList<>();
                for (SPShortVideo episode : shortVideoList.videos) {
                    episode = (SPShortVideo) episode.deepCopy();
                    episode.viewType = 1024;
                    episode.viewColumn = 3;
                    episode.lightMode = true;
                    episodes.add(episode);
                }

                SPActionSheet.create(this.getContext())
                        .setTitle(R.string.episodes)
                        .setPadding(5)
                        .setData(episodes)
                        .onClick(new SPActionSheet.Listener<SPShortVideo>() {
                            @Override
                            public void onItemClick(SPActionSheet sheet, int position, SPShortVideo data) {
                                sheet.hide();
                                // The tapped position is used as the new playIndex into
                                // shortVideoList.videos, and playback restarts through onPlay.
                                SPTVUtils.getInstance().playIndex = position;
                                SPTVUtils.getInstance().onPlay();
                            }
                        }).show();
                return;
            }

            // 展示电影
            SPMovie movie = SPTVUtils.getInstance().movie;
            // Movie episodes are changed in place, not copied. viewType, viewColumn and isActive
            // stay set on the singleton's movie after the sheet closes.
            if (movie == null) return;
            int i = 0;
            int playIndex = SPTVUtils.getInstance().playIndex;
            for (SPEpisode episode : movie.episodes) {
                episode.viewColumn = 6;
                episode.viewType = 1016;
                // Only the episode whose index equals playIndex is marked active; with playIndex
                // 2, the third episode is active and every other one is cleared.
                if (playIndex == i) {
                    episode.isActive = true;
                } else {
                    episode.isActive = false;
                }
                i++;
            }

            SPActionSheet.create(this.getContext())
                    .setTitle(R.string.episodes)
                    .setPadding(5)
                    .setData(movie.episodes)
                    .onClick(new EpisodeOnClick()).show();

        });

        actionBar.addFlexViews(likeBtn, qualityBtn, listBtn);

        controlView = new SPConstraintLayout(mContext);
        // The control pad is square, with a side equal to the screen width less 120; a corner
        // radius of half that side turns it into a circle.
        float controlViewWidth = SPUtils.getScreenWitdh() - 120f;

        controlView.setRadius(controlViewWidth / 2f);
        controlView.setBackgroundColor(SPColor.background5);

        volumeDown = new SPImageButton(mContext, R.drawable.volume_minus, true);
        volumeDown.setOnClickListener(v -> {
            SPTVUtils.getInstance().getController().getVolume(response -> {
                // Volume moves in steps of 5 from the value the TV reports, so each tap costs two
                // controller round trips: a read, then a write.
                int volume = response.getIntData() - 5;
                SPTVUtils.getInstance().getController().setVolume(volume, response1 -> {});
            });
        });

        volumeUp = new SPImageButton(mContext, R.drawable.volume_plus, true);
        volumeUp.setOnClickListener(v -> {
            SPTVUtils.getInstance().getController().getVolume(response -> {
                int volume = response.getIntData() + 5;
                SPTVUtils.getInstance().getController().setVolume(volume, response1 -> {});
            });
        });

        next = new SPImageButton(mContext, R.drawable.fast_go, true);
        next.setOnClickListener(v -> {
            SPTVUtils.getInstance().getController().getCurrentTime((response) -> {
                // Seeking needs a known current time; with no data, the tap does nothing.
                if (response.getData() == null) return;
                // Jumps 22 units ahead of the reported time; the previous button below subtracts
                // the same amount.
                int time = response.getIntData() + 22;
                SPTVUtils.getInstance().getController().seek(time, response1 -> {
                });
            });
        });

        prev = new SPImageButton(mContext, R.drawable.fast_back, true);
        prev.setOnClickListener(v -> {
            SPTVUtils.getInstance().getController().getCurrentTime((response) -> {
                if (response.getData() == null) return;
                int time = response.getIntData() - 22;
                SPTVUtils.getInstance().getController().seek(time, response1 -> {
                });
            });
        });

        playPause = new SPImageButton(mContext, R.drawable.airplay_play, true);
        playPause.setOnClickListener(v -> {
            // The TV's reported state decides the action: "PLAYING" leads to a pause, and any
            // other successful state leads to play.
            SPTVUtils.getInstance().getController().getPlayState(response -> {
                if (!response.isSuccess()) return;
                if (response.getStringData().equals("PLAYING")) {
                    SPTVUtils.getInstance().getController().pause((response1) -> {});
                    // The icon shows the action the next tap will take. It is set right after the
                    // command is sent, without waiting for the command's own response.
                    playPause.setImageResource(R.drawable.airplay_play);
                } else {
                    SPTVUtils.getInstance().getController().play((response1) -> {});
                    playPause.setImageResource(R.drawable.airplay_stop);
                }
            });
        });
        playPause.setBackgroundColor(SPColor.background6);
        // The play button is 0.39 of the pad's width, so this radius of half its size makes it
        // round.
        playPause.setRadius(controlViewWidth * 0.39f * 0.5f);

        activeImageView = new SPImageView(mContext);
        activeImageView.setVisibility(View.INVISIBLE);
        activeImageView.setBackgroundResource(R.drawable.air_play_circle);
        activeImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        controlView.addViews(activeImageView, volumeDown, volumeUp, next, prev, playPause);

        currentTime = new SPTextView(mContext,8, SPColor.white);
        currentTime.setText("00:00");
        totalTime = new SPTextView(mContext, 8, SPColor.white);
        totalTime.setText("00:00");

        slider = new SPSeekBar(mContext);
        // The slider works in thousandths of the duration rather than in real time units, so one
        // scale serves any media length.
        slider.setMax(1000);
        slider.setProgressDrawable(SPUtils.getDrawable(R.drawable.airplay_slider));
        // A custom thumb is set only above API 23; on older versions the tinted default thumb from
        // SPSeekBar.setup stays.
        if (Build.VERSION.SDK_INT > 23) {
            slider.setThumb(SPUtils.getDrawable(R.drawable.airplay_thumb));
        }
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (duration != null) {
                    // Turns per-mille progress into a position, for example duration 600 at
                    // progress 250 gives 150. The label shows it as 150000 passed to
                    // stringForTime, the same conversion used for progress messages.
                    int v = (int)(duration * seekBar.getProgress() / 1000f);
                    currentTime.setText(SPUtils.stringForTime(v * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Raising this flag stops progress messages from overwriting the label that
                // onProgressChanged is updating during a drag.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (duration != null) {
                    int v = (int)(duration * seekBar.getProgress() / 1000f);
                    // A seek is sent only when the drag ends, not on each progress change, so the
                    // TV receives one command per drag.
                    SPTVUtils.getInstance().getController().seek(v, response -> {});
                }
            }
        });

        view.addViews(offlineBtn, closeBtn, titleTextView, actionBar, controlView, currentTime, totalTime, slider);

        SPDPLayout.init(offlineBtn).size(40).rightToRightOf(actionBar).topToTopOf(view, 50).padding(10);
        SPDPLayout.init(closeBtn).size(40).leftToLeftOf(actionBar).topToTopOf(view, 50).padding(10);
        SPDPLayout.init(titleTextView).topToTopOf(view, 100).widthMatchParent();
        SPDPLayout.init(actionBar).height(75).widthMatchParent(view, 18).topToBottomOf(titleTextView, 30);

        // The style is applied in a posted runnable, so it runs after the buttons have been
        // attached and given their layout.
        for (SPImageTextButton btn :new SPImageTextButton[]{likeBtn,listBtn,qualityBtn}) {
            SPDPLayout.init(btn).height(70).widthWrapContent();
            btn.post(() -> {
                btn.setStyle(SPConstant.ImageButtonStyle.Top1);
            });
        }

        // The pad is centred 60 below the action bar; the four arrow buttons sit on its edges, and
        // the active image covers its top half.
        SPDPLayout.init(controlView).centerX(view).topToBottomOf(actionBar, 60).size(controlViewWidth);
        SPDPLayout.init(activeImageView).centerX(controlView).topToTopOf(controlView).width(controlViewWidth).height(controlViewWidth / 2f);
        SPDPLayout.init(playPause).centerX(controlView).centerY(controlView).size(controlViewWidth * 0.39f).padding(26);
        SPDPLayout.init(volumeUp).centerX().topToTopOf(controlView).size(controlViewWidth * 0.3f).padding(20);
        SPDPLayout.init(volumeDown).centerX().bottomToBottomOf(controlView).size(controlViewWidth * 0.3f).padding(20);
        SPDPLayout.init(prev).centerY().leftToLeftOf(controlView).size(controlViewWidth * 0.3f).padding(20);
        SPDPLayout.init(next).centerY().rightToRightOf(controlView).size(controlViewWidth * 0.3f).padding(20);

        // The slider is inset 60 on each side, and the time labels sit in those margins: current
        // time to its left, total time to its right.
        SPDPLayout.init(slider).leftToLeftOf(view, 60).rightToRightOf(view, 60).bottomToBottomOf(view, 63).widthMatchConstraint();
        SPDPLayout.init(currentTime).centerY(slider).rightToLeftOf(slider, 0);
        SPDPLayout.init(totalTime).centerY(slider).leftToRightOf(slider, 0);

        // Registration has to come before the post below, or this fragment would miss the
        // AirplayUpdateMedia message it asks for.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.AirplayUpdateMedia));
    }

    /**
     * Toggles the like on the current movie after a login check, and shows a loading overlay until
     * the response arrives. The icon is then set from movie.is_liked, not from what was sent, and
     * the method returns early if the login check returns true or no movie is set.
     */
    public void toggleLike() {
        if (SPLoginUtils.requireLogin(getContext(), true)) return;
        SPMovie movie = SPTVUtils.getInstance().movie;
        if (movie == null) return;

        SPLoading.getInstance(this.getContext()).show();
        movie.like(response -> {
            SPLoading.getInstance(this.getContext()).hide();
            if (movie.is_liked) {
                likeBtn.button.setImageResource(R.drawable.airplay_action_liked);
            } else {
                likeBtn.button.setImageResource(R.drawable.airplay_action_like);
            }
        });
    }

    /**
     * Episode sheet listener for movies; position indexes movie.episodes, is stored as playIndex,
     * and playback is restarted through onPlay.
     */
    public static class EpisodeOnClick implements SPActionSheet.Listener<SPEpisode> {
        @Override
        public void onItemClick(SPActionSheet sheet, int position, SPEpisode data) {
            sheet.hide();
            SPTVUtils.getInstance().playIndex = position;
            SPTVUtils.getInstance().onPlay();
        }
    }

    /**
     * Undoes setupView's registrations and shows the floating TV button again, which onShow hid
     * while this screen was visible.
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
     * onStart and onResume both call onShow, so the status bar and TV button are reset each time
     * the fragment comes back into view.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.onShow();
    }

    /**
     * Sets a light status bar and hides the floating TV button for as long as this screen is
     * showing.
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
     * Handles the three Airplay message types on the thread that posted them; every view change is
     * moved to the UI thread, and other message types are ignored.
     */
    @Subscribe
    public void onSPMessage(SPMessage message) {
        switch (message.type) {
            case AirplayUpdateState:
                // The state is read on the posting thread before the UI runnable is queued, so the
                // icon shows the state as it was when the message came in.
                SPConstant.PlayerState state = SPTVUtils.getInstance().state;
                ThreadUtils.runOnUiThread(() -> {
                    if (state == SPConstant.PlayerState.Playing) {
                        playPause.setImageResource(R.drawable.airplay_stop);
                    } else {
                        playPause.setImageResource(R.drawable.airplay_play);
                    }
                });
                break;
            case AirplayUpdateProgress:
                // A message may carry only one of the two values; a missing key leaves the earlier
                // value in place.
                if (message.info.get("current") != null) {
                    current = (Integer)message.info.get("current");
                }
                if (message.info.get("duration") != null) {
                    duration = (Integer)message.info.get("duration");
                }
                ThreadUtils.runOnUiThread(() -> {
                    if (seeking) {
                        return;
                    }

                    // current and duration are unboxed here; they start at 0, as a message carries
                    // one of them and a short video's media update sets neither.
                    currentTime.setText(SPUtils.stringForTime(current * 1000));
                    totalTime.setText(SPUtils.stringForTime(duration * 1000));
                    if (duration > 0) {
                        // Progress is kept in thousandths with integer division, for example
                        // current 150 and duration 600 give 150000 / 600 = 250. The duration check
                        // guards against dividing by zero before the length is known.
                        slider.setProgress((int)(current * 1000) / duration);
                    }
                });
                break;
            case AirplayUpdateMedia:
                ThreadUtils.runOnUiThread(() -> {
                    // Only movies are handled here; for a short video the title, icons and cached
                    // times stay as they are.
                    SPMovie movie = SPTVUtils.getInstance().movie;
                    if (movie == null) return;
                    // playIndex is used directly as an index into the current movie's episodes.
                    SPEpisode episode = movie.episodes.get(SPTVUtils.getInstance().playIndex);
                    titleTextView.setText(movie.name + " - " + episode.title);
                    if (SPTVUtils.getInstance().state == SPConstant.PlayerState.Playing) {
                        playPause.setImageResource(R.drawable.airplay_stop);
                    } else {
                        playPause.setImageResource(R.drawable.airplay_play);
                    }

                    // update the quality icon
                    SPPlayConfig playConfig = SPTVUtils.getInstance().playConfig;
                    if (playConfig != null) {
                        // Only 540, 720 and 1080 have icons; any other resolution keeps whatever
                        // icon was already there.
                        switch (playConfig.current_resolution) {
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
                    }

                    // The cached times are replaced from the singleton, but the labels and slider
                    // only show them when the next progress message arrives.
                    duration = SPTVUtils.getInstance().duration;
                    current = SPTVUtils.getInstance().current;
                });
                break;
        }
    }

    /**
     * A SeekBar that always runs left to right and whose default thumb is tinted in the primary
     * colour.
     */
    public static class SPSeekBar extends AppCompatSeekBar {
        Context mContext;
        public SPSeekBar(Context context) {
            super(context);
            mContext = context;
            setup();
        }

        public void setup() {
            // Forcing LTR keeps progress growing from left to right, which matches the layout that
            // puts current time on the left and total time on the right.
            this.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            Drawable drawable = this.getThumb();
            // SRC_IN paints the thumb in the primary colour while keeping its shape; this filter
            // is applied to the thumb present at construction.
            drawable.setColorFilter(SPColor.primary, PorterDuff.Mode.SRC_IN);
        }
    }
}
