/*
 * Shows one full-screen short video as a list item: a cover image, a column of like, share and
 * episode-list buttons, and an optional linked-movie card. The player is created only while the
 * view is attached to a window. setData fills the counters and the cover. onAttachedToWindow
 * builds the player manager, player view, control view and fullscreen button, applies
 * price-limited playback and starts setup. onDetachedFromWindow removes and releases them again.
 * Events reach the owning listener through onChildOnClick, identified by a view tag ("list",
 * "link", "fullscreen", "update_title") or a model named "complete"; startPlay, pause and replay
 * use playerManager directly, so they rely on a prior attach.
 */
package com.lanlarex.tiyatir.view.video;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.fragment.SPHomePlayerFragment;
import com.lanlarex.tiyatir.fragment.SPShortListPlayerFragment;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.helper.SPVipUtil;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Implements SPPlayerManager.Listener so the manager created on each attach can call back
 * onComplete, onPurchase, onStateChanged and videoRatioChanged.
 */
public class SPShortVideoViewItem extends SPBaseItem<SPShortVideo> implements SPPlayerManager.Listener {

    public SPConstraintLayout metaView;
    public SPImageView coverImageView;

    public SPImageTextButton likeBtn;
    public SPImageTextButton shareBtn;
    public SPImageTextButton listBtn;

    public SPImageTextButton fullscreenBtn;
    public SPPlayerManager playerManager;
    public SPShortPlayerControlView controlView;
    public SPVideoPlayerView playerView;
    /**
     * The same object given to setData; this item changes its like_count, autoplay and price in
     * place.
     */
    public SPShortVideo video;

    SPMovieLinkItem linkItem;
    /**
     * Picasso keeps only a weak reference to a Target, so this field is what keeps the share
     * callback reachable.
     */
    Target shareTarget;

    public SPShortVideoViewItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        addContainer();
        hideRipple();

        coverImageView = new SPImageView(getContext());
        coverImageView.setAdjustViewBounds(true);

        metaView = new SPConstraintLayout(getContext());

        likeBtn = new SPImageTextButton(getContext(), R.drawable.ic_like_short, 8, SPColor.white);
        likeBtn.textView.setTypeface(Typeface.DEFAULT);
        // Counts are adjusted locally from the reported state rather than reloaded: with 10 likes,
        // a like gives 11 and the red icon, and an unlike gives 9.
        likeBtn.setOnClickListener(v -> {
            SPLoading.getInstance(getContext()).show();
            video.like(isLiked -> {
                SPLoading.getInstance(getContext()).hide();
                if (isLiked) {
                    video.like_count += 1;
                    likeBtn.button.setImageResource(R.drawable.ic_liked_red);
                } else {
                    video.like_count -= 1;
                    likeBtn.button.setImageResource(R.drawable.ic_like_short);
                }
                likeBtn.textView.setText("" + video.like_count);
            });
        });

        shareBtn = new SPImageTextButton(getContext(), R.drawable.ic_share_short, 8, SPColor.white);
        shareBtn.textView.setTypeface(Typeface.DEFAULT);
        // The listener sits on the inner button, unlike the like and list buttons, and nothing
        // opens when SPLoginUtils.requireLogin returns true.
        shareBtn.button.setOnClickListener(v -> {
            if (SPLoginUtils.requireLogin(getContext(), true)) {
                return;
            }
            // title and icon are parallel arrays; entry i of each forms one sheet item, so both
            // must be reordered together.
            int title[] = {R.string.wechat_moment, R.string.wechat, R.string.link, R.string.report};
            int icon[] = {R.drawable.ic_bg_container_circle, R.drawable.ic_bg_container_wechat, R.drawable.ic_bg_container_link, R.drawable.ic_bg_container_reported};

            SPActionSheet.create(getContext())
                    .onClick(new ShareClick())
                    .share(title, icon)
                    .show();
        });

        listBtn = new SPImageTextButton(getContext(), R.drawable.ic_list_short, 8, SPColor.white);
        listBtn.setTag("list");
        // Hands the whole list model to the owner, which decides what to open for the "list" tag.
        listBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChildOnClick(listBtn, video.list);
            }
        });
        listBtn.textView.setTypeface(Typeface.DEFAULT);

        linkItem = new SPMovieLinkItem(getContext());
        linkItem.setVisibility(View.INVISIBLE);
        linkItem.setTag("link");
        linkItem.setOnClickListener(v -> {
            listener.onChildOnClick(linkItem, linkItem.movie);
        });

        metaView.addViews(likeBtn, shareBtn, listBtn, linkItem);
        view.addViews(coverImageView, metaView);

        SPDPLayout.init(this).widthMatchParent().heightMatchParent();
        SPDPLayout.init(view).widthMatchParent().heightMatchParent();

        SPDPLayout.init(metaView).widthMatchParent().heightMatchParent();

        // The buttons stack bottom-up, all right-aligned with listBtn: listBtn sits 10 from the
        // right and 50 above the bottom, shareBtn 15 above it, likeBtn 15 above that.
        SPDPLayout.init(likeBtn).rtlOnly()
                .width(50)
                .bottomToTopOf(shareBtn, 15)
                .rightToRightOf(listBtn);

        SPDPLayout.init(shareBtn).rtlOnly()
                .width(50)
                .bottomToTopOf(listBtn, 15)
                .rightToRightOf(listBtn);

        SPDPLayout.init(listBtn).rtlOnly()
                .width(50)
                .rightToRightOf(metaView, 10)
                .bottomToBottomOf(metaView, 50);

        // The 65 right margin clears the button column (50 wide plus a 10 margin) with 5 to spare,
        // so the card never runs under the buttons.
        SPDPLayout.init(linkItem).heightWrapContent().rtlOnly()
                .leftToLeftOf(metaView, 15)
                .rightToRightOf(metaView, 65)
                .bottomToBottomOf(metaView, 55)
                .widthMatchConstraint();

        SPDPLayout.init(coverImageView).widthMatchParent().heightMatchParent();
    }

    @Override
    public void setData(SPShortVideo data) {
        super.setData(data);
        this.video = data;

        likeBtn.textView.setText("" + video.like_count);
        shareBtn.textView.setText("" + video.share_count);
        listBtn.textView.setText("" + video.list.item_count);

        // The icon is chosen from the server's is_liked flag; later toggles come from the like
        // callback instead.
        if(video.is_liked) {
            likeBtn.button.setImageResource(R.drawable.ic_liked_red);
        } else {
            likeBtn.button.setImageResource(R.drawable.ic_like_short);
        }

        Picasso.get().load(video.getPosterUrl("normal")).into(coverImageView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hidden again on every attach so the card is only shown when this attach's url check
        // below passes.
        linkItem.setVisibility(View.INVISIBLE);

        playerManager = new SPPlayerManager(getContext());
        // autoplay is consumed once: copied into the manager, then cleared on the model so a later
        // re-attach does not start playback by itself.
        playerManager.autoPlay = video.autoplay;
        video.autoplay = false;
        playerManager.setListener(this);

        playerView = new SPVideoPlayerView(getContext());
        // Starts fully transparent so the cover stays visible; videoRatioChanged fades it in once
        // the video size is known.
        playerView.setAlpha(0);
        playerManager.playerView = playerView;

        controlView = new SPShortPlayerControlView(getContext());
        playerManager.controlView = controlView;
        controlView.manager = playerManager;

        fullscreenBtn = new SPImageTextButton(getContext(), R.drawable.ic_full_enter, 5, SPColor.white);
        fullscreenBtn.setStyle(SPConstant.ImageButtonStyle.Right);
        fullscreenBtn.textView.setText(R.string.fullscreen);
        fullscreenBtn.setBackgroundResource(R.drawable.short_fullscreen_btn_border);
        fullscreenBtn.setTag("fullscreen");

        SPDPLayout.init(fullscreenBtn.textView).clear().center(fullscreenBtn).padding(3, 2);
        SPDPLayout.init(fullscreenBtn.button).clear().padding(2).size(20).leftToRightOf(fullscreenBtn.textView).centerY(fullscreenBtn.textView);

        // Pauses first, then passes the url and current position so the fullscreen player can
        // continue from the same point.
        fullscreenBtn.setOnClickListener(v -> {
            playerManager.pause();
            SPPlayConfig config = new SPPlayConfig();
            config.url = video.video_url;
            config.target_time = playerManager.getCurrentPosition();
            listener.onChildOnClick(fullscreenBtn, config);
        });

        // Added after the cover so they draw over it; metaView is then brought forward so the
        // buttons stay above the player and controls.
        view.addViews(playerView, controlView, fullscreenBtn);
        metaView.bringToFront();

        SPDPLayout.init(playerView).widthMatchParent().centerY();

        SPDPLayout.init(controlView).widthMatchParent().heightMatchParent();
        SPDPLayout.init(fullscreenBtn).centerX().topToBottomOf(playerView, 20).widthWrapContent().padding(8, 4);

        // A ratio of 1.78 gives CENTER_CROP (cover fills and is cropped), while 1.0 gives
        // FIT_CENTER (whole cover shown). videoRatioChanged uses the same 1.2 cut-off.
        if(video.ratio > 1.2) {
            coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Any tag with id 23 sets price to -2, which onPurchase treats as the share-to-play case.
        // The model itself is changed, so this persists across attaches.
        for(SPCategory category : video.tags) {
            if (category.id == 23) {
                video.price = -2;
            }
        }

        // Both this and autoPlay must be set before setUp below, which reads the manager's
        // configuration.
        if(video.price != 0) {
            playerManager.playRange = 1;
        }

        playerManager.setUp(video.name, video.video_url, true);

        // A throwaway View carries only the "update_title" tag, so the owner can tell this event
        // apart and receive the current video.
        View updateTitle = new View(getContext());
        updateTitle.setTag("update_title");

        listener.onChildOnClick(updateTitle, video);

        // Only a url whose path is exactly /movie/movie shows the card. The card becomes visible
        // at once and is filled when the movie lookup by the id query parameter returns.
        if(video.url != null) {
            Uri uri = Uri.parse(video.url);
            String path = uri.getPath();
            if(path.equals("/movie/movie")) {
                linkItem.setVisibility(View.VISIBLE);
                SPApi.post(SPMovie.class, "movie@movie.one")
                        .addParam("id", uri.getQueryParameter("id"))
                        .onOne(movie -> {
                            linkItem.setMovie(movie);
                        });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes exactly the three views added on attach, so the next attach can add fresh ones
        // without duplicates; release frees the manager.
        view.removeView(controlView);
        view.removeView(playerView);
        view.removeView(fullscreenBtn);
        playerManager.release();

        video.autoplay = false;
    }

    public void startPlay()
    {
        // A player that is already playable is bound to the view and started. Otherwise setup runs
        // again with autoPlay on, so playback begins once the player is ready.
        if(playerManager.currentPlayer().isPlayable()) {
            playerView.prepared(playerManager.currentPlayer());
            playerManager.start();
        } else {
            playerManager.autoPlay = true;
            playerManager.setUp(video.name, video.video_url, true);
        }

        View updateTitle = new View(getContext());
        updateTitle.setTag("update_title");

        listener.onChildOnClick(updateTitle, video);
    }

    public void stopPlay() {
        // Stopping means pause plus a seek to 0. It returns quietly if the item was never attached
        // or has no player.
        if(playerManager == null || playerManager.currentPlayer() == null) return;
        playerManager.currentPlayer().pause();
        playerManager.currentPlayer().seekTo(0);
    }

    public void pause() {
        // Checks isPlaying first so playPause is only invoked on a video that is actually playing.
        if(playerManager.currentPlayer() != null && playerManager.currentPlayer().isPlaying()) {
            playerManager.playPause();
        }
    }

    public void replay()
    {
        playerManager.seekTo(0);
        playerManager.start();
    }

    /**
     * Routes a chosen share entry: report opens a second sheet, and the WeChat friends icon builds
     * a mini-program message (scene 0, chat session). The link icon copies to the clipboard and
     * sends nothing; any other entry builds a webpage message (scene 1, moments timeline).
     */
    public class ShareClick implements SPActionSheet.Listener<SPCategory> {
        @Override
        public void onItemClick(SPActionSheet actionSheet, int position, SPCategory category) {
            actionSheet.hide();
            // The report entry is matched by its localized title, so it depends on the sheet using
            // the same string resource.
            if(category.name.equals(SPUtils.getString(R.string.report))) {
                int index[] = {R.string.report_reason_politic, R.string.report_reason_values, R.string.report_reason_publish, R.string.report_reason_other};
                SPActionSheet.create(getContext())
                        .setTitle(R.string.choose_report_type)
                        .setActionSheetData(index)
                        .onClick(new ReportClick())
                        .show();
                return;
            }

            // object stays null in the link branch, which is what skips the WeChat send below.
            WXMediaMessage.IMediaObject object = null;
            int scene = 0;
            if(category.iconDrawable == R.drawable.ic_wechat_friends) {
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = "https://app.example/";
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = "MINI_PROGRAM_ID";     // 小程序原始id
                // The mini-program page receives the list id and this video's id as query
                // parameters.
                miniProgramObj.path = "/pages/list-video/list-video?list_id=" + video.list.id + "&active_id=" + video.id;            //小程序页面路径
                object = miniProgramObj;
            } else if(category.iconDrawable == R.drawable.ic_link) {
                ClipboardManager manager = (ClipboardManager) ActivityUtils.getTopActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText(video.list.name + video.name, video.getShareLink()));
                SPUtils.showSuccess(R.string.copy_success);
            } else {
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = "https://app.example/";
                object = webpageObject;
                scene = 1;
            }

            if(object != null) {
                WXMediaMessage msg = new WXMediaMessage(object);
                // List and video names are joined with no separator, e.g. "Show" and "Ep1" give
                // "ShowEp1".
                msg.title = video.list.name + video.name;
                msg.description = video.list.share_title;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = scene;

                // The request is sent after the thumbnail loads; if loading fails, it is sent
                // without a thumbnail. The target is held in a field until loading finishes.
                shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        shareTarget = null;
                        req.message.setThumbImage(bitmap);
                        SPApplication.app().wechatApi.sendReq(req);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        shareTarget = null;
                        SPApplication.app().wechatApi.sendReq(req);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // The thumbnail is the list poster in the "middle_play" size, not this video's own
                // poster.
                Picasso.get().load(video.list.getPosterUrl("middle_play")).into(shareTarget);
            }
        }
    }

    /**
     * Handles the report-reason sheet: cancel does nothing, and any other reason is posted as a
     * report comment.
     */
    public class ReportClick implements SPActionSheet.Listener<SPCategory> {
        @Override
        public void onItemClick(SPActionSheet actionSheet, int position, SPCategory item) {
            actionSheet.hide();
            if(item.name.equals(SPUtils.getString(R.string.cancel))) return;

            String name = SPUtils.getString(R.string.report_type);
            String video_name = SPUtils.getString(R.string.report_type_video);
            String title_name = SPUtils.getString(R.string.report_name);
            String title = video.list.name + video.name;
            String content_name = SPUtils.getString(R.string.report_content);
            String content = item.name;

            // Builds three labelled lines with the reason on its own last line, e.g. "Type :
            // Video\nName : ShowEp1\nContent : \nOther".
            String body = String.format("%s : %s\n%s : %s\n%s : \n%s", name, video_name, title_name, title, content_name, content);
            SPLoading.getInstance().show();

            // The model_id is sent as 0 and the current user id is attached. The result is handled
            // in onComplete, where rc 1 means success and any other rc shows the server's msg.
            SPApi.post(Integer.class, "comment@comment.create")
                    .addParam("comment[content]", body)
                    .addParam("comment[model]", "comment@report")
                    .addParam("comment[model_id]", 0)
                    .addParam("comment[user_id]", SPUtils.getUserId())
                    .onOne(response -> {

                    }).onComplete(response -> {
                SPLoading.getInstance().hide();
                if(response.rc == 1) {
                    SPUtils.showSuccess(R.string.report_success);
                    return;
                } else {
                    SPUtils.showError(response.msg);
                }
            });
        }
    }

    @Override
    public void onComplete() {
        // The owner's type decides what happens at the end: the home player loops via replay, the
        // list player is told with a model named "complete", and any other owner gets nothing.
        if(listener instanceof SPHomePlayerFragment) {
            replay();
        } else if (listener instanceof SPShortListPlayerFragment) {
            SPBaseModel data = new SPBaseModel();
            data.name = "complete";
            listener.onChildOnClick(this, data);
        }
    }

    @Override
    public void onPurchase() {
        // A price of -2 opens the share sheet titled play_after_share. Otherwise a non-VIP user
        // sees the VIP rules, and a VIP user gets no prompt.
        if(video.price == -2) {
            SPActionSheet.create(getContext()).share().setTitle(R.string.play_after_share).show();
        } else if(!SPUtils.isVip()) {
            SPVipUtil.create(getContext()).showVipRule();
        }
    }

    @Override
    public void onStateChanged(SPConstant.PlayerState state) {
        // Keeps the top activity's screen on while playing and clears the flag on pause. Other
        // states leave the flag as it is.
        switch (state) {
            case Play:
                Activity activity = ActivityUtils.getTopActivity();
                if(activity != null) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case Pause:
                activity = ActivityUtils.getTopActivity();
                if(activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            default:
                break;
        }
    }

    @Override
    public void videoRatioChanged(float ratio) {
        // Skipped once onDetachedFromWindow has removed playerView from the layout.
        if(playerView.getParent() == null) return;
        // Above 1.2 the view fills the height and is centred horizontally; otherwise it fills the
        // width and is centred vertically. The ratio string is built as "1:" + ratio, e.g.
        // "1:1.5".
        if(ratio > 1.2) {
            SPDPLayout.init(playerView).heightMatchParent().widthMatchConstraint().centerX().ratio("1:" + ratio);
        } else {
            SPDPLayout.init(playerView).widthMatchParent().heightMatchConstraint().centerY().ratio("1:" + ratio);
        }
        // The 50 ms delay lets the new constraints lay out before the view becomes opaque, so the
        // resize is not seen.
        view.postDelayed(()->{
            playerView.setAlpha(1);
        }, 50);
    }
}
