/*
 * Dialog that lists recommended movies under a title, with refresh and load-more turned off, and
 * passes item taps to an optional OnClick callback. setup creates the views, and setMovies needs
 * the recycler view that setup makes. Hiding also dismisses the dialog.
 */
package com.lanlarex.tiyatir.view.dialog;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.model.SPMovie;

import java.util.List;

public class SPShortRecDialog extends SPBaseDialog implements SPRecyclerView.Listener<SPMovie> {
    SPImageButton closeBtn;
    SPRecyclerView recyclerView;
    SPTextView titleView;
    List<SPMovie> movies;

    OnClick onClick;



    public SPShortRecDialog(Context context) {
        super(context);
    }


    @Override
    public void setup() {
        super.setup();
        closeBtn = new SPImageButton(getContext(), R.drawable.ic_close);
        // Taps do nothing while the dialog reports itself activated; otherwise it hides and
        // dismisses.
        closeBtn.setOnClickListener(view -> {
            if (isActivated()) {
                return;
            }
            hide();
        });

        container.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.tagBackground));
        recyclerView = new SPRecyclerView(getContext(), true, 2);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setListener(this);

        titleView = new SPTextView(getContext(), SPSize.body, SPColor.white);
        titleView.setText(R.string.short_rec_info);

        container.addViews(closeBtn, recyclerView, titleView);
        // The card is centered vertically, inset 38 on each side, and wraps its content: close
        // button at the top left, centered title, and the list 10 below the title.
        SPDPLayout.init(container).radius(6)
                .widthMatchParent(view, 38)
                .heightWrapContent().centerY()
                .paddingBottom(20);

        SPDPLayout.init(closeBtn).size(40)
                .rtlOnly()
                .leftToLeftOf(container, 5)
                .topToTopOf(container, 5);

        SPDPLayout.init(titleView)
                .centerX()
                .topToTopOf(container, 20);

        SPDPLayout.init(recyclerView)
                .widthMatchParent(container, 5)
                .topToBottomOf(titleView, 10)
                .heightWrapContent();

    }

    public void setMovies(List<SPMovie> movies) {
        this.movies = movies;
        // The list goes straight to the adapter together with the fixed value 1063, passed
        // unchanged.
        recyclerView.adapter.setData(movies, 1063);
    }

    @Override
    public void onItemClick(int position, SPMovie data) {
        // Taps are dropped while no callback is set.
        if (onClick != null)
            onClick.onClick(data);
    }

    @Override
    public void hide() {
        super.hide();
        // Dismiss follows the base hide, so closing also ends the dialog.
        dismiss();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public interface OnClick {
        void onClick(SPMovie movie);
    }

}
