/*
 * Shows a row of tabs above a swipeable pager, one page per model in the "models" parameter. Each
 * page is an SPMoreActionFragment opened in pure mode, so the page shows no top bar of its own.
 * Tabs and pages stay in step both ways: a swipe selects the tab, and a tab tap selects the tab
 * and scrolls the pager. Each page holds a reference back to this fragment so it can lock swiping
 * while its own list scrolls.
 */
package com.lanlarex.tiyatir.fragment.common;

import androidx.annotation.NonNull;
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

public class SPMoreTabFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPCategory>{
    SPRecyclerView keywordList;
    ViewPager2 viewPager2;
    FragmentStateAdapter adapter;
    ArrayList<SPMoreModel> moreModels;

    @Override
    public void setupView(){
        super.setupView();
        addTopBar(getParam("title"));

        // The models define both the tab labels and the pages, so the tab at index i always
        // matches page i.
        moreModels = getParamList(SPMoreModel.class,"models");


        keywordList = new SPRecyclerView(getContext(), 0);
        keywordList.setListener(this);
        view.addViews(keywordList);

        SPDPLayout.init(keywordList).rightToRightOf(view, 15).leftToLeftOf(view, 15).widthMatchParent().topToBottomOf(topBar).height(50);


        ArrayList<SPCategory> items = new ArrayList<>();
        for (SPMoreModel more:moreModels){
            items.add(SPCategory.create(more.name));
        }
        // Each tab is a category named after its model, shown with view type 1036.
        keywordList.adapter.setData(items,1036);

        viewPager2 = new ViewPager2(getContext());
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the tab highlight in step when the user swipes between pages.
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        adapter = new FragmentStateAdapter(SPMoreTabFragment.this){
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // The FragmentStateAdapter creates pages as they are needed, each set up from the
                // model at its position.
                SPMoreFragment moreFragment = new SPMoreActionFragment();
                moreFragment.setParam("more",moreModels.get(position));
                // Any non-null "pure" value drops the child's top bar. "true" is not "dark", so
                // the background is left unchanged.
                moreFragment.setParam("pure","true");
                // Gives the child the pager to lock through stopPageScroll.
                moreFragment.tabFragment = SPMoreTabFragment.this;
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

    public void setCurrentPage(int position){
        // Selects only the tab at the given position and unselects every other tab, then redraws
        // the strip.
        for(int i=0;i<keywordList.adapter.getData().size();i++){
            SPCategory selectCat = (SPCategory) keywordList.adapter.getData().get(i);
            if(i == position){
                    selectCat.selected = true;
            }else{
                selectCat.selected = false;
            }
        }
        keywordList.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int pos, SPCategory model) {
        setCurrentPage(pos);
        // The tab is highlighted at once, and the pager scrolls to the page with animation.
        viewPager2.setCurrentItem(pos,true);
    }


    /**
     * Called with true while a child list is scrolling and false when it is idle, so a vertical
     * scroll does not also swipe pages.
     */
    public void stopPageScroll(Boolean lock){
        if(lock){
            viewPager2.setUserInputEnabled(false);
        }else{
            viewPager2.setUserInputEnabled(true);
        }
    }


    @Override
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onShow runs again on start and on resume, so the status bar style is restored on each
        // return.
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }
}
