/*
 * A light variant for horizontal lists that wraps its width and uses the tag background with
 * normal text colour. setData keeps the parent's digit extraction and download icon, then
 * overwrites the colours. An active episode gets the primary background with white text. Otherwise
 * the background is solid vip for a negative price (the parent uses vip at 60% alpha) or the tag
 * background, with normal text colour.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPEpisode;

public class SPMovieEpisodeItemHorizontal extends SPMovieEpisodeItem {

    public SPMovieEpisodeItemHorizontal(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        // This layout replaces the parent's match-parent width, so the item is only as wide as its
        // circle plus padding.
        SPDPLayout.init(this).widthWrapContent().heightWrapContent().padding(5);
        SPDPLayout.init(view).size(50f).radius(25f);
        titleView.setTextColor(SPColor.text);
        view.setBackgroundColor(SPColor.tagBackground);
    }

    @Override
    public void setData(SPEpisode episode) {
        super.setData(episode);

        String episodeNumString = episode.title.replaceAll("\\D+", "");
        titleView.setText(episodeNumString);

        if (episode.isActive) {
            view.setBackgroundColor(SPColor.primary);
            titleView.setTextColor(SPColor.white);
        } else {
            if (episode.price < 0) {
                view.setBackgroundColor(SPColor.vip);
            } else {
                view.setBackgroundColor(SPColor.tagBackground);
            }
            titleView.setTextColor(SPColor.text);
        }
    }
}
