/*
 * Searches for the keyword typed into the top bar's search field and shows the results in a
 * refreshable list. When nothing comes back, a centred empty view is shown instead. onSearch
 * stores the keyword and calls loadData, and pull-to-refresh runs loadData again with the stored
 * keyword.
 */
package com.lanlarex.tiyatir.fragment;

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

public class SPSearchFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPViewModel>,SPTopBar.Listener {

    SPRecyclerView recyclerView;
    SPEditText editText;
    String keyword;
    int page;
    @Override
    public void setupView() {
        super.setupView();
        recyclerView = new SPRecyclerView(getContext(),true,12);
        // Load-more is off, so each search replaces the list with a single response.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setListener(this);
        view.addViews(recyclerView,emptyView);

        addTopBar("");
        topBar.setListener(this);
        editText = topBar.addSearch(getParam("keyword"));
        // The top padding of status bar height plus 50 keeps the first result below the top bar.
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(5,SPUtils.getStatusBarHeight(getContext()) + 50,5,0);
        SPDPLayout.init(emptyView).size(SPUtils.px2dp(SPUtils.getScreenPxWidth()/2.0f)).center(view);
        // Raises the keyboard on the search field 500 ms after setup instead of during it.
        view.postDelayed(() -> QMUIKeyboardHelper.showKeyboard(editText,true),500);
    }

    @Override
    public void loadData() {
        // Hidden before each request so an earlier empty result does not stay over new results.
        emptyView.setVisibility(View.GONE);
        SPLoading.getInstance(getContext()).show();
        SPApi.post(SPViewModel.class,"web@web.search")
                .addParam("keyword",keyword)
                .onAll(models -> {
                    recyclerView.adapter.setData(models);
                    recyclerView.refreshComplete();
                    // The empty view appears only for zero results. The loading indicator is
                    // hidden in onComplete, not here.
                    if (models.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                })
                .onComplete(spResponse -> SPLoading.getInstance(getContext()).hide());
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
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
    }

    @Override
    public void onNavigateBack() {
        super.onNavigateBack();
        // Closes the keyboard when leaving, so it does not stay open over the previous screen.
        QMUIKeyboardHelper.hideKeyboard(view);
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onSearch(String keyword) {
        this.keyword = keyword;
        loadData();
    }
}
