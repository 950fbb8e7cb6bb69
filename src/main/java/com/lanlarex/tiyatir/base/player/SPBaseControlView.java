/*
 * Builds the on-video control overlay of a player: a bottom gradient, a seek bar between current
 * and total time labels, a centered title, and a play button and loading spinner that share one
 * centered spot. The player manager feeds it through setInfo for the title and length, seekUpdate
 * for each position tick and setState for playback state. The seek bar listener turns drags into
 * manager.seekTo calls. The swiping flag, set while the thumb is held, keeps position ticks and
 * state changes from overwriting the bar and button during a drag. setInfo must run first, since
 * every time-to-bar conversion divides by duration.
 */
package com.lanlarex.tiyatir.base.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class SPBaseControlView extends SPConstraintLayout implements OnSeekChangeListener {
    protected AVLoadingIndicatorView loadingIndicatorView;
    protected IndicatorSeekBar seekBar;
    protected SPTextView currentTimeView;
    protected SPTextView totalTimeView;
    protected SPTextView titleView;
    protected SPImageButton playButton;
    protected SPConstraintLayout gradientView;
    /**
     * Receives play/pause taps and the final seek; the button handler calls it without a null
     * check, while the seek-release handler skips seeking when it is null.
     */
    public SPPlayerManager manager;
    protected SPPlayConfig playConfig;
    /**
     * True from touch start to touch end on the seek bar; while set, setState returns early and
     * seekUpdate leaves the bar alone.
     */
    protected boolean swiping = false;
    protected int oldProgress = 0;
    protected long targetTime = 0;
    /**
     * Total length set by setInfo, in the same unit as the times given to seekUpdate and
     * manager.seekTo; the bar's 0–1000 range is scaled against it.
     */
    protected long duration = 0;
    /**
     * Last position reported by the player, updated only by non-indicator calls to seekUpdate.
     */
    protected long current = 0;
    /**
     * Once true (set by hide), Play and Pause states no longer make the play button visible.
     */
    protected  Boolean hidePlayButton = false;


    public SPBaseControlView(Context context) {
        super(context);
        setupControlView();
    }

    public void setupControlView() {
        addContainer();
        // The bar works in thousandths of the length, 0 to 1000, not in time; seekUpdate and the
        // listener methods convert between the two.
        seekBar = IndicatorSeekBar.with(getContext())
                .indicatorColor(SPColor.white)
                .trackBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.white))
                .trackProgressColor(SPColor.white)
                .trackRoundedCorners(true)
                .trackBackgroundSize(1).trackProgressSize(2)
                .thumbSize(16).min(0.0f).max(1000.0f)
                .onlyThumbDraggable(false).indicatorTextSize(16).showIndicatorType(0)
                .thumbColor(SPColor.white).build();
        seekBar.setOnSeekChangeListener(this);
        // Direction 0 is left-to-right, so progress grows to the right even in a right-to-left
        // locale.
        seekBar.setLayoutDirection(0);

        currentTimeView = new SPTextView(getContext(), 7, SPColor.white);
        totalTimeView = new SPTextView(getContext(), 7, SPColor.white);


        currentTimeView.setText("00:00");
        totalTimeView.setText("00:00");

        playButton = new SPImageButton(getContext(), R.drawable.ic_play);
        // Starts invisible and only appears once setState receives Play or Pause.
        playButton.setVisibility(View.INVISIBLE);
        playButton.setOnClickListener(v -> {
            manager.playPause();
        });


        loadingIndicatorView = new AVLoadingIndicatorView(getContext());
        loadingIndicatorView.setIndicator("BallScaleIndicator");
        loadingIndicatorView.setIndicatorColor(SPColor.white);
        loadingIndicatorView.setClickable(false);

        // Runs from transparent at the top to opaque black at the bottom so the white controls
        // stay readable over bright video.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0xFF000000});
        gradientView = new SPConstraintLayout(getContext());
        gradientView.setBackground(gradient);


        titleView = new SPTextView(getContext(), 7, SPColor.white);
        view.addViews(gradientView, seekBar, currentTimeView, totalTimeView, titleView, playButton, loadingIndicatorView);


        SPDPLayout.init(gradientView).rtlOnly().widthMatchParent().height(100).bottomToBottomOf(view);

        SPDPLayout.init(seekBar).rtlOnly().bottomToBottomOf(view, 40)
                .widthMatchConstraint().leftToRightOf(currentTimeView).rightToLeftOf(totalTimeView).height(50);

        SPDPLayout.init(currentTimeView).rtlOnly().leftToLeftOf(view, 15).centerY(seekBar);
        SPDPLayout.init(totalTimeView).rtlOnly().rightToRightOf(view, 15).centerY(seekBar);

        SPDPLayout.init(titleView).rtlOnly().topToTopOf(view, 10).centerX(view);

        // The button and spinner get the same size and center; setState shows one and hides the
        // other.
        SPDPLayout.init(playButton).rtlOnly().size(40).center(view);
        SPDPLayout.init(loadingIndicatorView).rtlOnly().size(40).center(view);

        if(hidePlayButton) playButton.setVisibility(GONE);
    }

    public SPConstraintLayout getGradientView() {
        return gradientView;
    }

    public SPTextView getTitleView() {
        return titleView;
    }

    /**
     * Clears labels and bar but leaves duration and current as they were.
     */
    public void resetInfo() {
        currentTimeView.setText("00:00");
        totalTimeView.setText("00:00");
        seekBar.setProgress(0);
    }

    public void hide() {
        hidePlayButton = true;
        // Hides everything except the spinner, the title included; setting hidePlayButton first
        // keeps later Play/Pause states from bringing the button back.
        for (View v : new View[]{currentTimeView, totalTimeView, seekBar, gradientView, playButton}) {
            v.setVisibility(GONE);
            titleView.setVisibility(GONE);
        }
    }

    public void portrait(boolean fullscreen) {

    }

    public void seekUpdate(int time, boolean indicatorUpdate) {
        if (!swiping || indicatorUpdate) {
            currentTimeView.setText(SPUtils.stringForTime(time));

            // Maps time onto the 0–1000 bar: with duration 200000 and time 50000, 50000 / 200000 *
            // 1000 = 250.
            float seekOnThousands = (time / (duration * 1.0f)) * 1000;
            // A zero duration with a zero time gives 0/0, which is NaN, so the bar falls back to
            // 0.
            if (!Double.isNaN(seekOnThousands)) {
                seekBar.setProgress(seekOnThousands);
            } else {
                seekBar.setProgress(0);
            }
        }

        // Drag previews pass indicatorUpdate true, so they move the label and bar without
        // recording a position the player has not reached.
        if (!indicatorUpdate) {
            current = time;
        }
    }

    public void setInfo(String title, long duration) {
        this.duration = duration;
        titleView.setText(title);
        totalTimeView.setText(SPUtils.stringForTime((int) duration));
    }

    public void setPlayConfig(SPPlayConfig config) {
        this.playConfig = config;
    }

    /**
     * FullScreen raises the seek bar, enlarges the gradient, title margin and button, and hides
     * the status bar; Normal restores the smaller values and a light status bar.
     */
    public void setMode(SPConstant.PlayerMode mode) {

        switch (mode) {
            case Normal:
                SPDPLayout.update(seekBar).bottomToBottomOf(view,30);
                SPDPLayout.update(gradientView).height(40);
                SPDPLayout.update(titleView).marginTop(10);
                SPDPLayout.update(playButton).size(40);
                SPUtils.restoreStatusBar(SPConstant.StatusBarState.FourceLight);
                break;
            case FullScreen:
                SPDPLayout.update(seekBar).bottomToBottomOf(view,40);
                SPDPLayout.update(gradientView).height(100);
                SPDPLayout.update(titleView).marginTop(20);
                SPDPLayout.update(playButton).size(50);
                SPUtils.hideStatusBar();
                break;
        }
        // The updates only change layout parameters; this pass applies them.
        view.requestLayout();
    }

    /**
     * A state arriving mid-drag is dropped, not queued; only the next state after release takes
     * effect.
     */
    public void setState(SPConstant.PlayerState state) {
        if (swiping) return;

        switch (state) {
            case Loading:
                playButton.setVisibility(INVISIBLE);
                loadingIndicatorView.smoothToShow();
                break;
            case Play:
                // The spinner is faded out only when showing, so no hide animation runs on an
                // already hidden view.
                if (loadingIndicatorView.getVisibility() == VISIBLE) {
                    loadingIndicatorView.smoothToHide();
                }
                if(!hidePlayButton) {
                    playButton.setVisibility(VISIBLE);
                    playButton.setImageResource(R.drawable.ic_pause);
                }
                break;
            // During fast seeking neither the button nor the spinner is shown.
            case FastMove:
                playButton.setVisibility(INVISIBLE);
                if (loadingIndicatorView.getVisibility() == VISIBLE) {
                    loadingIndicatorView.smoothToHide();
                }
                break;
            case Pause:
                if (loadingIndicatorView.getVisibility() == VISIBLE) {
                    loadingIndicatorView.smoothToHide();
                }
                if(!hidePlayButton) {
                    playButton.setVisibility(VISIBLE);
                    playButton.setImageResource(R.drawable.ic_play);
                }
                break;
        }
    }

    /******************************* IndicatorSeekBar Listener ****************************************/
    @Override
    public void onSeeking(SeekParams seekParams) {
        // Converts the bar back to a time for the label only: progress 250 with duration 200000
        // gives 50000.
        seekUpdate((int) (duration * seekBar.getProgress() / 1000.0f), true);
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        swiping = true;
        // The button stays hidden for the whole drag and returns with the next Play or Pause state
        // after release.
        playButton.setVisibility(INVISIBLE);
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        swiping = false;
        if (manager != null) {
            // Same progress-to-time conversion as onSeeking, now used for the real seek.
            long seekResult = (long) (duration * seekBar.getProgress() / 1000.0f);

            // A positive playRange caps seeking at playRange * 1000: with playRange 30, a release
            // at 45000 seeks to 30000.
            if (manager.playRange > 0 && seekResult > manager.playRange * 1000) {
                manager.seekTo(manager.playRange * 1000);
            } else {
                manager.seekTo(seekResult);
            }
        }
    }
}
