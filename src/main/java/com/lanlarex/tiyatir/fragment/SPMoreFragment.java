/*
 * Shows a paged, refreshable list described by the "more" parameter, optionally under a top bar
 * and a set of category and order filters. setupView builds the list, then loadFilter either
 * fetches categories to build SPFilterView before loading or loads at once; loadData fetches the
 * first page and onLoadMore appends later ones. The moreSource object is the shared state: the
 * filter callbacks write the selection, order and book type into it, and every request reads its
 * API name and parameters from it. page and total_page, taken from each response, decide whether
 * more pages exist.
 */
package com.lanlarex.tiyatir.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookCollection;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMoreModel;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPMovieCollection;
import com.lanlarex.tiyatir.model.SPOrder;
import com.lanlarex.tiyatir.model.SPSApp;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.lanlarex.tiyatir.view.common.SPFilterView;
import com.lanlarex.tiyatir.view.common.SPLoading;

import java.util.ArrayList;
import java.util.HashMap;

public class SPMoreFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPViewModel>, SPFilterView.OnFilterListener {

    SPRecyclerView recyclerView;
    public SPMoreTabFragment tabFragment;
    SPFilterView filterView;

    /**
     * Both start at 1, so onLoadMore does nothing until a response reports a later last page.
     */
    int page = 1;
    int total_page = 1;
    SPMoreModel moreSource;

    LinkedTreeMap<String, String> param;

    @Override
    public void setupView() {
        super.setupView();

        moreSource = getParam(SPMoreModel.class, "more");
        // Any non-null "pure" value leaves out the top bar and the search button below.
        String pure = getParam( "pure");

        this.recyclerView = new SPRecyclerView(getContext(), true, 12);
        this.recyclerView.setLoadMoreEnabled(true);
        this.recyclerView.setRefreshEnabled(true);
        this.recyclerView.setListener(this);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While the list is moving the tab fragment is passed true, and it is passed false
                // again when scrolling goes idle.
                if (tabFragment != null) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        tabFragment.stopPageScroll(true);
                    } else {
                        tabFragment.stopPageScroll(false);
                    }
                }
                if (filterView != null) {
                    // Once the list is idle, a scroll offset over 300 px slides the filter view up
                    // by its own height over 100 ms, and 300 or less slides it back to 0; the
                    // hidden flag stops the same animation from repeating.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        int vi = recyclerView.computeVerticalScrollOffset();
                        if(vi > 300) {
                            if(!filterView.hidden) {
                                SPAnimate.init(filterView).moveVertically(-SPUtils.px2dp(filterView.getHeight())).run(100);
                                filterView.hidden = true;
                            }
                        }
                        else {
                            if(filterView.hidden){
                                SPAnimate.init(filterView).moveVertically(0).run(100);
                                filterView.hidden = false;
                            }
                        }
                    }
                }

            }
        });

        view.addViews(this.recyclerView);
        if(pure == null) {
            // The top bar gets a search button that opens SPSearchFragment, and the list starts 10
            // below the bar.
            addTopBar(moreSource.name);
            topBar.addRightBtn(R.drawable.ic_bg_container_search);
            topBar.rightBtn.setOnClickListener(v1 -> {
                SPSearchFragment fragment = new SPSearchFragment();
                navigator.navigateTo(fragment);
            });
            SPDPLayout.init(recyclerView).topToBottomOf(topBar, 10).widthMatchParent()
                    .bottomToBottomOf(view).heightMatchConstraint().padding(5, 0, 5, 0);
        }else{
            SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(5, 10, 5, 10);
        }
        // Each setup path reaches loadData, through loadFilterView when categories must be fetched
        // first.
        loadFilter();
    }

    public void loadFilter() {
        // Categories are requested in ascending order, filtered by moreSource.filter, and the
        // result is handed to loadFilterView.
        if (moreSource.filter != null) {
            SPApi.post(SPCategory.class, "category@category.all").addParam("order[order]","ASC")
                    .addParam("filter[parent_id]",moreSource.filter).onAll(this::loadFilterView);
        } else {
            loadData();
        }
    }

    public void loadFilterView(ArrayList<SPCategory> filters) {
        // Each parent id gets a list that begins with a synthetic "all" entry (id -1, selected),
        // so every group has a default choice.
        HashMap<Integer, ArrayList<SPCategory>> groupByParent = new HashMap<>();
        for (SPCategory item : filters) {
            if (groupByParent.get(item.parent_id) == null) {
                groupByParent.put(item.parent_id, new ArrayList<>());
                SPCategory allCategory = new SPCategory();
                allCategory.id = -1;
                allCategory.name = SPUtils.getString(R.string.all);
                allCategory.selected = true;
                allCategory.parent_id = item.parent_id;
                groupByParent.get(item.parent_id).add(allCategory);
            }
            // filterSelected must parse as an integer or parseInt throws; after its first match it
            // is cleared so later items are not compared, and that group's "all" entry is
            // deselected.
            if (moreSource.filterSelected != null && Integer.parseInt(moreSource.filterSelected) == item.id) {
                item.selected = true;
                moreSource.filterSelected = null;
                groupByParent.get(item.parent_id).get(0).selected = false;
            }
            groupByParent.get(item.parent_id).add(item);
        }

        // Without a context it returns before the filter view is built and before loadData is
        // called, so nothing is loaded.
        if (SPUtils.getContext() == null) {
            return;
        }

        filterView = new SPFilterView(SPUtils.getContext());
        filterView.setBackgroundColor(SPColor.background);
        this.view.addViews(filterView);
        // The top bar is raised above the filter view added just before, so the filter view passes
        // beneath the bar when it slides up.
        topBar.bringToFront();
        SPDPLayout.init(filterView).widthMatchParent().topToBottomOf(topBar);

        // Rows follow the order of parent ids in the pipe-separated string: for example "3|7"
        // gives the group of parent 3 and then parent 7, with the book type row first for the book
        // list API and the order row always last.
        String[] indexes = moreSource.filter.split("\\|");
        ArrayList<ArrayList<SPCategory>> list = new ArrayList<>();

        if (moreSource.getApi().equals("vbook@book.list")) {
            list.add(bookTypes());
        }
        for (String item : indexes) {
            list.add(groupByParent.get(Integer.parseInt(item)));
        }

        list.add(orderFilters());

        filterView.setFilters(list);
        this.view.requestLayout();
        filterView.setListener(this);
        loadData();
    }

    public ArrayList<SPCategory> bookTypes(){
        ArrayList<SPCategory> filters = new ArrayList<>();
        // Parent id -2 keeps this row apart from the server categories and from the order row's
        // -1; only the "all" entry gets an explicit id.
        filters.add(SPCategory.create(R.string.all).setId(-1).setParent_id(-2).setSelected(true));
        filters.add(SPCategory.create(R.string.voice).setParent_id(-2));
        filters.add(SPCategory.create(R.string.text).setParent_id(-2));
        filters.add(SPCategory.create(R.string.voice_and_text).setParent_id(-2));
        return  filters;
    }

    public ArrayList<SPCategory> orderFilters() {
        ArrayList<SPCategory> filters = new ArrayList<>();
        filters.add(SPCategory.create(R.string.all).setId(-1).setParent_id(-1));
        filters.add(SPCategory.create(R.string.order_new).setParent_id(-1));
        filters.add(SPCategory.create(R.string.top).setParent_id(-1));
        filters.add(SPCategory.create(R.string.rand).setParent_id(-1));

        // "new", "top" and "rand" select items 1 to 3, and null or any other value selects the
        // "all" item.
        if (moreSource.order != null) {
            if (moreSource.order.equals("new")) {
                filters.get(1).selected = true;
            } else if (moreSource.order.equals("top")) {
                filters.get(2).selected = true;
            } else if (moreSource.order.equals("rand")) {
                filters.get(3).selected = true;
            } else {
                filters.get(0).selected = true;
            }
        } else {
            filters.get(0).selected = true;
        }

        return filters;
    }

    @Override
    public void loadData() {
        super.loadData();
        // No page parameter is sent, and the adapter contents are replaced rather than added to,
        // so this always reloads from the start.
        SPLoading.getInstance(getContext()).show();

        // The filter view's current selection is copied into moreSource before the request
        // parameters are built from it.
        if(filterView != null){
            moreSource.filterNewSelected = filterView.getSelectedString();
        }

        SPApi.post(modelClass(moreSource), moreSource.getApi())
                .addParam(moreSource.getFilterParam())
                .onList(paginate -> {
                    if (filterView != null) {
                        // Spacer item that keeps the first row below the filter view
                        SPCategory category = new SPCategory();
                        category.viewType = 1020;
                        // The spacer height is the filter view's pixel height converted to dp, so
                        // it matches the space the filter view covers.
                        category.viewHeight = (int) SPUtils.px2dp(filterView.getHeight());
                        category.viewColumn = -1;
                        recyclerView.adapter.setData(category);
                        recyclerView.adapter.addData(paginate.data, moreSource.moreViewType, moreSource.moreViewColumn);
                    } else {
                        recyclerView.adapter.setData(paginate.data, moreSource.moreViewType, moreSource.moreViewColumn);
                    }
                    page = paginate.current_page;
                    total_page = paginate.last_page;
                }).onComplete(response -> {
            recyclerView.refreshComplete();
            SPLoading.getInstance(getContext()).hide();
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        onShow();
    }

    /**
     * Chooses the response model class from moreViewType through an unchecked cast to the caller's
     * inferred type. The default branch also sets topOrderField to "view_count" on the passed
     * model, so any unlisted view type changes that field as a side effect.
     */
    public static <T> T modelClass(SPMoreModel sourceMore) {
        switch (sourceMore.moreViewType){
            case 1006:
                return (T) SPBook.class;
            case 1013:
                return (T) SPMovieCollection.class;
            case 1042:
                return (T) SPBookCollection.class;
            case 1022:
                return (T) SPOrder.class;
            case 1041:
                return (T) SPSApp.class;
            case 1025:
                return (T) SPShortVideoList.class;
            default:
                sourceMore.topOrderField = "view_count";
                return (T) SPMovie.class;
        }
    }

    @Override
    public void onLoadMore(SPRecyclerView recyclerView) {
        // For example, page 2 of 5 requests page 3, while page 5 of 5 only ends the load-more
        // state.
        if (page >= total_page) {
            recyclerView.loadMoreComplete();
            return;
        }

        // The next page is requested, and the page counter is then overwritten by the server's
        // current_page.
        int nextPage = page + 1;

        if(filterView != null){
            moreSource.filterNewSelected = filterView.getSelectedString();
        }
        // Uses the same class, API and filter parameters as loadData, adds the page number and
        // appends the results.
        SPApi.post(modelClass(moreSource), moreSource.getApi())
                .addParam(moreSource.getFilterParam())
                .addParam("page", nextPage)
                .onList(paginate -> {
                    recyclerView.adapter.addData(paginate.data, moreSource.moreViewType, moreSource.moreViewColumn);
                    page = paginate.current_page;
                    total_page = paginate.last_page;
                }).onComplete(response -> {
                    recyclerView.loadMoreComplete();
                });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onItemClick(int position, SPViewModel model) {
        navigator.onItemClick(position, model);
    }

    @Override
    public void onFilter(String value) {
        loadData();
    }

    @Override
    public void onOrder(SPConstant.OrderType order) {
        // orderType is always stored, but order changes only for Rand, New and Top; any other
        // value keeps the previous order string.
        moreSource.orderType = order;
        switch (order) {
            case Rand:
                moreSource.order = "rand";
                break;
            case New:
                moreSource.order = "new";
                break;
            case Top:
                moreSource.order = "top";
                break;
            default:
                break;
        }
        loadData();
    }

    @Override
    public void onBookType(SPConstant.BookType type) {
        // Stores the chosen book type in moreSource and reloads from the first page.
        moreSource.bookType = type;
        loadData();
    }
}
