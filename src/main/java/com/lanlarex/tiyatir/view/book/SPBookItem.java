/*
 * Shows one book as an 8:5 poster card with the book name centred 10 units below it. Overlays on
 * the poster: a 50-unit gradient strip and an update-count label along the bottom, a content-type
 * badge at the bottom-right, and a price badge at the top-right. addEditAction adds an edit mask
 * that covers the poster, with a centred delete button. setData fills every overlay from an SPBook
 * and finally sets edit mode from the book's editMode flag.
 */
package com.lanlarex.tiyatir.view.book;

import android.content.Context;
import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBook;
import com.squareup.picasso.Picasso;

public class SPBookItem extends SPBaseImageItem<SPBook> {
    public SPButton priceLabel;
    public SPConstraintLayout bottomGradiant;
    public SPTextView updateLabel;
    public SPButton bookTypeView;


    public SPBookItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        // Small white text aligned to its end, laid over the bottom gradient.
        updateLabel = new SPTextView(getContext(), 5, SPColor.white);
        updateLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        bottomGradiant = new SPConstraintLayout(getContext());
        bottomGradiant.addGradient();
        bottomGradiant.setRadius(6);

        // Both badges use small white text on 50%-alpha black; setData sets their real text.
        bookTypeView = new SPButton(getContext(), R.string.yes, 5, SPColor.white, SPColor.getColorWithAlpha(0.5f, SPColor.black));
        priceLabel = new SPButton(getContext(), R.string.yes, 5, SPColor.white, SPColor.getColorWithAlpha(0.5f, SPColor.black));

        view.addViews(bottomGradiant, updateLabel, bookTypeView, priceLabel);

        SPDPLayout.init(view)
                .widthMatchParent().heightWrapContent()
                .padding(8, 10, 8, 0);

        SPDPLayout.init(poster)
                .widthMatchParent()
                .ratio("8:5")
                .heightMatchConstraint()
                .radius(6);

        SPDPLayout.init(title)
                .heightWrapContent()
                .topToBottomOf(poster, 10)
                .centerX();

        // The strip is pinned to the poster's bottom and sits behind the update label, which is
        // added after it.
        SPDPLayout.init(bottomGradiant)
                .bottomToBottomOf(poster)
                .widthMatchParent()
                .height(50);

        SPDPLayout.init(updateLabel)
                .bottomToBottomOf(poster)
                .widthMatchParent()
                .padding(8, 6);

        SPDPLayout.init(bookTypeView)
                .rightToRightOf(poster, 5)
                .bottomToBottomOf(poster, 5)
                .padding(3, 2)
                .radius(6);

        SPDPLayout.init(priceLabel)
                .rightToRightOf(poster, 5)
                .topToTopOf(poster, 5)
                .padding(3, 2)
                .radius(6);

        // The edit mask and delete button exist only after this call, so they are laid out after
        // it.
        addEditAction(view);
        SPDPLayout.init(editMask)
                .radius(10)
                .edge(poster);
        SPDPLayout.init(deleteBtn)
                .size(46)
                .center(editMask);
    }

    @Override
    public void setData(SPBook data) {
        super.setData(data);
        title.setText(data.name);

        // Values 1, 2 and 3 map to voice, text, and voice-and-text. With no default case, any
        // other value leaves the badge's earlier text.
        switch (data.content_type) {
            case 1:
                bookTypeView.setText(R.string.voice);
                break;
            case 2:
                bookTypeView.setText(R.string.text);
                break;
            case 3:
                bookTypeView.setText(R.string.voice_and_text);
                break;
        }

        // Only a price of exactly 0 shows "free"; every other price, negative ones included, shows
        // "vip".
        if(data.price == 0) {
            priceLabel.setText(R.string.free);
        } else {
            priceLabel.setText(R.string.vip);
        }

        Picasso.get().load(data.getPosterUrl("middle_8_5")).into(poster);

        // Only books with more than one chapter show the update overlay. With 20 chapters and 20
        // updated, the label shows the complete message with 20. With 12 updated, it shows the
        // update message with 12.
        if(data.chapter_count > 1) {
            bottomGradiant.setVisibility(View.VISIBLE);
            updateLabel.setVisibility(View.VISIBLE);
            if(data.chapter_count == data.updated_chapter_count) {
                updateLabel.setText(SPUtils.getFormatString(R.string.movie_update_complete, data.chapter_count));
            } else {
                updateLabel.setText(SPUtils.getFormatString(R.string.movie_update, data.updated_chapter_count));
            }
        } else {
            // INVISIBLE keeps the overlays in the layout but hides them for single-chapter books.
            bottomGradiant.setVisibility(View.INVISIBLE);
            updateLabel.setVisibility(View.INVISIBLE);
        }

        setEditMode(data.editMode);
    }
}
