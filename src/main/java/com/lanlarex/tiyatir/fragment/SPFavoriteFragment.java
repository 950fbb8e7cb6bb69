/*
 * Book list limited to the books the signed-in user has liked, or a centred login button when
 * nobody is signed in. It listens on the default EventBus and rebuilds itself through switchView
 * whenever a like changes or a login succeeds.
 */
package com.lanlarex.tiyatir.fragment;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPFavoriteFragment extends SPBookListFragment {

    public SPButton loginBtn;

    public SPFavoriteFragment() {
        this.title = SPUtils.getString(R.string.favorited);
        // The user id is read when the fragment is constructed and read again in switchView
        // before each reload.
        this.param.put("having[liked_users]", "" + SPUtils.getUserId());
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupView() {
        super.setupView();
        this.switchView();
    }
    public void switchView() {
        // A user id above 0 counts as signed in.
        if (SPUtils.getUserId() > 0) {
            this.param.put("having[liked_users]", "" + SPUtils.getUserId());
            this.loadData();
            view.removeView(loginBtn);
        } else {
            loginBtn = new SPButton(getContext(), R.string.login, 8, SPColor.white, SPColor.primary);
            loginBtn.setOnClickListener(view1 -> {
                // The button opens no login screen itself; it posts a SwitchTab message carrying
                // "index" and 2 for whatever handles tab switching.
                EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.SwitchTab, "index", 2));
            });
            view.addViews(loginBtn);
            SPDPLayout.init(loginBtn).radius(10).center(view);
        }
    }
    @Subscribe
    public void onSPMessage(SPMessage message) {
        switch (message.type) {
            // LikeChange falls through to LoginSuccess; both re-read the user id and either reload
            // or show the button.
            case LikeChange:
            case LoginSuccess:
                this.switchView();
                break;
            default:
                break;
        }
    }
}
