/*
 * Shows one movie collection passed in as the "collection" parameter: its 16:9 poster under a 60%
 * black mask, its name and description, a count label and a list of its movies. setupView builds
 * and constrains the views, then calls loadData. loadData fills the header from the parameter at
 * once, and fills the count and the list together when the movie request returns. Item clicks are
 * handed to the navigator. onStart and onResume both re-apply the light status bar through onShow.
 */
package com.lanlarex.tiyatir.fragment.movie;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPMovieCollection;
import com.squareup.picasso.Picasso;

public class SPMovieCollectionFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPMovie> {

    SPImageView posterView;
    SPConstraintLayout mask;
    SPTextView titleView, detailView;
    SPButton itemCountLabel;
    SPRecyclerView movieList;

    @Override
    public void setupView() {
        super.setupView();

        posterView = new SPImageView(getContext());
        mask = new SPConstraintLayout(getContext());
        mask.setBackgroundColor(SPColor.getColorWithAlpha(0.6f, SPColor.black));
        titleView = new SPTextView(getContext(), 9, SPColor.white);
        detailView = new SPTextView(getContext(), 7, SPColor.text2);
        itemCountLabel = new SPButton(getContext(), 6, SPColor.white, SPColor.getColorWithAlpha(0.3f, SPColor.white));
        movieList = new SPRecyclerView(getContext(), true, 3);
        movieList.setListener(this);

        view.addViews(posterView, mask, titleView, detailView, itemCountLabel, movieList);

        SPDPLayout.init(posterView).widthMatchParent().ratio("16:9").heightMatchConstraint().topToTopOf(view);
        // Same constraints as posterView, so the mask covers exactly the poster's 16:9 area.
        SPDPLayout.init(mask).widthMatchParent().ratio("16:9").heightMatchConstraint().topToTopOf(view);
        // Offset by the status bar height plus 20, so the title stays below the system bar.
        SPDPLayout.init(titleView).rightToRightOf(mask, 20).topToTopOf(view, SPUtils.getStatusBarHeight(getContext()) + 20);
        SPDPLayout.init(detailView).rightToRightOf(titleView).topToBottomOf(titleView, 10);
        // The label is 30 high with radius 15, half its height, which gives fully rounded ends.
        // Because it is centred on the poster, the list below starts 30 past the poster's centre
        // line and overlaps its lower half.
        SPDPLayout.init(itemCountLabel).centerY(posterView).leftToLeftOf(posterView, 20).padding(0).width(80).height(30).radius(15);

        SPDPLayout.init(movieList).widthMatchParent(view, 5).topToBottomOf(itemCountLabel, 15).bottomToBottomOf(view).heightMatchConstraint();

        addTopBar("");
        // The top bar gets a transparent background, no border and a different back icon, so the
        // poster shows behind it.
        topBar.backBtn.setImageResource(R.drawable.ic_back_night);
        topBar.setBackgroundColor(SPColor.transparent);
        topBar.hideBorder();

        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        SPMovieCollection collection = getParam(SPMovieCollection.class, "collection");

        Picasso.get().load(collection.getPosterUrl("large_16_9")).into(posterView);
        titleView.setText(collection.name);
        detailView.setText(collection.description);

        SPApi.post(SPMovie.class, "movie@movie.all")
                .addParam("having[list]", collection.id)
                .onAll(movies -> {
                    // The count comes from the size of the returned list, so 12 movies fill the
                    // format string with 12.
                    itemCountLabel.setText(SPUtils.getFormatString(R.string.collection_movie_count, movies.size()));
                    movieList.adapter.setData(movies, 1009);
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.lightStatusBar(true);
    }

    @Override
    public void onItemClick(int position, SPMovie item) {
        navigator.onItemClick(position, item);
    }
}
