/*
 * Renders a profile header card with two states: logged out, where only a login button shows, and
 * logged in, where the avatar, nickname, id line and a darkened background image show. setupView
 * builds the extra views and their constraints once. setData picks the state on each bind from the
 * stored user id and the locally saved user, and takes the displayed nickname, id and avatar from
 * that saved user rather than from the bound one. Tapping the id line or the copy button copies
 * the user id, the archive button forwards an "archive" action to the listener, and the login
 * button calls makeLogin.
 */
package com.lanlarex.tiyatir.view.user;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPImageView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMoreModel;
import com.lanlarex.tiyatir.model.SPUser;
import com.squareup.picasso.Picasso;

public class SPUserItem extends SPBaseImageItem<SPUser> {

    /**
     * Black overlay at 40% alpha, laid over the edges of backgroundView so the image behind the
     * nickname and avatar is darkened.
     */
    SPConstraintLayout mask;
    SPImageView backgroundView;
    SPTextView login;
    SPTextView metaView;
    SPImageButton archiveBtn;
    SPImageButton copyBtn;

    public SPUserItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        mask = new SPConstraintLayout(getContext());
        mask.setBackgroundColor(SPColor.getColorWithAlpha(0.4f, SPColor.black));
        // Mask and background start invisible, so nothing of the logged-in state shows before
        // setData has chosen a state.
        mask.setVisibility(INVISIBLE);
        backgroundView = new SPImageView(getContext());
        backgroundView.setVisibility(INVISIBLE);
        title.setTextColor(SPColor.text);
        metaView = new SPTextView(getContext(), 6f, SPColor.text);
        // The id line and the copy button do the same thing: copy the current user id as text,
        // then show the copy-success message.
        metaView.setOnClickListener(v -> {
            SPUtils.copyText(SPUtils.getUserId() + "", "");
            SPUtils.showSuccess(R.string.copy_success);
        });
        archiveBtn = new SPImageButton(getContext(), R.drawable.ic_edit_archive);
        archiveBtn.setOnClickListener(v -> {
            // Sends the "archive" action with a new, empty SPMoreModel to the item's listener.
            listener.onChildAction("archive", new SPMoreModel());
        });
        copyBtn = new SPImageButton(getContext(), R.drawable.ic_copy);
        copyBtn.setOnClickListener(v -> {
            SPUtils.copyText(SPUtils.getUserId() + "", "");
            SPUtils.showSuccess(R.string.copy_success);
        });
        login = new SPTextView(getContext(), 6f, SPColor.text);
        login.setOnClickListener(v -> {
            makeLogin();
        });
        login.setBackgroundColor(SPColor.background);
        login.setText(R.string.login);
        login.setVisibility(INVISIBLE);
        // Views added later draw above earlier children, so poster and title are brought to front
        // after the background and mask are added, keeping them above the image.
        view.bringToFront();
        view.addViews(backgroundView, mask, metaView, login, archiveBtn, copyBtn);
        poster.bringToFront();
        title.bringToFront();

        SPDPLayout.init(this).widthMatchParent().heightWrapContent();
        SPDPLayout.init(view).widthMatchParent().heightWrapContent().paddingBottom(15f);
        // The background fills the width at a 428:150 aspect, so a 428-wide card gets a 150-tall
        // image.
        SPDPLayout.init(backgroundView).widthMatchParent().ratio("428:150").heightMatchConstraint();
        SPDPLayout.init(mask).widthMatchParent().edge(backgroundView);
        SPDPLayout.init(login).padding(20, 8).radius(6f).center(view);
        // Top and bottom are both tied to the background's bottom edge, so the 80 dp avatar is
        // centred on that edge, half over the image.
        SPDPLayout.init(poster).size(80f).radius(10f).rightToRightOf(view, 21f).topToBottomOf(backgroundView).bottomToBottomOf(backgroundView);
        SPDPLayout.init(title).bottomToBottomOf(backgroundView, 5f).rightToLeftOf(poster, 10f);
        SPDPLayout.init(metaView).topToBottomOf(backgroundView, 5).rightToRightOf(title);
        SPDPLayout.init(copyBtn).size(24f).padding(5).rightToLeftOf(metaView).centerY(metaView);
        // The archive button's top offset is the status bar height plus 15, keeping it clear of
        // the status bar.
        SPDPLayout.init(archiveBtn).size(44f).leftToLeftOf(view, 15f).topToTopOf(view, SPUtils.getStatusBarHeight(getContext()) + 15);

        hideRipple();
    }

    @Override
    public void setData(SPUser user) {
        super.setData(user);

        SPUser localUser = SPUtils.getLocalData("user", SPUser.class);

        // Either a zero id or a missing saved user counts as logged out. The early return skips
        // all text and image loading.
        if (SPUtils.getUserId() == 0 || localUser == null) {
            login.setVisibility(VISIBLE);
            title.setVisibility(INVISIBLE);
            poster.setVisibility(INVISIBLE);
            metaView.setVisibility(INVISIBLE);
            backgroundView.setVisibility(INVISIBLE);
            mask.setVisibility(INVISIBLE);
            return;
        } else {
            login.setVisibility(INVISIBLE);
            title.setVisibility(VISIBLE);
            poster.setVisibility(VISIBLE);
            metaView.setVisibility(VISIBLE);
            backgroundView.setVisibility(VISIBLE);
            mask.setVisibility(VISIBLE);
        }

        title.setText(localUser.nickname);
        metaView.setText(SPUtils.getFormatString(R.string.user_id_meta, localUser.id));
        // Avatar is loaded at the "middle" size into the poster. The background below is one fixed
        // image for every user.
        Picasso.get().load(localUser.getAvatarUrl("middle")).into(poster);
        Picasso.get().load("https://cdn.media.example/image/attachment/f3e2b5c6-8c68-b4f0-4610-2ac3e58aeaa8\t\n!normal").into(backgroundView);
    }

    public void makeLogin() {
        SPLoginUtils.requireLogin(getContext(), true);
    }
}
