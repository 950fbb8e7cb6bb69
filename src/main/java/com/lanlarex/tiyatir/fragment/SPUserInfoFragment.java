/*
 * Shows the user's archive (profile) as an editable list and keeps it in step with local storage
 * and the server. setupView builds the list and a date picker, then fetches the archive and copies
 * each field into local storage before calling loadData. loadData rebuilds the whole list each
 * time, adding a completion banner while getFillPercent is below 100. Each edit, made through an
 * input dialog, the gender action sheet or the date picker, stores the new value locally, rebuilds
 * the list and then calls uploadInfo. Local storage, read by key, is the state these paths share.
 */
package com.lanlarex.tiyatir.fragment;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPSetting;
import com.lanlarex.tiyatir.model.SPUser;
import com.lanlarex.tiyatir.model.SPUserArchive;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.lanlarex.tiyatir.view.dialog.SPInputDialog;
import com.ozcanalasalvar.library.view.popup.DatePickerPopup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SPUserInfoFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPBaseModel> {
    /**
     * Created only in setupView; loadData dereferences it, so setupView must have run with a
     * context before any reload.
     */
    SPRecyclerView recyclerView;

    String location;

    @Override public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in setupView so the bus stops delivering messages to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe public void onSPMessage(SPMessage message) {
        // Any other message type is ignored; a successful login only triggers a rebuild.
        if (message.type == SPConstant.MessageType.LoginSuccess) {
            loadData();
        }
    }

    @Override public void onShow() {
        super.onShow();

        // The dark status bar is set here, in onResume and in setupView, so it is applied again on
        // each way the screen becomes visible.
        SPUtils.darkStatusBar();
    }

    @Override public void onResume() {
        super.onResume();

        SPUtils.darkStatusBar();
    }

    @Override public void setupView() {
        super.setupView();

        // Registration happens before the context check, so the subscription exists even when the
        // early return below skips building the view.
        EventBus.getDefault().register(this);

        // Without a context, no list, picker or archive fetch is set up.
        if (getContext() == null) return;

        view.setBackgroundColor(SPColor.tagBackground2);

        addTopBar(R.string.archive);

        recyclerView = new SPRecyclerView(getContext());
        // The list is a fixed set of rows, so paging and pull-to-refresh are both turned off.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setListener(this);
        view.addViews(recyclerView);

        // The list fills the space from 15 below the top bar down to the bottom of the view.
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchConstraint()
                  .topToBottomOf(topBar, 15).bottomToBottomOf(view);

        SPUtils.darkStatusBar();

        // The picker is built once here and reused by selectBirthday; its bounds are given in
        // epoch milliseconds, starting at 0.
        datePickerPopup = new DatePickerPopup.Builder().from(getContext())
                                                       .offset(3)
                                                       .pickerMode(1)
                                                       .textSize(19)
                                                       .endDate(1577808000000L)
                                                       .startDate(0L)
                                                       .listener((picker, millis, day, month, year) -> {
                                                           // The date is stored without zero padding, so year
                                                           // 1990, month 3, day 5 becomes "1990-3-5".
                                                           SPUtils.setLocalData("birthday",
                                                                                year + "-" + month + "-" + day);
                                                           // The value is stored before uploadInfo runs because
                                                           // the upload reads every field back from local
                                                           // storage.
                                                           loadData();
                                                           uploadInfo();
                                                       })
                                                       .build();

        SPApi.post(SPUserArchive.class, "web@web.get-user-archive").onOne(archive -> {
            // A null archive skips the copy, but the list is still rebuilt from whatever is
            // already stored.
            if (archive != null) {
                SPUtils.setLocalData("real_name", archive.real_name);
                SPUtils.setLocalData("birthday", archive.birthday);
                SPUtils.setLocalData("phone_number", archive.phone_number);
                SPUtils.setLocalData("location", archive.location);
                SPUtils.setLocalData("address", archive.address);
                SPUtils.setLocalData("gender", archive.gender);
            }

            loadData();
        }).onComplete(response -> {
            // A response code of -1 also triggers a rebuild, so the list is drawn from local data
            // in that case too.
            if (response.rc == -1) {
                loadData();
            }
        });
    }

    @Override public void loadData() {
        super.loadData();

        ArrayList<SPBaseModel> data = new ArrayList<>();

        SPUser user = new SPUser();
        user.viewType = 1058;
        data.add(user);

        // With only a name and gender stored, getFillPercent returns 40 and the banner text is
        // formatted with "40%"; at 100 the banner is left out.
        if (getFillPercent() != 100) {
            SPCategory coin = new SPCategory();
            coin.viewType = 1032;
            coin.name = SPUtils.getFormatString(R.string.archive_coin_remark,
                                                getFillPercent() + "%");
            coin.padding = 15;
            coin.backgroundColor = SPColor.background;
            coin.textColor = SPColor.danger;
            coin.lineHeight = 24;
            data.add(coin);
        }

        // These keys must match the case labels in onItemClick and the local storage keys, or a
        // row will not respond to taps.
        data.add(SPSetting.create("real_name").setName(R.string.real_name).setType(SPConstant.SettingType.Value));
        data.add(SPSetting.create("gender").setName(R.string.gender).setType(SPConstant.SettingType.Value));
        data.add(SPSetting.create("birthday").setName(R.string.birthday).setType(SPConstant.SettingType.Value));
        data.add(SPSetting.create("phone_number").setName(R.string.phone_number).setType(SPConstant.SettingType.Value));
        data.add(SPSetting.create("location").setName(R.string.location).setType(SPConstant.SettingType.Value));
        data.add(SPSetting.create("address").setName(R.string.address).setType(SPConstant.SettingType.Value));

        recyclerView.adapter.setData(data);
    }

    // Each of the five counted fields adds 20 percent; the address is not counted.
    public int getFillPercent() {
        // A key counts as filled when getLocalData returns non-null, so an empty string still
        // counts; the result is 0 to 100 in steps of 20.
        int r = 0;

        if (SPUtils.getLocalData("real_name") != null) r += 20;
        if (SPUtils.getLocalData("gender") != null) r += 20;
        if (SPUtils.getLocalData("birthday") != null) r += 20;
        if (SPUtils.getLocalData("phone_number") != null) r += 20;
        if (SPUtils.getLocalData("location") != null) r += 20;

        return r;
    }

    public void uploadInfo() {
        // All six stored values are sent on every edit, not just the one that changed, and the
        // returned result is not used.
        SPApi.post(Boolean.class, "web@web.update-user-archive")
             .addParam("real_name", SPUtils.getLocalData("real_name"))
             .addParam("gender", SPUtils.getLocalData("gender"))
             .addParam("birthday", SPUtils.getLocalData("birthday"))
             .addParam("phone_number", SPUtils.getLocalData("phone_number"))
             .addParam("location", SPUtils.getLocalData("location"))
             .addParam("address", SPUtils.getLocalData("address"))
             .onOne(b -> {
             });
    }

    @Override public void onItemClick(int index, SPBaseModel data) {
        // Only setting rows react to taps; the header and the banner are ignored.
        if (data instanceof SPSetting) {
            SPSetting setting = (SPSetting) data;

            // A key not listed below falls through the switch and nothing happens.
            switch (setting.key) {
                case "real_name":
                    SPInputDialog dialog = SPInputDialog.create();
                    dialog.setTitle(SPUtils.getString(R.string.input_real_name));
                    dialog.setValue(SPUtils.getLocalData("real_name"));
                    navigator.navigateTo(dialog);
                    dialog.setInputComplete(s -> {
                        SPUtils.setLocalData("real_name", s);
                        loadData();
                        uploadInfo();
                    });
                    break;
                case "gender":
                    ArrayList<SPBaseModel> data1 = new ArrayList<>();
                    data1.add(SPCategory.create(R.string.man));
                    data1.add(SPCategory.create(R.string.woman));
                    // The chosen option is handled by ActionSheetListener, which stores the
                    // category's name as the gender.
                    SPActionSheet.create(getContext())
                                 .setTitle(setting.name)
                                 .setData(data1, 1018, 1)
                                 .onClick(new ActionSheetListener())
                                 .show();
                    break;
                case "birthday":
                    selectBirthday();
                    break;
                case "phone_number":
                    dialog = SPInputDialog.create();
                    dialog.setValue(SPUtils.getLocalData("phone_number"));
                    dialog.setTitle(SPUtils.getString(R.string.input_phone_number));
                    navigator.navigateTo(dialog);
                    dialog.setInputComplete(s -> {
                        SPUtils.setLocalData("phone_number", s);
                        loadData();
                        uploadInfo();
                    });
                    break;
                case "location":
                    // Unlike the other text fields, no current value is preset in this dialog.
                    dialog = SPInputDialog.create();
                    dialog.setTitle(SPUtils.getString(R.string.location));
                    navigator.navigateTo(dialog);
                    dialog.setInputComplete(s -> {
                        SPUtils.setLocalData("location", s);
                        loadData();
                        uploadInfo();
                    });
                    break;
                case "address":
                    dialog = SPInputDialog.create();
                    dialog.setTitle(SPUtils.getString(R.string.address));
                    dialog.setValue(SPUtils.getLocalData("address"));
                    navigator.navigateTo(dialog);
                    dialog.setInputComplete(s -> {
                        SPUtils.setLocalData("address", s);
                        loadData();
                        uploadInfo();
                    });
                    break;
            }
        }
    }

    /**
     * Set in setupView; selectBirthday depends on it having been built there.
     */
    DatePickerPopup datePickerPopup;

    private void selectBirthday() {
        datePickerPopup.show();
    }

    /**
     * An inner class, so it can call the enclosing fragment's loadData and uploadInfo.
     */
    public class ActionSheetListener implements SPActionSheet.Listener<SPCategory> {
        @Override
        public void onItemClick(SPActionSheet actionSheet, int index, SPCategory data) {
            // The sheet is hidden first; the picked name is then stored, the list rebuilt and all
            // fields uploaded.
            actionSheet.hide();

            SPUtils.setLocalData("gender", data.name);
            loadData();
            uploadInfo();
        }
    }
}
