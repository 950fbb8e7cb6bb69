/*
 * Playback controls for a book, built for one BookControllerMode. Voice and VoiceText get a seek
 * bar between current and total time labels plus a button row. Text gets only the button row. The
 * buttons call into the shared SPAudioPlayer. EventBus state messages drive updateState. While the
 * player is Playing, a Handler loop of message 2002 reads the current time each second and moves
 * the bar; Paused stops the loop. The bar runs from 0 to 1000 and maps onto duration. A drag
 * suppresses the polled updates until release, then seeks, capped at playRange seconds when that
 * is positive.
 */
package com.lanlarex.tiyatir.view.book;

import android.content.Context;
import android.os.Handler;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPFlexLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPMessage;
import com.warkiz.widget.Builder;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPBookPlayerController extends SPConstraintLayout implements OnSeekChangeListener {
    IndicatorSeekBar seekBar;
    SPTextView currentTimeView;
    SPTextView totalTimeView;

    SPFlexLayout buttonContainer;
    SPImageButton playPauseBtn;
    public SPImageButton back10secBtn;
    SPImageButton nextBtn;
    SPImageButton prevBtn;
    SPImageButton listBtn;
    SPImageButton settingBtn;
    SPImageButton likeBtn;
    /**
     * Book used only by the like button; stays null until setBook is called, and then likes are
     * ignored.
     */
    SPBook book;

    /**
     * Times in milliseconds, as the 10 * 1000 rewind step and the playRange * 1000 cap show.
     * current holds the last polled position only.
     */
    long duration = 0;
    long current = 0;
    /**
     * True between the start and stop of a touch drag on the seek bar; it keeps the polled
     * position from moving the thumb under the finger.
     */
    boolean swiping = false;

    Handler handler;
    SPAudioPlayer player;
    SPConstant.BookControllerMode mode;

    public SPBookPlayerController(Context context, SPConstant.BookControllerMode mode) {
        super(context);
        // The handler and the player are set up before setup(), because setup calls updateState
        // and updateDuration for the Voice and VoiceText modes, and these read both.
        this.mode = mode;
        // refreshes the playback position once per second while playing
        handler = new Handler(msg -> {
            switch (msg.what) {
                // Each 2002 message refreshes the position and sends the next one a second later.
                // The chain ends only when updateState or onDetachedFromWindow removes the pending
                // message.
                case 2002:
                    seekUpdate((int) player.getCurrentTime(), false, true);
                    handler.sendEmptyMessageDelayed(2002, 1000);
                    break;
            }
            return true;
        });

        EventBus.getDefault().register(this);
        player = SPAudioPlayer.getInstance(context);

        setup();
    }

    public void setBook(SPBook book) {
        this.book = book;
    }

    @Override
    public void setup() {
        super.setup();

        addContainer();
        // A max of 1000 makes progress a per-mille of duration; seekUpdate and the drag handlers
        // convert with the same factor.
        Builder builder = IndicatorSeekBar.with(getContext())
                .indicatorColor(SPColor.white)
                .trackBackgroundColor(SPColor.getColorWithAlpha(0.3f, SPColor.black))
                .trackProgressColor(SPColor.primary)
                .trackRoundedCorners(true)
                .trackBackgroundSize(2)
                .trackProgressSize(2)
                .thumbSize(16)
                .min(0)
                .max(1000);

        seekBar = builder.onlyThumbDraggable(false)
                .indicatorTextSize(16)
                .showIndicatorType(0)
                .thumbColor(SPColor.primary)
                .build();

        seekBar.setOnSeekChangeListener(this);
        // Forced left-to-right so progress grows rightwards even in a right-to-left layout.
        seekBar.setLayoutDirection(LAYOUT_DIRECTION_LTR);

        currentTimeView = new SPTextView(getContext(), 7, SPColor.text);
        totalTimeView = new SPTextView(getContext(), 7, SPColor.text);
        currentTimeView.setText("00:00");
        totalTimeView.setText("00:00");

        buttonContainer = new SPFlexLayout(getContext());
        buttonContainer.justifyContent(SPConstant.JustifyContent.SpaceBetween);

        playPauseBtn = new SPImageButton(getContext(), R.drawable.ic_book_play, true);
        playPauseBtn.setOnClickListener(v -> player.playPause());
        nextBtn = new SPImageButton(getContext(), R.drawable.ic_book_next, true);
        nextBtn.setOnClickListener(v -> player.playNext());
        prevBtn = new SPImageButton(getContext(), R.drawable.ic_book_prev, true);
        prevBtn.setOnClickListener(v -> player.playPrevious());
        back10secBtn = new SPImageButton(getContext(), R.drawable.ic_book_download, true);
        // Rewinds 10 seconds, clamped at zero: at 4000 ms, 4000 - 10000 is -6000, so it seeks to
        // 0.
        back10secBtn.setOnClickListener(v -> player.seek(Math.max(player.getCurrentTime() - 10 * 1000, 0)));
        listBtn = new SPImageButton(getContext(), R.drawable.ic_book_reader_list, true);
        listBtn.setOnClickListener(v -> {
            if(player.listener != null) {
                player.listener.onShowList();
            }
        });
        settingBtn = new SPImageButton(getContext(), R.drawable.ic_book_reader_setting, true);
        settingBtn.setOnClickListener(v -> {
            if(player.listener != null) {
                player.listener.onSetting();
            }
        });

        likeBtn = new SPImageButton(getContext(), R.drawable.ic_book_like, true);
        likeBtn.setOnClickListener(v -> {
            if(book != null) {
                book.like(b -> {
                    if(b) {
                        likeBtn.setImageResource(R.drawable.ic_book_liked);
                    } else {
                        likeBtn.setImageResource(R.drawable.ic_book_like);
                    }
                });
            }
        });

        // The button set depends on the mode: Text has no play/pause, VoiceText adds it, and Voice
        // (also the fallback for any other mode) swaps list and setting for like and
        // back-10-seconds.
        SPImageButton[] buttons = null;

        switch (mode) {
            case Text:
                buttons = new SPImageButton[]{
                        listBtn, nextBtn, prevBtn, settingBtn
                };
                break;
            case VoiceText:
                buttons = new SPImageButton[]{
                        listBtn, nextBtn, playPauseBtn, prevBtn, settingBtn
                };
                break;
            case Voice:
            default:
                buttons = new SPImageButton[]{
                        likeBtn, nextBtn, playPauseBtn, prevBtn, back10secBtn
                };
                break;
        }

        // Only modes with audio get the seek bar and time labels; they also sync the icon and
        // total time at once from the player's current state.
        switch (mode) {
            case Voice:
            case VoiceText: {
                view.addViews(seekBar, currentTimeView, totalTimeView, buttonContainer);

                SPDPLayout.init(buttonContainer)
                        .widthMatchParent().heightWrapContent()
                        .topToBottomOf(seekBar, 10);

                SPDPLayout.init(seekBar)
                        .rtlOnly()
                        .topToTopOf(view)
                        .widthMatchConstraint()
                        .leftToRightOf(currentTimeView).rightToLeftOf(totalTimeView).height(50);

                SPDPLayout.init(currentTimeView).rtlOnly().leftToLeftOf(view, 20).centerY(seekBar);
                SPDPLayout.init(totalTimeView).rtlOnly().rightToRightOf(view, 20).centerY(seekBar);

                updateState();
                updateDuration();
            }
            break;
            case Text: {
                view.addViews(buttonContainer);

                SPDPLayout.init(buttonContainer)
                        .widthMatchParent().heightWrapContent()
                        .topToTopOf(view);
            }
            break;
        }

        // The play/pause button is 70 units and every other button is 50, so it stands out in the
        // space-between row.
        for(SPImageButton button : buttons) {
            if(button == playPauseBtn) {
                SPDPLayout.init(button).size(70);
            } else {
                SPDPLayout.init(button).size(50);
            }
        }

        buttonContainer.addFlexViews(buttons);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The isRegistered check keeps a later detach from unregistering a second time.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if(handler != null) {
            // Clearing the queue stops the one-second loop. The null handler makes later
            // updateState calls skip the loop, and the 2002 callback does not run again after
            // this.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Subscribe
    public void onSPMessage(SPMessage messageObject) {
        switch (messageObject.type) {
            case AudioPlayerUpdateState: {
                updateState();
            }
            break;
        }
    }

    public void updateState() {
        // Prepared refreshes the total time. Playing restarts the polling loop and shows the pause
        // icon. Paused stops the loop and shows the play icon. Other states change nothing.
        switch (player.state) {
            case Prepared: {
                updateDuration();
            }
            break;
            case Playing: {
                if(handler != null) {
                    // Pending messages are removed before one is sent, so repeated Playing events
                    // keep a single polling chain instead of starting parallel ones.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(2002);
                }
                playPauseBtn.setImageResource(R.drawable.ic_book_pause);
            }
            break;
            case Paused: {
                if(handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                playPauseBtn.setImageResource(R.drawable.ic_book_play);
            }
            break;
        }
    }

    public void resetInfo() {
        currentTimeView.setText("00:00");
        totalTimeView.setText("00:00");
        seekBar.setProgress(0);
    }

    /**
     * direct is true for drag previews, which must show even while swiping. updateProgress is
     * false when the bar is already at the position.
     */
    public void seekUpdate(int newPosition, boolean direct, boolean updateProgress) {
        if(!swiping || direct) {
            currentTimeView.setText(SPUtils.stringForTime(newPosition));

            if(updateProgress) {
                // Position as per-mille of duration: 30000 of 120000 gives 250. With duration 0
                // and position 0 the result is NaN, and the bar is set to 0 instead.
                float progress = (newPosition * 1.0f / (duration * 1.0f)) * 1000.0f;
                if(!Double.isNaN(progress)) {
                    seekBar.setProgress(progress);
                } else {
                    seekBar.setProgress(0);
                }
            }
        }

        // Only polled updates record current; drag previews leave it at the last real position.
        if(!direct) {
            current = newPosition;
        }
    }

    public void updateDuration() {
        duration = player.getDuration();
        totalTimeView.setText(SPUtils.stringForTime((int)duration));
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Shows the time under the thumb during a drag: progress 500 with duration 120000 gives
        // 60000.
        seekUpdate((int) (duration * seekBar.getProgress() / 1000.0f), true, false);
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        swiping = true;
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        swiping = false;
        if(player != null) {
            long position = (long) (duration * seekBar.getProgress() / 1000.0f);
            // playRange is in seconds and limits how far a drag may seek. With playRange 60, a
            // drag to 90000 ms seeks to 60000 ms instead; a playRange of 0 or less means no limit.
            if(player.playRange > 0 && position > player.playRange * 1000) {
                player.seek(player.playRange * 1000);
            } else {
                player.seek(position);
            }
        }
    }
}
