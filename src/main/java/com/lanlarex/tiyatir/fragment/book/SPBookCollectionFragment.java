/*
 * Shows one book collection: a 16:9 poster under a dark overlay, the collection's name and
 * description, a count badge, and a grid of the collection's books. setupView builds and
 * constrains the views, adds a transparent top bar and then calls loadData. loadData reads the
 * "collection" parameter, loads the poster with Picasso and requests the books listed in that
 * collection. The reply fills both the badge and the grid. onStart and onResume both go through
 * onShow to set the status bar style, and taps on a book are passed to navigator.
 */
package com.lanlarex.tiyatir.fragment.book;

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
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookCollection;
import com.squareup.picasso.Picasso;

public class SPBookCollectionFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPBook>{

    SPImageView posterView;
    SPConstraintLayout mask;
    SPTextView titleView;
    SPTextView detailView;
    SPRecyclerView movieList;
    SPButton itemCountLabel;


    @Override
    public void setupView(){
        super.setupView();
        posterView = new SPImageView(getContext());
        mask = new SPConstraintLayout(getContext());
        // The mask has the same 16:9 size and top anchor as the poster, so it covers it exactly.
        // Its 60% black keeps the white title readable over any image.
        mask.setBackgroundColor(SPColor.getColorWithAlpha(0.6f,SPColor.black));
        titleView = new SPTextView(getContext(),9.0f,SPColor.white);
        detailView = new SPTextView(getContext(),7.0f,SPColor.text2);
        itemCountLabel = new SPButton(getContext(),6,SPColor.white,SPColor.getColorWithAlpha(0.3f,SPColor.white));

        movieList = new SPRecyclerView(getContext(), true,2);
        movieList.setListener(this);

        view.addViews(posterView,mask,titleView,detailView,itemCountLabel,movieList);

        SPDPLayout.init(posterView).widthMatchParent().ratio("16:9").heightMatchConstraint().topToTopOf(view);
        SPDPLayout.init(mask).widthMatchParent().ratio("16:9").heightMatchConstraint().topToTopOf(view);
        // The title is pushed down by the status bar height plus 20, because the transparent top
        // bar lets the poster reach the top of the screen.
        SPDPLayout.init(titleView).rightToRightOf(mask,20f).topToTopOf(view,SPUtils.getStatusBarHeight(getContext()) + 20);
        SPDPLayout.init(detailView).rightToRightOf(titleView).topToBottomOf(titleView,10);
        SPDPLayout.init(itemCountLabel).centerY(posterView).leftToLeftOf(posterView,20f).padding(0).width(80f).height(30f).radius(15f);
        // The grid's height comes from its two vertical constraints: it runs from below the count
        // badge to the bottom of the view.
        SPDPLayout.init(movieList).widthMatchParent(view,5f).topToBottomOf(itemCountLabel,15).bottomToBottomOf(view).heightMatchConstraint();
        addTopBar("");
        topBar.backBtn.setImageResource(R.drawable.ic_back_night);
        topBar.setBackgroundColor(SPColor.transparent);
        topBar.hideBorder();
        // Must come after the views exist, since loadData writes into them.
        loadData();

    }

    @Override
    public void loadData(){
        super.loadData();
        SPBookCollection collection = getParam(SPBookCollection.class,"collection");
        Picasso.get().load(collection.getPosterUrl("large_16_9")).into(posterView);
        titleView.setText(collection.name);
        detailView.setText(collection.description);

        // The books are fetched by collection id. When the reply arrives, its size feeds the count
        // string (12 books gives the format filled with 12) and the same list becomes the grid
        // data.
        SPApi.post(SPBook.class,"vbook@book.all").addParam("having[list]", collection.id)
        .onAll(list ->{
            itemCountLabel.setText(SPUtils.getFormatString(R.string.collection_movie_count,list.size()));
            movieList.adapter.setData(list, 1006);
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // onShow runs from both onStart and onResume, so a normal start applies the status bar
        // style twice.
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onShow(){
        super.onShow();
        SPUtils.lightStatusBar(true);
    }

    @Override
    public void onItemClick(int position, SPBook item) {
        navigator.onItemClick(position,item);
    }
}
