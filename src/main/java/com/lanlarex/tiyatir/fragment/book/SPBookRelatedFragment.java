/*
 * Lists books related to the current one and, on a tap, hands the chosen book to the player
 * fragment and reloads it. setupView reads the "book" parameter, builds the list and requests
 * related books from the server. The response fills the adapter. A scroll listener keeps the last
 * vertical delta in lsatDy. When scrolling stops at the top after an upward move, nested scrolling
 * is switched off.
 */
package com.lanlarex.tiyatir.fragment.book;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPBook;

public class SPBookRelatedFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPBook> {
    SPBook book;
    SPRecyclerView bookList;
    SPBookPlayerBaseFragment playerFragment;
    /**
     * Vertical delta of the latest onScrolled call: negative when the content last moved up,
     * positive when it moved down.
     */
    int lsatDy;

    /**
     * Leaves playerFragment null, so onItemClick would throw. Only the other constructor supports
     * tapping a book.
     */
    public SPBookRelatedFragment() {
    }

    public SPBookRelatedFragment(SPBookPlayerBaseFragment fragment) {
        this.playerFragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setupView() {
        super.setupView();
        // The book must be present in the parameters, because loadData reads book.id.
        book = getParam(SPBook.class,"book");

        bookList = new SPRecyclerView(getContext(), true, 2);
        bookList.setListener(this);
        // Nested scrolling starts disabled. The listener below disables it again once the list
        // settles at its top.
        bookList.setNestedScrollingEnabled(false);
        bookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // All three checks must hold: scrolling has stopped, the list can no longer scroll
                // upward, and the last move was upward (lsatDy < 0).
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        if (lsatDy < 0) {
                            bookList.setNestedScrollingEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lsatDy = dy;
            }
        });

        view.addViews(bookList);


        SPDPLayout.init(view)
                .widthMatchParent()
                .heightWrapContent();

        SPDPLayout.init(bookList)
                .widthMatchParent()
                .heightWrapContent()
                .paddingTop(15);

        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();

        // Related books come back as a list of SPBook for the current book id and replace the
        // adapter's data.
        SPApi.post(SPBook.class, "vbook@book.related")
                .addParam("book_id", book.id)
                .onAll(list -> {
                    bookList.adapter.setData(list, 1006);
                })
        ;
    }

    @Override
    public void onItemClick(int position, SPBook data) {
        // Swaps the player's book and reloads it.
        playerFragment.setBook(data);
        playerFragment.loadData();
    }
}
