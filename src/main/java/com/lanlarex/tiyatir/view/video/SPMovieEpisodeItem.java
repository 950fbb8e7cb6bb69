/*
 * A round episode button that shows only the digits of the episode title. Its background depends
 * on state, and an overlay icon appears when the episode id is in the local episode table.
 * setupView builds a 50 dp circle and a hidden icon. setData resets the text colour and typeface
 * on each bind, picks the background (active first, then negative price, then default), and looks
 * the id up through SPEpisode.getTable() to choose the icon. The horizontal subclasses call this
 * setData first and then restyle.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;
import android.graphics.Typeface;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseMenuItem;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPEpisode;

public class SPMovieEpisodeItem extends SPBaseMenuItem<SPEpisode> {

    /**
     * Stays GONE unless a stored row exists for the bound episode's id.
     */
    SPImageView downloadStateView;

    public SPMovieEpisodeItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        downloadStateView = new SPImageView(getContext());
        downloadStateView.setImageResource(R.drawable.ic_downloading);
        downloadStateView.setVisibility(GONE);
        titleView.setTextColor(SPColor.white);
        view.setBackgroundColor(SPColor.getColorWithAlpha(0.1f, SPColor.white));
        titleView.setTextSize(8f);
        view.addViews(downloadStateView);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent().padding(5);
        // A radius of half the 50 dp size makes the button a full circle.
        SPDPLayout.init(view).size(50f).radius(25f);
        SPDPLayout.init(titleView).center(view);
        SPDPLayout.init(downloadStateView).widthMatchParent().widthMatchParent();
    }

    @Override
    public void setData(SPEpisode episode) {
        super.setData(episode);

        // Every run of non-digits is removed: "Episode 12" gives "12", "S2E05" gives "205", and a
        // title with no digits gives empty text.
        String episodeNumString = episode.title.replaceAll("\\D+", "");
        titleView.setText(episodeNumString);
        titleView.setTextColor(SPColor.white);
        // Colour and typeface are reset on each bind, so styling from an earlier bind or subclass
        // does not carry over.
        titleView.setTypeface(Typeface.DEFAULT);
        // Active takes precedence, so an active episode with a negative price still shows the
        // primary colour.
        if (episode.isActive) {
            view.setBackgroundColor(SPColor.primary);
        } else if (episode.price < 0) {
            view.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.vip));
        } else {
            view.setBackgroundColor(SPColor.getColorWithAlpha(0.1f, SPColor.white));
        }

        SPEpisode firstEpisode = SPEpisode.getTable().one(episode.id);
        if (firstEpisode != null) {
            downloadStateView.setVisibility(VISIBLE);

            // Edit mode is checked first, so the clear icon replaces the state icon even for
            // finished downloads. downloadState 3 selects the finished icon, and every other
            // stored state uses the downloading icon.
            if (episode.editMode) {
                // 编辑状态
                downloadStateView.setImageResource(R.drawable.ic_download_clear);
            } else if (firstEpisode.downloadState == 3) {
                // 下载完成
                downloadStateView.setImageResource(R.drawable.ic_downloaded);
            } else {
                // 下载中 / 加入下载列表 (暂停)
                downloadStateView.setImageResource(R.drawable.ic_downloading);
            }
        } else {
            downloadStateView.setVisibility(GONE);
        }
    }
}
