/*
 * Fullscreen controls for short videos. They hide the AirPlay and quality buttons when the
 * controls are built and again after every setMode call to the parent. The speed button is placed
 * beside the play button instead.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPDPLayout;

public class SPShortFullscreenControlView extends SPVideoPlayerControlView{

    public SPShortFullscreenControlView(Context context) {
        super(context);
    }

    @Override
    public void setup() {
        super.setup();
    }

    @Override
    public void setupControlView(){
        super.setupControlView();
        airplayBtn.setVisibility(GONE);
        qualityButton.setVisibility(GONE);
        // clear() drops the speed button's inherited constraints. It is then re-placed at 44
        // square, centred on the play button and 50 in from the right edge.
        SPDPLayout.init(speedButton).clear().rtlOnly().size(44).centerY(playButton).rightToRightOf(view,50).padding(10);
    }

    @Override
    public void setMode(SPConstant.PlayerMode mode){
        super.setMode(mode);
        airplayBtn.setVisibility(GONE);
        qualityButton.setVisibility(GONE);
    }
}
