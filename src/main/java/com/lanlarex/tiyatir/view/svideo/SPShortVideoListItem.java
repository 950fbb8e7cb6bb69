/*
 * Grid tile for a short-video list: a rounded poster whose height follows its width at a 1:1.478
 * ratio, with the name centered below. setData loads the poster's middle_movie image with a
 * placeholder and sets the name.
 */
package com.lanlarex.tiyatir.view.svideo;

import android.content.Context;
import android.view.Gravity;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.squareup.picasso.Picasso;

public class SPShortVideoListItem extends SPBaseImageItem<SPShortVideoList> {
    public SPShortVideoListItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        title.setTextSize(6);
        title.setGravity(Gravity.CENTER);
        poster.setRadius(10);
        SPDPLayout.init(this).widthMatchParent().heightWrapContent().margin(5);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        // The poster fills the width and its height is derived from it; a tile 100dp wide gives a
        // poster about 148dp tall.
        SPDPLayout.init(poster).widthMatchParent().ratio("1:1.478").heightMatchConstraint().topToTopOf(view);
        SPDPLayout.init(title).topToBottomOf(poster).centerX().padding(0,8);
    }

    @Override
    public void setData(SPShortVideoList data) {
        super.setData(data);
        // The movie_holder drawable shows until the poster image has loaded.
        Picasso.get().load(data.getPosterUrl("middle_movie")).placeholder(R.drawable.movie_holder).into(poster);
        title.setText(data.name);
    }
}
