/*
 * Builds and drives the panel shown under the video player: purchase and share prompts, the title
 * with a category badge, a two-line description, an action bar, an episode selector and a season
 * strip. setData must run first, because it supplies the player manager and the
 * SPMoviePlayerFragment that the TV, episode, season and download handlers call into. loadMovie
 * then sets the shared movie field and starts two SPApi requests, one for the badge and one for
 * the season list. playVideo sets items and playIndex, which the download dialog and the WeChat
 * share read; setupPlayer and onPurchase switch the VIP and share prompts from an SPPlayConfig.
 * Inner listener classes turn action-sheet and list taps into playback, download, share or report
 * calls.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPFlexLayout;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.fragment.download.SPDownloadFragment;
import com.lanlarex.tiyatir.fragment.movie.SPMoviePlayerFragment;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPShareHelper;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.helper.SPVipUtil;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPConfig;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPMoviePlayerMetaModel;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * List item that owns every child view of the panel and the state shared by its click handlers:
 * the current movie, its episode list and the index being played.
 */
public class SPMoviePlayerMeta extends SPBaseItem<SPMoviePlayerMetaModel> implements SPRecyclerView.Listener<SPEpisode> {
    SPImageTextButton score;
    SPTextView meta;
    SPButton moreMeta;
    SPImageTextButton like;
    SPImageTextButton share;
    SPImageTextButton download;
    SPPlayerManager manager;
    SPMoviePlayerFragment moviePlayerFragment;
    /**
     * Episode list of the movie last passed to playVideo; stays null until then, and
     * showDownloadDialog returns early while it is null.
     */
    ArrayList<SPEpisode> items;
    SPTextView title;
    SPImageTextButton stuff;
    SPImageTextButton  comment;
    SPRecyclerView seasonSelector;
    SPEpisodeSelector episodeSelector;
    /**
     * Position in items of the episode being played; onShare and ActionSheetOnClick read it to add
     * that episode's title or id.
     */
    int playIndex = 0;
    /**
     * Set only by loadMovie; the more-text and share handlers return early while it is null.
     */
    SPMovie movie;
    SPImageTextButton shareButton;
    SPFlexLayout actionBar;
    /**
     * Config last given to setupPlayer; kept here so the panel holds the current play rules.
     */
    SPPlayConfig playConfig;
    SPTextView playTip;
    SPButton vipBtn;
    /** The share waiting for its poster: Picasso keeps a target only weakly, so it is held here until the poster comes. */
    Target shareTarget;

    public SPMoviePlayerMeta(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        addContainer();
        hideRipple();
        // Empty listeners mark this item and its container clickable, so taps on blank parts of
        // the panel are consumed here and do nothing.
        setOnClickListener(v -> {
        });
        view.setOnClickListener(v -> {
        });
        playTip = new SPTextView(getContext(), SPSize.body, SPColor.text);
        playTip.setGravity(Gravity.CENTER);
        playTip.setVisibility(View.GONE);
        // Hidden until setupPlayer finds a limited play range; a tap opens the VIP rules.
        vipBtn = new SPButton(getContext(), R.string.purchase_vip, 7, SPColor.white, SPColor.primary);
        vipBtn.setVisibility(View.GONE);
        vipBtn.setRadius(8);
        vipBtn.setOnClickListener(v -> {
            SPVipUtil.create(getContext()).showVipRule();
        });
        // Hidden until onPurchase finds that sharing is required; a tap sends the timeline share
        // built in onShare.
        shareButton = new SPImageTextButton(getContext(), R.drawable.ic_wechat_white, 7.0F, SPColor.white);
        shareButton.setBackgroundColor(SPColor.wechat);
        shareButton.textView.setText(R.string.share_to_moment);
        shareButton.setStyle(SPConstant.ImageButtonStyle.Right);
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(v -> {
            onShare();
        });
        title = new SPTextView(getContext(), 8.0F, SPColor.text);
        score = new SPImageTextButton(getContext(), R.drawable.ic_fav, 7.0F, SPColor.text2);
        score.textView.setText(R.string.tiyatir);
        // Style and icon padding are set in a posted runnable, so they run on a later pass of the
        // UI queue, after construction has finished.
        score.post(() -> {
            score.setStyle(SPConstant.ImageButtonStyle.Right2);
            score.setIconPadding(5);
        });
        // Opens the URL held in the view tag; any failure, such as a missing or non-String tag, is
        // swallowed. loadMovie replaces this listener once the badge category arrives.
        score.setOnClickListener(v -> {
            try {
                SPUtils.handleUrl((String) v.getTag());
            } catch (Exception e) {
            }
        });
        meta = new SPTextView(getContext(), SPSize.largeBody, SPColor.text2);
        // Clamped to two ellipsized lines; loadMovie compares the laid-out text with the full
        // description to decide whether the more button is shown.
        meta.setMaxLines(2);
        meta.setEllipsize(TextUtils.TruncateAt.END);
        meta.setLineHeightDp(26);
        moreMeta = new SPButton(getContext(), SPSize.body, SPColor.primary);
        moreMeta.setBackgroundColor(SPColor.background);
        moreMeta.setText(R.string.more_more);
        moreMeta.setGravity(Gravity.BOTTOM);
        // Shows the full description in an action sheet as a single SPCategory row, with view
        // column -1 and view type 1032, titled with the movie name.
        moreMeta.setOnClickListener(v -> {
            if (movie == null) {
                return;
            }
            ArrayList data = new ArrayList();
            SPCategory category = SPCategory.create(((SPMovie) movie).description);
            category.setTextColor(SPColor.text)
                    .setPadding(15)
                    .setTextSize(SPSize.largeBody)
                    .setLineHeight(24)
                    .setViewColumn(-1)
                    .setViewType(1032);
            data.add(category);
            SPActionSheet actionSheet = SPActionSheet.create(getContext());
            actionSheet.setTitle(movie.name);
            actionSheet.setData(data).show();
        });

        like = new SPImageTextButton(getContext(), R.drawable.ic_bg_container_smalllist, 5.0F, SPColor.text2);
        like.textView.setText(R.string.favorited);
        like.setOnClickListener(v -> {
            toggleLike();
        });

        comment = new SPImageTextButton(getContext(), R.drawable.ic_bg_container_report, 5.0F, SPColor.text2);
        comment.textView.setText(R.string.report);
        // When requireLogin returns true the handler stops; otherwise it offers four report
        // reasons, and ReportClick handles the choice.
        comment.setOnClickListener(v -> {
            if (SPLoginUtils.requireLogin(getContext(), true)) {
                return;
            }
            SPActionSheet actionSheet = SPActionSheet.create(getContext());
            actionSheet.setTitle(R.string.choose_report_type)
                    .setActionSheetData(new int[]{R.string.report_reason_politic,
                    R.string.report_reason_values,
                    R.string.report_reason_publish,
                    R.string.report_reason_other})
                    .onClick(new ReportClick())
                    .show();
        });
        download = new SPImageTextButton(getContext(), R.drawable.ic_bg_container_down, 5.0F, SPColor.text2);
        download.textView.setText(R.string.download);
        download.setOnClickListener(v -> {
            showDownloadDialog();
        });
        share = new SPImageTextButton(getContext(), R.drawable.ic_more_green, 5.0F, SPColor.text2);
        share.textView.setText(R.string.more);
        // Labelled as the more button: fills a ShareObject from the movie and lets SPShareHelper
        // handle whichever share row is tapped.
        share.setOnClickListener(v -> {
            if (movie == null) {
                return;
            }
            SPShareHelper.ShareObject shareObject = new SPShareHelper.ShareObject();
            shareObject.name = movie.name;
            shareObject.description = ((SPMovie) movie).description;
            shareObject.posterUrl = movie.getPosterUrl("middle_play");
            shareObject.url = movie.getShareWebLink();
            SPActionSheet actionSheet = SPActionSheet.create(getContext());
            actionSheet.onClick(new SPShareHelper(shareObject)).share().show();
        });

        stuff = new SPImageTextButton(getContext(), R.drawable.tv_one, 5.0F, SPColor.text2);
        stuff.textView.setText(R.string.airplay);
        // Delegates casting to the fragment, so moviePlayerFragment must already be set by
        // setData.
        stuff.setOnClickListener(v -> {
            moviePlayerFragment.onPlayOnTV();
        });
        actionBar = new SPFlexLayout(getContext());
        actionBar.justifyContent(SPConstant.JustifyContent.SpaceBetween);
        // Four buttons spread with space between; each is sized to 60 wide further down.
        actionBar.addFlexViews(stuff, download, like, share);
        episodeSelector = new SPEpisodeSelector(getContext());
        episodeSelector.setVisibility(View.GONE);
        episodeSelector.recycleView.setListener(new EpisodeListOnClick());
        // Opens all episodes in a sheet. Each entry passes through deepCopy before its column (6)
        // and view type (1016) are set, and the rows are added in items order with nothing before
        // them, so EpisodeOnClick can use the sheet index directly as the play index.
        episodeSelector.setOnClickListener((v -> {
            ArrayList episodes = new ArrayList();
            for (SPEpisode episode : items) {
                SPEpisode episode1 = (SPEpisode) episode.deepCopy();
                episode1.viewColumn = 6;
                episode1.viewType = 1016;
                episodes.add(episode1);
            }
            SPActionSheet.create(getContext())
                    .setTitle(R.string.episodes)
                    .setPadding(5)
                    .setData(episodes)
                    .onClick(new EpisodeOnClick())
                    .show();
        }));
        // Horizontal strip of seasons, shown once the season request in loadMovie returns; its
        // direction follows SPUtils.rtl.
        seasonSelector = new SPRecyclerView(getContext(), LinearLayout.HORIZONTAL);
        seasonSelector.setVisibility(View.GONE);
        seasonSelector.setListener(new SeasonListOnClick());
        if (SPUtils.rtl()) {
            seasonSelector.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            seasonSelector.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Vertical order of the constraints: playTip at the top, then vipBtn and shareButton side
        // by side, the title with the score badge to its left, then the action bar, episode
        // selector, season strip and description.
        view.addViews(playTip, shareButton, vipBtn, title, score, meta, moreMeta, actionBar, episodeSelector, seasonSelector);
        SPDPLayout.init(this).widthMatchParent().heightWrapContent();
        SPDPLayout.init(view).heightWrapContent().widthMatchParent();
        SPDPLayout.init(playTip)
                .widthMatchParent(view, 15)
                .topToTopOf(view, 15)
                .widthWrapContent()
                .radius(15)
                .padding(5);
        // vipBtn and shareButton are constrained to each other: the share button wraps its content
        // at the right edge, and vipBtn, with match-constraint width, fills the space from the
        // left edge up to it.
        SPDPLayout.init(shareButton)
                .radius(8)
                .paddingRight(5)
                .topToBottomOf(playTip, 15)
                .widthWrapContent()
                .height(40)
                .rightToRightOf(view, 15)
                .leftToRightOf(vipBtn, 5);
        SPDPLayout.init(vipBtn)
                .topToBottomOf(playTip, 15)
                .padding(10, 0)
                .widthMatchConstraint()
                .height(40)
                .leftToLeftOf(view, 15)
                .rightToLeftOf(shareButton, 5);
        SPDPLayout.init(title)
                .rightToRightOf(view, 17)
                .topToBottomOf(vipBtn, 20)
                .widthMatchConstraint()
                .leftToRightOf(score, 15);
        // The badge is centred vertically on the title and pinned to the left edge; the title's
        // left side is tied to the badge's right side.
        SPDPLayout.init(score)
                .centerY(title)
                .backgroundColor(SPColor.tagBackground)
                .radius(15)
                .height(30)
                .leftToLeftOf(view, 15);
        SPDPLayout.init(actionBar)
                .widthMatchParent()
                .topToBottomOf(title, 20)
                .height(70);
        // Each action button is 60 wide and as tall as the 70-high bar, with a 44-sized icon
        // centred horizontally and padded by 6.
        for (SPImageTextButton button : new SPImageTextButton[]{share, like, stuff, download}) {
            SPDPLayout.init(button).width(60).heightMatchParent();
            SPDPLayout.init(button.button).clear().size(44).centerX().padding(6);
        }
        SPDPLayout.init(episodeSelector).widthMatchParent().topToBottomOf(actionBar).heightWrapContent();
        SPDPLayout.init(seasonSelector)
                .topToBottomOf(episodeSelector, 10)
                .widthMatchParent(view, 10)
                .heightWrapContent();
        SPDPLayout.init(meta)
                .widthMatchParent(view, 10)
                .topToBottomOf(seasonSelector, 15)
                .heightWrapContent();
        // The more button sits over the bottom-left corner of the description, on a
        // background-coloured fill.
        SPDPLayout.init(moreMeta)
                .leftToLeftOf(meta)
                .bottomToBottomOf(meta)
                .padding(10, 0, 10, 2).height(25);
        // Adds a top border to the episode selector and puts a 15 margin under its border line.
        episodeSelector.addBorder(SPConstant.BorderType.Top);
        SPDPLayout.update(((SPEpisodeSelector) episodeSelector).borderLine).marginBottom(15);
    }

    /**
     * Does nothing unless require_share is positive. Otherwise it shows the tip, the VIP button
     * and the share button, and reduces the VIP button's right margin to 5 so it sits next to the
     * share button. A value of 301 picks the gift texts; any other positive value, such as 1,
     * picks the moment-share text and the no-ad tip.
     */
    public void onPurchase(SPPlayConfig config) {
        if (config.require_share > 0) {
            shareButton.setVisibility(View.VISIBLE);
            vipBtn.setVisibility(View.VISIBLE);
            playTip.setVisibility(View.VISIBLE);
            shareButton.setStyle(SPConstant.ImageButtonStyle.Right);
            SPDPLayout.update(vipBtn).marginRight(5);
            if (config.require_share == 301) {
                shareButton.textView.setText(R.string.vip_gift_share_btn);
                playTip.setText(R.string.vip_gift_share_tip2);
            } else {
                shareButton.textView.setText(R.string.share_to_moment);
                playTip.setText(SPUtils.getString(R.string.vip_no_ad));
            }
            // 五秒后震动一下
            ThreadUtils.runOnUiThreadDelayed(() -> {
                // Checked again when the delay ends, because setupPlayer may have hidden the
                // button within those five seconds.
                if (shareButton.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                    shareButton.startAnimation(anim);
                }
            }, 5000);
        }
    }

    /**
     * The movie parameter shadows the field, so this call changes only items and playIndex, not
     * movie. Example: total 30 and updated 12 show the total_episode2 header with (30, 12) and an
     * update note with 12; if updated were also 30, only the complete header would show.
     */
    public void playVideo(SPMovie movie, int episode) {
        items = movie.episodes;
        playIndex = episode;
        if (movie.total_episode > 1) {
            episodeSelector.setVisibility(View.VISIBLE);
            if (movie.updated_episode < movie.total_episode) {
                episodeSelector.loadData(SPUtils.getFormatString(R.string.total_episode2, movie.total_episode, movie.updated_episode), items, movie);
                episodeSelector.setUpdateText(SPUtils.getFormatString(R.string.update_episode, movie.updated_episode));
            } else {
                episodeSelector.loadData(SPUtils.getFormatString(R.string.total_episode_complete, movie.total_episode), items, movie);
            }
            // Scrolls after a post, so the list has taken the new data before it centres the
            // current episode.
            episodeSelector.recycleView.post(() -> {
                episodeSelector.recycleView.smoothScrollToPositionCenter(episode);
            });
        } else {
            episodeSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Shakes the share prompt again at the end of playback, but only when sharing is required and
     * the button is on screen.
     */
    public void onComplete(Boolean requireShare) {
        if (requireShare && shareButton.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            shareButton.startAnimation(anim);
        }
    }

    /**
     * Resets the share button and the VIP margin of 15 first, so nothing from an earlier config
     * remains. A positive play_range shows the VIP prompt with the purchase tip; onPurchase may
     * then replace that tip and add the share button. Zero or less hides all three.
     */
    public void setupPlayer(SPPlayConfig config) {
        playConfig = config;
        shareButton.setVisibility(View.GONE);
        SPDPLayout.update(vipBtn).marginRight(15);
        if (config.play_range > 0) {
            vipBtn.setVisibility(View.VISIBLE);
            playTip.setVisibility(View.VISIBLE);
            playTip.setText(R.string.purchase_vip_tip);
            onPurchase(config);
        } else {
            vipBtn.setVisibility(View.GONE);
            playTip.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    public void loadMovie(SPMovie movie) {
        this.movie = movie;
        title.setText(movie.name);
        // A null description, or one of at most one character, hides both the description and its
        // more button.
        if (movie.description == null || movie.description.length() <= 1) {
            meta.setVisibility(View.GONE);
            moreMeta.setVisibility(View.GONE);
        } else {
            meta.setVisibility(View.VISIBLE);
            meta.setText(movie.description);
            // The more button changes only when the description already has a layout. It is shown
            // when the laid-out text differs from the full description, ignoring case; without a
            // layout its visibility is left as it was.
            if (meta != null && meta.getVisibility() == View.VISIBLE && meta.getLayout() != null) {
                if (!meta.getLayout().getText().toString().equalsIgnoreCase(movie.description)) {
                    moreMeta.setVisibility(View.VISIBLE);
                } else {
                    moreMeta.setVisibility(View.GONE);
                }
            }
        }
        if (movie.is_liked) {
            like.button.setImageResource(R.drawable.ic_bg_container_smalllist_select);
        } else {
            like.button.setImageResource(R.drawable.ic_bg_container_smalllist);
        }
        // The badge stays hidden until the category request with id 206 returns. It then shows the
        // category name and poster, and a tap opens the category's remark URL.
        score.setVisibility(View.GONE);
        SPApi.post(SPCategory.class, "category@category.one")
                .addParam("id", 206)
                .onOne(category -> {
                    score.setVisibility(View.VISIBLE);
                    score.textView.setText(category.name);
                    score.setOnClickListener(v -> {
                        SPUtils.handleUrl(category.remark);
                    });
                    Picasso.get().load(category.getPosterUrl("middle")).into(score.button);
                });
        SPApi.post(SPMovie.class, "movie@movie.season")
                .addParam("movie_id", movie.id)
                .onAll(list -> {
                    // 标记当前季并滚动到该位置
                    seasonSelector.setVisibility(View.VISIBLE);
                    // The season whose id equals this movie's id becomes active and its index is
                    // kept; if none matches, the index stays 0. Example: season ids 10, 11, 12
                    // with movie id 11 give index 1.
                    int index = 0;
                    int idx = 0;
                    for (Object obj : list) {
                        SPMovie current = (SPMovie) obj;
                        if (current.id == movie.id) {
                            current.active = true;
                            idx = index;
                        } else {
                            current.active = false;
                        }
                        index += 1;
                    }
                    seasonSelector.adapter.setData(list, 1056);
                    // Copied to an effectively final local so the posted lambda can capture it.
                    int activeIndex = idx;
                    seasonSelector.post(() -> {
                        seasonSelector.smoothScrollToPositionCenter(activeIndex);
                    });
                });
    }

    @Override
    public void setData(SPMoviePlayerMetaModel data) {
        super.setData(data);
        manager = data.manager;
        moviePlayerFragment = data.fragment;
        if (data.movie.name != null) {
            title.setText(data.movie.name);
            meta.setText(((SPMovie) data.movie).description);
        }
    }

    /**
     * Blocked when requireLogin returns true. Otherwise it shows loading while movie.like runs,
     * then picks the icon from movie.is_liked as read inside the callback.
     */
    public void toggleLike() {
        if (SPLoginUtils.requireLogin(getContext(), true)) {
            return;
        }
        if (movie != null) {
            SPLoading.getInstance(getContext()).show();
            movie.like((result) -> {
                SPLoading.getInstance(getContext()).hide();
                if (movie.is_liked) {
                    like.button.setImageResource(R.drawable.ic_bg_container_smalllist_select);
                } else {
                    like.button.setImageResource(R.drawable.ic_bg_container_smalllist);
                }
            });
        }
    }

    /**
     * Non-VIP users get the VIP rules with the download message instead of the sheet. For VIP
     * users the sheet holds two action rows, then a 10 spacer, then a copy of every episode with
     * isActive cleared. The first row is delete-all when the movie is local and download-all
     * otherwise; the second opens the download centre.
     */
    public void showDownloadDialog() {
        if (items == null) {
            return;
        }
        if (!SPUtils.isVip()) {
            SPVipUtil.create(getContext()).showVipRule(R.string.download_with_vip);
            return;
        }
        ArrayList data = new ArrayList();
        if (movie.local) {
            SPCategory row = SPCategory.create(R.string.delete_all);
            row.setViewType(1018)
                    .setViewColumn(2)
                    .setMarginHorizontal(5)
                    .setMarginTop(10)
                    .setPadding(10).setTextColor(SPColor.danger)
                    .setBackgroundColor(SPColor.tagBackground);
            data.add(row);
        } else {
            SPCategory row = SPCategory.create(R.string.download_all);
            row.setViewType(1018)
                    .setViewColumn(2)
                    .setMarginHorizontal(5)
                    .setMarginTop(10)
                    .setPadding(10)
                    .setBackgroundColor(SPColor.tagBackground);
            data.add(row);
        }
        // EpisodeDownloadClick tells the category rows apart by comparing their id with these same
        // string resource ids.
        SPCategory row = SPCategory.create(R.string.download_center);
        row.setViewType(1018)
                .setViewColumn(2)
                .setMarginHorizontal(5)
                .setMarginTop(10)
                .setPadding(10)
                .setBackgroundColor(SPColor.tagBackground);
        data.add(row);
        data.add(SPCategory.makeSpace(10));
        for (SPEpisode episode : items) {
            SPEpisode episode1 = (SPEpisode) episode.deepCopy();
            episode1.viewColumn = 6;
            episode1.isActive = false;
            episode1.viewType = 1016;
            data.add(episode1);
        }
        SPActionSheet actionSheet = SPActionSheet.create(getContext());
        actionSheet.setTitle(R.string.download)
                .setData(data)
                .setPadding(5)
                .onClick(new EpisodeDownloadClick())
                .show();
    }

    /**
     * Builds a timeline share of the movie's web link. The title is the movie name plus the
     * current episode's title when total_episode is positive, or the name alone. If the stored
     * config has share titles, one is picked at random: with three titles, nextInt(3) gives an
     * index from 0 to 2. The description is cut by getLimitedString with a limit of 100.
     */
    public void onShare() {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = movie.getShareWebLink();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = movie.total_episode > 0 ? movie.name + items.get(playIndex).title : movie.name;

        SPConfig config = SPUtils.getLocalData("config", SPConfig.class);
        if (config != null) {
            if (config.shareTitles != null) {
                String[] titles = config.shareTitles;
                if (titles.length > 0) {
                    Random random = new Random();
                    msg.title = titles[random.nextInt(titles.length)];
                }
            }
        }

        msg.description = SPUtils.getLimitedString(((SPMovie) movie).description, 100, null);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // The request is sent once the poster bitmap arrives, because it becomes the thumbnail;
        // if loading fails it is sent without one.
        Picasso.get().load(movie.getPosterUrl("middle_play")).into((shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                req.message.setThumbImage(bitmap);
                SPApplication.app().wechatApi.sendReq(req);
            }

            @Override
            public void onBitmapFailed(Exception e2, Drawable errorDrawable) {
                SPApplication.app().wechatApi.sendReq(req);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        }));
    }

    /**
     * Taps in the inline episode list. An entry with id -1 shows the fragment's cover tip with the
     * movie info instead of playing. Any other entry sets the fragment's play index to the tapped
     * position and calls playVideo(0).
     */
    public class EpisodeListOnClick implements SPRecyclerView.Listener<SPEpisode> {
        @Override
        public void onItemClick(int position, SPEpisode data) {
            if (data.id == -1) {
                moviePlayerFragment.showCoverTip(movie.info);
                return;
            }
            moviePlayerFragment.playIndex = position;
            moviePlayerFragment.playVideo(0);
        }
    }

    /**
     * Releases the current player, shows loading for 1000 ms on the calling thread's looper, then
     * asks the fragment to load the tapped season.
     */
    public class SeasonListOnClick implements SPRecyclerView.Listener<SPMovie> {
        @Override
        public void onItemClick(int position, SPMovie data) {
            moviePlayerFragment.manager.release();
            SPLoading.getInstance().show();
            new Handler().postDelayed(() -> {
                SPLoading.getInstance().hide();
                moviePlayerFragment.loadRelated(data);
            }, 1000);
        }
    }

    /**
     * Handles rows in the download sheet, told apart by type: an episode row, or one of the
     * category rows built in showDownloadDialog.
     */
    public class EpisodeDownloadClick implements SPActionSheet.Listener<SPViewModel> {
        @Override
        public void onItemClick(SPActionSheet actionSheet, int index, SPViewModel data) {
            if (data instanceof SPEpisode) {
                SPEpisode item = (SPEpisode) data;
                // When startDownload returns true, the episode is queued: downloads are rescanned,
                // the sheet is redrawn, a DownloadState message is posted and a toast is shown.
                // When it returns false, the user is asked to confirm a delete instead.
                boolean success = item.startDownload(movie);
                if (success) {
                    SPEpisode.scanDownload();
                    actionSheet.recyclerView.adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                    SPUtils.showSuccess(R.string.add_to_download_queue);
                } else {
                    SPActionSheet
                        .create(actionSheet.getContext())
                            .confirm()
                            .setTitle(R.string.confrim_delete)
                            .onConfirm((sheet, yes) -> {
                                if (yes) {
                                    SPLoading.getInstance(actionSheet.getContext()).show();
                                    // The delete runs on a new thread. Hiding the loading view,
                                    // posting the DownloadState message and rescanning are
                                    // switched back to the UI thread. The sheet is hidden whether
                                    // or not the user confirmed.
                                    new Thread(() -> {
                                        item.deleteDownload();
                                        ThreadUtils.runOnUiThread(() -> {
                                            SPLoading.getInstance(actionSheet.getContext()).hide();
                                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                                            SPEpisode.scanDownload();
                                        });
                                    }).start();
                                    actionSheet.recyclerView.adapter.notifyDataSetChanged();
                                }
                                sheet.hide();
                            }).show();
                }
            } else if (data instanceof SPCategory) {
                int id = ((SPCategory) data).id;
                if (id == R.string.download_all) {
                    // Starts every episode in list order and gives each a distinct, rising
                    // download order: with timestamp T, the episodes get T, T+1, T+2 and so on.
                    int dl = 0;
                    for (SPEpisode ep : items) {
                        ep.downloadOrder = SPUtils.getTimestamp() + dl;
                        ep.startDownload(movie);
                        dl += 1;
                    }
                    actionSheet.recyclerView.adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                    SPUtils.showSuccess(R.string.add_to_download_queue);
                    SPEpisode.scanDownload();
                } else if (id == R.string.download_center) {
                    // Opens the download screen with from set to downloading and closes the sheet.
                    SPDownloadFragment downloadFragment = new SPDownloadFragment();
                    downloadFragment.setParam("from", "downloading");
                    moviePlayerFragment.navigator.navigateTo(downloadFragment);
                    actionSheet.hide();
                } else if (id == R.string.delete_all) {
                    // Deletes every downloaded episode of this movie on a background thread, then
                    // on the UI thread hides loading, posts DownloadState and navigates back one
                    // step.
                    SPLoading.getInstance(getContext()).show();
                    new Thread(() -> {
                        for (SPEpisode episode : SPEpisode.getTable().downloaded(movie.id)) {
                            episode.deleteDownload();
                        }
                        ThreadUtils.runOnUiThread(() -> {
                            SPLoading.getInstance(getContext()).hide();
                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                            moviePlayerFragment.navigator.navigateBack(1);
                        });
                    }).start();
                    actionSheet.hide();
                }
            }
        }
    }

    /**
     * Handles the full episode sheet; the index equals the position in items because that sheet
     * holds only episodes in items order.
     */
    public class EpisodeOnClick implements SPActionSheet.Listener<SPEpisode> {
        @Override
        public void onItemClick(SPActionSheet actionSheet, int index, SPEpisode data) {
            actionSheet.hide();
            moviePlayerFragment.playIndex = index;
            moviePlayerFragment.playVideo(0);
        }
    }

    /**
     * Shares the page for the movie, adding the current episode id when playIndex is inside items.
     * Only the friends icon chooses the chat scene; every other icon uses the timeline. The link
     * icon also copies the share link to the clipboard before the request is built. Its poster
     * target goes into the same shareTarget field as onShare.
     */
    public class ActionSheetOnClick implements SPActionSheet.Listener<SPCategory> {

        @Override
        public void onItemClick(SPActionSheet actionSheet, int index, SPCategory data) {
            actionSheet.hide();
            WXWebpageObject wechatObject = new WXWebpageObject();
            wechatObject.webpageUrl = "https://www.video-site.example//movie/movie?id=" + movie.id +
                    (items.size() > playIndex ? "&episode_id=" + items.get(playIndex).id : "");
            boolean isWeChat = false;
            if (data.iconDrawable == R.drawable.ic_wechat_friends) {
                isWeChat = true;
            } else if (data.iconDrawable == R.drawable.ic_link) {
                ClipboardManager cmb = (ClipboardManager) ActivityUtils.getTopActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText(movie.name, movie.getShareLink());
                cmb.setPrimaryClip(mClipData);
                SPUtils.showSuccess(R.string.copy_success);
            }
            WXMediaMessage msg = new WXMediaMessage(wechatObject);
            msg.title = movie.total_episode > 0 ? movie.name + items.get(playIndex).title : movie.name;
            msg.description = ((SPMovie) movie).description;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = isWeChat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            Picasso.get().load(movie.getPosterUrl("middle_play")).into((shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    req.message.setThumbImage(bitmap);
                    SPApplication.app().wechatApi.sendReq(req);
                }

                @Override
                public void onBitmapFailed(Exception e2, Drawable errorDrawable) {
                    SPApplication.app().wechatApi.sendReq(req);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            }));
        }
    }

    /**
     * Sends the chosen reason as a report comment. A row whose name equals the cancel string only
     * closes the sheet. The content has three labelled lines: the type (movie), the movie name,
     * and a content label followed by the reason on the next line.
     */
    public class ReportClick implements SPActionSheet.Listener<SPCategory> {

        @Override
        public void onItemClick(SPActionSheet actionSheet, int index, SPCategory data) {
            actionSheet.hide();
            if (data.name.equals(SPUtils.getString(R.string.cancel))) {
                return;
            }
            String content = String.format("%s : %s\n%s : %s\n%s : \n%s", SPUtils.getString(R.string.report_type),
                    SPUtils.getString(R.string.report_type_movie),
                    SPUtils.getString(R.string.report_name),
                    movie.name,
                    SPUtils.getString(R.string.report_content),
                    data.name);
            SPLoading.getInstance().show();
            // Posted with model comment@report, model id 0 and the current user id. The per-item
            // callback does nothing; the completion callback hides loading and shows success only
            // when rc is 1, otherwise the server message.
            SPApi.post(Integer.class, "comment@comment.create")
                .addParam("comment[content]", content)
                .addParam("comment[model]", "comment@report")
                .addParam("comment[model_id]", 0)
                    .addParam("comment[user_id]", SPUtils.getUserId())
                .onOne((result) -> {
                })
                .onComplete(result -> {
                    SPLoading.getInstance().hide();
                    if (result.rc == 1) {
                        SPUtils.showSuccess(R.string.report_success);
                    } else {
                        SPUtils.showError(result.msg);
                    }
                });
        }
    }
}
