/*
 * Shows a "continue" card for whatever is stored as currently playing. An audiobook chapter stored
 * under "playing_book_media" takes priority over a movie stored under "playing_movie", and the
 * card stays hidden when neither is stored. setupView builds the layout hidden, and setData reads
 * local storage to fill the title and poster. While attached to a window, the view re-reads
 * storage each time an AudioPlayerUpdateMedia message arrives on the default EventBus.
 */
package com.lanlarex.tiyatir.view.book;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMovie;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPPlayingBook extends SPBaseImageItem<SPBaseModel> {
    SPButton continueBtn;

    public SPPlayingBook(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        // The button is made non-clickable so it works only as a label and does not take taps
        // itself.
        continueBtn = new SPButton(getContext(), R.string.continue_play, 6, SPColor.primary, SPColor.getColorWithAlpha(0.2f, SPColor.primary));
        continueBtn.setClickable(false);
        view.addViews(continueBtn);
        view.setBackgroundColor(SPColor.getColorWithAlpha(0.1f, SPColor.primary));
        SPDPLayout.init(this).widthMatchParent().heightWrapContent().padding(5, 15);
        SPDPLayout.init(view).radius(15).widthMatchParent().padding(10);
        SPDPLayout.init(poster).size(60).radius(30).rightToRightOf(view);
        // The title stretches across the gap between the poster on the right and the button on the
        // left, with 15 and 10 of spacing.
        SPDPLayout.init(title).centerY(poster).rightToLeftOf(poster, 15).widthMatchConstraint().leftToRightOf(continueBtn, 10);
        SPDPLayout.init(continueBtn).centerY(poster).width(80).height(36).radius(18).leftToLeftOf(view);
        // The card starts collapsed and only becomes visible once setData finds stored media.
        view.setVisibility(GONE);
        hideRipple();
    }

    @Override
    public void setData(SPBaseModel data) {
        // The passed model only goes to the base class, and the shown content comes entirely from
        // local storage.
        super.setData(data);

        // 有声书章节
        SPBookChapter localMedia = ((SPBookChapter)SPUtils.getLocalData("playing_book_media", SPBookChapter.class));
        // A stored chapter wins, and the early return keeps a stored movie from overwriting it.
        if (localMedia != null) {
            title.setText(localMedia.subTitle + " " + localMedia.name);
            Picasso.get().load(localMedia.getPosterUrl("middle")).into(poster);
            view.setVisibility(VISIBLE);
            return;
        }

        // 正在播放的影片
        SPMovie localMovie = ((SPMovie)SPUtils.getLocalData("playing_movie", SPMovie.class));
        if (localMovie != null) {
            title.setText(localMovie.name + " " + localMovie.last_episode_title);
            Picasso.get().load(localMovie.getPosterUrl("middle")).into(poster);
            view.setVisibility(VISIBLE);
            return;
        }
        // Reached only when neither key holds data, so a card shown earlier is hidden again.
        view.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // attach from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here stops a detached view from receiving messages and lets the bus drop
        // its reference to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSPMessage(SPMessage message) {
        if (message.type == SPConstant.MessageType.AudioPlayerUpdateMedia) {
            // A fresh empty model is enough because setData takes its content from storage, not
            // from its argument.
            setData(new SPBaseModel());
        }
    }
}
