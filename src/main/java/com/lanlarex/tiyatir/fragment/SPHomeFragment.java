/*
 * Shows a pull-to-refresh list of home sections for the category passed in as the "menu"
 * parameter. loadData first fills the list from a cached JSON copy stored under "home-data-" plus
 * the category remark, then posts a request for fresh sections, replaces the list and, on success,
 * rewrites the cache. When the response ends with a paging descriptor, that item is removed and
 * load-more is switched on, and onLoadMore then fetches numbered pages from the descriptor's own
 * endpoint. For the "new-home" category, a banner section at the top also announces its first
 * banner on the event bus.
 */
package com.lanlarex.tiyatir.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.fragment.common.SPMoreFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMoreModel;
import com.lanlarex.tiyatir.model.SPViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SPHomeFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPViewModel> {

    SPRecyclerView recyclerView;
    /**
     * When set, its page swiping is paused while this list scrolls and resumed once scrolling goes
     * idle.
     */
    SPIndexFragment indexFragment;
    /**
     * Last page requested by load-more; reset to 1 whenever a fresh response carries a paging
     * descriptor.
     */
    int page = 1;
    /**
     * Paging descriptor cut from the end of the latest response; load-more does nothing while it
     * is null.
     */
    SPMoreModel moreModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Status bar styling is applied on start, and onHide runs on both pause and stop, so it
        // can run twice as the fragment leaves.
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        onHide();
    }

    @Override
    public void onPause() {
        super.onPause();
        onHide();
    }

    @Override
    public void setupView() {
        super.setupView();
        view.setBackgroundColor(SPColor.transparent);
        recyclerView = new SPRecyclerView(getContext(), true, 60);
        // Stays off until a response ends with a paging descriptor.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(indexFragment != null) {
                    if(newState != RecyclerView.SCROLL_STATE_IDLE) {
                        indexFragment.stopPageScroll(true);
                    } else {
                        indexFragment.stopPageScroll(false);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setListener(this);

        view.addViews(recyclerView);
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(8, 0, 8, 70);

        loadData();
    }

    @Override
    public void loadData() {
        SPCategory category = getParam(SPCategory.class, "menu");
        // The cache key includes the category remark, so each category keeps its own cached
        // sections.
        String localData = SPUtils.getLocalData("home-data-" + category.remark);
        if (localData != null) {
            Type type = TypeToken.getParameterized(ArrayList.class, SPViewModel.class).getType();
            ArrayList<SPViewModel> viewModels = SPApi.getGsonBuilder().create().fromJson(localData, type);
            recyclerView.adapter.setData(viewModels);
            int b = 0;
            // The counter stops the loop after the first item, so only a banner section at the
            // very top is announced.
            for (SPViewModel model:  viewModels) {
                if(b > 0) break;
                if(model.viewType == 1007) {
                    if(category.remark.equals("new-home")) {
                        ArrayList banners = (ArrayList) model.data;
                        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.BannerScroll, "banner", banners.get(0)));
                    }
                }
                ++b;
            }
        }
        LinkedTreeMap<String, String> params = new LinkedTreeMap<>();
        params.put("config", category.remark);
        // Remarks starting with "cache-" add a _method=get parameter to the same post request.
        if (category.remark.startsWith("cache-")) {
            params.put("_method", "get");
        }
        SPApi.post(SPViewModel.class, "wechat@account.home-data").addParam(params).onAll(data -> {
            // A trailing SPMoreModel is a paging descriptor, not a section: it is kept for
            // onLoadMore and removed before the list is filled.
            if (data.size() > 0 && (data.get(data.size() - 1) != null) &&  data.get(data.size() - 1) instanceof SPMoreModel) {
                moreModel = (SPMoreModel) data.get(data.size() - 1);
                recyclerView.setLoadMoreEnabled(true);
                data.remove(data.size() - 1);
                page = 1;
            }
            int b = 0;
            for (SPViewModel model:  data) {
                if(b > 0) break;
                if(model.viewType == 1007) {
                    if(category.remark.equals("new-home")) {
                        ArrayList banners = (ArrayList) model.data;
                        if (!banners.isEmpty()) {
                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.BannerScroll, "banner", banners.get(0)));
                        }
                    }
                }
                ++b;
            }
            recyclerView.adapter.setData(data);

        }).onComplete(res -> {
            // Only a response with rc 1 replaces the cache, so a failed refresh keeps the last
            // good copy; the refresh spinner stops either way.
            if (res.rc == 1) {
                SPUtils.setLocalData("home-data-" + category.remark, new Gson().toJson(res.data));
            }
            recyclerView.refreshComplete();
        });

    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onItemClick(int position, SPViewModel data) {
        navigator.onItemClick(position, data);
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
        SPUtils.darkBar();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onLoadMore(final SPRecyclerView recyclerView) {
        if (moreModel != null) {
            // Page is advanced before the request and stepped back on failure: from page 1, a
            // failed request leaves it at 1, so the next scroll asks for page 2 again.
            ++page;
            SPApi.post(SPMoreFragment.modelClass(moreModel), moreModel.getApi()).addParam(moreModel.getFilterParam()).addParam("page", page).onList(res -> {
                recyclerView.adapter.addData(res.data, moreModel.moreViewType, moreModel.moreViewColumn);
                // While more pages remain, page is synced to the page the server says it returned.
                if (res.last_page > res.current_page) {
                    page = res.current_page;
                }
            }).onComplete(res -> {
                if (res.rc != 1) --page;
                recyclerView.loadMoreComplete();
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
