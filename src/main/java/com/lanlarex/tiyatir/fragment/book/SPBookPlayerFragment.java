/*
 * Full book player screen built on the base fragment. It adds a poster, back and share buttons, a
 * tab bar and a ViewPager2 of book pages, and places every widget with SPDPLayout constraints.
 * setupView calls loadData itself: that starts the base book fetch and fills the tab bar. The
 * pager adapter is attached only in loadBook. Tab clicks and page changes both go through
 * setCurrentPage, which keeps the highlight in step. The controller's back10secBtn opens a
 * download sheet for VIP users, and ChapterDownloadClick handles its taps to queue, delete or open
 * the download center.
 */
package com.lanlarex.tiyatir.fragment.book;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.fragment.download.SPDownloadFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPShareHelper;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.helper.SPVipUtil;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SPBookPlayerFragment extends SPBookPlayerBaseFragment implements SPAudioPlayer.Listener {
    SPRecyclerView tabBarView;
    SPImageView posterView;
    ViewPager2 viewPager2;
    FragmentStateAdapter adapter;

    /**
     * The tab entries also set the pager's page count. With two entries, the adapter only ever
     * creates positions 0 and 1.
     */
    ArrayList<SPCategory> tabItems;

    @Override
    public void setupView() {
        super.setupView();
        SPImageButton backButton = new SPImageButton(getContext(), R.drawable.ic_back);
        backButton.setOnClickListener(view -> {
            navigator.navigateBack(1);
        });

        SPImageButton bookShareButton = new SPImageButton(getContext(), R.drawable.ic_book_share);
        // The share sheet gets the book's name, description, middle_play poster and share link. It
        // opens only when requireLogin returns false.
        bookShareButton.setOnClickListener(view -> {
            if (SPLoginUtils.requireLogin(getContext(), true)) return;
            SPShareHelper.ShareObject obj = new SPShareHelper.ShareObject();
            obj.name = this.book.name;
            obj.description = this.book.description;
            obj.posterUrl = this.book.getPosterUrl("middle_play");
            obj.url = this.book.getShareWebLink();
            SPShareHelper helper = new SPShareHelper(obj);
            SPActionSheet.create(getContext()).onClick(helper).share().show();
        });
        // Clicking the controller's back10secBtn opens the download sheet, after the same login
        // check.
        controller.back10secBtn.setOnClickListener(view -> {
            if (SPLoginUtils.requireLogin(getContext(), true)) return;
            this.showDownloadDialog();
        });

        // Pads the root by the status bar height so that content starts below it.
        SPDPLayout.update(this.view).paddingTop(SPUtils.getStatusBarHeight(getContext()));

        this.tabItems = new ArrayList<>();
        // The detail tab starts selected, which matches the pager's initial page 0.
        this.tabItems.add(SPCategory.create(R.string.detail).setSelected(true));
        this.tabItems.add(SPCategory.create(R.string.chapter));

        this.posterView = new SPImageView(getContext());

        this.tabBarView = new SPRecyclerView(getContext(), true, 3);
        this.tabBarView.setListener(new TabListener());

        this.viewPager2 = new ViewPager2(getContext());
        // Swiping is off, so pages change only through the tab bar. onPageSelected still calls
        // setCurrentPage when the page changes.
        this.viewPager2.setUserInputEnabled(false);
        this.viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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
        // The anonymous adapter's own this is the adapter, so the outer fragment is kept in that
        // for the page constructors.
        SPBookPlayerFragment that = this;
        // Each page is created with this fragment's navigator and the book current at creation as
        // its "book" param.
        this.adapter = new FragmentStateAdapter(this) {

            @Override
            public Fragment createFragment(int position) {
                SPBaseFragment fragment;
                switch (position) {
                    case 0:
                        fragment = new SPBookDetailFragment(that);
                        break;
                    case 1:
                        fragment = new SPBookChapterListFragment();
                        break;
                    case 2:
                        fragment = new SPBookRelatedFragment(that);
                        break;
                    default:
                        fragment = new SPBaseFragment();
                        break;
                }
                fragment.navigator = navigator;
                fragment.setParam("book", book);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return tabItems.size();
            }
        };

        // All views are added first, because the constraints below anchor them to one another and
        // to the root.
        this.view.addViews(posterView, currentItemView, vipInfo, vipButton, shareButton, controller, tabBarView, viewPager2,
                backButton, bookShareButton);

        // Top to bottom, the layout stacks the poster, current item, VIP info, VIP and share row,
        // controller, tab bar and pager. The pager stretches from the tab bar down to the bottom
        // of the root.
        SPDPLayout.init(posterView).radius(10f).widthMatchParent(view, 30f).ratio("5:2").heightMatchConstraint()
                .topToTopOf(view, SPUtils.getStatusBarHeight(getContext()) + 30);
        SPDPLayout.init(currentItemView).centerX(posterView).topToBottomOf(posterView, 35);
        SPDPLayout.init(vipInfo).centerX().topToBottomOf(currentItemView, 15);
        // The VIP and share buttons share one row. The share button wraps its content at the right
        // edge, and the VIP button stretches over the width to its left.
        SPDPLayout.init(vipButton).topToBottomOf(vipInfo, 15).leftToLeftOf(view, 20f).rightToLeftOf(shareButton, 20f).widthMatchConstraint().heightWrapContent()
                .padding(5, 10).radius(6f);
        SPDPLayout.init(shareButton).centerY(vipButton).heightWrapContent().rightToRightOf(view, 20f)
                .widthWrapContent().leftToRightOf(vipButton).padding(5, 5).radius(6f);
        SPDPLayout.init(controller).topToBottomOf(vipButton, 30).widthMatchParent().heightWrapContent();
        SPDPLayout.init(tabBarView).topToBottomOf(controller, 15).widthMatchParent().height(50f);
        SPDPLayout.init(viewPager2).widthMatchParent().topToBottomOf(tabBarView).bottomToBottomOf(view).heightMatchConstraint();
        SPDPLayout.init(backButton).rtlOnly().size(44f).padding(8).leftToLeftOf(view, 15f).topToTopOf(view);
        SPDPLayout.init(bookShareButton).rtlOnly().size(44f).padding(8).rightToRightOf(view, 15f).topToTopOf(view);
        // The book fetch starts as soon as the views exist, because setupView calls loadData here.
        this.loadData();
    }

    @Override
    public void setBook(SPBook book) {
        this.book = book;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Tabs appear right away; the pager gets its adapter only when loadBook runs.
        this.tabBarView.adapter.setData(this.tabItems, 1037);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every onStart calls onShow, so the dark status bar is applied again whenever the
        // fragment starts.
        this.onShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
    }

    @Override
    public void loadBook() {
        super.loadBook();
        // The adapter is set only after the book loads, so pages are never built with an unfetched
        // book.
        this.viewPager2.setAdapter(this.adapter);
        // The header uses the banner_5_2 poster, which matches the 5:2 ratio given to posterView.
        Picasso.get().load(this.book.getPosterUrl("banner_5_2")).into(posterView);
    }

    /**
     * Marks only the tab at index as selected and redraws the whole tab bar. An index past the end
     * leaves every tab unselected.
     */
    public void setCurrentPage(int index) {
        for (int i = 0; i < this.tabBarView.adapter.getData().size(); i++) {
            SPCategory item = (SPCategory) this.tabBarView.adapter.getData().get(i);
            if (i == index)
                item.selected = true;
            else
                item.selected = false;
        }
        this.tabBarView.adapter.notifyDataSetChanged();
    }

    /**
     * Returns silently when there is no book or no chapters, and shows the VIP rule to users who
     * are not VIP. The sheet lists delete-all when book.local is set and download-all otherwise,
     * then the download center action, a spacer, and every chapter.
     */
    public void showDownloadDialog() {
        if (this.book == null) return;
        if (this.book.chapters == null) return;
        if (this.book.chapters.size() == 0) return;
        LogUtils.w(this.book, this.book.chapters, this.book.chapters.size());
        if (!SPUtils.isVip()) {
            SPVipUtil.create(getContext()).showVipRule(R.string.download_with_vip);
            return;
        }
        ArrayList list = new ArrayList<>();
        if (this.book.local) {
            list.add(SPCategory.create(R.string.delete_all).setViewType(1018).setViewColumn(2).setMarginHorizontal(5)
                    .setMarginTop(10).setPadding(10).setTextColor(SPColor.danger)
                    .setBackgroundColor(SPColor.tagBackground));
        } else {
            list.add(SPCategory.create(R.string.download_all).setViewType(1018).setViewColumn(2).setMarginHorizontal(5)
                    .setMarginTop(10).setPadding(10).setBackgroundColor(SPColor.tagBackground));
        }
        list.add(SPCategory.create(R.string.download_center).setViewType(1018).setViewColumn(2).setMarginHorizontal(5)
                .setMarginTop(10).setPadding(10).setBackgroundColor(SPColor.tagBackground));
        list.add(SPCategory.makeSpace(10));
        // Chapters are restyled in place, so the book's own chapter objects keep viewType 1053 and
        // viewColumn 6 after the sheet closes.
        for (SPBookChapter e : this.book.chapters) {
            e.viewType = 1053;
            e.viewColumn = 6;
            list.add(e);
        }
        SPActionSheet.create(getContext()).setTitle(R.string.download).setData(list).setPadding(5)
                .onClick(new ChapterDownloadClick()).show();
    }

    //------------------------------------tab-recyclerview-------------------------------------------

    public class TabListener implements SPRecyclerView.Listener<SPCategory> {
        @Override
        public void onItemClick(int index, SPCategory item) {
            setCurrentPage(index);
            viewPager2.setCurrentItem(index);
        }
    }

    /**
     * Handles taps in the download sheet. Chapter items are queued or deleted one at a time, and
     * the category items run the bulk actions.
     */
    public class ChapterDownloadClick implements SPActionSheet.Listener<SPViewModel> {

        @Override
        public void onItemClick(SPActionSheet dialog, int index, SPViewModel item) {
            if (item instanceof SPBookChapter) {
                SPBookChapter chapter = (SPBookChapter) item;
                // Chapters with a preview_url, such as the trial chapter inserted by loadBook, are
                // never downloaded.
                if (chapter.preview_url != null) return;
                boolean success = chapter.startDownload(book);
                // When startDownload succeeds, the sheet is redrawn, download listeners are
                // notified and a success toast is shown. Otherwise a delete confirmation opens. On
                // confirm, the deletion runs on a worker thread. The overlay, the message and the
                // rescan then follow on the UI thread, while the sheet is redrawn at once.
                if (success) {
                    SPBookChapter.scanDownload();
                    dialog.recyclerView.adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                    SPUtils.showSuccess(R.string.add_to_download_queue);
                } else {
                    SPActionSheet.create(dialog.getContext()).confirm().setTitle(R.string.confrim_delete).onConfirm((d, ok) -> {
                        if (ok) {
                            SPLoading.getInstance(dialog.getContext()).show();
                            new Thread(() -> {
                                chapter.deleteDownload();
                                ThreadUtils.runOnUiThread(() -> {
                                    SPLoading.getInstance(dialog.getContext()).hide();
                                    EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                                    SPBookChapter.scanDownload();
                                });
                            }).start();
                            dialog.recyclerView.adapter.notifyDataSetChanged();
                        }
                        d.hide();
                    }).show();
                }
            } else if (item instanceof SPCategory) {
                SPCategory category = (SPCategory) item;
                switch (category.id) {
                    case R.string.download_all:
                        int order = 0;
                        for (SPBookChapter e : book.chapters) {
                            if (e.preview_url != null) continue;
                            // Each queued chapter gets the same timestamp plus its queue position,
                            // so with timestamp T the chapters get T, T+1, T+2 in list order.
                            // Skipped preview chapters do not use up a number.
                            e.downloadOrder = SPUtils.getTimestamp() + order;
                            e.startDownload(book);
                            order += 1;
                        }
                        dialog.recyclerView.adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                        SPUtils.showSuccess(R.string.add_to_download_queue);
                        SPBookChapter.scanDownload();
                        break;
                    case R.string.delete_all:
                        // Every chapter of this book id that getTable().downloaded returns is
                        // deleted on a worker thread. Once done, the overlay hides, listeners are
                        // notified and the top SPBaseActivity navigates back one step. The sheet
                        // closes right away.
                        SPLoading.getInstance(getContext()).show();
                        new Thread(() -> {
                            for (SPBookChapter e : SPBookChapter.getTable().downloaded(book.id)) {
                                e.deleteDownload();
                            }
                            ThreadUtils.runOnUiThread(() -> {
                                SPLoading.getInstance(getContext()).hide();
                                EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                                Activity activity = ActivityUtils.getTopActivity();
                                if (activity instanceof SPBaseActivity) {
                                    ((SPBaseActivity) activity).navigateBack(1);
                                }
                            });
                        }).start();
                        dialog.hide();
                        break;
                    case R.string.download_center:
                        // Opens the download center with "from" set to "downloading" when the top
                        // activity is an SPBaseActivity. In either case the sheet closes.
                        SPDownloadFragment downloadFragment = new SPDownloadFragment();
                        downloadFragment.setParam("from", "downloading");
                        Activity activity = ActivityUtils.getTopActivity();
                        if (activity instanceof SPBaseActivity) {
                            ((SPBaseActivity) activity).navigateTo(downloadFragment);
                        }
                        dialog.hide();
                        break;
                }
            }
        }
    }

}
