/*
 * Search screen with a search field in the top bar. Before a query is entered, it shows the saved
 * search history and then the server's search home content. Each non-empty query is added to the
 * front of a ";"-joined history kept in local data. The query is then posted to the search API and
 * its results replace the list. Rows of view type 1018 fill the search field; any other row is
 * opened through the navigator.
 */
package com.lanlarex.tiyatir.fragment.common;

import android.view.View;

import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPEditText;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.common.SPTopBar;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

public class SPSearchFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPViewModel>, SPTopBar.Listener {
    SPRecyclerView recyclerView;
    SPEditText editText;
    String from;
    int page;
    String keyword;
    @Override
    public void setupView(){
        super.setupView();
        this.from = getParam("from");

        recyclerView = new SPRecyclerView(getContext(),true,12);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setListener(this);
        // The empty view is added only here. It shows when a search returns no rows and hides at
        // the start of each load.
        view.addViews(this.recyclerView,emptyView);
        addTopBar("");
        topBar.setListener(this);
        editText = topBar.addSearch(getParam("keyword"));

        // The list is not anchored to the top bar. Its top padding is the status bar height plus
        // 50, which keeps the first rows below the bar.
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(5,SPUtils.getStatusBarHeight(getContext())+50,5,0);
        SPDPLayout.init(emptyView).size(SPUtils.px2dp(SPUtils.getScreenPxWidth()/2)).center(view);

        // The keyboard opens after a 500 ms delay rather than during setup.
        view.postDelayed(()->{
            QMUIKeyboardHelper.showKeyboard(editText,true);
        },500);

        loadInitData();
    }

    public void loadInitData(){
        emptyView.setVisibility(View.GONE);
        // The local history shows at once, and the server list is set over it when it arrives.
        recyclerView.adapter.setData(SPUtils.searchHistoryList());
        SPApi.post(SPViewModel.class,"wechat@account.home-data").addParam("from",this.from).addParam("config","search").onAll((all)->{
            recyclerView.adapter.setData(all);
        });
    }

    @Override
    public void loadData() {
        String searchHistory = SPUtils.getLocalData("search_history");
        if(searchHistory == null) searchHistory = "";
        String[] keywords = searchHistory.split(";");

        // Puts the new keyword first, then keeps up to the first 10 old entries, skipping empty
        // ones and copies of the keyword. For example, history "a;b;c" with a search for "b"
        // becomes "b;a;c".
        StringBuilder keywordString = new StringBuilder(keyword);
        for(int i = 0 ;i<10;i++){
            if(keywords.length>i && keywords[i].length()>0 && !keyword.equals(keywords[i])){
                keywordString.append(";").append(keywords[i]);
            }
        }

        SPUtils.setLocalData("search_history",keywordString.toString());


        emptyView.setVisibility(View.GONE);
        SPLoading.getInstance(getContext()).show();
        SPApi.post(SPViewModel.class, "web@web.search").addParam("from", from).addParam("keyword", keyword).onAll(rs->{
            recyclerView.adapter.setData(rs);
            recyclerView.refreshComplete();
            // An empty result shows the empty view instead of a blank list.
            if(rs.size()==0){
                emptyView.setVisibility(View.VISIBLE);
            }
        }).onComplete(rs->{SPLoading.getInstance(getContext()).hide();});

    }

    @Override
    public void onRefresh() {
        // Refresh reruns the search only for a non-empty keyword. Otherwise it just stops the
        // spinner.
        if(keyword!=null && keyword.length()>0){
            loadData();
        }else{
            recyclerView.refreshComplete();
        }

    }

    @Override
    public void onItemClick(int pos, SPViewModel item) {
        // A row of view type 1018 puts its name into the search field rather than opening
        // anything.
        if(item.viewType == 1018){
            topBar.setSearchKeyword(item.name);
        }else{
            navigator.onItemClick(pos,item);
        }
    }

    @Override
    public void onChildAction(String action, Object model) {
        // After history is cleared, the initial content is rebuilt so the cleared entries
        // disappear.
        if(action.equals("clear_history")){
            loadInitData();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
    }

    @Override
    public void onNavigateBack() {
        super.onNavigateBack();
        QMUIKeyboardHelper.hideKeyboard(view);
    }

    @Override
    public void onHide() {
        super.onHide();
        QMUIKeyboardHelper.hideKeyboard(view);
    }

    @Override
    public void onSearch(String keyword) {
        this.keyword = keyword;
        // An emptied field returns to the initial content instead of searching.
        if(keyword.length() == 0){
            loadInitData();
            return;
        }

        loadData();
    }

    @Override
    public void onSearchClear() {
            loadInitData();
    }
}
