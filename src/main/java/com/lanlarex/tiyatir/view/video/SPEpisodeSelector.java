package com.lanlarex.tiyatir.view.video;

import android.content.Context;
import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMovie;

import java.util.ArrayList;

public class SPEpisodeSelector extends SPConstraintLayout {

    public SPTextView leftTextView;
    public SPTextView leftTextView2;
    public SPTextView rightTextView;
    public SPTextView rightTextView2;
    public SPImageButton leftNavIcon;
    public SPRecyclerView recycleView;

    public SPEpisodeSelector(Context context) {
        super(context);
        setup();
    }

    public void loadData(String leftText, ArrayList<SPEpisode> episodes, SPMovie movie) {
        leftTextView.setText(leftText);
        // Only the text is cleared. Once setUpdateText has made this label visible, it stays
        // visible here with empty text.
        leftTextView2.setText("");

        ArrayList<SPEpisode> episodesCopy = new ArrayList<>();
        // Each episode is replaced by its deepCopy result before it goes to the adapter, so the
        // adapter never holds the caller's own objects.
        for (SPEpisode item : episodes) {
            SPEpisode episodeCopy = (SPEpisode) item.deepCopy();
            episodesCopy.add(episodeCopy);
        }
        recycleView.adapter.setData(episodesCopy, 1014);

        if (movie == null) {
            return;
        }
        // Add view as placeholder for show new episode label
        if (movie.info == null || movie.info.isEmpty() ||
                movie.total_episode <= movie.updated_episode) {
            return;
        }

        SPEpisode episode = new SPEpisode();
        // An id of -1 and viewType 1057 set this item apart from the copied episodes passed with
        // 1014.
        episode.id = -1;
        episode.viewType = 1057;
        episode.title = SPUtils.getString(R.string.new_episode_tip);
        ArrayList<SPEpisode> episodes1 = new ArrayList<>();
        episodes1.add(episode);
        // addData runs after setData, so the placeholder is always the last item in the list.
        recycleView.adapter.addData(episodes1);
    }

    public void setUpdateText(String text) {
        leftTextView2.setVisibility(VISIBLE);
        leftTextView2.setText(text);
    }

    @Override
    public void setup() {
        addContainer();
        rightTextView = new SPTextView(getContext(), 8f, SPColor.text);
        rightTextView.setText(R.string.episodes);
        // The episodes tab highlights itself, dims the other tab and installs a fresh,
        // non-reversed horizontal manager without scrolling.
        rightTextView.setOnClickListener(v -> {
            rightTextView.setTextColor(SPColor.text);
            rightTextView2.setTextColor(SPColor.text2);
            SPRecyclerView.SPLinearLayoutManager layoutManager = new SPRecyclerView.SPLinearLayoutManager(getContext(), SPRecyclerView.HORIZONTAL, false);
            recycleView.setLayoutManager(layoutManager);
        });
        rightTextView2 = new SPTextView(getContext(), 8f, SPColor.text2);
        rightTextView2.setText(R.string.new_episode);
        rightTextView2.setOnClickListener(v -> {
            rightTextView.setTextColor(SPColor.text2);
            rightTextView2.setTextColor(SPColor.text);
            // With reverseLayout true, the last adapter item (the placeholder when added) is laid
            // out at the start.
            SPRecyclerView.SPLinearLayoutManager layoutManager = new SPRecyclerView.SPLinearLayoutManager(getContext(),
                    SPRecyclerView.HORIZONTAL, true);
            recycleView.setLayoutManager(layoutManager);
            // The scroll is posted so it runs after the new layout manager has been attached and
            // laid out. It targets index count minus one.
            recycleView.post(() -> {
                recycleView.smoothScrollToPositionCenter(recycleView.adapter.getItemCount() - 1);
            });
        });
        leftTextView = new SPTextView(getContext(), 7f, SPColor.text2);
        leftTextView2 = new SPTextView(getContext(), 7f, SPColor.danger);
        leftTextView2.setVisibility(GONE);
        leftNavIcon = new SPImageButton(getContext(), R.drawable.ic_nav_grey);
        leftNavIcon.setOnClickListener(v -> {
            performClick();
        });
        recycleView = new SPRecyclerView(getContext(), SPRecyclerView.HORIZONTAL);
        // The list's layout direction follows SPUtils.rtl() and is not inherited from the parent.
        if (SPUtils.rtl()) {
            recycleView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            recycleView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        view.addViews(rightTextView, leftTextView, leftTextView2, recycleView, leftNavIcon, rightTextView2);

        SPDPLayout.init(view).widthMatchParent().heightMatchParent();
        // The top-right tab is the anchor: every other header view is vertically centred on it.
        SPDPLayout.init(rightTextView).rightToRightOf(view, 15f).topToTopOf(view, 15f);
        SPDPLayout.init(rightTextView2).rightToLeftOf(rightTextView, 10f).centerY(rightTextView);
        SPDPLayout.init(leftTextView2).leftToRightOf(leftNavIcon, 5f).centerY(rightTextView);
        SPDPLayout.init(leftTextView).leftToRightOf(leftTextView2, 2f).centerY(rightTextView);
        SPDPLayout.init(leftNavIcon).size(24f).padding(4).leftToLeftOf(view, 5f).centerY(rightTextView);
        // The list sits 15 below leftTextView, so the header height comes from that label.
        SPDPLayout.init(recycleView).topToBottomOf(leftTextView, 15).widthMatchParent(view, 10f).heightWrapContent();
    }
}
