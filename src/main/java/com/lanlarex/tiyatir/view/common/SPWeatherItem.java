/*
 * Shows a banner cell split into a weather panel and an animated poster side by side. setupView
 * moves the inherited title into a rounded weather container with a background image, temperature
 * and description, and pairs it with the poster, both sized at 5:2. setData downloads the banner's
 * poster file and shows it as a GIF, then posts a location message on the default EventBus, using
 * the saved address and city or a not-found message. The item subscribes to that bus: it is
 * registered in setupView and again on attach if needed, and unregistered on detach. onSPMessage
 * reacts to either location message by requesting weather from the API and filling the panel. A
 * refresh flag in the reply triggers a ReviewRefresh message.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBanner;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPWeatherInfo;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifDrawable;

public class SPWeatherItem extends SPBaseImageItem<SPBanner> {

    /**
     * Holds the banner last passed to setData, read again by the download callbacks.
     */
    public SPBanner banner;
    public SPTextView temperatureView;
    public SPConstraintLayout weatherContainer;
    public SPTextView weatherInfo;
    public SPImageView weatherBackground;

    public SPWeatherItem(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded because setupView has usually registered already; EventBus rejects registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops weather replies from updating a view that is off screen;
        // the guard skips it when nothing was registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setupView() {

        super.setupView();

        // The title must leave its old parent before it can be added to weatherContainer, since an
        // Android view can have only one parent.
        view.removeView(title);
        EventBus.getDefault().register(this);
        title.setTextColor(SPColor.white);
        // Cleared so no stale text shows until a weather reply sets the city name.
        title.setText("");

        temperatureView = new SPTextView(getContext(), SPSize.body, SPColor.white);
        temperatureView.setTypeface(Typeface.DEFAULT);
        // Forced left-to-right so a reading such as "23℃" keeps its digits before the unit in
        // right-to-left locales.
        temperatureView.setTextDirection(View.TEXT_DIRECTION_LTR);

        weatherInfo = new SPTextView(getContext(), SPSize.smallBody, SPColor.white);
        weatherContainer = new SPConstraintLayout(getContext());
        weatherBackground = new SPImageView(getContext());
        weatherContainer.addViews(weatherBackground, title, temperatureView, weatherInfo);


        view.addViews(
                weatherContainer
        );

        SPDPLayout.init(this)
                .padding(5);


        // Poster and weather container are chained to each other with a 5 gap and share the row's
        // width; each height follows its width at 5:2, e.g. a width of 150 gives a height of 60.
        SPDPLayout.init(poster)
                .rightToRightOf(view)
                .leftToRightOf(weatherContainer, 5.0f)
                .widthMatchConstraint()
                .ratio("5:2")
                .heightMatchConstraint();

        SPDPLayout.init(weatherContainer)
                .radius(10.0f)
                .leftToLeftOf(view)
                .rightToLeftOf(poster, 5.0f)
                .widthMatchConstraint()
                .ratio("5:2")
                .heightMatchConstraint();

        SPDPLayout.init(weatherBackground)
                .widthMatchParent()
                .heightMatchParent();

        // The city title sits top-right in the panel, with the description 3 below it and the
        // temperature opposite at top-left.
        SPDPLayout.init(title)
                .rightToRightOf(weatherContainer, 10.0f)
                .topToTopOf(weatherContainer, 5.0f);

        SPDPLayout.init(weatherInfo)
                .rightToRightOf(weatherContainer, 10.0f)
                .topToBottomOf(title, 3);

        SPDPLayout.init(temperatureView)
                .leftToLeftOf(weatherContainer, 18.0f)
                .topToTopOf(weatherContainer, 3.0f);

        hideRipple();

        // Forwards poster taps to the item's own click, so a listener set on the item handles
        // both.
        poster.setOnClickListener(v -> {
            SPWeatherItem.this.performClick();
        });

        // Only the weather background opens the fixed weather page; taps on the labels above it do
        // not reach this listener.
        weatherBackground.setOnClickListener(v -> {
            SPUtils.openUrl("https://www.app.example/applications/web/assets/h5/checkin/weather");
        });


    }


    @Override
    public void setData(SPBanner data) {
        super.setData(data);

        banner = data;

        // A flat placeholder colour shows behind the panel until Picasso delivers the weather
        // image.
        weatherBackground.setBackgroundColor(SPColor.tagBackground);

        // Download the animated poster and show it as a GIF, falling back to the static banner image
        String filename = banner.poster;
        // The banner's poster value serves as both the CDN path and the local file name in the
        // "gif" storage folder, so the completion callback can rebuild the same path.
        PRDownloader.download("https://cdn.app.example/" + filename, SPUtils.storagePath("gif"), filename)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        try {
                            GifDrawable gif = new GifDrawable(SPUtils.storagePath("gif") + "/" + filename);
                            poster.setImageDrawable(gif);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Picasso.get().load(banner.getPosterUrl("banner")).into(poster);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error e) {
                        // A failed download is only logged, so the poster keeps whatever it showed
                        // before.
                        LogUtils.w(e.getServerErrorMessage());
                    }
                });


        // A saved address means a location was found before; the city is sent alongside it and may
        // be null.
        String address = SPUtils.getLocalData("weather_address");
        if (address != null) {
            EventBus.getDefault()
                    .post(new SPMessage(
                            SPConstant.MessageType.GetLocation,
                            "address", address,
                            "city", SPUtils.getLocalData("weather_city")
                    ));

        } else {
            // Without a saved address a bare NotGetLocation message still triggers a weather
            // request, with both fields defaulting to "-1" in onSPMessage.
            EventBus.getDefault()
                    .post(new SPMessage(SPConstant.MessageType.NotGetLocation));
        }

    }

    @Subscribe
    public void onSPMessage(SPMessage message) {

        // Both message types take the same path; missing values become "-1", e.g. a NotGetLocation
        // message sends address "-1" and city "-1".
        if (message.type == SPConstant.MessageType.GetLocation || message.type == SPConstant.MessageType.NotGetLocation) {
            Object city = message.info.get("city");
            Object address = message.info.get("address");

            city = city == null ? "-1" : city;
            address = address == null ? "-1" : address;

            // The city value has one trailing character stripped by replace before it is sent; the
            // reply arrives as a single SPWeatherInfo, and a null reply leaves the panel
            // unchanged.
            SPApi.post(SPWeatherInfo.class, "web@web.weather")
                    .addParam("address", address.toString())
                    .addParam("city", city.toString().replace("市", ""))
                    .onOne(i -> {
                        if (i != null) {
                            temperatureView.setText(i.temperature + "℃");
                            // The d00 label is the default, kept for any weather_pic code the
                            // switch does not list.
                            int info = R.string.weather_label_d00;
                            switch (i.weather_pic) {
                                case "d01":
                                    info = R.string.weather_label_d01;
                                    break;
                                case "d02":
                                    info = R.string.weather_label_d02;
                                    break;
                                case "d03":
                                    info = R.string.weather_label_d03;
                                    break;
                                case "d04":
                                    info = R.string.weather_label_d04;
                                    break;
                                case "d05":
                                    info = R.string.weather_label_d05;
                                    break;
                                case "d06":
                                    info = R.string.weather_label_d06;
                                    break;
                                case "d07":
                                    info = R.string.weather_label_d07;
                                    break;
                                case "d08":
                                    info = R.string.weather_label_d08;
                                    break;
                                case "d09":
                                    info = R.string.weather_label_d09;
                                    break;
                                case "d10":
                                    info = R.string.weather_label_d10;
                                    break;
                                case "d11":
                                    info = R.string.weather_label_d11;
                                    break;
                                case "d12":
                                    info = R.string.weather_label_d12;
                                    break;
                                case "d13":
                                    info = R.string.weather_label_d13;
                                    break;
                                case "d14":
                                    info = R.string.weather_label_d14;
                                    break;
                                case "d15":
                                    info = R.string.weather_label_d15;
                                    break;
                                case "d16":
                                    info = R.string.weather_label_d16;
                                    break;
                                case "d17":
                                    info = R.string.weather_label_d17;
                                    break;
                                case "d18":
                                    info = R.string.weather_label_d18;
                                    break;
                                case "d19":
                                    info = R.string.weather_label_d19;
                                    break;
                                case "d20":
                                    info = R.string.weather_label_d20;
                                    break;
                                case "d21":
                                    info = R.string.weather_label_d21;
                                    break;
                                case "d22":
                                    info = R.string.weather_label_d22;
                                    break;
                                case "d23":
                                    info = R.string.weather_label_d23;
                                    break;
                                case "d24":
                                    info = R.string.weather_label_d24;
                                    break;
                                case "d25":
                                    info = R.string.weather_label_d25;
                                    break;
                                case "d26":
                                    info = R.string.weather_label_d26;
                                    break;
                                case "d27":
                                    info = R.string.weather_label_d27;
                                    break;
                                case "d28":
                                    info = R.string.weather_label_d28;
                                    break;
                                case "d29":
                                    info = R.string.weather_label_d29;
                                    break;
                                case "d30":
                                    info = R.string.weather_label_d30;
                                    break;
                                case "d31":
                                    info = R.string.weather_label_d31;
                                    break;
                                case "d53":
                                    info = R.string.weather_label_d53;
                                    break;
                                case "d99":
                                    info = R.string.weather_label_d99;
                                    break;
                                case "d301":
                                    info = R.string.weather_label_d301;
                                    break;
                                case "d302":
                                    info = R.string.weather_label_d302;
                                    break;
                            }

                            // The background image URL joins the CDN base, the reply's image path
                            // and a "!banner" suffix.
                            String imageUrl = "https://cdn.app.example/" + "/" + i.image + "!banner";
                            Picasso.get().load(imageUrl).into(weatherBackground);

                            weatherInfo.setText(info);

                            // The title shows city_ug in right-to-left layouts and city_zh
                            // otherwise.
                            if (SPUtils.rtl()) {
                                title.setText(i.city_ug);
                            } else {
                                title.setText(i.city_zh);
                            }

                            // When the server flags a refresh, a ReviewRefresh message goes out on
                            // the bus to any subscribers that reload on it.
                            if (i.getRequireRefresh()) {
                                LogUtils.e("weather", "refresh");
                                EventBus.getDefault()
                                        .post(new SPMessage(SPConstant.MessageType.ReviewRefresh));
                            }

                        }
                    });
        }

    }


}
