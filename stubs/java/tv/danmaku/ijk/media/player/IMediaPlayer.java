// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), not served by any
// registry: the player interface with only the members and listener interfaces this app uses.
// Own code.
package tv.danmaku.ijk.media.player;

import android.view.Surface;

public interface IMediaPlayer {
    void seekTo(long positionMs);

    void setSurface(Surface surface);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /** what: 701 buffering started, 702 buffering ended. */
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }
}
