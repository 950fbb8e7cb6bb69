/*
 * Extends the ijk Exo2 player to expose its last reported playback state; the state-change
 * override only delegates to the parent.
 */
package com.lanlarex.tiyatir.helper;

import android.content.Context;

import tv.danmaku.ijk.media.exo2.IjkExo2MediaPlayer;

public class SPPlayer extends IjkExo2MediaPlayer {
    public SPPlayer (Context context) {
        super (context);
    }

    public int getState () {
        return lastReportedPlaybackState;
    }

    @Override
    public void onPlayerStateChanged (boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged (playWhenReady, playbackState);
    }
}
