/*
 * Shows a book chapter's HTML text in an embedded web view, with a chapter list and reader
 * settings for font size and background colour. setupView builds the layout and shows a loading
 * spinner. When the base class delivers a play config, onGetPlayConfig stores it and loadContent
 * renders it, which hides the spinner. Setting changes are saved to local storage through
 * onChildAction. updateColor reads them back into fontSize, bgColor and textColor. getHtmlData
 * bakes these into the page's CSS on each reload. If the config's play_range is positive, playback
 * pauses and a VIP notice is shown.
 */
package com.lanlarex.tiyatir.fragment.book;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAudioPlayer;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.helper.SPVipUtil;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMedia;
import com.lanlarex.tiyatir.model.SPPlayConfig;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.just.agentweb.AgentWeb;

import java.util.ArrayList;

public class SPBookReadFragment extends SPBookPlayerBaseFragment implements SPActionSheet.Listener<SPCategory> {
    /**
     * Plain container that the AgentWeb view is attached into, so its constraints decide where the
     * page sits.
     */
    SPConstraintLayout webView;
    AgentWeb agentWeb;
    /**
     * Stays null until onGetPlayConfig runs, and loadContent and onScrollChange dereference it, so
     * neither may run before a config has arrived.
     */
    SPPlayConfig playConfig;

    /**
     * CSS pixel size used in the page style. It is replaced by the stored "reader_font_size"
     * whenever updateColor finds a non-zero value.
     */
    int fontSize = 18;
    String bgColor ="#fff";
    String textColor = "#000";

    @Override
    public void setupView() {
        super.setupView();
        addTopBar("");
        webView = new SPConstraintLayout(getContext());

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webView, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .get();
        // Text without a declared charset is decoded as UTF-8, which matches the "utf-8" passed to
        // loadDataWithBaseURL.
        WebSettings mWebSettings = agentWeb.getWebCreator().getWebView().getSettings();
        mWebSettings.setDefaultTextEncodingName("utf-8");

        // The controller is pinned to the bottom, and the web container stretches from 10 below
        // the top bar down to the controller's top edge.
        controller.addBorder(SPConstant.BorderType.Top);
        view.addViews(webView, controller);
        SPDPLayout.init(controller)
                .widthMatchParent()
                .bottomToBottomOf(view);
        SPDPLayout.update(controller.view).padding(0, 10);

        SPDPLayout.init(webView)
                .widthMatchParent()
                .topToBottomOf(topBar, 10)
                .bottomToTopOf(controller)
                .heightMatchConstraint();

        // updateColor runs after loadData so the stored size and colours are in the fields before
        // any content is rendered. The spinner stays up until loadContent hides it.
        loadData();
        updateColor();

        SPLoading.getInstance(getContext()).show();
    }

    /**
     * Wraps the body in a page whose CSS forces the bundled font, size, colour, justified
     * right-to-left text and background. Line height is 1.8 times the font size, so the default 18
     * gives "line-height:32.4px".
     */
    private String getHtmlData(String bodyHTML) {
        String head =
                "<head><style>"
                    + "@font-face {"
                        + "   font-family: 'UKIJ Tuz Tom';"
                        + "   src: url('file:///android_res/font/ukij_tuz_tom.ttf');"
                    + "}"
                    + "body{"
                        +"   background-color:"+bgColor
                    +"}"
                    + "body,p,span {"
                        + "   font-family: 'UKIJ Tuz Tom';"
                        + "   font-size:"+fontSize+"px !important;"
                        + "   line-height:"+fontSize*1.8F+"px;"
                        + "   color:"+textColor+" !important;"
                        + "   text-align:justify !important;"
                        + "   direction:rtl !important;"
                    + "}"
                + "</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    @Override
    public void onGetPlayConfig(SPPlayConfig config) {
        super.onGetPlayConfig(config);
        SPMedia mediaItem = SPAudioPlayer.getInstance(getContext()).getCurrentMedia();
        topBar.titleLabel.setText(mediaItem.subTitle + " " + mediaItem.name);
        playConfig = config;
        loadContent();
        // A positive play_range triggers the pause and VIP notice as soon as the config arrives.
        // onScrollChange repeats this when the reader scrolls down.
        if (config.play_range > 0) {
            player.pause();
            SPVipUtil.create(getContext()).showVipRule(R.string.vip_content_info);
        }
    }

    /**
     * Reloads the whole document each time, so calling it again is how new font or colour fields
     * take effect. With no content it returns before hiding the spinner. With content but no HTML
     * it only hides the spinner.
     */
    public void loadContent() {
        if (playConfig.content == null) return;
        if (playConfig.content.html != null) {
            agentWeb.getUrlLoader().loadDataWithBaseURL(null, getHtmlData(playConfig.content.html), "text/html", "utf-8", null);
        }
        SPLoading.getInstance(getContext()).hide();
    }

    @Override
    public void onShowList() {
        // Picking a chapter closes the sheet and plays that index through the player. The chapter
        // text is not loaded here.
        SPActionSheet.create(getContext())
                .setTitle(book.name)
                .setData(book.chapters, 1038, 1)
                .onClick(new SPActionSheet.Listener<SPBookChapter>() {
                    @Override
                    public void onItemClick(SPActionSheet actionSheet, int index, SPBookChapter data) {
                        actionSheet.hide();
                        player.playIndex = index;
                        player.playMedia();
                    }
                })
                .show();
    }

    @Override
    public void onSetting() {
        // The settings sheet gets a single empty SPBaseModel as its only row, and this fragment
        // receives its actions in onChildAction.
        ArrayList<SPBaseModel> data = new ArrayList<>();
        data.add(new SPBaseModel());
        SPActionSheet.create(getContext())
                .setTitle(R.string.setting)
        .setData(data, 1039, 1)
                .onClick(this)
                .show();
    }

    @Override
    public void onChildAction(SPActionSheet actionSheet, String callback, Object data) {
        // Both handled callbacks carry an SPCategory. Any other callback string is ignored.
        SPCategory category = (SPCategory) data;
        if (callback.equals("seek_bar")) {
            // For "seek_bar" the category id is the font size itself, saved and applied at once.
            // For "bg_color" the category name is the colour string, which updateColor reads back.
            SPUtils.setLocalData("reader_font_size", category.id);
            fontSize = category.id;
            loadContent();
        }
        else if (callback.equals("bg_color")) {
            SPUtils.setLocalData("reader_bg_color", category.name);
            updateColor();
            loadContent();
        }
    }

    /**
     * A stored size of 0 counts as unset, so the current fontSize is kept. A missing colour falls
     * back to "#FAF9DE". Color.parseColor throws IllegalArgumentException on a string it cannot
     * parse.
     */
    public void updateColor() {
        int size = SPUtils.getLocalDataAsInt("reader_font_size");
        if (size != 0) fontSize = size;
        bgColor = SPUtils.getLocalData("reader_bg_color");
        if (bgColor == null) bgColor = "#FAF9DE";
        view.setBackgroundColor(Color.parseColor(bgColor));
        topBar.setBackgroundColor(Color.parseColor(bgColor));
        webView.setBackgroundColor(Color.parseColor(bgColor));
        agentWeb.getWebCreator().getWebView().setBackgroundColor(Color.parseColor(bgColor));
        // The dark palette is chosen only on an exact, case-sensitive match of "#1f2022". The
        // chosen textColor shows up only after the next loadContent.
        if (bgColor.equals("#1f2022")) {
            topBar.titleLabel.setTextColor(SPColor.white);
            textColor = "#d0d3d8";
            SPUtils.lightStatusBar(true);
        }
        else {
            topBar.titleLabel.setTextColor(SPColor.text);
            textColor = "#414441";
            SPUtils.darkStatusBar();
        }
    }

    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Positive scrollY minus oldScrollY means the page moved down. Scrolling up or sideways
        // never triggers the pause.
        if (scrollY - oldScrollY > 0 && playConfig.play_range > 0) {
            player.pause();
            SPVipUtil.create(getContext()).showVipRule(R.string.vip_content_info);
        }
    }
}
