/*
 * Overlay controls for short-video playback: a tap anywhere toggles play and pause, and the
 * control bar is shown only while playback is paused. While the user drags the seek bar, a
 * centered label shows a time that forced seek updates keep current. Letting go of the bar hides
 * the label and resumes playback.
 */
package com.lanlarex.tiyatir.view.svideo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.base.player.SPBaseControlView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.warkiz.widget.IndicatorSeekBar;

public class SPShortPlayerControlView extends SPBaseControlView {
    public SPShortPlayerControlView(Context context) {
        super(context);
    }

    /**
     * Monospace time label centered over the video; it is visible only between
     * onStartTrackingTouch and onStopTrackingTouch.
     */
    protected SPTextView extraInfoView;

    @Override
    public void setupControlView() {
        super.setupControlView();
        SPDPLayout.update(seekBar).marginBottom(20).height(40);
        // Starts invisible; setState fades it in only when the player enters Pause.
        view.setVisibility(INVISIBLE);
        setOnClickListener(view -> manager.playPause());
        extraInfoView = new SPTextView(getContext(), 8, SPColor.white);
        extraInfoView.setBackgroundColor(SPColor.glass);
        extraInfoView.setRadius(6);
        extraInfoView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        extraInfoView.setVisibility(INVISIBLE);
        extraInfoView.setText("00:00");
        extraInfoView.setTypeface(Typeface.MONOSPACE);
        titleView.setVisibility(GONE);
        view.addViews(extraInfoView);
        SPDPLayout.update(gradientView).height(150);
        SPDPLayout.init(extraInfoView).padding(6, 2).center(view);
        SPDPLayout.update(playButton).size(60);
    }

    @Override
    public void seekUpdate(int currentPosition, boolean force) {
        super.seekUpdate(currentPosition, force);
        // Only forced updates rewrite the label, using the text from SPUtils.stringForTime.
        if (force) {
            extraInfoView.setText(SPUtils.stringForTime(currentPosition));
        }
    }

    @Override
    public void setState(SPConstant.PlayerState state) {
        super.setState(state);
        // Pause shows the controls and every other state hides them, both through SPAnimate with
        // 100 as the argument.
        switch (state) {
            case Pause:
                SPAnimate.init(view).show(100);
                break;
            default:
                SPAnimate.init(view).hide(100);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        extraInfoView.setVisibility(VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        extraInfoView.setVisibility(INVISIBLE);
        // Playback resumes after any drag, even if the video was paused before the drag began.
        manager.play();
    }
}
