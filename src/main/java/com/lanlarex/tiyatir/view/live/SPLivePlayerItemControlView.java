/*
 * Builds the overlay drawn on top of a live video page: a round poster with the title and like
 * count, share, report and like buttons, a related-videos pill, a fullscreen toggle and a
 * floating-hearts layer. Every button forwards to the single Listener, and each click is dropped
 * while no listener is set. The constructor flag chooses between two fixed layouts, fullscreen or
 * inline, so the flag must be stored before setup runs. setList fills the text and poster
 * afterwards, so setup must have created the views first.
 */
package com.lanlarex.tiyatir.view.live;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ColorUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.other.LoveView;
import com.squareup.picasso.Picasso;

/**
 * Control overlay for one live item; the fullscreen mode is fixed at construction, so switching
 * modes needs a new instance.
 */
public class SPLivePlayerItemControlView extends SPConstraintLayout {
    SPShortVideoList list;
    Listener listener;
    SPTextView titleView;
    SPTextView relatedVideoBtn;
    SPImageButton relatedVideoBtnIcon;
    SPImageButton shareBtn;
    SPImageButton reportBtn;
    SPImageButton likeBtn;
    SPImageTextButton hotLabelView;
    SPImageTextButton fullscreenBtn;
    SPImageButton backBtn;
    LoveView loveView;
    /**
     * Read inside setup, which is why the constructor assigns it before calling setup.
     */
    boolean fullscreen;
    SPImageView posterView;

    public SPLivePlayerItemControlView(Context context, boolean fullscreen) {
        super(context);
        // setup is called explicitly after this assignment; the layout branches below depend on
        // the flag.
        this.fullscreen = fullscreen;
        setup();
    }

    @Override
    public void setup() {
        super.setup();
        addContainer();
        posterView = new SPImageView(getContext());

        backBtn = new SPImageButton(getContext(), R.drawable.ic_back_night);
        // In fullscreen the back button reuses toggleFullscreen, so leaving fullscreen and
        // entering it go through the same listener call.
        backBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.toggleFullscreen();
            }
        });

        titleView = new SPTextView(getContext(), SPSize.title, SPColor.white);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        hotLabelView = new SPImageTextButton(getContext(), R.drawable.ic_hot_label, SPSize.body, ColorUtils.string2Int("#FCB61A"));
        hotLabelView.textView.setTypeface(Typeface.MONOSPACE);
        // Style and icon padding are applied in a posted runnable, so they run on the UI thread
        // after the current pass instead of during construction.
        hotLabelView.post(() -> {
            hotLabelView.setStyle(SPConstant.ImageButtonStyle.Right);
            hotLabelView.setIconPadding(2);
        });

        shareBtn = new SPImageButton(getContext(), R.drawable.ic_share_short);
        shareBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShare();
            }
        });

        reportBtn = new SPImageButton(getContext(), R.drawable.ic_report_v2);
        reportBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReport();
            }
        });

        likeBtn = new SPImageButton(getContext(), R.drawable.ic_like_short);
        // A touch listener rather than a click listener, so the heart and the pressed icon appear
        // on ACTION_DOWN and are reset on ACTION_UP or ACTION_CANCEL.
        likeBtn.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PointF loc = new PointF();
                // getX and getY are relative to the parent, and loveView fills that same parent,
                // so the heart starts at the button's centre; a 40-wide button at x 200 gives
                // loc.x 220.
                loc.x = v.getX() + v.getWidth() / 2f;
                loc.y = v.getY() + v.getHeight() / 2f;
                loveView.addLove(loc);
                likeBtn.setImageResource(R.drawable.ic_liked_red);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                likeBtn.setImageResource(R.drawable.ic_like_short);
            }
            // The listener decides whether the event is consumed; with no listener the event is
            // always consumed, so a click listener on this button would not fire.
            if (listener != null) {
                return listener.onLike(v, event);
            }
            return true;
        });

        relatedVideoBtn = new SPTextView(getContext(), SPSize.body, SPColor.white);
        relatedVideoBtn.setOnClickListener(view -> {
            if (listener != null) {
                listener.openRelatedVideo();
            }
        });
        relatedVideoBtn.setText(R.string.video_list);
        relatedVideoBtn.setGravity(Gravity.CENTER);
        // The pill background uses 40% alpha in fullscreen and 16% inline.
        relatedVideoBtn.setBackgroundColor(SPColor.getColorWithAlpha(fullscreen? 0.4f : 0.16f, ColorUtils.string2Int("#E5E5E5")));

        relatedVideoBtnIcon = new SPImageButton(getContext(), R.drawable.ic_bg_container_video);

        loveView = new LoveView(getContext());
        // Forced to left-to-right so the x coordinates passed to addLove keep their meaning in
        // right-to-left locales.
        loveView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        fullscreenBtn = new SPImageTextButton(getContext(), R.drawable.ic_full_enter, 5f, SPColor.white);
        fullscreenBtn.setStyle(SPConstant.ImageButtonStyle.Right);
        fullscreenBtn.textView.setText(R.string.fullscreen);
        fullscreenBtn.setBackgroundResource(R.drawable.short_fullscreen_btn_border);
        // Tagged so the button can be found by its tag string.
        fullscreenBtn.setTag("fullscreen");
        fullscreenBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.toggleFullscreen();
            }
        });
        SPDPLayout.init(fullscreenBtn.textView)
                .clear().center(fullscreenBtn).padding(3, 2);
        SPDPLayout.init(fullscreenBtn.button)
                .clear().padding(2).size(20).leftToRightOf(fullscreenBtn.textView).centerY(fullscreenBtn.textView);

        // In fullscreen only the back button is shown; inline, the fullscreen button stays visible
        // and the back button is removed from layout.
        if (fullscreen) {
            backBtn.setVisibility(VISIBLE);
            fullscreenBtn.setVisibility(GONE);
        } else {
            backBtn.setVisibility(GONE);
        }

        // loveView is added after the buttons so it draws above them.
        view.addViews(backBtn, posterView, hotLabelView, titleView, shareBtn, likeBtn, relatedVideoBtn, relatedVideoBtnIcon, loveView, fullscreenBtn, reportBtn);

        SPDPLayout.init(loveView).rtlOnly().widthMatchParent().heightMatchParent();

        SPDPLayout.init(posterView).rtlOnly()
                .size(60)
                .radius(30)
                .rightToRightOf(view, 20)
                .topToTopOf(view, fullscreen? 20 : SPUtils.getStatusBarHeight(getContext()) + 10);

        SPDPLayout.init(titleView).rtlOnly()
                .leftToLeftOf(view, 50)
                .rightToLeftOf(posterView, 15)
                .widthMatchConstraint()
                .topToTopOf(posterView, 5);

        SPDPLayout.init(hotLabelView).rtlOnly()
                .bottomToBottomOf(posterView)
                .rightToRightOf(titleView);

        SPDPLayout.init(backBtn).rtlOnly()
                .size(40).padding(5)
                .leftToLeftOf(view, SPUtils.getStatusBarHeight(getContext()))
                .topToTopOf(view, 20);

        // The bottom row is chained from the right edge: share, then like 20 to its left, then
        // report 20 to the left of like, all aligned on share's bottom.
        SPDPLayout.init(reportBtn).rtlOnly()
                .size(40).padding(5)
                .rightToLeftOf(likeBtn, 20)
                .bottomToBottomOf(shareBtn);

        SPDPLayout.init(shareBtn).rtlOnly()
                .size(40).padding(5)
                .rightToRightOf(view, 20)
                .bottomToBottomOf(view, 40);

        SPDPLayout.init(likeBtn).rtlOnly()
                .size(40).padding(5)
                .rightToLeftOf(shareBtn, 20)
                .bottomToBottomOf(shareBtn);

        // Fullscreen makes the pill wrap its text next to the report button; inline it stretches
        // from 20 from the left edge to the report button.
        if (fullscreen) {
            SPDPLayout.init(relatedVideoBtn).rtlOnly()
                    .rightToLeftOf(reportBtn, 15)
                    .centerY(likeBtn)
                    .widthWrapContent()
                    .height(40)
                    .radius(20)
                    .paddingRight(45).paddingLeft(15);
        } else {
            SPDPLayout.init(relatedVideoBtn).rtlOnly()
                    .leftToLeftOf(view, 20)
                    .rightToLeftOf(reportBtn, 20)
                    .centerY(likeBtn)
                    .widthMatchConstraint()
                    .height(40)
                    .radius(20)
                    .paddingRight(40);
        }

        SPDPLayout.init(relatedVideoBtnIcon).rtlOnly()
                .centerY(relatedVideoBtn)
                .rightToRightOf(relatedVideoBtn, 10)
                .size(30).padding(0);

        SPDPLayout.init(fullscreenBtn).rtlOnly()
                .bottomToBottomOf(view, 140)
                .centerX()
                .widthWrapContent()
                .padding(8, 4);
    }

    /**
     * Must be called after setup has created the views; the like count is turned into text by
     * string concatenation.
     */
    public void setList(SPShortVideoList list) {
        this.list = list;
        hotLabelView.textView.setText("" + list.like_count);
        titleView.setText(list.name);
        Picasso.get().load(list.getPosterUrl("middle")).into(posterView);
    }

    /**
     * Callbacks for the overlay's controls; only onLike returns a value, and that value becomes
     * the touch listener's result.
     */
    public interface Listener {
        void toggleFullscreen();

        void openRelatedVideo();

        void onShare();

        void onReport();

        boolean onLike(View v, MotionEvent event);
    }
}
