/*
 * Poster card for a movie: a poster at a 1:1.478 ratio with the title below. On top of the poster
 * sit a gradient strip and an episode-progress label at its bottom, a tag in its top corner, and
 * edit controls from the base class. setupView creates and constrains everything once. setData
 * fills the poster and title, shows the progress label only for multi-episode movies, shrinks the
 * title when viewColumn is 2, applies edit mode and picks the tag from the movie's categories.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;
import android.text.TextUtils;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMovie;
import com.squareup.picasso.Picasso;

public class SPMovieItem extends SPBaseImageItem<SPMovie> {

    public SPTextView updateLabel;
    public SPConstraintLayout bottomGradiant;
    public SPButton vipTag;

    public SPMovieItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        updateLabel = new SPTextView(getContext(), SPSize.smallBody, SPColor.white);
        // The label is end-aligned, kept to one line and cut with an ellipsis at its end.
        updateLabel.setTextAlignment(TEXT_ALIGNMENT_TEXT_END);
        updateLabel.setEllipsize(TextUtils.TruncateAt.END);
        updateLabel.setSingleLine();

        // Prepare bottom gradiant
        bottomGradiant = new SPConstraintLayout(getContext());
        bottomGradiant.addGradient();

        vipTag = new SPButton(getContext(), 5, SPColor.white, SPColor.getColorWithAlpha(0.5f, SPColor.black));
        // The tag stays hidden until setData finds a matching category.
        vipTag.setVisibility(GONE);

        title.setTextSize(SPSize.body);
        poster.setRadius(10f);
        bottomGradiant.setRadius(6f);

        // These are added after the base views, so they draw over the poster. The label, added
        // after the gradient, draws above it.
        view.addViews(bottomGradiant, updateLabel, vipTag);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent().margin(8, 10, 8, 0);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        SPDPLayout.init(poster).widthMatchParent().ratio("1:1.478").heightMatchConstraint().topToTopOf(view);
        SPDPLayout.init(title).topToBottomOf(poster, 8).centerX().padding(0);

        // A 50-tall gradient strip and the progress label share the poster's bottom edge.
        SPDPLayout.init(bottomGradiant).bottomToBottomOf(poster).widthMatchParent().height(50f);
        SPDPLayout.init(updateLabel).bottomToBottomOf(poster).widthMatchParent().padding(8, 8);
        SPDPLayout.init(vipTag).rightToRightOf(poster, 5f).topToTopOf(poster, 5f).radius(6f);
        addEditAction(view);
        // The edit mask covers the poster's edges with the same 10 radius, and the 46 dp delete
        // button is centred on it.
        SPDPLayout.init(editMask).radius(10f).edge(poster);
        SPDPLayout.init(deleteBtn).size(46f).center(editMask);
    }

    @Override
    public void setData(SPMovie movie) {
        super.setData(movie);
        Picasso.get().load(movie.getPosterUrl("middle_movie")).placeholder(R.drawable.movie_holder).into(poster);
        title.setText(movie.name);
        // With 20 total and 20 updated, the label shows the complete text with 20. With 20 total
        // and 8 updated, it shows the update text with 8. A total of 1 or less hides both the
        // strip and the label, and INVISIBLE keeps their space.
        if (movie.total_episode > 1) {
            bottomGradiant.setVisibility(VISIBLE);
            updateLabel.setVisibility(VISIBLE);
            if (movie.total_episode == movie.updated_episode) {
                updateLabel.setText(SPUtils.getFormatString(R.string.movie_update_complete, movie.total_episode));
            } else {
                updateLabel.setText(SPUtils.getFormatString(R.string.movie_update, movie.updated_episode));
            }
        } else {
            bottomGradiant.setVisibility(INVISIBLE);
            updateLabel.setVisibility(INVISIBLE);
        }
        if (movie.viewColumn == 2) {
            title.setTextSize(8f);
        }
        setEditMode(movie.editMode);

        // The tag is hidden again on every bind. The first category with id 75 (free text) or 202
        // (new film text) decides the tag, and the loop stops there, so categories [202, 75] show
        // the new film tag.
        vipTag.setVisibility(GONE);
        if (movie.category != null) {
            for (SPCategory item : movie.category) {
                if (item.id == 75) {
                    vipTag.setVisibility(VISIBLE);
                    vipTag.makeTag(SPUtils.getString(R.string.free), SPUtils.font(), 6);
                    break;
                } else if (item.id == 202) {
                    vipTag.setVisibility(VISIBLE);
                    vipTag.makeTag(SPUtils.getString(R.string.new_film), SPUtils.font(), 6);
                    break;
                }
            }
        }
    }
}
