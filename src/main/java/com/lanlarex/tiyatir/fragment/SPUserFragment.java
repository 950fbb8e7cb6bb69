/*
 * Builds the account page as one recycler list drawn over a blurred copy of the user's avatar.
 * loadData assembles the rows in a fixed order, starts the avatar load and a VIP query, and
 * fetches the user record when a signed-in id has no cached copy. EventBus messages either refresh
 * VIP info at once, defer it to the next onShow through requireReload, or rebuild the list. Row
 * clicks are routed by comparing the row's name, or its id, to localized strings, and open other
 * pages through navigator, many of them behind a login check.
 */
package com.lanlarex.tiyatir.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.fragment.common.SPMoreFragment;
import com.lanlarex.tiyatir.fragment.common.SPMoreTabFragment;
import com.lanlarex.tiyatir.fragment.common.SPSettingFragment;
import com.lanlarex.tiyatir.fragment.common.SPWebViewFragment;
import com.lanlarex.tiyatir.fragment.download.SPDownloadFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.helper.SPVipUtil;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPConfig;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMoreModel;
import com.lanlarex.tiyatir.model.SPUser;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.lanlarex.tiyatir.model.SPVipInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPUserFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPBaseModel> {
    SPRecyclerView recyclerView;

    SPImageView blurView;
    SPConstraintLayout gradientView;
    /**
     * Set by login, purchase and share messages; onShow then calls updateVipInfo, which clears it
     * again.
     */
    boolean requireReload;

    /**
     * Last VIP reply; updateVipInfo overwrites it on each successful response.
     */
    SPVipInfo vipInfo;

    // Picasso only holds targets weakly, so the avatar target is kept here until it is called.
    Target avatarTarget;

    public SPUserFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in setupView rather than with onAttach.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setupView() {
        super.setupView();

        //初始化背景的效果
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                SPColor.getColorWithAlpha(.3f, SPColor.background), SPColor.background});

        // The gradient runs from the background colour at 30% alpha at the top to the opaque
        // background, so the blurred avatar fades into the page; it spans the same top 300 as
        // blurView.
        this.gradientView = new SPConstraintLayout(getContext());
        this.gradientView.setBackground(gradientDrawable);

        //确定背景的毛玻璃效果
        this.blurView = new SPImageView(getContext());
        // Stays invisible until a blurred avatar bitmap has been put into it.
        this.blurView.setVisibility(View.INVISIBLE);

        // The order of adding sets the stacking: blur at the bottom, the gradient over it, then
        // the list on top.
        view.addViews(blurView);
        view.addViews(gradientView);
        EventBus.getDefault().register(this);
        this.recyclerView = new SPRecyclerView(getContext(), true, 4);
        // Both pull gestures are off, so rows change only through loadData, updateVipInfo and
        // adapter notifications.
        this.recyclerView.setLoadMoreEnabled(false);
        this.recyclerView.setRefreshEnabled(false);
        this.recyclerView.setListener(this);
        view.setBackgroundColor(SPColor.transparent);
        view.addViews(this.recyclerView);
        // A bottom padding of 70 matches the height SPTabFragment gives its tab bar, so the last
        // rows are not hidden under it.
        SPDPLayout.init(this.recyclerView).widthMatchParent().heightMatchParent().padding(0, 0, 0, 70);

        // loadData writes into the recycler adapter, so it has to run after the recycler is
        // created above.
        loadData();

        SPDPLayout.init(this.gradientView).widthMatchParent().height(300f).widthMatchParent();
        SPDPLayout.init(this.blurView).widthMatchParent().height(300f).widthMatchParent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume both call onShow, so it can run twice in a row. The second pass
        // finds requireReload already cleared and only reloads the avatar.
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onShow() {
        super.onShow();
        //设置白色状态栏
        SPUtils.lightStatusBar(true);
        SPUtils.darkBar();
        if (requireReload) {
            updateVipInfo();
        }

        //重新加载用户头像
        if (blurView != null) {
            // blurView is created in setupView; before that there is no view to draw the blurred
            // avatar into.
            loadAvatar();
        }
    }

    @Subscribe
    public void onSPMessage(SPMessage msg) {
        // Bind events refresh VIP data at once. Login, purchase and share only mark it stale for
        // the next onShow, but reload the avatar right away. ReloadUserBindInfo rebuilds every
        // row, and other message types are ignored.
        switch (msg.type) {
            case BindWechat:
            case BindPhone:
                this.updateVipInfo();
                break;
            case LoginSuccess:
            case PurchaseSuccess:
            case ShareComplete:
                requireReload = true;
                loadAvatar();
                break;
            case ReloadUserBindInfo:
                this.loadData();
                break;
        }

    }

    /**
     * Reads the cached user and returns without a request when there is none, leaving the blur
     * view as it was.
     */
    public void loadAvatar() {
        SPUser cachedUser = SPUtils.getLocalData("user", SPUser.class);
        if (cachedUser == null){
            return;
        }

        Picasso.get().load(cachedUser.getAvatarUrl("normal")).into(avatarTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The callback can arrive after the fragment is detached; with no context Blurry
                // cannot run, so the bitmap is dropped.
                if (SPUserFragment.this.getContext() == null) {
                    return;
                }

                // Downsamples by 2 and blurs with radius 50, then fades the view in over 100 ms.
                Blurry.with(SPUserFragment.this.getContext())
                        .radius(50)
                        .sampling(2)
                        .from(bitmap)
                        .into(SPUserFragment.this.blurView);
                SPAnimate.init(SPUserFragment.this.blurView).show(100);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // A failed user avatar falls back to the default image; that fallback does nothing
                // on its own failure, so the two never loop.
                SPUserFragment.this.loadDefaultAvatar();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

    }

    public void loadDefaultAvatar() {
        // A throwaway user carries only the default avatar path, so getAvatarUrl builds its
        // address the same way as for a real user.
        SPUser defaultUser = new SPUser();
        defaultUser.avatar = "image/user-avatar/default.png";
        Picasso.get().load(defaultUser.getAvatarUrl("normal")).into(avatarTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (SPUserFragment.this.getContext() == null) {
                    return;
                }

                Blurry.with(SPUserFragment.this.getContext())
                        .radius(50)
                        .sampling(2)
                        .from(bitmap)
                        .into(SPUserFragment.this.blurView);

                // Unlike loadAvatar, both layers are made visible at once, with no fade.
                SPUserFragment.this.gradientView.setVisibility(View.VISIBLE);
                SPUserFragment.this.blurView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Clears the reload flag before sending the request, so repeated onShow calls do not query
     * again, and rebinds row 0, the user header, straight away.
     */
    public void updateVipInfo() {
        requireReload = false;

        this.recyclerView.adapter.notifyItemRangeChanged(0, 1);

        SPApi.post(SPVipInfo.class, "vip@user.info").onOne(vipInfo -> {
            this.vipInfo = vipInfo;
            // For a VIP, the promo row at list index 5 (header 0, shortcut cells 1 to 4) is
            // replaced by a row showing the expiry text. Its id stays vip_nav_promo, so
            // onItemClick still routes it to the VIP rule after its name changes. A non-VIP reply
            // leaves the promo row as it is.
            if (vipInfo.is_vip) {
                SPViewModel spViewModel = new SPViewModel();
                spViewModel.viewType = 1043;
                spViewModel.viewColumn = 1;
                spViewModel.id = R.string.vip_nav_promo;
                spViewModel.name = this.vipInfo.expire;
                this.recyclerView.adapter.updateData(5, spViewModel);
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        // The avatar load waits 500 ms on the view's message queue; updateVipInfo also rebinds the
        // header row.
        view.postDelayed(this::loadAvatar, 500);
        updateVipInfo();

        // A signed-in id without a cached user starts a fetch. The reply is cached under "user"
        // and the header row is rebound so it can read it. Once the user is cached, later calls
        // skip this request.
        if (SPUtils.getUserId() != 0 && SPUtils.getLocalData("user", SPUser.class) == null) {
            SPApi.post(SPUser.class, "user@user.one")
                    .addParam("id", SPUtils.getUserId())
                    .onOne(sp_user -> {
                        SPUtils.setLocalData("user", sp_user);
                        this.recyclerView.adapter.notifyItemRangeChanged(0, 1);
                    });
        }

        ArrayList<SPBaseModel> list = new ArrayList<>();

        // Row 0 is a blank user model used as the header; updateVipInfo and the user fetch refresh
        // it by position 0.
        SPUser user = new SPUser();
        user.viewColumn = 1;
        user.viewType = 1001;
        list.add(user);

        int[] names = new int[]{R.string.vip, R.string.play_history, R.string.favorited, R.string.downloaded};
        int[] icons = new int[]{R.drawable.ic_bg_container_vip, R.drawable.ic_bg_container_recent,
                R.drawable.ic_bg_container_list, R.drawable.ic_bg_container_medown};
        // Four shortcut cells fill rows 1 to 4; they carry no id, so onItemClick matches them by
        // name only.
        for (int i = 0; i < 4; i++) {
            SPCategory category = new SPCategory();
            category.name = SPUtils.getString(names[i]);
            category.iconDrawable = icons[i];
            category.viewColumn = 4;
            category.setPadding(10);
            list.add(category);
        }

        //生成会员信息
        SPViewModel vipInfo = new SPViewModel();
        // Row 5 is the one updateVipInfo may replace; its id lets clicks still route after its
        // name has changed.
        vipInfo.viewType = 1043;
        vipInfo.viewColumn = 1;
        vipInfo.id = R.string.vip_nav_promo;
        vipInfo.name = SPUtils.getString(R.string.vip_nav_promo);
        list.add(vipInfo);

        // Row 6 is the invite bar, with line height 24.
        SPCategory archiveContainer = new SPCategory();
        archiveContainer.viewType = 1059;
        archiveContainer.viewColumn = 1;
        archiveContainer.setLineHeight(24);
        archiveContainer.setPadding(20, 5);
        archiveContainer.name = SPUtils.getString(R.string.invite_bar);
        list.add(archiveContainer);

        int[] navNames = new int[]{R.string.coin_center, R.string.order_list, R.string.help, R.string.setting};
        int[] navIcons = new int[]{R.drawable.ic_coin, R.drawable.ic_bg_container_order,
                R.drawable.ic_bg_container_help, R.drawable.ic_bg_container_set};

        // Rows 7 to 10 are the navigation entries; each id is the string resource of its name,
        // followed by a 30 spacer row.
        for (int i = 0; i < navNames.length; i++) {
            SPCategory c_v = new SPCategory();
            c_v.name = SPUtils.getString(navNames[i]);
            c_v.id = navNames[i];
            c_v.iconDrawable = navIcons[i];
            c_v.viewColumn = 1;
            c_v.viewType = 1019;

            list.add(c_v);
        }

        list.add(SPCategory.makeSpace(30));
        String copyRight = "";
        SPConfig spConfig = SPUtils.getLocalData("config", SPConfig.class);
        if (spConfig == null) {
            copyRight = SPUtils.getString(R.string.copyright);
        } else {
            copyRight = spConfig.copyright;
        }
        SPCategory copyrightView = SPCategory.create(copyRight + "(" + SPConstant.BUILD_NUMBER + ")");

        copyrightView.setViewColumn(-1)
                .setTextColor(SPColor.text2).setPadding(15).setDirection(3)
                .setAlight(4).setViewType(1032);

        list.add(copyrightView);
        // setData replaces the whole list, so each loadData call, including one from
        // ReloadUserBindInfo, rebuilds every row from scratch.
        this.recyclerView.adapter.setData(list);
    }

    @Override
    public void onItemClick(int i, SPBaseModel model) {
        // Rows without a name are ignored before any comparison. Routing compares against
        // localized strings, so the branch taken follows the current resource texts.
        if (model.name == null) {
            return;
        }
        if (model.name.equals(SPUtils.getString(R.string.play_history))) {
            // A true result from requireLogin ends the click here; the same guard comes before
            // favorites, orders and VIP.
            if (SPLoginUtils.requireLogin(this.getContext(), true)) {
                return;
            }
            // History opens a two-tab page: movies in 3 columns and vbooks in 2, both in Recent
            // mode. The models are passed as JSON under "models".
            SPMoreModel moreModel1 = new SPMoreModel();
            moreModel1.name = SPUtils.getString(R.string.movie);
            moreModel1.moreApi = "movie@movie.play-history-list";
            moreModel1.moreViewColumn = 3;
            moreModel1.moreViewType = 1009;
            moreModel1.fragmentType = SPConstant.SPFragmentType.Recent;

            SPMoreModel moreModel2 = new SPMoreModel();
            moreModel2.name = SPUtils.getString(R.string.vbook);
            moreModel2.moreApi = "vbook@book.play-history-list";
            moreModel2.moreViewColumn = 2;
            moreModel2.moreViewType = 1006;
            moreModel2.fragmentType = SPConstant.SPFragmentType.Recent;

            ArrayList<SPMoreModel> moreModels = new ArrayList<>();
            moreModels.add(moreModel1);
            moreModels.add(moreModel2);
            SPMoreTabFragment moreTabFragment = new SPMoreTabFragment();
            moreTabFragment.setParam("title", model.name);
            moreTabFragment.setParam("models", SPApi.getGson().toJson(moreModels));
            navigator.navigateTo(moreTabFragment);
        } else if (model.name.equals(SPUtils.getString(R.string.favorited))) {
            if (SPLoginUtils.requireLogin(this.getContext(), true)) {
                return;
            }
            SPMoreModel moreModel1 = new SPMoreModel();
            moreModel1.name = SPUtils.getString(R.string.movie);
            moreModel1.moreApi = "movie@movie.list";
            moreModel1.moreViewColumn = 3;
            // Favorites reuse the plain list APIs, filtered by having[liked_users] set to the
            // current user id, in Like mode.
            moreModel1.param = new LinkedTreeMap<>();
            moreModel1.param.put("having[liked_users]", SPUtils.getUserId());
            moreModel1.moreViewType = 1009;
            moreModel1.fragmentType = SPConstant.SPFragmentType.Like;

            SPMoreModel moreModel2 = new SPMoreModel();
            moreModel2.name = SPUtils.getString(R.string.vbook);
            moreModel2.moreApi = "vbook@book.list";
            moreModel2.moreViewColumn = 2;
            moreModel2.param = new LinkedTreeMap<>();
            moreModel2.param.put("having[liked_users]", SPUtils.getUserId());
            moreModel2.moreViewType = 1006;
            moreModel2.fragmentType = SPConstant.SPFragmentType.Like;

            ArrayList<SPMoreModel> moreModels = new ArrayList<>();
            moreModels.add(moreModel1);
            moreModels.add(moreModel2);
            SPMoreTabFragment moreTabFragment = new SPMoreTabFragment();
            moreTabFragment.setParam("title", model.name);
            moreTabFragment.setParam("models", SPApi.getGson().toJson(moreModels));
            navigator.navigateTo(moreTabFragment);
        } else if (model.name.equals(SPUtils.getString(R.string.downloaded))) {
            SPDownloadFragment downloadFragment = new SPDownloadFragment();
            navigator.navigateTo(downloadFragment);
        } else if (model.name.equals(SPUtils.getString(R.string.order_list))) {
            if (SPLoginUtils.requireLogin(this.getContext(), true)) {
                return;
            }
            // Orders show one per row, filtered to this user and to state 1.
            SPMoreModel moreModel = new SPMoreModel();
            moreModel.name = SPUtils.getString(R.string.order_list);
            moreModel.moreApi = "payment@payment.list";
            moreModel.moreViewColumn = 1;
            moreModel.param = new LinkedTreeMap<>();
            moreModel.param.put("filter[user_id]", SPUtils.getUserId());
            moreModel.param.put("filter[state]", 1);
            moreModel.moreViewType = 1022;
            SPMoreFragment moreFragment = new SPMoreFragment();
            moreFragment.setParam("more", moreModel);
            navigator.navigateTo(moreFragment);
        } else if (model.name.equals(SPUtils.getString(R.string.vip_center)) ||
                model.name.equals(SPUtils.getString(R.string.vip)) ||
                model.id == R.string.vip_nav_promo) {
            // The VIP branch matches either VIP label, or the promo row by its id even after its
            // name has become the expiry text.
            if (SPLoginUtils.requireLogin(this.getContext(), true)) {
                return;
            }
            SPVipUtil vipUtil = SPVipUtil.create(getContext());
            vipUtil.showVipRule();

        } else if (model.name.equals(SPUtils.getString(R.string.setting))) {
            SPSettingFragment settingFragment = new SPSettingFragment();
            navigator.navigateTo(settingFragment);
        } else if (model.name.equals(SPUtils.getString(R.string.help))) {
                SPWebViewFragment webViewFragment = new SPWebViewFragment();
                webViewFragment.setParam("url", "https://www.media-app.example/applications/web/assets/h5/checkin/help");
                navigator.navigateTo(webViewFragment);
        } else if (model.id == R.string.stuff){
            SPUtils.openStuffPage();
        } else if (model.name.equals(SPUtils.getString(R.string.coin_center))) {
            SPWebViewFragment webViewFragment = new SPWebViewFragment();
            webViewFragment.setParam("url", "https://www.media-app.example/applications/web/assets/h5/checkin/");
            navigator.navigateTo(webViewFragment);
        } else if (model.name.equals(SPUtils.getString(R.string.archive))) {
            //显示用户详情页面
            SPUserInfoFragment userInfoFragment = new SPUserInfoFragment();
            navigator.navigateTo(userInfoFragment);
        } else {
            // Any other name only shows the developing notice.
            SPUtils.showInfo(R.string.developing);
        }
    }

    @Override
    public void onChildAction(String action, Object data) {
        // Actions arrive as plain strings; archive and invite are checked independently, and
        // unknown actions do nothing.
        if (action.equals("archive")) {
            //显示用户详情页面
            SPUserInfoFragment userInfoFragment = new SPUserInfoFragment();
            navigator.navigateTo(userInfoFragment);

        }
        if (action.equals("invite")) {
            SPWebViewFragment webViewFragment = new SPWebViewFragment();
            webViewFragment.setParam("url", "https://www.media-app.example/applications/web/assets/h5/checkin/invite");
            navigator.navigateTo(webViewFragment);

        }
    }
}
