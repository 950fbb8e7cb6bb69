/*
 * Shows the page named by the "url" parameter in a web container placed under a top bar. AgentWeb
 * is built with user-id and user-token headers for the configured site, where the token is an MD5
 * of the user id joined with a fixed suffix. It also gets custom chrome and view clients, then
 * starts loading the url. A JavaScript object named "SPApp" is registered afterwards, and page
 * titles flow into the top bar through onReceivedTitle.
 */
package com.lanlarex.tiyatir.fragment;

import android.widget.LinearLayout;

import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.view.web.SPJsInterface;
import com.lanlarex.tiyatir.view.web.SPWebChromeViewClient;
import com.lanlarex.tiyatir.view.web.SPWebViewClient;
import com.just.agentweb.AgentWeb;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

public class SPWebViewFragment extends SPBaseFragment implements SPWebChromeViewClient.Listener {
    AgentWeb mAgentWeb;
    String url;
    SPConstraintLayout webContainer;

    @Override
    public void setupView() {
        super.setupView();

        url = getParam("url");

        webContainer = new SPConstraintLayout(getContext());

        // go(url) starts loading here, before the top bar exists and before the JavaScript object
        // is added at the end of this method.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .additionalHttpHeader("https://app.example/", "user-id", SPUtils.getUserId() + "")
                .additionalHttpHeader("https://app.example/", "user-token", SPUtils.getMd5String(SPUtils.getUserId() + "USER_TOKEN_SALT"))
                .setWebChromeClient(new SPWebChromeViewClient(this))
                .setWebViewClient(new SPWebViewClient())
                .createAgentWeb()
                .ready()
                .go(url);


        // The top bar starts with an empty title; onReceivedTitle fills it in once the page
        // reports its title.
        addTopBar("");
        view.addViews(webContainer);

        // The container fills the space between the bottom of the top bar and the bottom of the
        // screen.
        SPDPLayout.init(webContainer)
                .widthMatchParent()
                .topToBottomOf(topBar)
                .bottomToBottomOf(view)
                .heightMatchConstraint();

        // Page scripts reach this object under the name SPApp.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("SPApp", new SPJsInterface(mAgentWeb, getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        onShow();
    }

    @Override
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
        // Hides any soft keyboard that a page input opened before the screen stops.
        QMUIKeyboardHelper.hideKeyboard(view);
    }

    @Override
    public void onReceivedTitle(String title) {
        topBar.setTitle(title);
    }
}
