/*
 * Shows a web page in an AgentWeb view below the fragment's top bar, loading the "url" parameter
 * with user id and token headers for one host. Back presses walk the page's own history first and
 * leave the screen only when that returns false. A JavaScript bridge named SPApp is exposed to the
 * page, and BindPhone or BindWechat EventBus messages reload it.
 */
package com.lanlarex.tiyatir.fragment.common;

import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.LogUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.view.web.SPJsInterface;
import com.lanlarex.tiyatir.view.web.SPWebChromeViewClient;
import com.lanlarex.tiyatir.view.web.SPWebViewClient;
import com.just.agentweb.AgentWeb;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPWebViewFragment extends SPBaseFragment implements SPWebChromeViewClient.Listener {

    SPConstraintLayout webContainer;
    AgentWeb mAgentWeb;
    SPJsInterface jsInterface;
    String url;

    @Override
    public void setupView() {
        super.setupView();
        // If the parameter is missing, new URI(null) below throws NullPointerException, which the
        // catch only logs, so the top bar's visibility is left unchanged.
        url = getParam("url");

        webContainer = new SPConstraintLayout(getContext());

        // The -1 values are MATCH_PARENT for width and height. The token header is an MD5 of the
        // user id joined with a fixed suffix.
        mAgentWeb = AgentWeb
                .with(this).setAgentWebParent(webContainer, new LinearLayout.LayoutParams(-1, -1)).useDefaultIndicator().additionalHttpHeader("https://www.sample-host.example/", "user-id", SPUtils.getUserId() + "")
                .additionalHttpHeader("https://www.sample-host.example/", "user-token", SPUtils.getMd5String(SPUtils.getUserId() + "YOUR_TOKEN_SALT"))
                .setWebChromeClient(new SPWebChromeViewClient(this))
                .setWebViewClient(new SPWebViewClient(this))
                .createAgentWeb().ready().go(url);

        addTopBar("");
        view.addViews(webContainer);

        // The container spans from the top bar's bottom edge to the bottom of the root view.
        SPDPLayout.init(webContainer).widthMatchParent().topToBottomOf(topBar).bottomToBottomOf(view).heightMatchConstraint();
        // The bridge needs the built AgentWeb, so it is created here; it is kept in a field so
        // onDestroy can unregister it.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("SPApp", jsInterface = new SPJsInterface(mAgentWeb, getContext(), this));

        // EventBus throws if one subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        topBar.backBtn.setOnClickListener(v -> {
            //返回上一页面
            if (mAgentWeb != null && mAgentWeb.back()) {
                return;
            }
            navigator.navigateBack(1);
        });

        topBar.addRightBtn(R.drawable.ic_web_refresh);
        topBar.rightBtn.setOnClickListener(v -> {
            SPAnimate.init(topBar.rightBtn).rotate(200, 360, 0);
            mAgentWeb.getUrlLoader().reload();
        });

        try {
            URI uri = new URI(this.url);
            // This is a plain substring test: "?hideBar=1" hides the bar, but so would
            // "?nohideBarX=0".
            if (uri.getQuery() != null && uri.getQuery().contains("hideBar")) {
                hideTopBar();
            } else {
                showTopBar();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public boolean onBackPressed() {
        if (mAgentWeb != null && mAgentWeb.back()) {
            return true;
        }
        return super.onBackPressed();
    }

    public void hideTopBar() {
        topBar.setVisibility(View.GONE);
    }

    public void showTopBar() {
        topBar.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onSPMessage(SPMessage message) {
        // Any other message type is ignored.
        switch (message.type) {
            case BindPhone:
            case BindWechat:
                mAgentWeb.getUrlLoader().reload();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The page's bridge registered itself: it goes with the screen.
        if (EventBus.getDefault().isRegistered(jsInterface))
            EventBus.getDefault().unregister(jsInterface);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onShow also runs from onResume, so a normal start refreshes the status bar and locale
        // twice.
        onShow();
    }

    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
        SPUtils.updateLocal(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onStop() {
        super.onStop();

        SPUtils.updateLocal(getActivity());
        QMUIKeyboardHelper.hideKeyboard(view);
    }

    public void onReceivedTitle(String title) {
        // addTopBar("") leaves the label empty, so the first title not starting with "http" is
        // kept and every later title is ignored.
        if (topBar.titleLabel.getText().length() == 0 && !title.startsWith("http")) {
            topBar.setTitle(title);
        }
    }
}
