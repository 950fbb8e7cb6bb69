/*
 * Hosts a web page in an AgentWeb view and exposes a JavaScript bridge to it under the name SPApp.
 * setupView builds the container, loads the page with a user-id header and a hashed token header,
 * then registers the bridge. Other screen events are passed to the page or its history: onShow
 * calls SPApp.onShow, back presses step back through web history, and onDestroy unregisters the
 * bridge from EventBus.
 */
package com.lanlarex.tiyatir.fragment;

import android.widget.LinearLayout;

import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.view.web.SPJsInterface;
import com.lanlarex.tiyatir.view.web.SPWebChromeViewClient;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;

public class SPBazarFragment extends SPBaseFragment implements SPWebChromeViewClient.Listener {
    AgentWeb mAgentWeb;
    SPJsInterface jsInterface;
    SPConstraintLayout webContainer;
    @Override
    public void setupView() {
        super.setupView();
        webContainer = new SPConstraintLayout(getContext());

        // The token header is the MD5 of the user id followed by a fixed suffix, so both headers
        // follow the current user id.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .additionalHttpHeader("https://www.media-site.example/", "user-id", SPUtils.getUserId()+"")
                .additionalHttpHeader("https://www.media-site.example/", "user-token", SPUtils.getMd5String(SPUtils.getUserId()+"TOKEN_SALT_PLACEHOLDER"))
                .setWebChromeClient(new SPWebChromeViewClient(this))
                .createAgentWeb()
                .ready()
                .go("https://market.media-site.example?home=true");

        view.addViews(webContainer);
        // The bottom is held 70 units above the parent's bottom, so the page never covers that
        // strip.
        SPDPLayout.init(webContainer).widthMatchParent().topToTopOf(view).bottomToBottomOf(view, 70).heightMatchConstraint();

        // The bridge needs the built AgentWeb, so it is added last; the field is kept so onDestroy
        // can unregister it.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("SPApp", jsInterface = new SPJsInterface(mAgentWeb ,getContext(), this));
    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onShow() {
        // This guards against a call before setupView has assigned mAgentWeb.
        if(mAgentWeb != null)
            mAgentWeb.getJsAccessEntrace().quickCallJs("SPApp.onShow");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page's bridge registered itself: it goes with the screen.
        if (EventBus.getDefault().isRegistered(jsInterface))
            EventBus.getDefault().unregister(jsInterface);
    }

    @Override
    public boolean onBackPressed() {
        // back() is true only when the page had history to step back through; otherwise the base
        // class handles the press.
        if (mAgentWeb != null && mAgentWeb.back()) {
            return true;
        }
        return super.onBackPressed();
    }
}
