/*
 * Runs audio playback in the background as a media browser service built around the shared
 * SPAudioPlayer singleton. Three outputs are wired to the player: a media session for system and
 * headset controls, a foreground notification built from the mini_player layout, and a broadcast
 * receiver that turns notification button taps back into player calls. Player changes arrive as
 * SPMessage events on EventBus and are moved to the UI thread, where they refresh the notification
 * and push metadata or playback state to the session. Browsing grants a root only to this app's
 * own package.
 */
package com.lanlarex.tiyatir.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.activity.SPHomeActivity;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPNotification;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMedia;
import com.lanlarex.tiyatir.model.SPMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPTiyatirPlayerService extends MediaBrowserServiceCompat {

    /**
     * Shared request code for every PendingIntent built in showInfo, and the base for the extra
     * values below.
     */
    private final int REQUEST_CODE = 30010;
    private final int NOTIFICATION_ID = 10011;

    private final String MUSIC_NOTIFICATION_ACTION_PLAY = "tiyatir_musicnotificaion.To.PLAY";
    private final String MUSIC_NOTIFICATION_ACTION_NEXT = "tiyatir_musicnotificaion.To.NEXT";
    private final String MUSIC_NOTIFICATION_ACTION_CLOSE = "tiyatir_musicnotificaion.To.CLOSE";

    private final String MUSIC_NOTIFICAION_INTENT_KEY = "type";
    /**
     * The extra values work out to 30011 for play, 30012 for next and 30013 for close.
     */
    private final int MUSIC_NOTIFICATION_VALUE_PLAY = REQUEST_CODE + 1;
    private final int MUSIC_NOTIFICATION_VALUE_NEXT = REQUEST_CODE + 2;
    private final int MUSIC_NOTIFICATION_VALUE_CLOSE = REQUEST_CODE + 3;

    SPAudioPlayer player;

    RemoteViews remoteViews;
    NotificationManager notificationManager;

    MediaSessionCompat mSession;

    private Intent play = null;
    private Intent next = null;
    private Intent close = null;
    private PendingIntent musicPendIntent = null;
    /**
     * Last rounded poster, kept so each showInfo redraw can reuse it; null until the first poster
     * load succeeds.
     */
    Bitmap currentPoster;
    /**
     * Kept in a field so the target stays strongly reachable while Picasso loads, since Picasso
     * holds targets weakly.
     */
    private Target posterTarget;

    BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        player = SPAudioPlayer.getInstance(this);

        // The session comes first, and setupNotification runs before setupReceiver, so the service
        // is already in the foreground when the buttons become live.
        setupMediaSession();
        setupNotification();
        setupReceiver();

        // Registered last, so no event handler can run before mSession and remoteViews exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pairs with registerReceiver in setupReceiver; onCreate registers both EventBus and the
        // receiver.
        unregisterReceiver(receiver);
    }

    public void setupMediaSession() {
        mSession = new MediaSessionCompat(this, "SPPlayerService");
        mSession.setCallback(new MediaSessionCallback());
        // Publishes the session token to MediaBrowser clients that connect to this service.
        setSessionToken(mSession.getSessionToken());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setActive(true);
    }

    public void setupNotification() {
        notificationManager = new SPNotification(this).getmManager();
        // One RemoteViews instance is created here and then changed in place on every showInfo
        // call.
        remoteViews = new RemoteViews("com.lanlarex.tiyatir", R.layout.mini_player);
        // These intents carry only an action for now; showInfo adds the "type" extra before
        // wrapping each one in a PendingIntent.
        play = new Intent();
        play.setAction(MUSIC_NOTIFICATION_ACTION_PLAY);
        next = new Intent();
        next.setAction(MUSIC_NOTIFICATION_ACTION_NEXT);
        close = new Intent();
        close.setAction(MUSIC_NOTIFICATION_ACTION_CLOSE);

        // Puts the service into the foreground right away, even while there is no current media.
        showInfo();
    }

    public void setupReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives -1, which the status > 0 check drops; values other than
                // the three known ones fall through the switch and are ignored.
                int status = intent.getIntExtra(MUSIC_NOTIFICAION_INTENT_KEY, -1);
                if (status > 0) {
                    switch (status) {
                        case MUSIC_NOTIFICATION_VALUE_PLAY:
                            player.playPause();
                            break;
                        case MUSIC_NOTIFICATION_VALUE_NEXT:
                            player.playNext();
                            break;
                        // Close pauses playback, removes the notification, leaves the foreground
                        // and stops the service; onDestroy then unregisters the receiver.
                        case MUSIC_NOTIFICATION_VALUE_CLOSE:
                            player.pause();
                            notificationManager.cancel(NOTIFICATION_ID);
                            stopForeground(true);
                            stopSelf();
                            break;
                    }
                }
            }
        };
        // The filter matches only the three notification actions, so the receiver sees nothing
        // else.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MUSIC_NOTIFICATION_ACTION_PLAY);
        filter.addAction(MUSIC_NOTIFICATION_ACTION_NEXT);
        filter.addAction(MUSIC_NOTIFICATION_ACTION_CLOSE);
        registerReceiver(receiver, filter);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Any other package gets null, which MediaBrowserServiceCompat treats as refusing the
        // connection.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    @Subscribe
    public void onSPMessage(SPMessage message) {
        // Only the two player events are handled; any other message type is ignored.
        switch (message.type) {
            case AudioPlayerUpdateMedia: {

                // The subscriber runs on the posting thread, so RemoteViews and session updates
                // are moved onto the main thread.
                ThreadUtils.runOnUiThread(() -> {
                    showInfo();
                    updateMetadata();
                });
            }
            break;
            case AudioPlayerUpdateState: {
                ThreadUtils.runOnUiThread(() -> {
                    showInfo();
                    // player.state is read when the lambda runs, not when the event was posted.
                    updatePlaybackState(player.state);
                });
            }
            break;
        }
    }

    private void updateMetadata() {

        // With no current media, the session keeps whatever metadata it had before.
        SPMedia media = player.getCurrentMedia();
        if (media == null) return;

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, media.name);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, media.subTitle);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, media.name);

        MediaMetadataCompat mMeta = builder.build();
        mSession.setMetadata(mMeta);

        // The poster loads asynchronously. When it arrives, the text-only metadata set above is
        // replaced by a version with the rounded poster (8dp corners), and the notification image
        // is updated. If loading fails, the text-only metadata stays in place.
        posterTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Corners are rounded with an 8dp radius, converted to pixels before use.
                currentPoster = SPUtils.getRoundedCornerBitmap(bitmap, SPUtils.dp2px(8));

                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, media.name);
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, media.subTitle);
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, media.name);

                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, currentPoster);
                MediaMetadataCompat mMeta = builder.build();
                mSession.setMetadata(mMeta);
                remoteViews.setImageViewBitmap(R.id.mini_player_poster, currentPoster);
                showInfo();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Requests the poster URL for the "middle" key; the load ends in posterTarget.
        Picasso.get().load(media.getPosterUrl("middle")).into(posterTarget);
    }

    private void updatePlaybackState(SPConstant.PlayerState state) {

        // playIndex is passed as the position field of the playback state.
        long index = player.playIndex;

        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder().setActions(getAvailableActions());

        // Only Playing and Paused set a state, at speed 1 and stamped with elapsedRealtime; any
        // other state leaves the builder's default.
        switch (state) {
            case Playing:
                builder.setState(PlaybackStateCompat.STATE_PLAYING, index, 1, SystemClock.elapsedRealtime());
                break;
            case Paused:
                builder.setState(PlaybackStateCompat.STATE_PAUSED, index, 1, SystemClock.elapsedRealtime());
                break;
        }

        mSession.setPlaybackState(builder.build());
    }

    /**
     * Rebuilds and reposts the whole notification from the current player state; it runs from
     * setupNotification, from each player event and after a poster loads.
     */
    private void showInfo() {
        SPMedia media = player.getCurrentMedia();
        SPConstant.PlayerState state = player.state;
        // Without media, the views keep their earlier text and image, but the click intents are
        // still reattached.
        if (media != null) {
            remoteViews.setTextViewText(R.id.mini_player_title, media.name);
            remoteViews.setTextViewText(R.id.mini_player_sub_title, media.subTitle);

            remoteViews.setImageViewBitmap(R.id.mini_player_poster, currentPoster);

            // The button shows the pause icon while playing and the play icon in every other
            // state.
            if (state == SPConstant.PlayerState.Playing) {
                remoteViews.setImageViewResource(R.id.mini_player_play, R.drawable.ic_mini_pause);
            } else {
                remoteViews.setImageViewResource(R.id.mini_player_play, R.drawable.ic_mini_play);
            }
        }

        // All three broadcasts share request code 30010, but their actions differ, so each gets
        // its own PendingIntent; FLAG_UPDATE_CURRENT overwrites the extras of an existing one.
        play.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_PLAY);
        PendingIntent playPendIntent = PendingIntent.getBroadcast(
                this, REQUEST_CODE, play, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mini_player_play, playPendIntent);

        next.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_NEXT);
        PendingIntent nextPendIntent = PendingIntent.getBroadcast(
                this, REQUEST_CODE, next, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mini_player_next, nextPendIntent);

        close.putExtra(MUSIC_NOTIFICAION_INTENT_KEY, MUSIC_NOTIFICATION_VALUE_CLOSE);
        PendingIntent closePendIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, close, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mini_player_close, closePendIntent);

        Intent intent = new Intent(this, SPHomeActivity.class);
        intent.putExtra("from", "miniPlayer");
        // Tapping the poster, the title or the subtitle opens SPHomeActivity with from=miniPlayer.
        PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mini_player_poster, contentIntent);
        remoteViews.setOnClickPendingIntent(R.id.mini_player_title, contentIntent);
        remoteViews.setOnClickPendingIntent(R.id.mini_player_sub_title, contentIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "subat_02");
        builder.setContent(remoteViews)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setTicker("播放新的一首歌")
                .setLargeIcon(currentPoster)
                .setContentIntent(contentIntent)
                .setContentTitle(media != null ? media.subTitle : "Tiyatir")
                .setContentText(media != null ? media.name : "")
                .setSmallIcon(R.mipmap.ic_launcher);

        Notification mNotification = builder.build();
        // Assigning here replaces all flags the builder set with FLAG_ONGOING_EVENT alone.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        // Reusing NOTIFICATION_ID means each call updates the same notification in place instead
        // of adding a new one.
        startForeground(NOTIFICATION_ID, mNotification);
    }

    /**
     * Bitmask of transport actions advertised to controllers with each playback state.
     */
    private long getAvailableActions() {
        return PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY;
    }

    /**
     * Static, so it holds no reference to the service; it reaches the player through the singleton
     * using SPUtils.getContext().
     */
    public static final class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
        }

        @Override
        public void onPlayFromSearch(final String query, final Bundle extras) {
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
        }

        @Override
        public void onPlay() {
            // onPlay and onPause both toggle via playPause, so each one assumes the player is in
            // the opposite state.
            SPAudioPlayer.getInstance(SPUtils.getContext()).playPause();
        }

        @Override
        public void onPause() {
            SPAudioPlayer.getInstance(SPUtils.getContext()).playPause();
        }

        @Override
        public void onStop() {
            SPAudioPlayer player = SPAudioPlayer.getInstance(SPUtils.getContext());
            // Toggles only while playing, so stopping a paused player leaves it paused.
            if (player.state == SPConstant.PlayerState.Playing)
                player.playPause();
        }

        @Override
        public void onSkipToNext() {
            SPAudioPlayer.getInstance(SPUtils.getContext()).playNext();
        }

        @Override
        public void onSkipToPrevious() {
            SPAudioPlayer.getInstance(SPUtils.getContext()).playPrevious();
        }

        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {
        }
    }
}
