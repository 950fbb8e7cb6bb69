/*
 * Builds the settings screen as one list that mixes section headers, setting rows and, when
 * SPLoginUtils.requireLogin returns false, a logout button. Link settings open a web page. Event
 * settings run an update check or the account deletion flow. Other typed settings open an action
 * sheet of options. The chosen index comes back through the action sheet's onItemClick, which
 * depends on currentSetting having been set by the earlier list tap. It saves the index under the
 * setting's key and restarts the activity when the language or dark mode value changed.
 */
package com.lanlarex.tiyatir.fragment;

import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.activity.SPHomeActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPLoginUtils;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPSection;
import com.lanlarex.tiyatir.model.SPSetting;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.lanlarex.tiyatir.view.dialog.SPAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SPSettingFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPBaseModel>, SPActionSheet.Listener<SPCategory> {

    SPRecyclerView recyclerView;
    /**
     * Set when a setting row is tapped and read later when that setting's option sheet reports a
     * choice.
     */
    SPSetting currentSetting;

    @Override
    public void setupView() {
        super.setupView();
        view.setBackgroundColor(SPColor.tagBackground2);
        recyclerView = new SPRecyclerView(getContext(),true,1);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setListener(this);
        view.addViews(recyclerView);

        addTopBar(R.string.setting);
        // The top padding of status bar height plus 55 keeps the first row below the top bar.
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(0,SPUtils.getStatusBarHeight(getContext()) + 55,0,0);


        loadData();
    }

    @Override
    public void onShow() {
        super.onShow();
        SPUtils.darkStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        onShow();
    }

    @Override
    public void loadData() {
        super.loadData();
        // A raw ArrayList, because headers, settings and the button are different model types held
        // in one list.
        ArrayList list = new ArrayList();
        SPSection section = new SPSection();
        section.name = SPUtils.getString(R.string.user_interface);
        // Every section header uses 1027 as its view type.
        section.viewType = 1027;
        list.add(section);

        list.add(SPSetting.create("lang").setName(R.string.switch_lang));
        list.add(SPSetting.create("dark_mode").setName(R.string.dark_mode));

        SPSection section2 = new SPSection();
        section2.name = SPUtils.getString(R.string.net_setting);
        section2.viewType = 1027;
        list.add(section2);

        list.add(SPSetting.create("play_on_cellular").setName(R.string.play_on_cellular));
        list.add(SPSetting.create("download_on_cellular").setName(R.string.download_on_cellular));

        SPSection section3 = new SPSection();
        section3.name = SPUtils.getString(R.string.account);
        section3.viewType = 1027;
        list.add(section3);

        // Event settings carry no url; onItemClick tells them apart by key.
        list.add(SPSetting.create("destroy").setName(R.string.destroy).setType(SPConstant.SettingType.Event));
        list.add(SPSetting.create("privacy").setName(R.string.privacy).setUrl("https://app.example/blog/post?id=2&lang=zh"));
        list.add(SPSetting.create("licence").setName(R.string.licence).setUrl("https://app.example/blog/post?id=3&lang=zh"));
        list.add(SPSetting.create("update").setName(R.string.update).setType(SPConstant.SettingType.Event));
        // The logout row exists only when requireLogin returns false. Otherwise it is absent, and
        // the logout handler below can never be reached.
        if (!SPLoginUtils.requireLogin(getContext()))
            list.add(SPCategory.makeButton(SPUtils.getString(R.string.logout)).setBackgroundColor(SPColor.background).setMarginTop(15).setRadius(0).setTextColor(SPColor.danger));
        // Replaces the whole list, so calling loadData again after a change rebuilds every row.
        recyclerView.adapter.setData(list);
    }

    @Override
    public void onItemClick(int position, SPBaseModel model) {
        if (model instanceof SPSetting){
            currentSetting = (SPSetting) model;
            // A setting with no type ignores taps.
            if (currentSetting.type == null)
                return;
            switch (currentSetting.type){
                case Link:
                    SPWebViewFragment webViewFragment = new SPWebViewFragment();
                    webViewFragment.setParam("url",currentSetting.url);
                    navigator.navigateTo(webViewFragment);
                    break;
                case Event:
                    // The update and destroy checks are separate; an Event key that matches
                    // neither does nothing.
                    if (currentSetting.key.equals("update"))
                        SPUtils.checkUpdate(getContext(),true);

                    if (currentSetting.key.equals("destroy")){
                        // Deleting the account takes two confirmations before any request is sent:
                        // this alert first, then an action sheet.
                        SPAlertDialog.create(getContext())
                                .setContentView(R.string.really_destroy_account_content)
                                .setCancelButton(R.string.yes)
                                .setOnAction((dialog, which) -> {
                                    dialog.hide();
                                    // Only the button that reports R.string.yes continues; any
                                    // other button just closes the alert.
                                    if (which == R.string.yes){
                                        SPActionSheet.create(SPUtils.getContext())
                                                .setTitle(R.string.destroy)
                                                .confirm()
                                                .onConfirm((sheet, result) -> {
                                                    if (result){
                                                        // Local user data is cleared only in onOne, after
                                                        // the server replies. The steps are the same as for
                                                        // logout.
                                                        SPApi.post(Boolean.class,"user@user.destroy")
                                                                .onOne(spResponse -> {
                                                                    SPUtils.deleteLocalData("user");
                                                                    SPUtils.deleteLocalData("user_id");
                                                                    // postSticky keeps the last message of this type, so
                                                                    // subscribers that register later still receive it.
                                                                    EventBus.getDefault().postSticky(new SPMessage(SPConstant.MessageType.LoginSuccess));
                                                                    navigator.redirectTo(new SPLoginFragment());
                                                                })
                                                                .onComplete(spResponse -> {});
                                                    }
                                                })
                                                .show();
                                    }


                                })
                                .setConfirmButton(R.string.cancel)
                                .show();
                    }
                    break;
                default:
                    // Lists the setting's options in a sheet with this fragment as listener. The
                    // choice is handled by onItemClick(SPActionSheet, int, SPCategory).
                    SPActionSheet.create(getContext()).setTitle(currentSetting.name)
                            .setData(currentSetting.options,1018,1)
                            .onClick(this)
                            .show();
                    break;
            }
        }

        if (model instanceof SPCategory){
            // The logout button is recognised by its localized label, since it has no other key in
            // the list.
            if (model.name.equals(SPUtils.getString(R.string.logout))){
                SPActionSheet.create(getContext())
                        .setTitle(R.string.realy_logout)
                        .confirm()
                        .onClick(new SPActionSheet.Listener<SPCategory>() {
                            @Override
                            public void onItemClick(SPActionSheet dialog, int index, SPCategory model) {
                                dialog.hide();
                                // Index 0 is the confirming choice; any other index only closes
                                // the sheet.
                                switch (index){
                                    case 0:
                                        SPUtils.deleteLocalData("user");
                                        SPUtils.deleteLocalData("user_id");
                                        EventBus.getDefault().postSticky(new SPMessage(SPConstant.MessageType.LoginSuccess));
                                        navigator.redirectTo(new SPLoginFragment());
                                        break;
                                    default:
                                }
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onItemClick(SPActionSheet dialog, int index, SPCategory model) {
        dialog.hide();
        // The stored index is read before it is overwritten so a change can be detected. For
        // example, if lang holds 0 and the user picks 1, the activity restarts; picking 0 again
        // does nothing beyond saving.
        int oldIndex = SPUtils.getLocalDataAsInt(currentSetting.key);
        SPUtils.setLocalData(currentSetting.key,index);
        loadData();
        if (currentSetting.key.equals("lang")){
            if (index != oldIndex){
                // Finishes the top activity and starts its own intent again, so the screen is
                // rebuilt with the new value.
                Intent intent = ActivityUtils.getTopActivity().getIntent();
                ActivityUtils.getTopActivity().finish();
                startActivity(intent);
            }
        }
        if (currentSetting.key.equals("dark_mode")){
            // A dark mode change restarts SPHomeActivity instead of the top activity.
            if (index != oldIndex)
                SPUtils.restartActivity(SPHomeActivity.class);
        }
    }
}
