/*
 * Builds the overlay drawn over a video player and drives it: fullscreen, back, cast-to-TV,
 * quality, speed and lock buttons, a centered time label and a volume/brightness readout, all laid
 * out in setupControlView on top of the inherited control view. Touches pass through onTouch into
 * a GestureDetector whose listener turns taps into show/hide, double taps into play/pause, long
 * presses into 3x playback and drags into seeking, screen brightness or media volume. One Handler
 * runs auto-hiding: showControl cancels pending hide messages, and hideControl queues them for 3 s
 * later unless a seek drag is in progress. Choices go out through Listener and reach playback
 * through the inherited manager, and setupControlView has to run first because every other method
 * uses the views it creates.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.base.player.SPBaseControlView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPKeyword;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SPVideoPlayerControlView extends SPBaseControlView implements View.OnTouchListener {
    /**
     * Volume as a percentage from 0 to 100, kept as a float so that small per-event drag changes
     * add up before being cast to a stream index.
     */
    protected float currentVolume;
    protected AudioManager audioManager;
    protected int audioMaxVolume;
    /**
     * Gesture chosen by the first scroll after a press. onDown resets it to None, and onTouch
     * reads it on release to undo speed-up or hide the readout.
     */
    protected SPConstant.GestureType mScrollMode;
    protected GestureDetector gesture;
    protected GestureListener gestureListener;
    /**
     * Pixel margin by which horizontal movement must exceed vertical movement in one scroll event
     * for the drag to count as seeking.
     */
    protected int offsetX = 10;
    /**
     * Y of the initial press, set only in onDown, so volume changes are measured from the press
     * point rather than from the previous event.
     */
    protected float lastY;
    protected SPConstraintLayout volumeBrightnessContainer;
    protected SPImageButton volumeIcon, brightnessIcon;
    /**
     * Window attributes of the top activity, captured when a brightness drag starts and written
     * back on every brightness step.
     */
    protected WindowManager.LayoutParams lastParam;
    protected SPTextView volumeBrightnessView;
    protected SPImageButton lockButton, backButton, fullScreenButton, airplayBtn, qualityButton, speedButton, fastMoveButton;
    protected SPTextView extraInfoView;
    /**
     * While true, scroll, double-tap and long-press gestures are ignored, and a single tap only
     * toggles the lock button.
     */
    protected Boolean locked = false;
    protected Listener listener;
    protected SPConstraintLayout mask;
    protected SPRecyclerView qualityList;
    /**
     * Processes delayed and immediate hide requests on the main looper. removeMessages on the same
     * "what" codes is how a pending hide is cancelled or restarted.
     */
    protected Handler handler = new Handler((Message msg) -> {
        switch (msg.what) {
            case Messages.HideMessage:
                // Fades out the whole inherited control container over 100 ms.
                SPAnimate.init(view).hide(100L);
                break;
            case Messages.HideLockMessage:
                // The lock button lives outside view, so it has its own message and can stay
                // visible after the other controls have hidden.
                SPAnimate.init(lockButton).hide(100L);
                break;
        }
        return true;
    });

    protected static class Messages {
        // Handler messages that hide the controls and the lock button
        static final int HideMessage = 2001;
        static final int HideLockMessage = 2003;
    }

    /**
     * Callbacks to the host screen. Every method has an empty default, so a host overrides only
     * what it needs.
     */
    public interface Listener {
        default void onSetMode(SPConstant.PlayerMode mode) {
        }

        default void onControlBack() {
        }

        default void onPlayOnTV() {
        }

        default void onSelectResolution(SPKeyword resolution) {
        }

        default void onToggleFullScreen() {
        }

        default void onSelectEpisode(int position) {
        }
    }

    public SPVideoPlayerControlView(Context context) {
        super(context);
    }

    @Override
    public void setupControlView() {
        super.setupControlView();
        // Routes every touch on this layout through onTouch, which handles release logic before
        // handing events to the gesture detector.
        setOnTouchListener(this);
        gestureListener = new GestureListener();
        gesture = new GestureDetector(getContext(), gestureListener);
        // Semi-transparent full-size overlay that holds the quality list. Tapping it fades it out,
        // and only when the fade completes are its children made invisible, so they vanish
        // together with it.
        mask = new SPConstraintLayout(getContext());
        mask.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.black));
        mask.setOnClickListener((v) -> {
            SPAnimate.init(mask).on((state) -> {
                if (state == SPConstant.SPAnimateState.Complete) {
                    for (int i = 0; i < mask.getChildCount(); i++) {
                        mask.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            }).hide(100L);
        });
        mask.setVisibility(View.INVISIBLE);
        qualityList = new SPRecyclerView(getContext());
        qualityList.setVisibility(View.INVISIBLE);
        // Picking a resolution closes the overlay and then reports the chosen keyword. Applying
        // the change is left to the listener.
        qualityList.setListener(new SPRecyclerView.Listener<SPKeyword>() {
            @Override
            public void onItemClick(int position, SPKeyword item) {
                SPAnimate.init(mask).on((state) -> {
                    if (state == SPConstant.SPAnimateState.Complete) {
                        qualityList.setVisibility(View.INVISIBLE);
                    }
                }).hide(100L);
                if (listener != null) {
                    listener.onSelectResolution(item);
                }
            }
        });
        mask.addViews(qualityList);
        fullScreenButton = new SPImageButton(getContext(), R.drawable.ic_full_enter);
        fullScreenButton.setOnClickListener((v) -> {
            if (null != listener) {
                listener.onToggleFullScreen();
            }
        });
        speedButton = new SPImageButton(getContext(), R.drawable.ic_speed_1);
        // The tag stores the current speed as a string. Each tap advances it through the cycle 1 →
        // 1.5 → 2 → 0.5 → 1, updating the icon and manager speed together.
        speedButton.setTag("1");
        speedButton.setOnClickListener((v) -> {
            switch (speedButton.getTag().toString()) {
                case "1":
                    speedButton.setTag("1.5");
                    speedButton.setImageResource(R.drawable.ic_speed_1_5);
                    manager.setSpeed(1.5f);
                    break;
                case "1.5":
                    speedButton.setTag("2");
                    manager.setSpeed(2.0f);
                    speedButton.setImageResource(R.drawable.ic_speed_2);
                    break;
                case "2":
                    speedButton.setTag("0.5");
                    manager.setSpeed(0.5f);
                    speedButton.setImageResource(R.drawable.ic_speed_0_5);
                    break;
                case "0.5":
                    speedButton.setTag("1");
                    speedButton.setImageResource(R.drawable.ic_speed_1);
                    manager.setSpeed(1.0f);
                    break;
                // An unknown tag leaves both speed and icon unchanged.
                default:
                    break;
            }
        });
        qualityButton = new SPImageButton(getContext(), R.drawable.ic_720);
        qualityButton.setVisibility(View.INVISIBLE);
        // Opens the quality overlay and hides the controls and lock button right away, with no
        // delay, so they do not sit on top of the list.
        qualityButton.setOnClickListener((v) -> {
            qualityList.setVisibility(View.VISIBLE);
            SPAnimate.init(mask).show(100L);
            handler.sendEmptyMessage(Messages.HideMessage);
            handler.sendEmptyMessage(Messages.HideLockMessage);
        });
        airplayBtn = new SPImageButton(getContext(), R.drawable.ic_tv);
        airplayBtn.setOnClickListener((v) -> {
            if (null != listener) {
                listener.onPlayOnTV();
            }
        });
        backButton = new SPImageButton(getContext(), R.drawable.ic_back_white);
        backButton.setOnClickListener((v) -> {
            if (null != listener) {
                listener.onControlBack();
            }
        });
        // Centered monospace label that shows the target time while seeking. It starts hidden and
        // appears only during a drag or a seek-bar touch.
        extraInfoView = new SPTextView(getContext(), 8, SPColor.white);
        extraInfoView.setBackgroundColor(SPColor.glass);
        extraInfoView.setRadius(6);
        extraInfoView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        extraInfoView.setVisibility(View.INVISIBLE);
        extraInfoView.setText("00:00");
        extraInfoView.setTypeface(Typeface.MONOSPACE);
        volumeBrightnessContainer = new SPConstraintLayout(getContext());
        volumeBrightnessContainer.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.black));
        volumeBrightnessContainer.setRadius(4);
        volumeBrightnessContainer.setVisibility(View.INVISIBLE);
        volumeBrightnessView = new SPTextView(getContext(), 7, SPColor.white);
        volumeBrightnessView.setTypeface(Typeface.MONOSPACE);
        volumeIcon = new SPImageButton(getContext(), R.drawable.ic_volume);
        brightnessIcon = new SPImageButton(getContext(), R.drawable.ic_sun);
        // The volume and brightness icons share one position next to the percentage text, and
        // onScroll shows just one of them at a time.
        volumeBrightnessContainer.addViews(volumeBrightnessView, volumeIcon, brightnessIcon);
        fastMoveButton = new SPImageButton(getContext(), R.drawable.ic_fast_move);
        fastMoveButton.setVisibility(View.INVISIBLE);
        lockButton = new SPImageButton(getContext(), R.drawable.ic_unlock);
        // Unlocking shows the controls and then queues the normal 3 s hide. Locking hides the
        // controls at once and leaves the lock button up for 2 s so it can still be found.
        lockButton.setOnClickListener((v) -> {
            if (locked) {
                locked = false;
                lockButton.setImageResource(R.drawable.ic_unlock);
                showControl();
                hideControl();
            } else {
                locked = true;
                lockButton.setImageResource(R.drawable.ic_lock);
                // Old hide messages are removed before new ones are sent so that only one timer
                // per target is pending.
                handler.removeMessages(Messages.HideMessage);
                handler.sendEmptyMessage(Messages.HideMessage);
                handler.removeMessages(Messages.HideLockMessage);
                handler.sendEmptyMessageDelayed(Messages.HideLockMessage, 2000L);
            }
            // Mirrors the lock onto the manager so playback code sees the same state as the
            // gesture handling here.
            manager.locked = locked;
        });
        // Add Controls
        view.addViews(fullScreenButton, backButton, fastMoveButton, extraInfoView, qualityButton, airplayBtn, speedButton);
        // These three are added to this layout rather than to view, so hiding view through
        // HideMessage leaves them untouched.
        addViews(volumeBrightnessContainer, lockButton, mask);
        // Layout Controls
        SPDPLayout.init(totalTimeView).rtlOnly().rightToLeftOf(fullScreenButton, 10).centerY(seekBar);
        SPDPLayout.init(mask).rtlOnly().widthMatchParent().heightMatchParent();
        SPDPLayout.init(fullScreenButton).rtlOnly().rightToRightOf(view, 5).height(40).centerY(seekBar);
        SPDPLayout.init(backButton).rtlOnly().size(40).centerY(titleView).leftToLeftOf(view, 10);
        SPDPLayout.init(airplayBtn).rtlOnly().height(50).centerY(titleView).rightToRightOf(view, 15);
        SPDPLayout.init(fastMoveButton).rtlOnly().size(50).center(view);
        SPDPLayout.init(lockButton).rtlOnly().size(44).centerY(view).leftToLeftOf(view, 50);
        SPDPLayout.init(extraInfoView).rtlOnly().padding(6, 2).center(view);
        SPDPLayout.init(qualityButton).rtlOnly().size(48).topToTopOf(view, 50).bottomToTopOf(speedButton).centerX(speedButton);
        // The quality and speed buttons are constrained to each other vertically, forming a stack
        // on the right edge.
        SPDPLayout.init(speedButton).rtlOnly().size(44).bottomToBottomOf(view, 60).topToBottomOf(qualityButton).rightToRightOf(view, 50);
        SPDPLayout.init(volumeBrightnessContainer).rtlOnly().padding(4, 0).centerX(view).topToTopOf(view, 80);
        SPDPLayout.init(volumeBrightnessView).rtlOnly().centerY(volumeBrightnessContainer).marginBottom(1).rightToRightOf(volumeBrightnessContainer, 3);
        SPDPLayout.init(volumeIcon).rtlOnly().size(36).centerY(volumeBrightnessContainer).rightToLeftOf(volumeBrightnessView);
        SPDPLayout.init(brightnessIcon).rtlOnly().size(36).centerY(volumeBrightnessContainer).rightToLeftOf(volumeBrightnessView);
        SPDPLayout.init(qualityList).rtlOnly().width(200).rightToRightOf(mask).padding(15).centerY(mask);
    }

    @Override
    public void portrait(boolean isPortrait) {
        super.portrait(isPortrait);
        if (manager.playerMode != SPConstant.PlayerMode.FullScreen) {
            qualityButton.setVisibility(isPortrait ? View.VISIBLE : View.INVISIBLE);
            if (isPortrait) {
                SPDPLayout.update(seekBar).bottomToBottomOf(view, 80);
            } else {
                SPDPLayout.update(seekBar).bottomToBottomOf(view, 30);
            }
        }
    }

    public void hideAirplay() {
        // GONE rather than INVISIBLE, so the button also gives up its layout space.
        airplayBtn.setVisibility(View.GONE);
    }

    /**
     * Cancels any pending hide, fades the controls in only if they are currently hidden so a
     * visible panel does not animate again, then shows the lock button.
     */
    public void showControl() {
        handler.removeMessages(Messages.HideMessage);
        if (view.getVisibility() == View.INVISIBLE) {
            SPAnimate.init(view).show(100);
        }
        showLockControl();
    }

    public void hideControl() {
        // While a seek drag is active the controls stay up, and onTouch finishes the drag on
        // release.
        if (!swiping) {
            handler.removeMessages(Messages.HideMessage);
            handler.sendEmptyMessageDelayed(Messages.HideMessage, 3000L);
            hideLockControl();
        }
    }

    public void showLockControl() {
        // The lock button is never brought back in Normal mode, which matches setMode hiding it
        // there.
        if (manager.playerMode == SPConstant.PlayerMode.Normal) {
            return;
        }
        handler.removeMessages(Messages.HideLockMessage);
        if (lockButton.getVisibility() == View.INVISIBLE) {
            SPAnimate.init(lockButton).show(100);
        }
    }

    public void hideLockControl() {
        if (!swiping) {
            handler.removeMessages(Messages.HideLockMessage);
            handler.sendEmptyMessageDelayed(Messages.HideLockMessage, 3000L);
        }
    }

    @Override
    public void setPlayConfig(SPPlayConfig config) {
        super.setPlayConfig(config);
        switch (config.current_resolution) {
            case 360:
                qualityButton.setImageResource(R.drawable.ic_360);
                break;
            case 540:
                qualityButton.setImageResource(R.drawable.ic_540);
                break;
            case 720:
                qualityButton.setImageResource(R.drawable.ic_720);
                break;
            case 1080:
                qualityButton.setImageResource(R.drawable.ic_1080);
                break;
            default:
                break;
        }
        List<SPKeyword> list = new ArrayList<>();
        for (String res : config.resolution) {
            SPKeyword keyword = new SPKeyword();
            keyword.name = res;
            if (res.equals(String.valueOf(config.current_resolution))) {
                keyword.active = true;
                keyword.activeColor = SPColor.primary;
            } else {
                keyword.active = false;
                keyword.normalColor = SPColor.white;
            }
            list.add(keyword);
        }
        qualityList.adapter.setData(list, 1003);
        // New content resets the speed button's tag and icon to the 1x state, so the next tap
        // moves to 1.5.
        speedButton.setTag("1");
        speedButton.setImageResource(R.drawable.ic_speed_1);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void seekUpdate(int time, boolean userLevel) {
        super.seekUpdate(time, userLevel);
        // Only user-driven updates, from seek-bar touches or horizontal drags, change the time
        // label.
        if (userLevel) {
            extraInfoView.setText(SPUtils.stringForTime(time));
        }
    }

    @Override
    public void setMode(SPConstant.PlayerMode mode) {
        // The listener hears about the mode before the button visibility and the fullscreen icon
        // are switched.
        super.setMode(mode);
        if (null != listener) {
            listener.onSetMode(mode);
        }
        switch (mode) {
            case FullScreen:
                lockButton.setVisibility(View.VISIBLE);
                speedButton.setVisibility(View.VISIBLE);
                qualityButton.setVisibility(View.VISIBLE);
                fullScreenButton.setImageResource(R.drawable.ic_full_exit);
                break;
            case Normal:
                lockButton.setVisibility(View.INVISIBLE);
                speedButton.setVisibility(View.INVISIBLE);
                qualityButton.setVisibility(View.INVISIBLE);
                fullScreenButton.setImageResource(R.drawable.ic_full_enter);
                break;
            default:
                break;
        }
    }

    @Override
    public void setState(SPConstant.PlayerState state) {
        super.setState(state);
        switch (state) {
            case Play:
                fastMoveButton.setVisibility(View.INVISIBLE);
                hideControl();
                break;
            case Pause:
            case Loading:
                fastMoveButton.setVisibility(View.INVISIBLE);
                showControl();
                break;
            case FastMove:
                fastMoveButton.setVisibility(View.VISIBLE);
                showControl();
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // The time label is visible only for the length of a seek-bar touch, and the controls stay
        // up until it ends.
        extraInfoView.setVisibility(View.VISIBLE);
        showControl();
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        extraInfoView.setVisibility(View.INVISIBLE);
        hideControl();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (swiping) {
                swiping = false;
                if (manager != null) {
                    // With a positive playRange, a drag target beyond playRange × 1000 is dropped
                    // and no seek happens. Without a range, any clamped target is sought.
                    if (manager.playRange > 0) {
                        if (targetTime <= manager.playRange * 1000) {
                            manager.seekTo(targetTime);
                        }
                    } else {
                        manager.seekTo(targetTime);
                    }
                }
                targetTime = 0;
                extraInfoView.setVisibility(View.INVISIBLE);
                return true;
            }
            // Ending a long press drops playback back to 1x and resets the speed button, because
            // the long press had changed the speed behind the button's back.
            if (mScrollMode == SPConstant.GestureType.SpeedUp) {
                manager.setSpeed(1.0f);
                mScrollMode = SPConstant.GestureType.None;
                setState(SPConstant.PlayerState.Play);
                speedButton.setImageResource(R.drawable.ic_speed_1);
                speedButton.setTag("1");
                return true;
            }
            if (mScrollMode == SPConstant.GestureType.Volume || mScrollMode == SPConstant.GestureType.Brightness) {
                volumeBrightnessContainer.setVisibility(View.INVISIBLE);
            }
        }
        // Any other event, including the first down, goes to the detector, which calls the
        // listener below.
        return gesture.onTouchEvent(event);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            mScrollMode = SPConstant.GestureType.None;
            lastY = event.getY();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // When locked, a tap only toggles the lock button so the user can reach it to unlock.
            if (locked) {
                if (lockButton.getVisibility() == View.VISIBLE) {
                    SPAnimate.init(lockButton).hide(100);
                } else {
                    SPAnimate.init(lockButton).show(100);
                }
                return true;
            }
            // A tap on visible controls hides them and the lock button at once. A tap on hidden
            // controls shows them and queues both hides 3 s later.
            if (view.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessage(Messages.HideLockMessage);
                handler.sendEmptyMessage(Messages.HideMessage);
            } else {
                showControl();
                hideControl();
                hideLockControl();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (locked) {
                return true;
            }
            manager.playPause();
            return super.onDoubleTap(event);
        }

        /**
         * A long press switches to 3x only when no scroll mode has been chosen yet and playback is
         * running. onTouch restores 1x on release.
         */
        @Override
        public void onLongPress(MotionEvent event) {
            if (locked) {
                return;
            }
            if (mScrollMode == SPConstant.GestureType.None) {
                if (manager.isPlaying()) {
                    super.onLongPress(event);
                    manager.setSpeed(3.0f);
                    mScrollMode = SPConstant.GestureType.SpeedUp;
                    setState(SPConstant.PlayerState.FastMove);
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (locked) {
                return true;
            }
            switch (mScrollMode) {
                case None:
                    if (Math.abs(distanceX) - Math.abs(distanceY) > offsetX) {
                        mScrollMode = SPConstant.GestureType.FastMove;
                        oldProgress = seekBar.getProgress();
                        extraInfoView.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                        showControl();
                    } else {
                        // A drag that is not clearly horizontal picks its gesture by the side of
                        // the screen where the finger first touched: left half for brightness,
                        // right half for volume.
                        if (e1.getX() < getWidth() / 2.0) {
                            mScrollMode = SPConstant.GestureType.Brightness;
                            lastParam = ActivityUtils.getTopActivity().getWindow().getAttributes();
                            brightnessIcon.setVisibility(View.VISIBLE);
                            volumeIcon.setVisibility(View.INVISIBLE);
                        } else {
                            brightnessIcon.setVisibility(View.INVISIBLE);
                            volumeIcon.setVisibility(View.VISIBLE);
                            audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                            mScrollMode = SPConstant.GestureType.Volume;
                            audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // Converts the stream index to a percentage. With a maximum of 15 and
                            // a current index of 6, that is 6 / 15 × 100 = 40.
                            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (audioMaxVolume * 1.0f) * 100f;
                        }
                        volumeBrightnessContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case Volume:
                    // Upward movement raises the value, and a full screen height maps to only 5
                    // points. On a 2000 px screen, an event 400 px above the press point adds 400
                    // × 0.05 × 0.05 = 1.
                    float vDistance = (e2.getY() - lastY) * (-1f) * (100f / SPUtils.getScreenPxHeight()) * 0.05f;
                    currentVolume = currentVolume + vDistance;
                    currentVolume = Math.max(0f, currentVolume);
                    currentVolume = Math.min(100f, currentVolume);
                    volumeBrightnessView.setText((int) currentVolume + "%");
                    // Converts back to a stream index by truncation. With a maximum of 15, 50%
                    // becomes (int)(50 × 0.15) = 7. Flag 0 changes the volume without showing the
                    // system UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume * (audioMaxVolume / 100f)), 0);
                    break;
                case Brightness:
                    // Measured from the first touch point, with a full screen height worth 10
                    // points.
                    float bDistance = (e2.getY() - e1.getY()) * (-1f) * (100f / SPUtils.getScreenPxHeight()) * 0.1f;
                    // A negative window brightness means the window follows the system setting. In
                    // that case the system value on its 0–255 scale is used as the start, for
                    // example 128 / 255 ≈ 0.50, with 255 as the fallback.
                    if (lastParam.screenBrightness < 0f) {
                        lastParam.screenBrightness = Math.min(1f, Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f);
                    }
                    float newBrightness = Math.min(100f, Math.max(0f, lastParam.screenBrightness * 100f + bDistance));
                    volumeBrightnessView.setText((int) newBrightness + "%");
                    // The percentage is clamped to 0–100 above and then stored back as a 0–1
                    // fraction, which the window applies once the attributes are set.
                    lastParam.screenBrightness = newBrightness / 100f;
                    ActivityUtils.getTopActivity().getWindow().setAttributes(lastParam);
                    break;
                case FastMove:
                    // A full screen-width swipe moves a third of the duration
                    float timeUnit = duration / SPUtils.getScreenPxWidth() / 3L;
                    // The offset is measured from the first touch point and added to current, the
                    // position at the start of the drag, so the target reflects the whole drag
                    // rather than the last step.
                    float xDistance = (e2.getX() - e1.getX()) * timeUnit;
                    targetTime = (long) (current + xDistance);
                    if (targetTime < 0) {
                        targetTime = 0;
                    }
                    if (targetTime > duration) {
                        targetTime = duration;
                    }
                    // Moves the bar and label to the clamped target without seeking. Setting
                    // swiping makes the release in onTouch perform the seek and keeps hideControl
                    // from hiding the controls mid-drag.
                    seekUpdate((int) targetTime, true);
                    swiping = true;
                    break;
            }
            return true;
        }

    }

}
