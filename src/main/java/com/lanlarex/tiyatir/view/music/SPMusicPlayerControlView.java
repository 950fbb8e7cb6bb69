/*
 * Music version of the base control view: no play button or gradient, the seek bar is raised and
 * made 40 dp tall, and the title is centred 50 dp from the top. setMode is overridden with an
 * empty body, so mode changes do not reach the base behaviour.
 */
package com.lanlarex.tiyatir.view.music;

import android.content.Context;

import com.lanlarex.tiyatir.base.player.SPBaseControlView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPDPLayout;

public class SPMusicPlayerControlView extends SPBaseControlView {
    public SPMusicPlayerControlView(Context context) {
        super(context);
        hidePlayButton = true;
    }

    @Override
    public void setupControlView() {
        super.setupControlView();
        gradientView.setVisibility(GONE);
        SPDPLayout.update(seekBar).marginBottom(100).height(40);
        SPDPLayout.init(titleView).topToTopOf(view, 50).centerX(view);
    }

    @Override
    public void setMode(SPConstant.PlayerMode mode) {

    }
}
