/*
 * Shows a movie as a watch-history row, reusing the base movie item's views. setupView moves the
 * poster to the right edge and stacks the title, progress label and a new score line to its left.
 * setData then fills the progress label and score from an SPMovie.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMovie;

public class SPMovieItemHistory extends SPMovieItem {

    SPTextView meta;

    public SPMovieItemHistory(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        // Extra line for the score, in the secondary text color to match the progress label.
        meta = new SPTextView(getContext(), 5f, SPColor.text2);
        updateLabel.setTextColor(SPColor.text2);
        bottomGradiant.setVisibility(GONE);

        view.addViews(meta);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent().margin(5);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        // With width 80 and ratio 1:1.478 the poster's height comes out near 118, so the row keeps
        // a portrait shape.
        SPDPLayout.init(poster).width(80).ratio("1:1.478").heightMatchConstraint().rightToRightOf(view).topToTopOf(view);
        SPDPLayout.init(title).clear().rightToLeftOf(poster, 10).topToTopOf(poster).padding(0, 8);
        SPDPLayout.init(updateLabel).clear().rightToRightOf(title).topToBottomOf(title).padding(5, 5);
        SPDPLayout.init(meta).rightToRightOf(title).topToBottomOf(updateLabel).padding(5, 5);
    }

    @Override
    public void setData(SPMovie data) {
        super.setData(data);

        // The progress label is shown only when the movie has episodes, for example "watching"
        // plus last_episode_title. Otherwise it is hidden, and the score line moves up under the
        // title.
        if (data.total_episode > 0) {
            updateLabel.setVisibility(VISIBLE);
            updateLabel.setText(SPUtils.getFormatString(R.string.watching_label, data.last_episode_title));
        } else {
            updateLabel.setVisibility(GONE);
        }

        // Hidden again after super.setData so it stays gone whatever the base applied.
        bottomGradiant.setVisibility(GONE);
        // The score is divided by 10 as a float, so a stored 85 is shown as 8.5.
        meta.setText(SPUtils.getFormatString(R.string.score_label_text, data.score / 10f));

    }
}
