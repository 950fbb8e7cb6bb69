/*
 * Coordinates Android audio focus between the shared audio player and the movie player, acting as
 * its own focus listener. requestAudioFocus pauses audio that is already playing when video asks
 * for focus, then requests permanent focus on the music stream. On any loss it pauses
 * currentManager and whichever shared player is playing, and records that in the two flags. On a
 * later gain it resumes only the players those flags mark. One instance is shared through
 * getInstance.
 */
package com.lanlarex.tiyatir.helper;

import android.content.Context;
import android.media.AudioManager;

import com.lanlarex.tiyatir.general.SPConstant;

public class AudioFocus implements AudioManager.OnAudioFocusChangeListener {
    Context mContext;
    /**
     * Created lazily with double-checked locking, so the Context from the first getInstance call
     * is kept for the life of the process.
     */
    private static volatile AudioFocus mInstance = null;
    // 音频管理器，它用来运音量
    private AudioManager audioManager;

    //播放视频
    private boolean isPausedByFocusLossTransientVideo = false;

    //播放音乐
    private boolean isPausedByFocusLossTransientAudio = false;

    /**
     * Set by callers; it is paused on every focus loss but never resumed on gain.
     */
    public SPPlayerManager currentManager;


    public AudioFocus(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mContext = context;

    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static AudioFocus getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AudioFocus.class) {
                if (mInstance == null) {
                    mInstance = new AudioFocus(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * For video, playing audio is paused first so both players do not sound together. Returns true
     * only for AUDIOFOCUS_REQUEST_GRANTED; any other result gives false.
     */
    public boolean requestAudioFocus(boolean isVideo) {
        if (isVideo){
            if (SPAudioPlayer.getInstance(mContext).player.isPlaying()){
                SPAudioPlayer.getInstance(mContext).pause();
            }
        }
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The pause flags are left as they are, so a later gain can still resume a player paused
     * earlier.
     */
    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Values not listed, such as the duck-able transient loss, fall to default and change
        // nothing.
        switch (focusChange) {
            // Each flag is cleared before resuming, so a repeated gain does not call play twice.
            case AudioManager.AUDIOFOCUS_GAIN:
                // 重新获得焦点
                if (isPausedByFocusLossTransientAudio) {
                    isPausedByFocusLossTransientAudio = false;
                    SPAudioPlayer.getInstance(mContext).play();
                }
                if (isPausedByFocusLossTransientVideo) {
                    isPausedByFocusLossTransientVideo = false;
                    SPPlayerManager.getMoviePlayer(mContext).play();
                }
                break;
            // Permanent and transient losses are handled alike, so even a permanent loss marks
            // players for resumption on a later gain.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (currentManager!=null) {
                    currentManager.pause();
                }
                // Flags are reset so they describe only this loss. A second loss while a player is
                // already paused leaves its flag false, so the next gain does not resume it.
                if (isPausedByFocusLossTransientAudio) {
                    isPausedByFocusLossTransientAudio = false;
                }
                if (isPausedByFocusLossTransientVideo) {
                    isPausedByFocusLossTransientVideo = false;
                }

                //音频由播放到停止,当前位置保留
                if (SPAudioPlayer.getInstance(mContext).state == SPConstant.PlayerState.Playing) {
                    isPausedByFocusLossTransientAudio = true;
                    SPAudioPlayer.getInstance(mContext).pause();
                }
                //视频由播放到停止,当前位置保留
                if (SPPlayerManager.getMoviePlayer(mContext).isPlaying()) {
                    isPausedByFocusLossTransientVideo = true;
                    SPPlayerManager.getMoviePlayer(mContext).pause();
                }
                break;
            default:
                break;
        }
    }
}
