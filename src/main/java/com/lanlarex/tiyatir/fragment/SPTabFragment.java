/*
 * Hosts the four main pages in a ViewPager2 with a custom bottom bar of image-text buttons. The
 * constructor creates the child fragments once. Their list order is shared by the adapter
 * positions, the button list and the icon arrays in setCurrent, so an index from 0 to 3 means the
 * same page everywhere. Swiping is turned off, so pages change only through setCurrent when a
 * button is clicked. Show, hide and back events are passed on to whichever child is current, and a
 * dot on the second button stays until that page is first opened.
 */
package com.lanlarex.tiyatir.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMessage;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 标签Fragment:
 * 1. 有BottomBar，可在Fragment中切换.
 */
public class SPTabFragment extends SPBaseFragment
        implements SPRecyclerView.Listener {

    /**
     * Child pages in tab order; the adapter hands out these same instances, so the objects that
     * receive onShow, onHide and onBackPressed here are the ones shown in the pager.
     */
    ArrayList<SPBaseFragment> fragmentList;

    ViewPager2 viewPager2;
    FragmentStateAdapter adapter;

    SPConstraintLayout tabBar;

    SPImageTextButton homeButton;
    SPImageTextButton bazarButton;
    SPImageTextButton newButton;
    SPImageTextButton userButton;
    SPButton badgeBtn;
    /**
     * Holds all four buttons in page order even when only two are placed on the bar, so setCurrent
     * can index buttons and icons by page number.
     */
    ArrayList<SPImageTextButton> buttons;

    public SPTabFragment() {
        SPUtils.darkStatusBar();
        fragmentList = new ArrayList<>();
        fragmentList.add(new SPIndexFragment());
        fragmentList.add(new SPBazarFragment());
        fragmentList.add(new SPLiveFragment());
        fragmentList.add(new SPUserFragment());
    }

    @Override
    public void setupView() {
        super.setupView();

        buttons = new ArrayList<>();
        tabBar = new SPConstraintLayout(getContext());
        tabBar.setClickable(true);
        tabBar.addBorder(SPConstant.BorderType.Top);

        homeButton = new SPImageTextButton(getContext(), R.drawable.ic_bg_container_home_selected, 5f, SPColor.text);
        homeButton.textView.setText(R.string.discover);
        homeButton.setIconPadding(6);

        //购物车按钮
        badgeBtn = new SPButton(getContext(), SPSize.body, SPColor.white);
        badgeBtn.setBackgroundColor(SPColor.danger);
        bazarButton = new SPImageTextButton(getContext(), R.drawable.ic_mall_default, 5f, SPColor.text);
        bazarButton.textView.setText(R.string.bazar);
        bazarButton.setIconPadding(6);
        bazarButton.addViews(badgeBtn);
        // setCurrent writes this flag when page 1 opens, so the red dot shows only until the user
        // first visits that page.
        if (SPUtils.getLocalData("bazar_badge") != null) {
            badgeBtn.setVisibility(View.GONE);
        }

        //视频按钮
        newButton = new SPImageTextButton(getContext(), R.drawable.ic_bg_container_video, 5f, SPColor.text2);
        newButton.textView.setText(R.string.new_video);
        newButton.setIconPadding(6);

        userButton = new SPImageTextButton(getContext(), R.drawable.ic_bg_container_me, 5f, SPColor.text2);
        userButton.setIconPadding(6);
        userButton.textView.setText(R.string.my);

        homeButton.setOnClickListener(v -> setCurrent(0));
        bazarButton.setOnClickListener(v -> setCurrent(1));
        newButton.setOnClickListener(v -> setCurrent(2));
        userButton.setOnClickListener(v -> setCurrent(3));

        // Teen mode leaves the middle two buttons off the bar; their layout constraints further
        // down are guarded by SPUtils.isTeenMode().
        if (SPUtils.getLocalDataAsInt("teen_mode") == 1) {
            tabBar.addViews(homeButton, userButton);
        } else {
            tabBar.addViews(homeButton, bazarButton, newButton, userButton);
        }

        buttons.add(homeButton);
        buttons.add(bazarButton);
        buttons.add(newButton);
        buttons.add(userButton);

        viewPager2 = new ViewPager2(getContext());
        //设为不可滑动
        viewPager2.setUserInputEnabled(false);

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // Positions map one-to-one onto fragmentList, so the fixed count of 4 must stay equal to
        // that list's size or createFragment indexes past its end.
        adapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        };

        // The bar is added after the pager, so it is drawn over the pager's bottom edge while the
        // pager fills the whole view.
        view.addViews(viewPager2, tabBar);
        SPDPLayout.init(viewPager2).widthMatchParent().heightMatchParent();
        viewPager2.setAdapter(adapter);

        SPDPLayout.init(tabBar).height(70f)
                .bottomToBottomOf(view).paddingBottom(10f)
                .widthMatchParent();

        // Home is pinned 50 from the right edge and user 50 from the left; the two middle buttons
        // are chained between them.
        SPDPLayout.init(homeButton).width(36f).centerY(tabBar).rightToRightOf(tabBar, 50f);
        if (!SPUtils.isTeenMode()) {
            SPDPLayout.init(bazarButton).width(36f).centerY(tabBar).rightToLeftOf(homeButton).leftToRightOf(newButton);
            // A 10 by 10 box with radius 5 gives a round dot, inset 2 from the top-right corner of
            // its button.
            SPDPLayout.init(badgeBtn).size(10f).radius(5f).rightToRightOf(bazarButton, 2f).topToTopOf(bazarButton, 2f);
            SPDPLayout.init(newButton).width(36f).centerY(tabBar).leftToRightOf(userButton).rightToLeftOf(bazarButton);
        }
        SPDPLayout.init(userButton).width(36f).centerY(tabBar).leftToLeftOf(tabBar, 50f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus registration needs at least one @Subscribe method, which the empty onSPMessage
        // supplies; onDetach undoes this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onShow() {
        super.onShow();

        // viewPager2 is null before setupView and after onDestroyView, so nothing is passed on at
        // those times.
        if (viewPager2 != null) {
            SPBaseFragment f = fragmentList.get(viewPager2.getCurrentItem());
            f.onShow();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        SPBaseFragment f = fragmentList.get(viewPager2.getCurrentItem());
        f.onHide();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tells the target child it is shown first, then jumps to its page without animation and
     * restyles every button.
     */
    public void setCurrent(int i) {
        SPBaseFragment f = fragmentList.get(i);
        f.onShow();

        viewPager2.setCurrentItem(i, false);
        int[] drawable = new int[]{R.drawable.ic_bg_container_home_selected,
                R.drawable.ic_mall, R.drawable.ic_bg_container_video_select,
                R.drawable.ic_bg_container_me_selected};
        int[] dark_drawable = new int[]{R.drawable.ic_bg_container_home,
                R.drawable.ic_mall_default,
                R.drawable.ic_bg_container_video,
                R.drawable.ic_bg_container_me};

        // j walks the buttons in page order. For example, setCurrent(2) gives button 2 the
        // selected video icon, primary text colour and 1.2 scale, and resets the other three to
        // their plain icons at scale 1.0.
        int j = 0;
        for (SPImageTextButton button : buttons) {
            // These checks on drawable[i] depend only on i, so each loop pass gives the same
            // result. Opening page 1 stores the badge flag and hides the dot. Opening any page
            // except 2 clears the live player.
            if (drawable[i] == R.drawable.ic_mall) {
                SPUtils.setLocalData("bazar_badge", 1);
                badgeBtn.setVisibility(View.GONE);
            }
            if (drawable[i] != R.drawable.ic_bg_container_video_select) {
                SPPlayerManager.getMoviePlayer(getContext()).clearLivePlayer();
            }
            if (j == i) {
                button.button.setImageResource(drawable[j]);
                button.textView.setTextColor(SPColor.primary);
                SPAnimate.init(button.button).scale(1.2f, 100);
            } else {
                button.button.setImageResource(dark_drawable[j]);
                button.textView.setTextColor(SPColor.text2);
                SPAnimate.init(button.button).scale(1.0f, 100);
            }
            j++;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is taken off the pager before the pager reference is dropped; the child
        // fragment objects stay in fragmentList for the next setupView.
        viewPager2.setAdapter(null);
        viewPager2.removeAllViews();
        viewPager2 = null;
    }

    @Override
    public boolean onBackPressed() {
        // The current child gets the back press first; the base handling runs only if the child
        // returns false.
        SPBaseFragment f = fragmentList.get(viewPager2.getCurrentItem());
        if (f.onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Subscribe
    public void onSPMessage(SPMessage msg) {
    }
}
