/*
 * Base screen for playing a book: it builds the shared widgets (current-item label, VIP info and
 * button, share button, player controller), sets itself as listener on the player from
 * SPAudioPlayer.getInstance, and listens on EventBus for media, purchase and share messages.
 * setupView must run before loadData, because loadData reads this.book.id. loadData ends in
 * loadBook. loadBook either reapplies the player's stored config for the same play list, or
 * replaces the player's list, book and index and starts playback. Play configs reach
 * onGetPlayConfig, which decides which VIP and share controls are visible.
 */
package com.lanlarex.tiyatir.fragment.book;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.helper.SPVipUtil;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPConfig;
import com.lanlarex.tiyatir.model.SPMedia;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.view.book.SPBookPlayerController;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPBookPlayerBaseFragment extends SPBaseFragment implements SPAudioPlayer.Listener {
    SPBook book;
    SPAudioPlayer player;
    SPBookPlayerController controller;
    SPTextView currentItemView;
    SPButton vipButton;
    SPTextView vipInfo;
    SPImageTextButton shareButton;
    // Picasso holds targets weakly, so this one is kept here until it is called.
    Target shareTarget;

    /**
     * Registration here is paired with the unregister in onDestroy, so messages can arrive from
     * creation until the fragment is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupView() {
        super.setupView();
        player = SPAudioPlayer.getInstance(getContext());
        player.setListener(this);
        // The book comes from the "book" param, and content_type is read from it below, so
        // setupView needs that param set.
        this.book = getParam(SPBook.class, "book");
        this.currentItemView = new SPTextView(getContext(), 8f, SPColor.primary);

        this.vipInfo = new SPTextView(getContext(), 7f, SPColor.text);
        this.vipInfo.setText(R.string.vip_content_info);
        // The VIP info, VIP button and share button all start hidden; only onGetPlayConfig makes
        // them visible.
        this.vipInfo.setVisibility(View.GONE);

        this.vipButton = new SPButton(getContext(), R.string.purchase_vip, 7, SPColor.white, SPColor.primary);
        this.vipButton.setOnClickListener(view -> {
            SPVipUtil.create(getContext()).showVipRule();
        });
        this.vipButton.setVisibility(View.GONE);

        this.shareButton = new SPImageTextButton(getContext(), R.drawable.ic_wechat_white, 7f, SPColor.white);
        this.shareButton.setBackgroundColor(SPColor.wechat);
        this.shareButton.textView.setText(R.string.share_free_play);
        this.shareButton.setStyle(SPConstant.ImageButtonStyle.Right);
        this.shareButton.setVisibility(View.GONE);
        // Builds a WeChat web-page message from the book's share link, name and description, then
        // waits for the poster before sending it.
        this.shareButton.setOnClickListener(view -> {
            if (this.book == null) return;

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = this.book.getShareWebLink();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = this.book.name;
            // When the cached config has share titles, one is picked at random to replace the book
            // name. With 3 titles, nextInt(3) gives index 0, 1 or 2. A missing config, a null
            // array or an empty array keeps the book name.
            SPConfig config = SPUtils.getLocalData("config", SPConfig.class);
            if (config != null && config.bookShareTitles != null) {
                String[] titles = config.bookShareTitles;
                if (titles.length > 0)
                    msg.title = titles[new Random().nextInt(titles.length)];
            }
            msg.description = this.book.description;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = 1;

            // The request is sent once the poster loads, as its thumbnail. If the load fails, it
            // is sent without one.
            Picasso.get().load(this.book.getPosterUrl("middle_play")).into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    req.message.setThumbImage(bitmap);
                    SPApplication.app().wechatApi.sendReq(req);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    SPApplication.app().wechatApi.sendReq(req);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        });

        // content_type: 2 = text only, 3 = voice with text, otherwise voice
        SPConstant.BookControllerMode mode = SPConstant.BookControllerMode.Voice;
        // Any content_type other than 2 or 3, including 1, keeps Voice mode.
        if (this.book.content_type == 2)
            mode = SPConstant.BookControllerMode.Text;
        else if (this.book.content_type == 3)
            mode = SPConstant.BookControllerMode.VoiceText;

        this.controller = new SPBookPlayerController(getContext(), mode);
        this.controller.setBook(book);

        // Shows what the player already has loaded: subTitle "Book" and name "Chapter 3" give
        // "Book Chapter 3". With no current media, the label stays empty until an
        // AudioPlayerUpdateMedia message arrives.
        SPMedia currentMedia = this.player.getCurrentMedia();
        if (currentMedia != null)
            this.currentItemView.setText(currentMedia.subTitle + " " + currentMedia.name);
    }

    /**
     * setupView assigns this.book from the "book" param, so a book set here before setupView runs
     * is replaced.
     */
    public void setBook(SPBook book) {
        this.book = book;
    }


    @Override
    public void loadData() {
        super.loadData();
        // Fetches the full book with its chapters by id. The fetched book replaces this.book but
        // takes the old last_index, so the resume position survives the refresh.
        SPApi.post(SPBook.class, "vbook@book.one").addParam("id", this.book.id)
                .addParam("modelConfig", "singleWithChapters")
                .onOne(book -> {
                    book.last_index = this.book.last_index;
                    this.book = book;
                    this.loadBook();
                })
                .onComplete((r) -> {
                    // A failed fetch loads the local book; a fetched one is loaded by onOne.
                    if (r.rc != 1)
                        this.loadBook();
                });
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Every chapter takes the book's poster and name, and the label shows that name as the
     * subTitle. book.chapters must be non-null here. A preview adds a trial chapter at index 0,
     * which shifts every real chapter up by one.
     */
    public void loadBook() {
        for (SPBookChapter e : this.book.chapters) {
            e.poster = this.book.poster;
            e.subTitle = this.book.name;
        }

        if (this.book.preview != null) {
            SPBookChapter chapter = new SPBookChapter();
            chapter.name = SPUtils.getString(R.string.try_audio);
            chapter.subTitle = this.book.name;
            chapter.preview_url = "https://ali-static-cdn.tiyatir.com/" + this.book.preview;
            this.book.chapters.add(0, chapter);
        }

        // Playback is not restarted only when the player's list id matches this book and
        // content_type is 1. In that case the player's stored config is applied to the buttons
        // again. Otherwise the player gets this book's list and index, and playMedia starts.
        if (this.player.playListId.equals(this.book.getAbsoluteId()) && this.book.content_type == 1) {
            this.onGetPlayConfig(this.player.playConfig);
        } else {
            this.player.playListId = this.book.getAbsoluteId();
            this.player.book = this.book;
            this.player.mediaList = this.book.chapters;
            // The start index is the larger of last_index and a floor. The floor is 1 when there
            // is a preview and the book_preview_1 key for this id is stored, otherwise 0. With
            // last_index 0 and a heard preview, playback starts at 1 and skips the trial chapter.
            // With last_index 4, it starts at 4.
            int index = Math.max(this.book.last_index,
                    (this.book.preview != null && SPUtils.getLocalData("book_preview_1" + this.book.id) != null) ? 1 : 0);
            this.player.playIndex = index;
            this.player.playMedia();
        }
    }

    //------------------------------------audio-message----------------------------------------------

    @Subscribe
    public void onSPMessage(SPMessage msg) {
        switch (msg.type) {
            case AudioPlayerUpdateMedia: {
                // Marks the preview as heard for this book id. loadBook reads this key to skip the
                // trial chapter next time.
                SPUtils.setLocalData("book_preview_1" + this.book.id, "true");
                this.currentItemView.setText(this.player.getCurrentMedia().subTitle + " " + this.player.getCurrentMedia().name);
                break;
            }
            case PurchaseSuccess: {
                // After a purchase, playMedia runs again 100 ms later, posted through the root
                // view.
                view.postDelayed(() -> {
                    this.player.playMedia();
                }, 100);
                break;
            }
            case ShareComplete: {
                // Nothing happens without a play config. When require_share is above 0, the share
                // is reported to the server. Once it answers, the player calls clearNext and then
                // playMedia.
                if (this.player.playConfig == null) break;
                if (this.player.playConfig.require_share > 0) {
                    SPApi.post(Boolean.class, "movie@episode.share-complete").onOne((result) -> {
                        this.player.clearNext();
                        this.player.playMedia();
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //------------------------------------player-message----------------------------------------------

    @Override
    public void onGetPlayConfig(SPPlayConfig config) {
        // There are three states. play_range 0 with require_share above 0 shows the VIP and share
        // options with the share prompt. play_range 0 without it hides all three. Any other
        // play_range shows the VIP button and content info and hides sharing.
        if (config == null) return;

        if (config.play_range == 0) {
            if (config.require_share > 0) {
                this.shareButton.setVisibility(View.VISIBLE);
                this.vipButton.setVisibility(View.VISIBLE);

                this.vipInfo.setVisibility(View.VISIBLE);
                this.vipInfo.setText(R.string.vip_or_share_for_continue);

                // After one second the share button shakes, but only if it is still visible and
                // the fragment still has a context. The config or the attachment may have changed
                // during that second.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    if (this.shareButton.getVisibility() == View.VISIBLE && getContext() != null) {
                        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                        this.shareButton.startAnimation(shake);
                    }
                }, 1000);

            } else {
                this.vipButton.setVisibility(View.GONE);
                this.vipInfo.setVisibility(View.GONE);
                this.shareButton.setVisibility(View.GONE);
            }
        } else {
            this.vipButton.setVisibility(View.VISIBLE);
            this.vipInfo.setVisibility(View.VISIBLE);
            this.vipInfo.setText(R.string.vip_content_info);
            this.shareButton.setVisibility(View.GONE);
        }
    }
}
