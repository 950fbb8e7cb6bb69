/*
 * Shows the detail page of one short-video list. The header has a blurred large poster, a round
 * small poster, the title and a description capped at three lines. A "more" button appears when
 * the description is cut off and opens an action sheet with the full text. Below the header is a
 * paged list of the list's videos. setupView builds and lays out the views, then calls loadData,
 * which reads the "list" parameter, loads the images, fills the text and requests the first page
 * of 30 videos. onLoadMore appends later pages, and a running counter numbers the videos across
 * pages. Tapping a video opens SPShortListPlayerFragment at that video.
 */
package com.lanlarex.tiyatir.fragment.svideo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

public class SPShortListDetailFragment extends SPBaseFragment
        implements SPRecyclerView.Listener<SPShortVideo> {
    SPImageView smallPoster, posterView;
    // Picasso holds targets weakly, so this one is kept here until it is called.
    Target posterTarget;
    SPConstraintLayout mask;
    SPTextView itemLabel, titleView, detailView;
    SPImageButton moreMeta;
    SPButton itemCountLabel;
    SPRecyclerView movieList;
    /**
     * Set from the "list" parameter in loadData; it stays null until then.
     */
    SPShortVideoList list;
    /**
     * page is the last page number the server reported. order is the last number given to a video,
     * and it continues across pages: the first page gets 1–30 and the second 31–60.
     */
    int page, order;

    //===============Lifecycle===============
    @Override
    public void setupView() {
        super.setupView();
        view.setBackgroundColor(SPColor.black);

        //============Rendering=============
        //Header stuff
        smallPoster = new SPImageView(getContext());
        posterView = new SPImageView(getContext());
        mask = new SPConstraintLayout(getContext());
        // Fades from black at 20% opacity at the top to opaque black at the bottom, laid over the
        // blurred poster.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{SPColor.getColorWithAlpha(0.2f, SPColor.black), 0xFF000000});
        mask.setBackground(gradientDrawable);

        itemLabel = new SPTextView(getContext(), 9.0f, SPColor.white);
        titleView = new SPTextView(getContext(), 9.0f, SPColor.white);
        titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        detailView = new SPTextView(getContext(), 7.0f, SPColor.getColorWithAlpha(0.5f, SPColor.white));
        detailView.setLineHeightDp(24f);
        // setJustificationMode exists only from API 29; older devices keep the default alignment.
        if (Build.VERSION.SDK_INT >= 29) {
            detailView.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }
        // The three-line cap with an end ellipsis is what the description check in loadData
        // compares against when it decides whether to show the "more" button.
        detailView.setMaxLines(3);
        detailView.setEllipsize(TextUtils.TruncateAt.END);

        moreMeta = new SPImageButton(getContext(), R.drawable.ic_bg_container_smallmore);
        moreMeta.setVisibility(View.GONE);
        moreMeta.setOnClickListener(v -> {
            // A tap before loadData has set the list does nothing.
            if (list == null) {
                return;
            }

            //Alert description
            ArrayList<SPCategory> descriptions = new ArrayList<>();
            // The sheet gets a single entry holding the whole description, with the list's name as
            // its title.
            SPCategory description = SPCategory.create(list.description)
                    .setTextColor(SPColor.text).setPadding(15)
                    .setTextSize(SPSize.largeBody).setLineHeight(24)
                    .setViewColumn(-1).setViewType(1032);
            descriptions.add(description);

            SPActionSheet.create(getContext()).setTitle(list.name)
                    .setData(descriptions)
                    .show();
        });

        itemCountLabel = new SPButton(getContext(), 6, SPColor.white,
                SPColor.getColorWithAlpha(0.3f, SPColor.white));
        itemCountLabel.setVisibility(View.GONE);

        //Movie list
        movieList = new SPRecyclerView(getContext(), true, 12);
        movieList.setListener(this);

        //Add screen views
        view.addViews(posterView, mask, titleView, detailView, itemCountLabel, movieList, smallPoster,
                itemLabel, moreMeta);

        //============Layout==================
        SPDPLayout.init(posterView).widthMatchParent().ratio("16:12").heightMatchConstraint()
                .topToTopOf(view);
        // Has the same constraints as posterView, so the gradient covers the poster exactly.
        SPDPLayout.init(mask).widthMatchParent().ratio("16:12").heightMatchConstraint()
                .topToTopOf(view);

        // A 60 dp circle at the right edge, 10 dp below the status bar.
        SPDPLayout.init(smallPoster).rtlOnly().size(60f).radius(30f)
                .rightToRightOf(view, 16f)
                .topToTopOf(view, 10 + SPUtils.getStatusBarHeight(getContext()));
        // The title runs from 50 dp off the left edge to 10 dp left of the small poster, and lines
        // up with the poster's top.
        SPDPLayout.init(titleView).rtlOnly().rightToLeftOf(smallPoster, 10f)
                .topToTopOf(smallPoster)
                .leftToLeftOf(view, 50f)
                .widthMatchConstraint();
        // The description shares the title's right edge and ends 10 dp right of the "more" button,
        // which is centred vertically on it.
        SPDPLayout.init(detailView).rtlOnly().rightToRightOf(titleView)
                .topToBottomOf(titleView, 10)
                .leftToRightOf(moreMeta, 10f)
                .widthMatchConstraint();
        SPDPLayout.init(moreMeta).rtlOnly().size(36f).padding(10)
                .centerY(detailView).leftToLeftOf(view, 16f);
        SPDPLayout.init(itemCountLabel)
                .topToBottomOf(smallPoster, 50)
                .leftToLeftOf(posterView, 20f)
                .padding(0).width(80f).height(30f).radius(15f);
        SPDPLayout.init(itemLabel).topToBottomOf(smallPoster, 60).rightToRightOf(view, 18f);
        // The video list fills the space from 15 dp below itemLabel to the bottom of the screen.
        SPDPLayout.init(movieList).widthMatchParent()
                .topToBottomOf(itemLabel, 15)
                .bottomToBottomOf(view)
                .heightMatchConstraint();

        //============TopBar===============
        addTopBar("");
        topBar.backBtn.setImageResource(R.drawable.ic_back_night);
        topBar.setBackgroundColor(SPColor.transparent);
        topBar.hideBorder();

        // Runs last, so every view exists before data is written into it.
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();

        // A missing "list" parameter makes getPosterUrl below throw.
        list = this.getParam(SPShortVideoList.class, "list");

        Picasso.get().load(list.getPosterUrl("middle")).into(smallPoster);

        // The bitmap is blurred with radius 60 into posterView; a failed load leaves the poster
        // empty.
        Picasso.get().load(list.getPosterUrl("middle_movie")).into(posterTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Blurry.with(getContext()).radius(60).from(bitmap).into(posterView);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

        titleView.setText(list.name);

        // Posted so that it runs after the current layout pass, when detailView may already have a
        // Layout to compare against.
        view.post(() -> {
            detailView.setText(list.description);
            // A null, empty or one-character description hides the "more" button without running
            // the comparison.
            if (list.description != null && list.description.length() > 1) {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(list.description);

                // Show the "more" button only when the description is truncated
                if (detailView != null && detailView.getVisibility() == View.VISIBLE
                        && detailView.getLayout() != null) {
                    // Any difference between the laid-out text and the description, ignoring case,
                    // counts as truncation and shows the "more" button.
                    if (!detailView.getLayout().getText().toString().equalsIgnoreCase(list.description)) {
                        moreMeta.setVisibility(View.VISIBLE);
                    } else {
                        moreMeta.setVisibility(View.GONE);
                    }
                }
            } else {
                moreMeta.setVisibility(View.GONE);
            }
        });

        //Movie list
        SPApi.post(SPShortVideo.class, "svideo@video.list")
                .addParam("per_page", 30)
                .addParam("filter[list_id]", list.id).onList(paginate -> {
            // Both labels show paginate.total, the count across all pages, not the size of this
            // page.
            itemCountLabel.setText(SPUtils.getFormatString(R.string.collection_movie_count, paginate.total));
            itemLabel.setText(SPUtils.getFormatString(R.string.videos, paginate.total));

            // Numbering restarts at 1 on every first-page load, so a reload does not continue from
            // old numbers.
            order = 0;
            for (SPShortVideo movie : paginate.data) {
                order += 1;
                movie.order = order;
            }

            // setData replaces the adapter contents; onLoadMore appends with addData instead.
            movieList.adapter.setData(paginate.data, 1024, 1);
            page = paginate.current_page;
            // Load-more is turned on only when the server reports further pages.
            if (paginate.last_page > paginate.current_page) {
                movieList.setLoadMoreEnabled(true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Posted, so the status bar and navigation bar changes run after the current frame.
        view.post(() -> {
            SPUtils.lightStatusBar(true);
            SPUtils.lightBar();
        });
    }

    //===============Listening===============

    @Override
    public void onLoadMore(SPRecyclerView recyclerView) {
        // The next page is requested; the page number is replaced by the server's current_page
        // once the response arrives.
        //Movie list
        SPApi.post(SPShortVideo.class, "svideo@video.list")
                .addParam("page", page + 1)
                .addParam("per_page", 30)
                .addParam("filter[list_id]", list.id).onList(paginate -> {
            // Numbering continues from the previous page, for example 31 onwards after a first
            // page of 30.
            for (SPShortVideo movie : paginate.data) {
                order += 1;
                movie.order = order;
            }
            movieList.adapter.addData(paginate.data, 1024, 1);
            page = paginate.current_page;
            // loadMoreComplete is also called from onComplete, so any path that reaches onComplete
            // ends the loading state.
            movieList.loadMoreComplete();
            // Turned off once the last page arrives; for example, with last_page 3, receiving page
            // 3 disables further loading.
            if (paginate.last_page > paginate.current_page) {
                movieList.setLoadMoreEnabled(true);
            } else {
                movieList.setLoadMoreEnabled(false);
            }
        }).onComplete(rsp -> movieList.loadMoreComplete());
    }

    //===============Action===============
    @Override
    public void onItemClick(int position, SPShortVideo data) {
        // Passes the whole list and the tapped video's id as a string; the player fragment parses
        // that id with Integer.parseInt.
        SPShortListPlayerFragment fragment = new SPShortListPlayerFragment();
        fragment.setParam("list", list);
        fragment.setParam("current_id", "" + data.id);
        navigator.navigateTo(fragment);
    }
}
