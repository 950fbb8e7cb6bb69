/*
 * A 44-high strip of short alerts that rotates vertically every 5000 ms with a fade, with an alert
 * icon button on the right. setData collapses the strip to height 0 for an empty list and installs
 * a new adapter. Each page of that adapter shows an alert's title and passes its url to
 * SPUtils.handleUrl when tapped. The constructor runs setup, so the banner already exists when
 * setData is called.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPAlert;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.util.ArrayList;

public class SPAlertView extends SPConstraintLayout {
    ArrayList<SPAlert> data;
    public SPImageButton imageButton;
    Banner<SPAlert, BannerAdapter<SPAlert, AlertItem>> banner;

    public SPAlertView(Context context) {
        super(context);
        setup();
    }

    /**
     * data1 must not be null, because its size is read before anything else.
     */
    public void setData(ArrayList<SPAlert> data1) {
        data = data1;
        if (data1.size() > 0) {
            SPDPLayout.update(this).height(44);
        } else {
            SPDPLayout.update(this).height(0);
        }

        // A new adapter is built on each call and replaces all pages from the previous list.
        banner.setAdapter(new BannerAdapter<SPAlert, AlertItem>(data1) {
            @Override
            public AlertItem onCreateHolder(ViewGroup viewGroup, int viewType) {
                return new AlertItem(new AlertContent(getContext()));
            }

            @Override
            public void onBindView(AlertItem alertItem, SPAlert alert, int position, int size) {
                alertItem.alertContent.title.setText(alert.title);
                // The click listener is set again on every bind, so a reused page opens the url of
                // the alert it currently shows.
                alertItem.alertContent.setOnClickListener(view -> {
                    SPUtils.handleUrl(alert.url);
                });
            }
        });
    }

    @Override
    public void setup() {
        super.setup();
        addContainer();
        banner = new Banner<>(getContext());
        imageButton = new SPImageButton(getContext(), R.drawable.ic_alert);
        view.addViews(banner, imageButton);
        // The banner fills the width left of the 44-size icon button.
        SPDPLayout.init(banner).leftToLeftOf(view).rightToLeftOf(imageButton).widthMatchConstraint().heightMatchParent();
        SPDPLayout.init(imageButton).centerY().size(44).rightToRightOf(view);
        banner.setOrientation(Banner.VERTICAL).setLoopTime(5000).setPageTransformer(new AlphaPageTransformer());
    }

    /**
     * A ViewHolder that keeps a typed reference to its AlertContent, so binding needs no cast of
     * itemView.
     */
    public static class AlertItem extends RecyclerView.ViewHolder {
        public AlertContent alertContent;

        public AlertItem(AlertContent itemView) {
            super(itemView);
            alertContent = itemView;
        }
    }

    public static class AlertContent extends SPConstraintLayout {
        public SPTextView title;
        public SPImageButton navButton;

        public AlertContent(Context context) {
            super(context);
            setup();
        }

        @Override
        public void setup() {
            super.setup();
            title = new SPTextView(getContext(), 7, SPColor.primary);
            // start | center_vertical
            title.setGravity(8388627);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            navButton = new SPImageButton(getContext(), R.drawable.ic_nav_grey);
            addViews(title, navButton);
            // -1 is MATCH_PARENT for both width and height, so each page fills the banner.
            setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            SPDPLayout.init(navButton).height(44).width(30).centerY().leftToLeftOf(this).padding(8, 10);
            // The 30 of left padding keeps the text clear of the 30-wide nav button on the left.
            SPDPLayout.init(title).widthMatchParent().heightMatchParent().paddingLeft(30);
        }
    }
}
