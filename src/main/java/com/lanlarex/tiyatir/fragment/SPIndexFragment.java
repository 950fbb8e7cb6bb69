/*
 * Builds the home screen: a transparent top bar holding a rotating strip of search keywords, an
 * optional notice banner, a horizontal tab list of menus, and a ViewPager2 with one SPHomeFragment
 * page per menu. setupView creates every view and ends by calling loadData. loadData fetches the
 * notices and the menus; once the menus arrive it attaches the pager adapter and fetches keywords
 * for the current tab. Tab clicks and page swipes both go through setCurrentPage, which keeps the
 * highlighted tab, the tab scroll position and the keyword strip in step. A Handler message with
 * what == 1 advances the keyword strip while the screen is shown, and EventBus messages trigger
 * reloads, the playing animation and a blurred banner backdrop.
 */
package com.lanlarex.tiyatir.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.fragment.common.SPSearchFragment;
import com.lanlarex.tiyatir.fragment.common.SPSettingFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPAlert;
import com.lanlarex.tiyatir.model.SPBanner;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPUser;
import com.lanlarex.tiyatir.view.common.SPAlertView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPIndexFragment extends SPBaseFragment {
    /**
     * keywordList is the menu tab row that drives the pager, and keywordSwiper is the search
     * keyword strip inside the top bar.
     */
    SPRecyclerView keywordList, keywordSwiper;
    SPImageView blurView, noNetWorkView;
    // Picasso holds targets weakly, so this one is kept here until it is called.
    Target bannerTarget;
    SPButton noNetWorkDownloadBtn, teenCloseBtn;

    ViewPager2 viewPager2;
    PagerSnapHelper snapHelper;
    FragmentStateAdapter adapter;
    SPConstraintLayout gradientView;
    /**
     * Stays null until the first keyword response arrives; openSearch and the rotation handler do
     * nothing while it is null.
     */
    ArrayList<SPCategory> searchWords;
    SPAlertView bindWechatAlertView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Startup prompts are scheduled from onCreate, before any view exists.
        checkActions();
    }

    /**
     * Chains the startup prompts in a fixed order: update check, teen mode, new-user gift, phone
     * bind, second bind alert, then common alert. Each flatMap builds its step only when the
     * previous step emits onNext, so a helper that never emits stops every later prompt from
     * running.
     */
    public void checkActions() {
        SPUser user = SPUtils.getLocalData("user", SPUser.class);
        if (user != null) {
            // Sets web_secret on the user object read from local data to the MD5 of the user id
            // joined with a fixed suffix; nothing happens when no user is stored.
            user.web_secret = SPUtils.getMd5String(SPUtils.getUserId() + "SECRET_SALT_PLACEHOLDER");
        }
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            SPUtils.checkUpdate(getContext(), false, emitter);
        })
            .subscribeOn(Schedulers.io())
            .flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
                return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> SPUtils.checkTeenMode(getContext(), emitter));
            })
            .flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> Observable.create((ObservableOnSubscribe<Boolean>) emitter -> SPUtils.newUserGift(getContext(), emitter)))
            .flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> Observable.create((ObservableOnSubscribe<Boolean>) emitter -> SPUtils.bindAlert(getContext(), "phone", emitter)))
            .flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> Observable.create((ObservableOnSubscribe<Boolean>) emitter -> SPUtils.bindAlert(getContext(), "wechat", emitter)))
            .flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> Observable.create((ObservableOnSubscribe<Boolean>) emitter -> SPUtils.commonAlert(getContext(), emitter)))
            .delaySubscription(3000, TimeUnit.MILLISECONDS)
            .subscribe();
    }

    @Override
    public void setupView() {
        super.setupView();
        // Every view below needs a Context, so setup stops early without one.
        if (getContext() == null) return;
        
        SPUtils.darkStatusBar();
        // The gradient runs from the background colour at 60% alpha at the top to the opaque
        // background at the bottom. It and blurView both span 300 dp, so the gradient fades the
        // blurred banner into the page.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { SPColor.getColorWithAlpha(0.6F, SPColor.background), SPColor.background });
        gradientView = new SPConstraintLayout(getContext());
        gradientView.setBackground(drawable);
        blurView = new SPImageView(getContext());
        blurView.setVisibility(View.INVISIBLE);
        // blurView is added before gradientView so the gradient is drawn over the blurred image.
        view.addViews(blurView);
        
        view.addViews(gradientView);
        addTopBar(R.string.tiyatir);
        topBar.addSearchHolder();
        topBar.setBackgroundColor(SPColor.transparent);
        topBar.playingItem.setOnClickListener(v -> {
            if (getActivity() instanceof SPBaseActivity) {
                ((SPBaseActivity) getActivity()).openLastMedia();
            }
        });
        // Tapping anywhere on the top bar searches for the keyword currently snapped in the strip.
        topBar.view.setOnClickListener(v -> {
            openSearch();
        });
    
        // The snap helper makes the strip stop on one whole keyword, which lets openSearch find
        // the visible item with findSnapView.
        snapHelper = new PagerSnapHelper();
        keywordSwiper = new SPRecyclerView(getContext());
        keywordSwiper.setListener(new SPRecyclerView.Listener<SPCategory>() {
            @Override
            public void onItemClick(int position, SPCategory value) {
                openSearch();
            }
        });
        snapHelper.attachToRecyclerView(keywordSwiper);
        topBar.view.addViews(keywordSwiper);
        // The 44 and 120 margins swap sides in right-to-left layouts, so each one stays on the
        // same logical side of the strip.
        if (SPUtils.rtl()) {
            SPDPLayout.init(keywordSwiper).widthMatchParent().heightMatchParent().margin(120, 7, 44, 7);
        } else {
            SPDPLayout.init(keywordSwiper).widthMatchParent().heightMatchParent().margin(44, 7, 120, 7);
        }
    
        bindWechatAlertView = new SPAlertView(getContext());
        keywordList = new SPRecyclerView(getContext(), LinearLayoutManager.HORIZONTAL);
        keywordList.setListener(new TabListener());
        view.addViews(bindWechatAlertView, keywordList);
        // In teen mode the top bar and alert view are hidden and the tab row is pinned 30 from the
        // top. Otherwise the tab row hangs below the alert view, which starts at height 0 below
        // the top bar.
        if (SPUtils.isTeenMode()) {
            topBar.setVisibility(View.GONE);
            bindWechatAlertView.setVisibility(View.GONE);
            SPDPLayout.init(keywordList).rightToRightOf(view, 15).leftToLeftOf(view, 15).widthMatchConstraint().topToTopOf(view, 30).height(50);
        } else {
            SPDPLayout.update(topBar).widthMatchParent(view, 5);
            SPDPLayout.init(bindWechatAlertView).widthMatchParent(view, 10).radius(8).height(0).topToBottomOf(topBar);
            SPDPLayout.init(keywordList).rightToRightOf(view, 15).leftToLeftOf(view, 15).widthMatchConstraint().topToBottomOf(bindWechatAlertView).height(50);
        }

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
    
        // Inside the anonymous adapter, this would be the adapter, so the fragment is captured
        // here.
        SPIndexFragment that = this;
        adapter = new FragmentStateAdapter(this) {
    
            @Override
            public int getItemCount() {
                // Page count mirrors the tab data, so the adapter is only set on the pager after
                // loadData has filled the tabs.
                return keywordList.adapter.getData().size();
            }
    
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Each page gets a back reference to this fragment and the menu item at its
                // position as the "menu" parameter.
                SPHomeFragment fragment = new SPHomeFragment();
                fragment.indexFragment = that;
                fragment.setParam("menu", (SPBaseModel) keywordList.adapter.getData().get(position));
                return fragment;
            }
        };
        
        view.addViews(viewPager2);
        SPDPLayout.init(viewPager2).widthMatchParent().heightMatchConstraint().topToBottomOf(keywordList).bottomToBottomOf(view);
    
        noNetWorkView = new SPImageView(getContext());
        noNetWorkView.setImageResource(R.drawable.ict_not_network);
        noNetWorkView.setVisibility(View.GONE);
        noNetWorkView.setScaleType(ImageView.ScaleType.CENTER);
        // The no-network image and the reload button both retry by calling loadData again.
        noNetWorkView.setOnClickListener(view -> loadData());
    
        noNetWorkDownloadBtn = new SPButton(getContext(), 8, SPColor.white, SPColor.primary);
        noNetWorkDownloadBtn.setText(R.string.reload);
        noNetWorkDownloadBtn.setVisibility(View.GONE);
        noNetWorkDownloadBtn.setOnClickListener(view -> loadData());
    
        if (SPUtils.isTeenMode()) {
            // teenCloseBtn is created only in teen mode and stays null otherwise; its click passes
            // 0 to teenModeToggle.
            teenCloseBtn = new SPButton(getContext(), SPSize.body, SPColor.text, SPColor.tagBackground2);
            teenCloseBtn.setText(R.string.close_teen_mode);
            teenCloseBtn.setOnClickListener(view -> {
                SPSettingFragment.teenModeToggle(this, 0);
            });
            view.addViews(noNetWorkView, noNetWorkDownloadBtn, teenCloseBtn);
            SPDPLayout.init(teenCloseBtn).leftToLeftOf(view, 20).padding(10, 4).radius(4).centerY(keywordList);
        } else {
            view.addViews(noNetWorkView, noNetWorkDownloadBtn);
        }
    
        SPDPLayout.init(noNetWorkView).widthMatchParent().heightMatchParent();
        SPDPLayout.init(noNetWorkDownloadBtn).widthMatchParent(view, 70).radius(6).height(40).bottomToBottomOf(view, 150);
        SPDPLayout.init(gradientView).widthMatchParent().height(300);
        SPDPLayout.init(blurView).widthMatchParent().height(300);
    
        // Data is loaded last because its callbacks touch keywordList, viewPager2 and the alert
        // view built above.
        loadData();
    }

    public class TabListener implements SPRecyclerView.Listener<SPCategory> {
        @Override
        public void onItemClick(int position, SPCategory value) {
            // Highlights the tab first, then animates the pager; a page change also fires
            // onPageSelected, which runs setCurrentPage again for the same position.
            setCurrentPage(position);
            viewPager2.setCurrentItem(position, true);
        }
    };

    @Override
    public void loadData() {
        super.loadData();
        // Notices are fetched only outside teen mode. A null list leaves the alert view as it was,
        // and an empty list hides it.
        if (!SPUtils.isTeenMode()) {
            SPApi.post(SPAlert.class, "push@notice.all")
            .addParam("filter[is_publish]", 1)
            .onAll(alerts -> {
                if (alerts == null) return;
                if (alerts.size() > 0) {
                    bindWechatAlertView.setVisibility(View.VISIBLE);
                    bindWechatAlertView.setData(alerts);
                } else {
                    bindWechatAlertView.setVisibility(View.GONE);
                }
            });
        }
        
        SPApi.post(SPCategory.class, "wechat@account.home-data")
        .addParam("config", "menus")
        .onAll(data -> {
            // The first menu is marked selected so the first tab is highlighted before any page
            // callback fires.
            if (data != null && data.size() > 0) {
                ((SPCategory) data.get(0)).selected = true;
            }
            keywordList.adapter.setData(data, 1036);
            // The adapter is set again on every load, so a reload rebuilds the pages from the new
            // menu list.
            viewPager2.setAdapter(adapter);
            // Keywords are fetched after the menus are set, so getRemark can read the current
            // tab's remark.
            loadSearchWords();
        }).onComplete(response -> {
            // Any response code other than 1 shows the full-screen no-network image and reload
            // button; code 1 hides them.
            if (response.rc != 1) {
                noNetWorkView.setVisibility(View.VISIBLE);
                noNetWorkDownloadBtn.setVisibility(View.VISIBLE);
            } else {
                noNetWorkView.setVisibility(View.GONE);
                noNetWorkDownloadBtn.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Index of the keyword the strip was last moved to by the rotation handler.
     */
    int searchIndex;
    public void loadSearchWords() {
        // Sends the current tab's remark as "from". Each keyword is restyled to a transparent
        // background and secondary text colour before display; a null response keeps the previous
        // list.
        SPApi.post(SPCategory.class, "web@web.search-keywords")
        .addParam("from", getRemark())
        .onAll(data -> {
            if (data == null) return;
            for (SPCategory category : data) {
                category.setBackgroundColor(SPColor.transparent);
                category.setTextColor(SPColor.text2);
            }
            searchWords = data;
            keywordSwiper.adapter.setData(searchWords, 1029);
        });
    }

    /**
     * Turns off swiping in the pager while disallow is true and turns it back on when false.
     */
    public void stopPageScroll(Boolean disallow) {
        if (disallow) {
            viewPager2.setUserInputEnabled(false);
        } else {
            viewPager2.setUserInputEnabled(true);
        }
    }

    /**
     * Returns the remark of the menu at the pager's current item. It falls back to "home" when
     * there are no menus yet or that item is null.
     */
    public String getRemark() {
        if (keywordList.adapter.getData().size() > 0) {
            SPCategory category = (SPCategory) keywordList.adapter.getData().get(viewPager2.getCurrentItem());
            if (category != null) {
                return category.remark;
            }
        }
        return "home";
    }

    @Subscribe
    public void onSPMessage(SPMessage info) {
        // Only these three message types are handled; any other type is ignored.
        switch (info.type) {
            case ReviewRefresh:
                loadData();
                break;
            case AudioPlayerUpdateState:
                SPAudioPlayer manager = SPAudioPlayer.getInstance(getContext());
                if (manager.state == SPConstant.PlayerState.Playing) {
                    // Keeps the top bar's playing indicator animated only while the shared audio
                    // player reports Playing.
                    topBar.playingItem.startAnimation();
                } else {
                    topBar.playingItem.stopAnimation();
                }
            break;

            case BannerScroll:
                // Expects the message to carry the banner under "banner".
                SPBanner banner = (SPBanner) info.info.get("banner");
                // Loads the banner's normal poster and, once loaded, fades blurView in over 100 ms
                // and fills it with a blurred copy: radius 50 after downsampling by 4.
                Picasso.get().load(banner.getPosterUrl("normal")).into(bannerTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        SPAnimate.init(blurView).show(100);
                        try {
                            Blurry.with(getContext())
                            .radius(50)
                            .sampling(4)
                            .from(bitmap)
                            .into(blurView);
                        } catch (Exception e) {

                        }
                    }
        
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }
        
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            break;
        }
    }

    public void onShow() {
        super.onShow();
        if (view != null) {
            // Posted to the view's queue so it runs after the current layout pass rather than
            // inside onShow.
            view.post(() -> {
                SPUtils.darkStatusBar();
                SPUtils.darkBar();

                keywordList.adapter.notifyDataSetChanged();
                // Any pending tick is removed before a new one is queued, so only one rotation
                // chain runs; the first step comes 3000 ms later.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000);
                SPAudioPlayer manager = SPAudioPlayer.getInstance(getContext());
                if (manager.state == SPConstant.PlayerState.Playing) {
                    topBar.playingItem.startAnimation();
                } else {
                    // When nothing is playing, the animation is stopped after a 504 ms delay
                    // rather than immediately.
                    topBar.postDelayed(() -> {
                        topBar.playingItem.stopAnimation();
                    }, 504);
                }
            });
        }
    }

    public void onHide() {
        super.onHide();
        // Stopping the pending tick halts rotation, because the handler only re-queues itself from
        // a tick.
        handler.removeMessages(1);
        topBar.playingItem.stopAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Pausing or stopping also clears the pending tick, so the strip never rotates while
            // the screen is off.
            handler.removeMessages(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void openSearch() {
        // Search opens only once keywords exist and the snapped item maps to a valid index.
        if (searchWords == null) return;
        if (searchWords.size() == 0) return;
        SPSearchFragment fragment = new SPSearchFragment();
        View centerView = snapHelper.findSnapView(keywordSwiper.getLayoutManager());
        // Gives -1 when the snapped view has no adapter position, which the check below rejects.
        int pos = keywordSwiper.getChildAdapterPosition(centerView);
        if (searchWords != null && pos != -1 && pos < searchWords.size()) {
            // Passes the snapped keyword's name and the current tab's remark to the search page.
            fragment.setParam("keyword", searchWords.get(pos).name);
            fragment.setParam("from", getRemark());
            navigator.navigateTo(fragment);
        }
    }

    /**
     * Leaves exactly one menu selected. For example, position 2 of 5 tabs clears indices 0, 1, 3
     * and 4 and sets 2. It then centres that tab, redraws the row and reloads keywords for the new
     * tab's remark.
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
        loadSearchWords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so EventBus stops delivering to a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Rotates the search keyword banner every three seconds
    Handler handler = new Handler(msg -> {
        // With three keywords, successive ticks move the strip smoothly to 1, 2 and 3. The next
        // tick finds 3 above 2, resets the index to 0 and jumps back without animation.
        if (msg.what == 1) {
            // Returning without re-queuing ends the rotation until onShow queues a new tick.
            if (searchWords == null) return true;
            int pos;
            if (searchIndex > searchWords.size() - 1) {
                searchIndex = 0;
                keywordSwiper.scrollToPosition(0);
            } else {
                pos = ++searchIndex;
                keywordSwiper.smoothScrollToPositionWithDuration(pos, 500);
            }
            // Each tick queues the next one, so rotation continues until removeMessages(1) clears
            // it.
            this.handler.sendEmptyMessageDelayed(1, 3000);
        }
        return true;
    });
}
