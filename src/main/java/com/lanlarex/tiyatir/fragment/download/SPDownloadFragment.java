/*
 * Hosts the two download tabs in a ViewPager2: page 0 is the downloaded list and page 1 the queue,
 * each an SPDownloadContentFragment given the matching "tag". Two labels placed in the top bar act
 * as tab buttons. Tapping one moves the pager, and the pager's scroll callback recolors both
 * labels so the current page's label gets the main text color. Any non-null "from" param opens the
 * screen on the queue tab.
 */
package com.lanlarex.tiyatir.fragment.download;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPViewModel;

public class SPDownloadFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPViewModel> {

    FragmentStateAdapter adapter;
    ViewPager2 viewPager2;
    SPTextView downloaded;
    SPTextView downloading;

    @Override
    public void setupView() {
        super.setupView();

        addTopBar(R.string.downloaded);
        // The top bar is kept for its back button and layout, but its title is hidden because the
        // two tab labels take its place.
        topBar.titleLabel.setVisibility(View.GONE);

        viewPager2 = new ViewPager2(getContext());
        viewPager2.setLayoutDirection(SPUtils.rtl()? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // Position 1 highlights the downloading label; any other position highlights
                // downloaded.
                if (position == 1) {
                    downloading.setTextColor(SPColor.text);
                    downloaded.setTextColor(SPColor.text2);
                }
                else {
                    downloaded.setTextColor(SPColor.text);
                    downloading.setTextColor(SPColor.text2);
                }
            }
        });

        adapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                SPDownloadContentFragment fragment = new SPDownloadContentFragment();
                // Position 0 must stay "downloaded" and 1 "downloading" to match the label taps
                // and the scroll coloring.
                if (position == 0) {
                    fragment.setParam("tag", "downloaded");
                }
                else {
                    fragment.setParam("tag", "downloading");
                }
                return fragment;
            }

            @Override
            public int getItemCount() {
                // Fixed at two pages, matching the two labels.
                return 2;
            }
        };

        downloaded = new SPTextView(getContext(), 8, SPColor.text);
        downloaded.setOnClickListener(v -> {
            viewPager2.setCurrentItem(0);
        });
        downloaded.setText(R.string.downloaded);

        downloading = new SPTextView(getContext(), 8, SPColor.text2);
        downloading.setOnClickListener(v -> {
            viewPager2.setCurrentItem(1);
        });
        downloading.setText(R.string.downloading);

        view.addViews(viewPager2);
        topBar.view.addViews(downloaded, downloading);

        // Downloading sits after the back button and before the downloaded label, which is pinned
        // 15 from the top bar's right edge.
        SPDPLayout.init(downloading).rtlOnly().centerY().leftToRightOf(topBar.backBtn, 0)
                .rightToLeftOf(downloaded);

        SPDPLayout.init(downloaded).rtlOnly().centerY().rightToRightOf(topBar.view, 15)
                .leftToRightOf(downloading);

        SPDPLayout.init(viewPager2).widthMatchParent().topToBottomOf(topBar).bottomToBottomOf(view).heightMatchConstraint();

        viewPager2.setAdapter(adapter);

        if (getParam("from") != null) {
            // The switch to the queue tab runs 100 ms later, after the adapter has been set.
            view.postDelayed(() -> {
                viewPager2.setCurrentItem(1);
            }, 100);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // onShow is also called from onStart, so the dark status bar is applied each time the
        // fragment starts.
        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
    }
}
