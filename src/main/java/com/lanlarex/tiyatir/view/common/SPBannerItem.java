/*
 * Shows an image carousel at a 5:2 ratio inside a rounded container. setData takes the SPBanner
 * list from SPViewModel.data and calls createBanner, which installs an adapter that loads each
 * poster through Picasso and opens the banner's url on tap. setData then adds a circle indicator,
 * a 2000 ms loop and a page listener. That listener posts a BannerScroll SPMessage with the
 * selected banner on the default EventBus. When the top activity is an SPHomeActivity, the banner
 * is also tied to that activity's lifecycle.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.activity.SPHomeActivity;
import com.lanlarex.tiyatir.base.SPBaseItem;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBanner;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SPBannerItem extends SPBaseItem<SPViewModel> {
    public Banner<SPBanner, BannerImageAdapter<SPBanner>> banner;
    /**
     * Must be assigned before createBanner runs, because the adapter is built from it.
     */
    ArrayList<SPBanner> data;

    public SPBannerItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        banner = new Banner<>(getContext());
        addContainer();
        view.setRadius(10);
        view.addViews(banner);
        SPDPLayout.init(this).widthMatchParent().heightWrapContent().margin(8, 10);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent();
        SPDPLayout.init(banner).widthMatchParent().ratio("5:2").heightMatchConstraint();
    }

    public void createBanner() {
        // The list is handed to the adapter when it is created, which is why setData assigns data
        // before calling this method.
        banner.setAdapter(new BannerImageAdapter<SPBanner>(data) {
            @Override
            public void onBindView(BannerImageHolder holder, SPBanner data, int position, int size) {
                Picasso.get()
                        .load(data.getPosterUrl("banner_5_2"))
                        .placeholder(R.drawable.banner_holder)
                        .into(holder.imageView);
                // View.setForeground exists only from API 23, so older devices get no ripple on
                // the image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.imageView.setForeground(getContext().getDrawable(R.drawable.tranparent_ripple));
                }
                holder.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The banner's url string is parsed and passed to SPUtils.handleUri when
                        // tapped.
                        Uri uri = Uri.parse(data.url);
                        if (uri == null) {
                            return;
                        }
                        SPUtils.handleUri(uri);
                    }
                });
            }
        });
        // The lifecycle observer is attached only when the top activity is an SPHomeActivity;
        // under any other activity, this step is skipped.
        if (ActivityUtils.getTopActivity() instanceof SPHomeActivity) {
            banner.addBannerLifecycleObserver((SPHomeActivity) ActivityUtils.getTopActivity());
        }
        banner.setPageTransformer(new AlphaPageTransformer());
    }

    @Override
    public void setData(SPViewModel data1) {
        super.setData(data1);
        // Unchecked cast, so data1.data must really be an ArrayList of SPBanner.
        data = (ArrayList<SPBanner>) data1.data;
        createBanner();
        ArrayList<SPBanner> bannerData = (ArrayList<SPBanner>) data1.data;
        banner.setIndicator(new CircleIndicator(getContext()))
                .setIndicatorSelectedColor(SPColor.primary)
                .setIndicatorNormalColor(SPColor.text2)
                .setLoopTime(2000)
                .addOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The page position indexes into bannerData, the list captured when this
                        // listener was added.
                        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.BannerScroll, "banner", bannerData.get(position)));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                })
                // indicator centered
                .setIndicatorGravity(1)
                .setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }
}
