/*
 * Shows a movie as a linked poster card: a poster, a translucent pill-shaped bar across its bottom
 * with the title, and a play icon over its centre. The constructor builds the layout through
 * setup. setMovie must then be called to bind a movie, load its poster with Picasso and set the
 * texts.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPMovie;
import com.squareup.picasso.Picasso;

public class SPMovieLinkItem extends SPConstraintLayout {

    SPConstraintLayout metaContainer;
    SPImageView poster;
    SPTextView titleView;
    SPTextView metaView;
    SPImageButton playIcon;

    public SPMovie movie;

    public SPMovieLinkItem(Context context) {
        super(context);
        setup();
    }

    @Override
    public void setup() {
        super.setup();

        addContainer();

        metaContainer = new SPConstraintLayout(getContext());
        // The bar uses the radio1 color at 60% alpha so the poster shows through it.
        metaContainer.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.radio1));

        poster = new SPImageView(getContext());
        titleView = new SPTextView(getContext(), 8f, SPColor.white);
        metaView = new SPTextView(getContext(), 6f, SPColor.text2);
        // The meta line starts hidden, and setMovie does not change its visibility.
        metaView.setVisibility(GONE);
        playIcon = new SPImageButton(getContext(), R.drawable.ic_play_white);
        // Not clickable, so the icon does not consume taps and they reach the card.
        playIcon.setClickable(false);

        metaContainer.addViews(titleView, metaView);
        view.addViews(poster, metaContainer, playIcon);

        SPDPLayout.init(poster)
                .width(80)
                .leftToLeftOf(view)
                .radius(10)
                .ratio("1:1.478")
                .heightMatchConstraint()
                .topToTopOf(view);

        // Height 50 with radius 25 rounds the ends fully into a pill.
        SPDPLayout.init(metaContainer)
                .height(50)
                .radius(25)
                .bottomToBottomOf(poster)
                .widthMatchParent();
        SPDPLayout.init(titleView)
                .rightToRightOf(metaContainer, 20)
                .centerY(metaContainer);
        SPDPLayout.init(metaView)
                .rightToRightOf(titleView)
                .topToBottomOf(titleView);

        SPDPLayout.init(playIcon)
                .center(poster)
                .size(50);
    }

    /**
     * Keeps the movie in a public field so callers can read back which movie the card shows.
     */
    public void setMovie(SPMovie m) {
        movie = m;
        // Picasso loads the image asynchronously, so the poster may appear after the texts are
        // set.
        Picasso.get().load(m.getPosterUrl("middle_movie")).into(poster);
        titleView.setText(m.name);
        metaView.setText(m.name);
    }

}
