/*
 * A 100×50 dp pill with a radius of 25 that shows the full episode title in the app font rather
 * than only its digits. The parent's setData runs first, so the download icon logic still applies.
 * The text and colours are then overwritten with a danger background and white text, whatever the
 * active or price state.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPEpisode;

public class SPMovieEpisodeItemHorizontal2 extends SPMovieEpisodeItem {

    public SPMovieEpisodeItemHorizontal2(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        SPDPLayout.init(this).widthWrapContent().heightWrapContent().padding(5);
        SPDPLayout.init(view).height(50f).width(100f).radius(25f);
        titleView.setTextColor(SPColor.text);
        view.setBackgroundColor(SPColor.tagBackground);
    }

    @Override
    public void setData(SPEpisode episode) {
        super.setData(episode);
        // Set after super.setData, which resets the typeface to the default on each bind.
        titleView.setTypeface(SPUtils.font());
        titleView.setText(episode.title);
        view.setBackgroundColor(SPColor.danger);
        titleView.setTextColor(SPColor.white);
    }
}
