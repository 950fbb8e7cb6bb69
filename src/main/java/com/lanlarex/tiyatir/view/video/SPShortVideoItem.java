/*
 * Grid cell for one short video: a rounded poster with a centred caption beneath it. setData takes
 * the poster from the item's parent list at the "middle_movie" size through Picasso, showing a
 * placeholder while it loads. The caption turns the primary colour when the item is active.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;
import android.view.Gravity;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPShortVideo;
import com.squareup.picasso.Picasso;

public class SPShortVideoItem extends SPBaseImageItem<SPShortVideo> {
    public SPShortVideoItem(Context context){
        super(context);
    }
    public void setupView(){
        super.setupView();
        title.setTextSize(6);
        title.setGravity(Gravity.CENTER);
        poster.setRadius(10.f);

        SPDPLayout.init(SPShortVideoItem.this).widthMatchParent().heightWrapContent().margin(5);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        // The poster height follows its width at 1:1.478, e.g. about 148 tall for a width of 100.
        SPDPLayout.init(poster).widthMatchParent().ratio("1:1.478").heightMatchConstraint().topToTopOf(view);
        SPDPLayout.init(title).topToBottomOf(poster).centerX().padding(0,8);
    }

    public void setData(SPShortVideo item){
        super.setData(item);
        Picasso.get().load(item.list.getPosterUrl("middle_movie")).placeholder(R.drawable.movie_holder).into(poster);

        title.setText(item.name);

        // Both branches set a colour, so a cell rebound to another item doesn't keep the previous
        // highlight.
        if(item.active){
            title.setTextColor(SPColor.primary );
        }else {
            title.setTextColor(SPColor.text );
        }
    }
}
