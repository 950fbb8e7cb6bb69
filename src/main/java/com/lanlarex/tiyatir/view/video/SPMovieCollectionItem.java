/*
 * Grid cell for a movie collection: a poster with rounded corners at a 1:1.478 width-to-height
 * ratio, with the collection name centred below it. setupView sets sizes and constraints once.
 * setData loads the "middle_movie" poster through Picasso, showing movie_holder until it arrives,
 * and sets the name.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPMovieCollection;
import com.squareup.picasso.Picasso;

public class SPMovieCollectionItem extends SPBaseImageItem<SPMovieCollection> {

    public SPMovieCollectionItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        title.setTextSize(SPSize.body);
        poster.setRadius(10f);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent().margin(8, 10, 8, 0);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        // The poster takes the full width and derives its height from the ratio, so a 200-wide
        // cell gets a poster about 296 tall.
        SPDPLayout.init(poster).debugMode().widthMatchParent().ratio("1:1.478").heightMatchConstraint().topToTopOf(view);
        SPDPLayout.init(title).topToBottomOf(poster, 10).centerX();
    }

    @Override
    public void setData(SPMovieCollection movieCollection) {
        super.setData(movieCollection);
        Picasso.get().load(movieCollection.getPosterUrl("middle_movie")).
                placeholder(R.drawable.movie_holder).into(poster);
        title.setText(movieCollection.name);
    }
}
