/*
 * Shows a paged, refreshable list fetched from the API described by the "more" parameter, with an
 * optional filter bar above it. setupView builds the list and hands off to loadFilter. If the
 * model defines filter groups, loadFilter fetches their categories and loadFilterView builds the
 * bar before calling loadData. Otherwise it calls loadData straight away. loadData replaces the
 * list and records the page counters that onLoadMore reads to fetch later pages. Any change to
 * filter, order or book type reloads from the first page. Subclasses react to new data through the
 * dateLoaded hook.
 */
package com.lanlarex.tiyatir.fragment.common;

import android.content.Context;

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
    public Listener listener;
    public SPMoreTabFragment tabFragment;
    SPRecyclerView recyclerView;
    SPMoreModel moreSource;
    /**
     * Any non-null value drops the top bar and search button and lets the list fill the view. The
     * value "dark" also makes the background black.
     */
    String pure;
    /**
     * Both counters start at 1, so onLoadMore does nothing until the first response sets them from
     * current_page and last_page.
     */
    int page = 1;
    int total_page = 1;
    SPFilterView filterView;
    LinkedTreeMap<String,String> param;
    @Override
    public void setupView(){
        super.setupView();
        moreSource = getParam(SPMoreModel.class,"more");

        // Without a model nothing is built, so none of the other methods has a list to work on.
        if(moreSource == null){return;}

        pure = getParam("pure");

        recyclerView = new SPRecyclerView(getContext(),true, 12);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(listener!=null){
                    // Forwards every scroll state change so a host can react to it.
                    listener.onRecyclerViewScroll(recyclerView, newState);
                }

                if(tabFragment!=null){
                    // A state of 0 is idle. The tab pager's swipe stays locked while the list
                    // moves, so a vertical drag does not also turn the page.
                    if(newState != 0){
                        tabFragment.stopPageScroll(true);
                    }else{
                        tabFragment.stopPageScroll(false);
                    }
                }

                // Checked only once scrolling stops. Past 300 of vertical offset, the filter bar
                // slides up by its own height in 100 ms, and it slides back near the top. The
                // hidden flag stops the same animation from repeating.
                if(filterView!=null && newState == 0){
                    if(recyclerView.computeVerticalScrollOffset()>300){
                        if(!filterView.hidden){
                            SPAnimate.init(filterView).moveVertically(-SPUtils.px2dp(filterView.getHeight())).run(100);
                            filterView.hidden = true;
                        }
                    }else{
                        if(filterView.hidden){
                            SPAnimate.init(filterView).moveVertically(0).run(100);
                            filterView.hidden = false;
                        }
                    }
                }
            }
        });


        view.addViews(recyclerView);

        if(pure==null){
            addTopBar(moreSource.name);
            topBar.addRightBtn(R.drawable.ic_bg_container_search);
            topBar.rightBtn.setOnClickListener((v)->{
               SPSearchFragment searchFragment = new SPSearchFragment();
               navigator.navigateTo(searchFragment);
            });

            // With a top bar, the list starts 10 below it and stretches to the bottom of the view.
            SPDPLayout.init(recyclerView).topToBottomOf(topBar,10).widthMatchParent().bottomToBottomOf(view).heightMatchConstraint().padding(5,0,5,0);
        }else{
            if(pure.equals("dark")){
                view.setBackgroundColor(SPColor.black);
            }

            SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(5,10,5,10);
        }


        loadFilter();
    }

    public void loadFilter(){
        if(moreSource.filter != null){
            SPApi.post(SPCategory.class, "category@category.all").addParam("order[order]","ASC").addParam("filter[parent_id]",moreSource.filter).onAll((all)->{
                loadFilterView(all);
            });
        }else{
            loadData();
        }
    }


    public void loadFilterView(ArrayList<SPCategory> all){
        // Groups categories by parent_id, one filter row per parent.
        HashMap<Integer,ArrayList<SPCategory>> filterMap = new HashMap<>();
        for(SPCategory category : all){
            // The first time a parent is seen, its row is opened with a synthetic "all" entry (id
            // -1), selected by default.
            if(filterMap.get(category.parent_id)==null)
            {
                filterMap.put(category.parent_id,new ArrayList<>());

                SPCategory all_category = new SPCategory();
                all_category.id = -1;
                all_category.name = SPUtils.getString(R.string.all);
                all_category.selected = true;
                all_category.parent_id = category.parent_id;
                filterMap.get(category.parent_id).add(all_category);
            }

            // A category matching the preselected id is selected, and its row's "all" entry is
            // unselected. Clearing filterSelected makes this preselection apply once.
            if(moreSource.filterSelected!=null && Integer.parseInt(moreSource.filterSelected)==category.id)
            {
                category.selected = true;
                moreSource.filterSelected = null;
                filterMap.get(category.parent_id).get(0).selected = false;
            }

            filterMap.get(category.parent_id).add(category);
        }


        Context context = SPUtils.getContext();

        if(context == null) return;

        filterView = new SPFilterView(context);
        filterView.setBackgroundColor(SPColor.background);
        view.addViews(filterView);
        // The filter bar is added after the top bar. Bringing the top bar to the front keeps it
        // drawn over the bar when the bar slides up.
        topBar.bringToFront();
        SPDPLayout.init(filterView).widthMatchParent().topToBottomOf(topBar);

        // The row order follows the filter string. For example, "3|7" gives group 3, then group 7,
        // preceded by book types for the book list API and followed by the order row.
        String[] ids = moreSource.filter.split("\\|");

        ArrayList<ArrayList<SPCategory>> list = new ArrayList<>();

        if(moreSource.getApi().equals("vbook@book.list")){
           list.add(bookTypes());
        }

        for(String dataId: ids){
            list.add(filterMap.get(Integer.parseInt(dataId)));
        }

        list.add(orderFilters());

        filterView.setFilters(list);
        view.requestLayout();
        filterView.setListener(this);

        loadData();
    }

    public ArrayList<SPCategory> bookTypes(){
        ArrayList<SPCategory> books = new ArrayList<>();
        // Book types use parent_id -2 and order entries use -1, which keeps these locally built
        // rows apart from the server's category groups.
        books.add(SPCategory.create(R.string.all).setId(-1).setParent_id(-2).setSelected(true));
        books.add(SPCategory.create(R.string.voice).setParent_id(-2));
        books.add(SPCategory.create(R.string.text).setParent_id(-2));
        books.add(SPCategory.create(R.string.voice_and_text).setParent_id(-2));
        return books;
    }

    public ArrayList<SPCategory> orderFilters(){
        ArrayList<SPCategory> orders = new ArrayList<>();
        orders.add(SPCategory.create(R.string.all).setId(-1).setParent_id(-1));
        orders.add(SPCategory.create(R.string.order_new).setParent_id(-1));
        orders.add(SPCategory.create(R.string.top).setParent_id(-1));
        orders.add(SPCategory.create(R.string.rand).setParent_id(-1));

        // Selects the entry matching the stored order string: "new" is index 1, "top" is 2 and
        // "rand" is 3. Null or any other value selects "all".
        if(moreSource.order!=null){
            if(moreSource.order.equals("new")){
                orders.get(1).selected = true;
            }else if(moreSource.order.equals("top")){
                orders.get(2).selected = true;
            }else if(moreSource.order.equals("rand")){
                orders.get(3).selected = true;
            }else{
                orders.get(0).selected = true;
            }
        }else{
            orders.get(0).selected = true;
        }

        return orders;
    }

    @Override
    public void loadData(){
        super.loadData();
        // The loader stays up until onComplete hides it, which also ends the pull-to-refresh.
        SPLoading.getInstance(getContext()).show();
        if(filterView!=null){
            // The bar's current selection is copied into the model before getFilterParam builds
            // the request parameters. onLoadMore does the same.
            moreSource.filterNewSelected = filterView.getSelectedString();
        }
        SPApi.post(modelClass(moreSource),moreSource.getApi()).addParam(moreSource.getFilterParam()).onList((p)->{
            if(filterView != null){
                // While a filter bar is shown, the first row is a blank spacer as tall as the bar.
                // This keeps the first real rows from sitting under the bar, which overlays the
                // list.
                SPCategory topView = new SPCategory();
                topView.viewType = 1020;
                topView.viewHeight = (int)SPUtils.px2dp(filterView.getHeight());
                topView.viewColumn = -1;
                recyclerView.adapter.setData(topView);
                recyclerView.adapter.addData(p.data,moreSource.moreViewType,moreSource.moreViewColumn);
            }else{
                recyclerView.adapter.setData(p.data,moreSource.moreViewType,moreSource.moreViewColumn);
            }
            // Records the pages that onLoadMore continues from, then notifies subclasses.
            this.page = p.current_page;
            this.total_page = p.last_page;
            dateLoaded();
        }).onComplete((rs)->{recyclerView.refreshComplete();SPLoading.getInstance(getContext()).hide();});
    }

    @Override
    public void onShow(){
        super.onShow();
        view.post(()->{
            if(pure == null){
                SPUtils.darkStatusBar();
                SPUtils.lightBar();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Picks the class the response is parsed into from the row view type. This call also sets
     * topOrderField: "like_count" for 1025 and 1049, and "view_count" for unlisted types. The
     * other listed types leave it unchanged.
     */
    public static <T> T modelClass(SPMoreModel more){
        switch (more.moreViewType){
            case 1041:
                return (T) SPSApp.class;
            case 1006:
                return (T) SPBook.class;
            case 1013:
                return (T) SPMovieCollection.class;
            case 1042:
                return (T) SPBookCollection.class;
            case 1022:
                return (T) SPOrder.class;
            case 1025:
            case 1049:
                more.topOrderField = "like_count";
                return (T) SPShortVideoList.class;
            default:
                more.topOrderField = "view_count";
                return (T) SPMovie.class;
        }
    }

    @Override
    public void onLoadMore(@NonNull SPRecyclerView recyclerView) {
        // For example, page 2 of 5 requests page 3. Once page reaches total_page, only the
        // load-more spinner is stopped.
        if(page>=total_page){
            recyclerView.loadMoreComplete();
            return;
        }

        if(filterView!=null){
            moreSource.filterNewSelected = filterView.getSelectedString();
        }
        SPApi.post(modelClass(moreSource),moreSource.getApi()).addParam(moreSource.getFilterParam()).addParam("page",page + 1).onList((p)->{
            recyclerView.adapter.addData(p.data,moreSource.moreViewType,moreSource.moreViewColumn);
            this.page = p.current_page;
            this.total_page = p.last_page;
        }).onComplete((rs)->{recyclerView.loadMoreComplete();});
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onItemClick(int pos, SPViewModel model) {
        navigator.onItemClick(pos,model);
    }

    @Override
    public void onFilter(String selectedFilter) {
        loadData();
    }

    @Override
    public void onOrder(SPConstant.OrderType orderType) {
        // Stores the enum and the matching string that orderFilters reads back, then reloads from
        // the first page.
        moreSource.orderType = orderType;
        switch (orderType){
            case Rand:
                moreSource.order = "rand";break;
            case New:
                moreSource.order = "new";break;
            case Top:
                moreSource.order = "top";break;
        }
        loadData();
    }

    @Override
    public void onBookType(SPConstant.BookType bookType) {
        moreSource.bookType = bookType;
        loadData();
    }


    public void dateLoaded(){

    }

    public interface Listener{
        /**
         * The no-op default lets an implementer leave scroll events unhandled.
         */
        default void onRecyclerViewScroll(@NonNull RecyclerView recyclerView, int newState){};
    }

}
