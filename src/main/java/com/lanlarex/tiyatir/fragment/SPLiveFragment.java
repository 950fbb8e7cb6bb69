/*
 * Shows a dark tabbed screen: a horizontal category tab row above a ViewPager2. Page 0 is a live
 * player preview, and every other page is an SPMoreFragment list filtered by that tab's category
 * id. loadData fetches the categories under parent 77, puts a locally built "recommended" tab with
 * id -1 first, and only then attaches the pager adapter, whose page count follows the tab row. Tab
 * clicks and swipes both go through setCurrentPage. Created pages are kept by position in
 * fragments so onShow and onHide can pass visibility on to the current page.
 */
package com.lanlarex.tiyatir.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.internal.LinkedTreeMap;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.fragment.common.SPMoreFragment;
import com.lanlarex.tiyatir.fragment.live.SPLivePlayerPreviewFragment;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMoreModel;

import java.util.ArrayList;

/**
 * Acts as the listener of its SPMoreFragment pages, which report their list scrolling through
 * onRecyclerViewScroll.
 */
public class SPLiveFragment extends SPBaseFragment implements SPMoreFragment.Listener {

    SPRecyclerView keywordList;
    ViewPager2 viewPager2;
    FragmentStateAdapter adapter;
    /**
     * Indexed by page position, with null in slots for pages not created yet.
     */
    ArrayList<SPBaseFragment> fragments;
    /**
     * Null until the first category response; createFragment reads it for every page after 0.
     */
    ArrayList<SPCategory> categories;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // An exception from super.onCreate is printed and swallowed, so the fragments list
            // below is still created.
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragments = new ArrayList<>();
    }

    public void setupView() {
        super.setupView();
        view.setBackgroundColor(SPColor.black);
        keywordList = new SPRecyclerView(getContext(), LinearLayoutManager.HORIZONTAL);
        keywordList.setListener(new TabListener());
        view.addViews(keywordList);
        // With no top bar, the tab row is placed just below the status bar.
        SPDPLayout.init(keywordList).rightToRightOf(view, 15).leftToLeftOf(view, 15).widthMatchConstraint().topToTopOf(view, SPUtils.getStatusBarHeight(getContext())).height(50);

        SPLiveFragment that = this;
        viewPager2 = new ViewPager2(getContext());
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        adapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                SPBaseFragment fragment;
                // Position 0 is always the prepended "recommended" tab, so it gets the live
                // preview instead of a category list.
                if (position != 0) {
                    fragment = new SPMoreFragment();
                    ((SPMoreFragment)fragment).listener = that;
                    SPMoreModel more = new SPMoreModel();
                    // Each list page is a two-column "pure dark" list from the list API, filtered
                    // by having[tag] set to the tab's category id.
                    more.name = categories.get(position).name;
                    more.moreApi = "svideo@list.list";
                    more.moreViewColumn = 2;
                    more.param = new LinkedTreeMap<String, Object>();
                    more.param.put("having[tag]", categories.get(position).id);
                    more.moreViewType = 1049;
                    fragment.setParam("pure", "dark");
                    fragment.setParam("more", more);
                } else {
                    fragment = new SPLivePlayerPreviewFragment(that);
                }
                // Every created page is stored at its own position, so a recreated page replaces
                // its earlier instance and indexing with the current item returns the live page.
                while (fragments.size() <= position) {
                    fragments.add(null);
                }
                fragments.set(position, fragment);
                return fragment;
            }
            @Override
            public int getItemCount() {
                return keywordList.adapter.getData().size();
            }
        };
        
        view.addViews(viewPager2);
        // The pager fills from the tab row down to 70 above the bottom of the view.
        SPDPLayout.init(viewPager2).widthMatchParent().heightMatchConstraint().topToBottomOf(keywordList).bottomToBottomOf(view, 70);
        
        loadData();
        // onShow is called directly after setup; at this point fragments is usually still empty,
        // so the current-page guard skips forwarding.
        onShow();
    }

    @Override
    public void loadData() {
        super.loadData();
        SPApi.post(SPCategory.class, "category@category.all")
        .addParam("order[order]", "ASC")
        .addParam("filter[parent_id]", 77)
        .onAll(data -> {
            ArrayList<SPCategory> newCategories = new ArrayList<>();
            // The "recommended" tab is prepended with id -1, so server category n appears at
            // position n + 1.
            SPCategory category = SPCategory.create(R.string.recommanded); category.setId(-1);
            newCategories.add(category);
            newCategories.addAll(data);
            categories = newCategories;
            keywordList.adapter.setData(newCategories, 1048);
            // Set only after categories and tab data are filled, since getItemCount and
            // createFragment read them.
            viewPager2.setAdapter(adapter);
        });
    }

    public class TabListener implements SPRecyclerView.Listener<SPCategory> {
        @Override
        public void onItemClick(int position, SPCategory value) {
            setCurrentPage(position);
            viewPager2.setCurrentItem(position, true);
        }
    };
    
    @Override
    public void onRecyclerViewScroll(RecyclerView view, int state) {
        // Any non-idle scroll state in a child list disables pager swiping; the idle state turns
        // it back on.
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            stopPageScroll(true);
        } else {
            stopPageScroll(false);
        }
    }

    public void stopPageScroll(Boolean disallow) {
        if (disallow) {
            viewPager2.setUserInputEnabled(false);
        } else {
            viewPager2.setUserInputEnabled(true);
        }
    }

    /**
     * Selects only the tab at position, then centres and redraws the row; unlike the index screen,
     * nothing is reloaded.
     */
    public void setCurrentPage(int position) {
        for (int i = 0; i < keywordList.adapter.getData().size(); i++) {
            SPCategory menu = (SPCategory) keywordList.adapter.getData().get(i);
            if (i == position) {
                menu.selected = true;
            } else {
                menu.selected = false;
            }
        }
        keywordList.smoothScrollToPositionCenter(position);
        keywordList.adapter.notifyDataSetChanged();
    }
    
    public void onShow() {
        super.onShow();
        if (view != null) {
            view.post(() -> {
                // Posted so the bar styling and the child onShow run after the current layout
                // pass.
                SPUtils.lightStatusBar(true);
                SPUtils.darkBar();
                // Passes onShow on only when the current page has already been created and stored.
                if (viewPager2.getCurrentItem() < fragments.size()) {
                    SPBaseFragment fragment = (fragments.get(viewPager2.getCurrentItem()));
                    if (fragment != null) {
                        fragment.onShow();
                    }
                }
            });
        }
    }
    
    public void onHide() {
        super.onHide();
        // Same guard as in onShow, since the current item may not have a stored page yet.
        if (viewPager2.getCurrentItem() < fragments.size()) {
            SPBaseFragment fragment = (fragments.get(viewPager2.getCurrentItem()));
            if (fragment != null) {
                fragment.onHide();
            }
        }
        // Leaving the screen always clears the live player, whichever page is current.
        SPPlayerManager.getMoviePlayer(getContext()).clearLivePlayer();
    }

}
