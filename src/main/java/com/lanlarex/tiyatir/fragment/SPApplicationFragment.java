/*
 * Shows the home application feed: a top bar over a pull-to-refresh list whose rows come first
 * from a locally cached JSON copy and then from the server. loadData paints the cache and then
 * posts the home-data request. If the last returned item is a more marker, it keeps that marker,
 * strips it from the list and turns on load more; onLoadMore then pages through the marker's own
 * API and appends rows. A successful home response is written back to the cache, and lifecycle
 * callbacks map onto onShow and onHide so the status bar style follows visibility.
 */
package com.lanlarex.tiyatir.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.fragment.common.SPMoreFragment;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMoreModel;
import com.lanlarex.tiyatir.model.SPPaginate;
import com.lanlarex.tiyatir.model.SPResponse;
import com.lanlarex.tiyatir.model.SPViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SPApplicationFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPViewModel> {
    SPRecyclerView recyclerView;
    /**
     * Read only in the scroll listener, and only when non-null: it is told to stop its own page
     * scrolling while this list moves and to resume it once the list is idle.
     */
    SPIndexFragment indexFragment;
    /**
     * Holds the last item of the most recent home response when that item is a more marker; it is
     * null until then, and onLoadMore does nothing while it is null.
     */
    SPMoreModel moreModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting counts as being shown, so the status bar is set dark each time the fragment
        // starts.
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
        // Both onPause and onStop call onHide, so a pause followed by a stop hides twice.
        onHide();
    }

    @Override
    public void setupView() {
        super.setupView();
        addTopBar(R.string.game);

        recyclerView = new SPRecyclerView(getContext(), true, 12);
        // Load more stays off until a home response ends with a more marker.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                super.onScrollStateChanged(recyclerView1, newState);
                if (indexFragment != null) {
                    // Any non-idle state, dragging or settling, blocks the index pager; returning
                    // to idle releases it.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        indexFragment.stopPageScroll(true);
                    } else {
                        indexFragment.stopPageScroll(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
            }
        });
        recyclerView.setListener(this);
        view.addViews(recyclerView);
        SPDPLayout.init(recyclerView).topToBottomOf(topBar).widthMatchParent().bottomToBottomOf(view).heightMatchConstraint().padding(0, 0, 0, 70);

        loadData();
    }

    @Override
    public void loadData() {
        // show cached data first
        String ds = SPUtils.getLocalData("application-data");
        if (ds != null) {
            // Gson needs the runtime type ArrayList<SPViewModel> built explicitly because generic
            // arguments are erased; without it the elements would not be read as SPViewModel.
            Type type = TypeToken.getParameterized(ArrayList.class, SPViewModel.class).getType();
            ArrayList<SPViewModel> ml = (ArrayList<SPViewModel>) SPApi.getGsonBuilder().create().fromJson(ds, type);
            recyclerView.adapter.setData(ml);
        }

        SPApi.post(SPViewModel.class, "wechat@account.home-data").addParam("config", "application-data").onAll(models -> {
            // Only the final element is checked. For example, five models whose fifth is an
            // SPMoreModel leave four rows to show, with the fifth kept for paging and page reset
            // to 1.
            if (models.size() > 0 && models.get(models.size() - 1) != null) {
                if (models.get(models.size() - 1) instanceof SPMoreModel) {
                    this.moreModel = (SPMoreModel) models.get(models.size() - 1);
                    recyclerView.setLoadMoreEnabled(true);
                    models.remove(models.size() - 1);
                    page = 1;
                }
            }

            // The server list replaces whatever the cache put on screen.
            recyclerView.adapter.setData(models);
        }).onComplete(response -> {
            if (response.rc == 1) {
                // Only a response code of 1 overwrites the cache; a failed refresh keeps the
                // previous copy.
                SPUtils.setLocalData("application-data", new Gson().toJson(response.data));
            }
            // Runs on every outcome, so the refresh spinner stops even when the request fails.
            recyclerView.refreshComplete();
        });
    }

    @Override
    public void onRefresh() {
        this.loadData();
    }

    @Override
    public void onItemClick(int position, SPViewModel m) {
        this.navigator.onItemClick(position, m);
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
    }

    @Override
    public void onShow(boolean show) {
        super.onShow(show);
        onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * Last page fetched through the more marker's API; it starts at 1 and is reset to 1 whenever a
     * new marker arrives.
     */
    int page = 1;

    @Override
    public void onLoadMore(SPRecyclerView recyclerView) {
        if (moreModel != null) {
            // Page is advanced before the request. From 1 it asks for page 2, and the completion
            // handler rolls it back to 1 if the response code is not 1.
            page = page + 1;
            LogUtils.w(page);
            SPApi.post((Class) SPMoreFragment.modelClass(moreModel), moreModel.getApi())
                    .addParam(moreModel.getFilterParam())
                    .addParam("page", page).onList(new SPApi.VoidRequest.OnPaginate<SPViewModel>() {
                @Override
                public void onResponse(SPPaginate<SPViewModel> p) {
                    // Rows are appended using the view type and column count that the marker
                    // supplies.
                    recyclerView.adapter.addData(p.data, moreModel.moreViewType, moreModel.moreViewColumn);
                    // When the server reports more pages, page is resynced to its current_page; on
                    // the last page the incremented value is kept.
                    if (p.last_page > p.current_page) {
                        page = p.current_page;
                    }
                }
            }).onComplete(new SPApi.VoidRequest.OnResponse() {
                @Override
                public void onResponse(SPResponse rsp) {
                    if (rsp.rc != 1) {
                        page = page - 1;
                    }
                    recyclerView.loadMoreComplete();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
