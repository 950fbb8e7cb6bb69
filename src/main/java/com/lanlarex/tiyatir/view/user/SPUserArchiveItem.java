/*
 * Shows the profile header: avatar on the right, nickname with an id line beside it, and a WeChat
 * login button on the left. setData reads the user stored locally under "user" rather than its
 * argument. When nothing is stored, it leaves the name and avatar as the base class set them. The
 * login button creates and registers a WeChat API on the application object before starting the
 * login flow.
 */
package com.lanlarex.tiyatir.view.user;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPUser;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SPUserArchiveItem extends SPBaseImageItem<SPUser> {
    SPTextView idView;
    SPButton loginBtn;

    public SPUserArchiveItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        loginBtn=new SPButton(getContext(),R.string.use_wechat, SPSize.smallBody, SPColor.white, SPColor.wechat,false);
        loginBtn.setOnClickListener((v)->{
            // The API object is created and registered on every tap and stored on the application
            // object before SPLoginUtils.wechatLogin runs.
            SPApplication.app().wechatApi = WXAPIFactory.createWXAPI(this.getContext(), "YOUR_WECHAT_APP_ID", true);
            SPApplication.app().wechatApi.registerApp("YOUR_WECHAT_APP_ID");
            SPLoginUtils.wechatLogin("info");
        });

        idView=new SPTextView(getContext(),6, SPColor.text2);

        title.setTextColor(SPColor.text);

        view.addViews(loginBtn,idView);
        // Raises the container, then the avatar and the title, so they draw above their siblings.
        view.bringToFront();
        poster.bringToFront();
        title.bringToFront();

        this.setBackgroundColor(SPColor.background);

        SPDPLayout.init(this).widthMatchParent().heightWrapContent().padding(0,15).marginBottom(15);
        SPDPLayout.init(view).widthMatchParent().heightWrapContent().paddingBottom(15);
        // A radius of 35 is half the size of 70, which makes the avatar round.
        SPDPLayout.init(poster).size(70).radius(35).rightToRightOf(view,21).topToTopOf(view);
        SPDPLayout.init(title).centerY(poster).marginBottom(15).rightToLeftOf(poster,10);
        SPDPLayout.init(idView).rightToRightOf(title).topToBottomOf(title,5);
        SPDPLayout.init(loginBtn).centerY(poster).radius(10).padding(10,8).leftToLeftOf(view,15);
        hideRipple();
    }

    @Override
    public void setData(SPUser data) {
        super.setData(data);

        // Without a stored user, the early return skips making title and poster visible.
        SPUser localUser=SPUtils.getLocalData("user", SPUser.class);
        if (localUser==null){
            return;
        }

        title.setVisibility(VISIBLE);

        poster.setVisibility(VISIBLE);

        title.setText(localUser.nickname);
        // The id line reads "NO." followed by the id, e.g. id 42 gives NO.42.
        idView.setText("NO."+localUser.id);

        // Loads the "middle" avatar size from the stored user into the poster.
        Picasso.get().load(localUser.getAvatarUrl("middle")).into(this.poster);
    }
}
