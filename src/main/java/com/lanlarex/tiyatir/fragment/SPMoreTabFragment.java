/*
 * Shows a row of category tabs above a swipeable pager, with one tab and one page for each
 * SPMoreModel in the "models" parameter. Tabs and pages are built from the same list in the same
 * order, so a tab index is also a page index. A swipe reports through onPageSelected to
 * setCurrentPage, which highlights the matching tab. A tab tap highlights the tab and then moves
 * the pager. Each page is an SPMoreFragment that holds a reference back to this fragment, and
 * stopPageScroll lets callers turn swiping off and on.
 */
package com.lanlarex.tiyatir.fragment;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMoreModel;

import java.util.ArrayList;

public class SPMoreTabFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPCategory> {
 
    SPRecyclerView keywordList;
    ViewPager2 viewPager2;
    FragmentStateAdapter adapter;
    ArrayList<SPMoreModel>moreModels;

    @Override
    public void setupView() {
        super.setupView();
        addTopBar(getParam("title"));
        moreModels = getParamList(SPMoreModel.class,"models");
        keywordList = new SPRecyclerView(getContext(),0);
        keywordList.setListener(this);
        view.addViews(keywordList);
        SPDPLayout.init(keywordList).rightToRightOf(view,15f).leftToLeftOf(view,15f).widthMatchParent().topToBottomOf(topBar).height(50f);


        // One category per model, named after it and kept in list order. An empty models list
        // gives no tabs, and through getItemCount no pages.
        ArrayList<SPCategory>categories = new ArrayList<>();
        for (SPMoreModel more : moreModels){
            categories.add(SPCategory.create(more.name));
        }
        keywordList.adapter.setData(categories,1036);

        viewPager2 = new ViewPager2(getContext());
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the tab highlight in step when the user swipes instead of tapping.
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        SPMoreTabFragment tabFragment = this;
        // createFragment builds a fresh page whenever the pager asks for a position. Passing this
        // fragment to FragmentStateAdapter hosts the pages in its child fragment manager and ties
        // them to its lifecycle.
        adapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                SPMoreFragment moreFragment = new SPMoreFragment();
                moreFragment.setParam("more",moreModels.get(position));
                moreFragment.setParam("pure","true");
                // The back-reference gives each page access to this fragment's public methods,
                // such as stopPageScroll.
                moreFragment.tabFragment = tabFragment;
                return moreFragment;
            }

            @Override
            public int getItemCount() {
                return moreModels.size();
            }
        };
        viewPager2.setAdapter(adapter);
        view.addViews(viewPager2);
        SPDPLayout.init(viewPager2).widthMatchParent().heightMatchConstraint().topToBottomOf(keywordList).bottomToBottomOf(view);
    }

    /**
     * Clears the selected flag on every tab except the one at index, so an index outside the list
     * leaves no tab selected. The whole list is then redrawn.
     */
    public void setCurrentPage(int index){
        for (int i = 0; i < keywordList.adapter.getData().size();i++){
            SPCategory category = (SPCategory) keywordList.adapter.getData().get(i);
            if (i == index)
                category.selected = true;
            else
                category.selected = false;
        }
        keywordList.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, SPCategory model) {
        setCurrentPage(position);
        // The second argument makes the pager animate to the page instead of jumping to it.
        viewPager2.setCurrentItem(position,true);
    }

    /**
     * Only user swipes are blocked; setCurrentItem calls from tab taps still change the page.
     */
    public void stopPageScroll(Boolean stop){
        if (stop)
            viewPager2.setUserInputEnabled(false);
        else
            viewPager2.setUserInputEnabled(true);
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
    }

    /**
     * onStart and onResume both call onShow, so the dark status bar is applied again whenever the
     * fragment comes back into view.
     */
    @Override
    public void onStart() {
        super.onStart();
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }
}
