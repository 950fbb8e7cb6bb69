/*
 * Generic paginated book list: a refreshable, load-more list filled from the book list endpoint
 * using the filter pairs in param, with title shown in the top bar. Subclasses set title and param
 * before setupView and call loadData themselves, because setupView only builds the views. The
 * first page replaces the adapter's rows and later pages are appended, both with view type 1006,
 * while page tracks the server's current_page.
 */
package com.lanlarex.tiyatir.fragment;

import com.google.gson.internal.LinkedTreeMap;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPPaginate;
import com.lanlarex.tiyatir.model.SPResponse;
import com.lanlarex.tiyatir.view.common.SPLoading;

public class SPBookListFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPBook> {
    SPRecyclerView recyclerView;
    String title;
    /**
     * Filter pairs sent with every request, for the first page and for later pages alike.
     */
    LinkedTreeMap<String, String> param = new LinkedTreeMap<>();
    /**
     * Last page number the server confirmed; 0 until the first response.
     */
    int page;

    @Override
    public void setupView() {
        super.setupView();

        recyclerView = new SPRecyclerView(getContext());
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setListener(this);
        view.addViews(recyclerView);
        SPDPLayout.init(recyclerView)
                .widthMatchParent()
                .heightMatchParent()
                .padding(0, SPUtils.getStatusBarHeight(getContext())+50, 0, 70);

        addTopBar(title);
    }

    @Override
    public void loadData() {
        super.loadData();

        SPApi.post(SPBook.class, "vbook@book.list")
                .addParam(this.param)
                .onList(new SPApi.VoidRequest.OnPaginate<SPBook>() {
                    @Override
                    public void onResponse(SPPaginate<SPBook> p) {
                        page = p.current_page;
                        // Replaces the existing rows, so a pull-to-refresh starts the list over
                        // from the server's first page.
                        recyclerView.adapter.setData(p.data, 1006);
                    }
                }).onComplete(new SPApi.VoidRequest.OnResponse() {
                    @Override
                    public void onResponse(SPResponse rsp) {
                        recyclerView.refreshComplete();
                        // Hides the shared loading indicator whatever the outcome.
                        SPLoading.getInstance(getContext()).hide();
                    }
                });
    }

    @Override
    public void onRefresh() {
        this.loadData();
    }

    @Override
    public void onLoadMore(SPRecyclerView recyclerView) {
        // Requested page is one past the last one shown; page moves only with the server's reply.
        SPApi.post(SPBook.class, "vbook@book.list")
                .addParam(this.param)
                .addParam("page", page + 1)
                .onList(new SPApi.VoidRequest.OnPaginate<SPBook>() {
                    @Override
                    public void onResponse(SPPaginate<SPBook> p) {
                        page = p.current_page;
                        recyclerView.adapter.addData(p.data, 1006);
                    }
                }).onComplete(rsp -> recyclerView.loadMoreComplete());
    }
}
