/*
 * Shows one short video with a player, an overlay of controls, a title, a side column of cast,
 * like, share and list buttons, and an optional link card to a related movie. setupView builds and
 * lays out the views once, and setData fills in the title and the like state. Each time the item
 * attaches to a window it creates a fresh player manager, wires it to the player and control
 * views, subscribes to EventBus and may autoplay; detaching releases that manager and
 * unsubscribes. Player callbacks come back through the Listener methods, which resize the video,
 * toggle keep-screen-on and report completion to the parent listener.
 */
package com.lanlarex.tiyatir.view.svideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPShareHelper;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.lanlarex.tiyatir.view.video.SPMovieLinkItem;
import com.lanlarex.tiyatir.view.video.SPVideoPlayerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SPShortVideoPlayerItem extends SPBaseItem<SPShortVideo> implements SPPlayerManager.Listener {
    public SPShortVideo video;

    /**
     * Created anew on every attach and released on detach, so it is null before the first attach;
     * start checks for that case.
     */
    public SPPlayerManager playerManager;
    public SPVideoPlayerView playerView;
    public SPShortPlayerControlView controlView;

    public SPImageTextButton listBtn;
    public SPImageTextButton shareBtn;
    public SPImageTextButton likeBtn;

    public SPImageTextButton airplayBtn;

    SPTextView titleView;
    public SPImageTextButton fullscreenBtn;
    public SPConstraintLayout metaView;

    SPMovieLinkItem linkItem;

    public SPShortVideoPlayerItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        this.addContainer();
        this.hideRipple();

        metaView=new SPConstraintLayout(getContext());

        titleView=new SPTextView(getContext(),SPSize.title,SPColor.white);
        titleView.setGravity(Gravity.CENTER);

        airplayBtn=new SPImageTextButton(getContext(),R.drawable.ic_tv,8,SPColor.white);
        // Casting is handed to the parent listener as an "airplay" action carrying the current
        // video.
        airplayBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChildAction("airplay", video);
            }
        });

        likeBtn=new SPImageTextButton(getContext(),R.drawable.ic_like_short,8,SPColor.white);
        likeBtn.textView.setTypeface(Typeface.DEFAULT);
        likeBtn.setOnClickListener(v -> {
            // The loading overlay stays up until the like request answers. The callback flag says
            // whether the video is now liked, and the local count moves by one to match without
            // refetching: 12 becomes 13 on like and 11 on unlike.
            SPLoading.getInstance(getContext()).show();
            video.like((liked)->{
                SPLoading.getInstance(getContext()).hide();

                if(liked){
                    this.video.like_count++;
                    likeBtn.button.setImageResource(R.drawable.ic_liked_red);
                }else{
                    this.video.like_count--;
                    likeBtn.button.setImageResource(R.drawable.ic_like_short);
                }

                likeBtn.textView.setText(""+video.like_count);
            });
        });

        shareBtn=new SPImageTextButton(getContext(),R.drawable.ic_share_short,8,SPColor.white);
        shareBtn.textView.setTypeface(Typeface.DEFAULT);
        // Builds a share payload from the list poster, the same "list - video" name as the title
        // and the video's share link, then opens the share action sheet.
        shareBtn.button.setOnClickListener(v -> {
            SPShareHelper.ShareObject shareObject=new SPShareHelper.ShareObject();
            shareObject.name=video.list.name+" - "+video.name;
            shareObject.posterUrl=video.list.getPosterUrl("middle_play");
            shareObject.url=video.getShareLink();

            SPActionSheet.create(getContext())
                    .onClick(new SPShareHelper(shareObject))
                    .share().show();
        });


        listBtn=new SPImageTextButton(getContext(),R.drawable.ic_list_short,8,SPColor.white);
        // Goes back to the previous screen; no list is opened from here.
        listBtn.setOnClickListener(v-> SPUtils.navigateBack());
        listBtn.textView.setTypeface(Typeface.DEFAULT);

        linkItem=new SPMovieLinkItem(getContext());
        // Hidden by default, and reset on every attach; onAttachedToWindow shows it only for movie
        // links.
        linkItem.setVisibility(View.INVISIBLE);
        linkItem.setTag("link");
        linkItem.setOnClickListener(v->{
            this.listener.onChildOnClick(this.linkItem,this.linkItem.movie);
        });

        playerView=new SPVideoPlayerView(getContext());
        controlView=new SPShortPlayerControlView(getContext());

        fullscreenBtn=new SPImageTextButton(getContext(),R.drawable.ic_full_enter,5, SPColor.white);
        fullscreenBtn.setStyle(SPConstant.ImageButtonStyle.Right);
        fullscreenBtn.textView.setText(R.string.fullscreen);
        fullscreenBtn.setBackgroundResource(R.drawable.short_fullscreen_btn_border);
        fullscreenBtn.setTag("fullscreen");
        SPDPLayout.init(fullscreenBtn.textView).clear().center(fullscreenBtn).padding(3,2);
        SPDPLayout.init(fullscreenBtn.button).clear().padding(2).size(20).leftToRightOf(fullscreenBtn.textView).centerY(fullscreenBtn.textView);

        // Pauses here, then gives the parent a play config with the URL and the manager's current
        // position, so a full-screen player can start from the same point.
        fullscreenBtn.setOnClickListener(v->{
            playerManager.pause();
            SPPlayConfig playConfig=new SPPlayConfig();
            playConfig.url=video.video_url;
            playConfig.target_time=playerManager.getCurrentPosition();
            listener.onChildOnClick(fullscreenBtn,playConfig);
        });

        metaView.addViews(likeBtn,shareBtn, listBtn,linkItem,airplayBtn);
        view.addViews(playerView,controlView,fullscreenBtn,metaView,titleView);

        //layout
        SPDPLayout.init(this).widthMatchParent().heightMatchParent();
        SPDPLayout.init(view).widthMatchParent().heightMatchParent();
        SPDPLayout.init(playerView).widthMatchParent().centerY();
        SPDPLayout.init(controlView).widthMatchParent().heightMatchParent();
        // Anchored 20 below the player's bottom edge, so it moves whenever videoRatioChanged
        // resizes the player.
        SPDPLayout.init(fullscreenBtn).centerX().topToBottomOf(playerView,20).widthWrapContent().padding(8,4);
        SPDPLayout.init(titleView).leftToLeftOf(view,50).rightToRightOf(view,50).widthMatchConstraint().topToTopOf(view,12);

        SPDPLayout.init(metaView).widthMatchParent().heightMatchParent();
        // The side column hangs off listBtn, the only button anchored to metaView. List is at the
        // bottom, with share, like and cast stacked above it, each 15 apart and right-aligned with
        // list.
        SPDPLayout.init(airplayBtn).rtlOnly().width(50).bottomToTopOf(likeBtn,15).rightToRightOf(listBtn);
        SPDPLayout.init(likeBtn).rtlOnly().width(50).bottomToTopOf(shareBtn,15).rightToRightOf(listBtn);
        SPDPLayout.init(shareBtn).rtlOnly().width(50).bottomToTopOf(listBtn,15).rightToRightOf(listBtn);
        SPDPLayout.init(listBtn).rtlOnly().width(50).rightToRightOf(metaView,10).bottomToBottomOf(metaView,50);

        SPDPLayout.init(linkItem).heightWrapContent().rtlOnly().leftToLeftOf(metaView,15).rightToRightOf(metaView,65).bottomToBottomOf(metaView,55).widthMatchConstraint();
    }

    @Override
    public void setData(SPShortVideo data) {
        // Fills in only text and icons; playback setup waits for attach. The like icon must match
        // is_liked here because the click handler changes it only after a toggle.
        super.setData(data);
        this.video=data;
        this.titleView.setText(data.list.name+" - "+data.name);

        likeBtn.textView.setText(""+data.like_count);
        if(data.is_liked){
            likeBtn.button.setImageResource(R.drawable.ic_liked_red);
        }else{
            likeBtn.button.setImageResource(R.drawable.ic_like_short);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset on every attach so a reattached item does not keep a stale link card before the
        // URL check below.
        linkItem.setVisibility(View.INVISIBLE);
        // One manager per attach, paired with release in onDetachedFromWindow. The control view
        // must hold the same reference to drive playback.
        playerManager =new SPPlayerManager(this.getContext());
        playerManager.setListener(this);
        playerManager.playerView=this.playerView;
        playerManager.controlView=this.controlView;
        controlView.manager= playerManager;


        // Only a URL whose path is exactly /movie/movie gets a link card. Its id query parameter
        // picks the movie fetched from the API, and the card is made visible before that fetch
        // returns.
        if(this.video.url!=null) {
            Uri uri = Uri.parse(this.video.url);
            if ("/movie/movie".equals(uri.getPath())) {
                linkItem.setVisibility(View.VISIBLE);
                SPApi.post(SPMovie.class, "movie@movie.one")
                        .addParam("id", uri.getQueryParameter("id"))
                        .onOne((movie -> linkItem.setMovie(movie)));
            }
        }

        // Registered here and unregistered on detach. EventBus rejects registering the same
        // subscriber twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        if(this.video.autoplay)
            this.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides the player view, then releases the manager created on attach.
        if(this.playerView!=null){
            this.playerView.setVisibility(View.INVISIBLE);
        }
        playerManager.release();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSPMessage(SPMessage message){
        // Pauses only when the manager has a current player that is playable, so an item whose
        // player was never set up ignores the message.
        if(message.type== SPConstant.MessageType.PauseShortVideo){
            if(playerManager.currentPlayer()!=null&&playerManager.currentPlayer().isPlayable()){
                playerManager.pause();
            }
        }
    }

    @Override
    public void onComplete() {
        // Completion is reported as a child click carrying a plain model named "complete".
        SPBaseModel model=new SPBaseModel();
        model.name="complete";
        listener.onChildOnClick(this,model);
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
    }

    @Override
    public void onStateChanged(SPConstant.PlayerState state) {
        // Keeps the screen on while playing and lets it sleep on pause; other states leave the
        // flag alone. The flag goes on the top activity's window, and the change is skipped when
        // there is none.
        switch (state){
            case Play:{
                Activity activity= ActivityUtils.getTopActivity();
                if(activity!=null)
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            break;
            case Pause:{
                Activity activity= ActivityUtils.getTopActivity();
                if(activity!=null)
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void videoRatioChanged(float ratio) {
        // A ratio above 1 fills the parent height and derives the width; otherwise the player
        // fills the width, is centred vertically and derives its height. For example, 1.5 yields
        // "1:1.5" on the height branch, and 0.5 yields "1:0.5" on the width branch.
        if (ratio>1){
            SPDPLayout.init(playerView).heightMatchParent().ratio("1:"+ratio).widthMatchConstraint();
        }else {
            SPDPLayout.init(playerView).widthMatchParent().centerY().ratio("1:"+ratio).heightMatchConstraint();
        }
    }

    /**
     * Does nothing before the first attach, because the manager does not exist yet.
     */
    public void start(){
        if(playerManager==null)
            return;
        playerManager.setUp(this.video.name,this.video.video_url,true);
    }

    /**
     * Only pauses; the manager stays alive until detach.
     */
    public void stopPlay() {
        playerManager.pause();
    }
}
