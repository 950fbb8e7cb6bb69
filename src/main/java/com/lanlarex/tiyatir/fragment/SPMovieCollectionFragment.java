/*
 * Shows one movie collection passed in the "collection" parameter. At the top is a full-width 16:9
 * poster under a 60% black mask, with the collection's name and description over it and a label
 * with the movie count. Below it is a list of the collection's movies fetched from the server.
 * setupView creates and positions every view and only then calls loadData, which fills them, so
 * loadData needs setupView to have run first. Tapping a movie passes it to the navigator.
 */
package com.lanlarex.tiyatir.fragment;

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

    SPRecyclerView movieList;
    SPImageView posterView;
    SPTextView titleView,detailView;
    SPButton itemCountLabel;
    SPConstraintLayout mask;

    @Override
    public void setupView() {
        super.setupView();
        posterView = new SPImageView(getContext());
        mask = new SPConstraintLayout(getContext());
        mask.setBackgroundColor(SPColor.getColorWithAlpha(0.6f,SPColor.black));
        titleView = new SPTextView(getContext(),9f, SPColor.white);
        detailView = new SPTextView(getContext(),7f,SPColor.text2);
        itemCountLabel = new SPButton(getContext(),6, SPColor.white,SPColor.getColorWithAlpha(0.3f,SPColor.white));

        movieList = new SPRecyclerView(getContext(),true,3);
        movieList.setListener(this);
        view.addViews(posterView,mask,titleView,detailView,itemCountLabel,movieList);

        // Poster and mask share the same width, ratio and top anchor, so the mask exactly covers
        // the poster.
        SPDPLayout.init(posterView).widthMatchParent().ratio("16:9").heightMatchConstraint().topToTopOf(view);
        SPDPLayout.init(mask).widthMatchParent().ratio("16:9").heightMatchConstraint().topToTopOf(view);
        // The poster starts at the very top of the screen, so the title is pushed down by the
        // status bar height plus 20 to keep it out from under the status bar.
        SPDPLayout.init(titleView).rightToRightOf(mask,20f).topToTopOf(view,SPUtils.getStatusBarHeight(getContext()) + 20);
        SPDPLayout.init(detailView).rightToRightOf(titleView).topToBottomOf(titleView,10);
        SPDPLayout.init(itemCountLabel).centerY(posterView).leftToLeftOf(posterView,20f).padding(0).width(80f).height(30f).radius(15f);
        SPDPLayout.init(movieList).widthMatchParent(view,5f).topToBottomOf(itemCountLabel,15).bottomToBottomOf(view).heightMatchConstraint();

        // The top bar gets a transparent background, no border and the night back icon so it sits
        // over the poster instead of covering it.
        addTopBar("");
        topBar.backBtn.setImageResource(R.drawable.ic_back_night);
        topBar.setBackgroundColor(SPColor.transparent);
        topBar.hideBorder();


        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        SPMovieCollection collection = getParam(SPMovieCollection.class,"collection");
        // Loads the 16:9 poster variant, which matches the ratio set on posterView.
        Picasso.get().load(collection.getPosterUrl("large_16_9")).into(posterView);
        titleView.setText(collection.name);
        detailView.setText(collection.description);

        // Requests the movies whose list matches the collection id. The count label and the list
        // are filled only when the reply arrives. For example, 12 returned movies give a count
        // text formatted with 12 and a list of 12 items.
        SPApi.post(SPMovie.class,"movie@movie.all").addParam("having[list]",collection.id).onAll(models -> {
            itemCountLabel.setText(SPUtils.getFormatString(R.string.collection_movie_count,models.size()));
            movieList.adapter.setData(models, 1009);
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

    /**
     * Uses the light status bar style, which fits the dark masked poster at the top.
     */
    @Override
    public void onShow() {
        super.onShow();
        SPUtils.lightStatusBar(true);
    }

    @Override
    public void onItemClick(int position, SPMovie model) {
        navigator.onItemClick(position, model);
    }
}
