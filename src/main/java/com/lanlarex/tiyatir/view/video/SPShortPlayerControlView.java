/*
 * Short-video controls: the overlay stays invisible while playing and fades in only in the Pause
 * state. A tap anywhere on the control toggles playback. During a seek drag, a centred monospace
 * label shows the target time; it appears on touch start, hides on release, and playback then
 * resumes.
 */
package com.lanlarex.tiyatir.view.video;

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

    protected SPTextView extraInfoView;

    public SPShortPlayerControlView(Context context) {
        super(context);
    }

    @Override
    public void setupControlView() {
        super.setupControlView();
        SPDPLayout.update(seekBar).marginBottom(20).height(40);
        // Starts hidden; setState shows the overlay only for Pause.
        view.setVisibility(INVISIBLE);
        // The whole control surface acts as the play/pause tap target.
        setOnClickListener(v->manager.playPause());

        extraInfoView = new SPTextView(getContext(),8.f, SPColor.white);
        extraInfoView.setBackgroundColor(SPColor.glass);
        extraInfoView.setRadius(6.f);
        extraInfoView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        extraInfoView.setVisibility(INVISIBLE);
        extraInfoView.setText("00:00");
        // Monospace glyphs keep the label's width steady as the digits change while dragging.
        extraInfoView.setTypeface(Typeface.MONOSPACE);

        titleView.setVisibility(GONE);
        view.addViews(extraInfoView);

        SPDPLayout.update(gradientView).height(150);
        SPDPLayout.init(extraInfoView).padding(6,2).center(view);
        SPDPLayout.update(playButton).size(60);
    }

    @Override
    public void seekUpdate(int progress, boolean dragging) {
        super.seekUpdate(progress, dragging);
        if(dragging){
            // Only drag movements rewrite the label; progress is formatted by stringForTime.
            extraInfoView.setText(SPUtils.stringForTime(progress));
        }
    }

    @Override
    public void setState(SPConstant.PlayerState state) {
        super.setState(state);
        switch (state){
            case Pause:
                SPAnimate.init(view).show(100);
                break;
            // Every state other than Pause hides the overlay.
            default:
                SPAnimate.init(view).hide(100);
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        this.extraInfoView.setVisibility(VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        this.extraInfoView.setVisibility(INVISIBLE);
        // Playback resumes after any seek, even if the video was paused before the drag.
        manager.play();
    }
}
