/*
 * Builds a settings screen as a flat list of section headers, setting rows and, when
 * SPLoginUtils.requireLogin returns false, a logout button, all shown in one recycler view.
 * Tapping a row branches on its type: links open a web view, events run an update check or a
 * two-step account destruction, and other rows open an action sheet of options. The tapped row is
 * kept in currentSetting so the sheet's selection callback knows which stored key to write.
 * Language, dark mode and teen mode restart an activity after a change, and teen mode is gated by
 * a four-digit password through the static teenModeToggle, which other fragments can also call.
 */
package com.lanlarex.tiyatir.fragment.common;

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
import com.lanlarex.tiyatir.view.dialog.SPInputDialogTeen;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SPSettingFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPBaseModel>, SPActionSheet.Listener<SPCategory> {

    /**
     * Storage keys for the teen-mode password and a notice flag; logout deletes both, and
     * teenModeToggle checks the password key for null to decide whether a password must be set or
     * entered.
     */
    public static final String teenModePasswordKey = "teen_mode_password3";
    public static final String teenModeNotifyKey = "teen_mode_notify2";

    SPRecyclerView recyclerView;
    /**
     * Set on every tap of an SPSetting row and read by the action-sheet callback, which assumes a
     * row was tapped first; until then it is null.
     */
    SPSetting currentSetting;

    @Override
    public void setupView() {
        super.setupView();
        view.setBackgroundColor(SPColor.tagBackground2);

        recyclerView = new SPRecyclerView(getContext(), true, 1);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setListener(this);

        view.addViews(recyclerView);

        addTopBar(R.string.setting);

        // Top padding is the status bar height plus 55 so the first row sits below the top bar; a
        // status bar height of 24 gives a top padding of 79.
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(0,
                SPUtils.getStatusBarHeight(getContext()) + 55, 0, 0);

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
        // Calling onShow here reapplies the dark status bar each time the fragment starts again.
        onShow();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Each call rebuilds the whole list and replaces the adapter data, so calling it again
        // from the sheet callback does not duplicate rows.
        ArrayList<SPBaseModel> list = new ArrayList<>();

        SPSection ui = new SPSection();
        ui.name = SPUtils.getString(R.string.user_interface);
        // All three section headers use view type 1027, unlike the setting rows.
        ui.viewType = 1027;
        list.add(ui);

        list.add(SPSetting.create("lang").setName(R.string.switch_lang));
        list.add(SPSetting.create("dark_mode").setName(R.string.dark_mode));
        list.add(SPSetting.create("teen_mode").setName(R.string.teen_mode));

        SPSection net = new SPSection();
        net.name = SPUtils.getString(R.string.net_setting);
        net.viewType = 1027;
        list.add(net);

        list.add(SPSetting.create("play_on_cellular").setName(R.string.play_on_cellular));
        list.add(SPSetting.create("download_on_cellular").setName(R.string.download_on_cellular));

        SPSection account = new SPSection();
        account.name = SPUtils.getString(R.string.account);
        account.viewType = 1027;
        list.add(account);

        // Event rows are handled by key in onItemClick instead of opening an option sheet.
        list.add(SPSetting.create("destroy").setName(R.string.destroy).setType(SPConstant.SettingType.Event));

        // The Link branch forwards this URL to the web view under the "url" parameter.
        list.add(SPSetting.create("privacy").setName(R.string.privacy).setUrl("https://www.sample-host.example/blog/post?id=2&lang=zh"));
        list.add(SPSetting.create("licence").setName(R.string.licence).setUrl("https://www.sample-host.example/blog/post?id=3&lang=zh"));
        list.add(SPSetting.create("update").setName(R.string.update).setType(SPConstant.SettingType.Event));

        if (!SPLoginUtils.requireLogin(getContext())) {
            // onItemClick finds this button by comparing its name with the same logout string, so
            // the label and that check must stay in step.
            list.add(SPCategory.makeButton(SPUtils.getString(R.string.logout)).setBackgroundColor(SPColor.background).setMarginTop(15).setRadius(0).setTextColor(SPColor.danger));
        }

        recyclerView.adapter.setData(list);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void onItemClick(int index, SPBaseModel model) {
        if (model instanceof SPSetting) {
            SPSetting setting = (SPSetting) model;
            currentSetting = setting;

            // A row with no type does nothing, though currentSetting has already been replaced.
            if (setting.type == null) {
                return;
            }

            switch (setting.type) {
                case Link:
                    SPWebViewFragment fragment = new SPWebViewFragment();
                    fragment.setParam("url", setting.url);
                    navigator.navigateTo(fragment);
                    break;
                case Event:
                    if (setting.key.equals("update")) {
                        // checkUpdate is handed the emitter and runs when the Observable is
                        // subscribed; no handlers are given, so any emitted result is dropped.
                        Observable.create(emitter -> SPUtils.checkUpdate(getContext(), true, emitter)).subscribe();
                    }

                    if (setting.key.equals("destroy")) {
                        // Destruction needs two confirmations: this alert, whose yes label goes
                        // through setCancelButton and whose action is checked by comparing i with
                        // R.string.yes, and then a confirm action sheet.
                        SPAlertDialog.create(getContext()).setContentView(R.string.really_destroy_account_content).setCancelButton(R.string.yes).setOnAction((alert, i) -> {
                            alert.hide();
                            if (i == R.string.yes) {
                                SPActionSheet.create(SPUtils.getContext()).setTitle(R.string.destroy).confirm().onConfirm((sheet, isOk) -> {
                                    if (isOk) {
                                        // The onOne handler is empty; local cleanup happens in
                                        // onComplete, so it does not depend on data arriving
                                        // through onOne.
                                        SPApi.post(Boolean.class, "user@user.destroy").onOne(data -> {
                                        }).onComplete(response -> { 
                                            SPUtils.deleteLocalData("user");
                                            SPUtils.deleteLocalData("user_id");
                                            // A sticky post is also delivered to subscribers that
                                            // register after it, such as screens created once the
                                            // login fragment is shown.
                                            EventBus.getDefault().postSticky(new SPMessage(SPConstant.MessageType.LoginSuccess));
                                            navigator.redirectTo(new SPLoginFragment());
                                        });
                                    }
                                }).show();
                            }
                        }).setConfirmButton(R.string.cancel).show();
                    }
                    break;
                default:
                    // Shows the row's options; because this fragment is the listener, the choice
                    // comes back to the sheet overload of onItemClick below.
                    SPActionSheet.create(getContext()).setTitle(setting.name).setData(setting.options, 1018, 1).onClick(this).show();
            }
        }

        if (model instanceof SPCategory) {
            SPCategory button = (SPCategory) model;
            if (button.name.equals(SPUtils.getString(R.string.logout))) {
                SPActionSheet.create(getContext()).setTitle(R.string.realy_logout).confirm().onClick(new SPActionSheet.Listener<SPCategory>() {
                    @Override
                    public void onItemClick(SPActionSheet actionSheet, int index, SPCategory item) {
                        actionSheet.hide();
                        // Index 0 is the confirming choice of the confirm sheet; any other index
                        // only closes it.
                        if (index == 0) {
                            SPUtils.deleteLocalData("user");
                            SPUtils.deleteLocalData("user_id");

                            SPUtils.deleteLocalData(teenModePasswordKey);
                            SPUtils.deleteLocalData(teenModeNotifyKey);
                            SPUtils.deleteLocalData("teen_mode");

                            // The privacy-read flag is cleared only when the layout is not
                            // right-to-left.
                            if (!SPUtils.rtl()) {
                                SPUtils.deleteLocalData("read_privacy_8");
                            }
                            EventBus.getDefault().postSticky(new SPMessage(SPConstant.MessageType.LoginSuccess));
                            navigator.redirectTo(new SPLoginFragment());
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * The chosen index is what gets stored for the key. The old value is read first so a change
     * can be detected: with lang stored as 0, picking 1 stores 1 and restarts the top activity
     * with its own intent, while picking 0 again stores 0 and does nothing more.
     */
    public void onItemClick(SPActionSheet actionSheet, int index, SPCategory sheet) {
        actionSheet.hide();

        int preValue = SPUtils.getLocalDataAsInt(currentSetting.key);
        loadData();

        switch (currentSetting.key) {
            case "lang":
                SPUtils.setLocalData(currentSetting.key, index);
                if (index != preValue) {
                    Intent intent = ActivityUtils.getTopActivity().getIntent();
                    ActivityUtils.getTopActivity().finish();
                    startActivity(intent);
                }
                break;
            case "dark_mode":
                SPUtils.setLocalData(currentSetting.key, index);
                if (index != preValue) {
                    SPUtils.restartActivity(SPHomeActivity.class);
                }
                break;
            case "teen_mode":
                // Teen mode is skipped when the fragment has no context, since the toggle may open
                // dialogs and start an activity.
                if (getContext() == null) {
                    return;
                }
                teenModeToggle(this, index);
                break;
            default:
                // Keys such as play_on_cellular and download_on_cellular just store the index with
                // no restart.
                SPUtils.setLocalData(currentSetting.key, index);
        }
    }

    /**
     * Three cases. With no password and index 1, the user must set a four-digit password before
     * teen mode is stored. With a password, index 0 and a stored value of 1, the password must
     * match before teen mode is cleared. In every other case the index is stored at once. For
     * example, with a password already set, index 1 skips the prompt, and index 0 while already 0
     * only stores 0 again. Every path that stores a value then restarts the top activity.
     */
    public static void teenModeToggle(SPBaseFragment fragment, int index) {
        int preValue = SPUtils.getLocalDataAsInt("teen_mode");
        if (SPUtils.getLocalData(SPSettingFragment.teenModePasswordKey) == null && index == 1) {
            SPInputDialogTeen input = SPInputDialogTeen.create();
            input.setTitle(SPUtils.getString(R.string.set_teen_mode_password));
            fragment.navigator.navigateTo(input);

            input.setInputComplete(value -> {
                // The pattern needs exactly four digits; invalid input only shows a notice and
                // leaves the dialog open for another try.
                if (!value.matches("\\d{4}")) {
                    SPUtils.showInfo(R.string.password_4_digit);
                    return;
                }

                input.hide();

                SPUtils.setLocalData("teen_mode", index);
                SPUtils.setLocalData(SPSettingFragment.teenModePasswordKey, value);
                SPUtils.showSuccess(R.string.set_success);

                // Finishing the top activity and starting its own intent recreates the screen so
                // teen mode takes effect.
                Intent intent = ActivityUtils.getTopActivity().getIntent();
                ActivityUtils.getTopActivity().finish();
                fragment.startActivity(intent);
            });
        } else if (SPUtils.getLocalData(SPSettingFragment.teenModePasswordKey) != null && index == 0 && preValue == 1) {
            SPInputDialogTeen input = SPInputDialogTeen.create();
            input.setTitle(SPUtils.getString(R.string.enter_teen_mode_password));
            input.setDesc(SPUtils.getString(R.string.reset_logout));
            fragment.navigator.navigateTo(input);

            input.setInputComplete(value -> {
                if (!value.matches("\\d{4}")) {
                    SPUtils.showInfo(R.string.password_4_digit);
                    return;
                }

                // A wrong password shows an error and leaves the mode unchanged; only a match
                // writes 0 and restarts.
                if (value.equals(SPUtils.getLocalData(SPSettingFragment.teenModePasswordKey))) {
                    SPUtils.setLocalData("teen_mode", 0);

                    Intent intent = ActivityUtils.getTopActivity().getIntent();
                    ActivityUtils.getTopActivity().finish();
                    fragment.startActivity(intent);
                } else {
                    SPUtils.showError(R.string.invalid_password);
                }
            });
        } else {
            // The activity restarts even when the index equals the value already stored.
            SPUtils.setLocalData("teen_mode", index);

            Intent intent = ActivityUtils.getTopActivity().getIntent();
            ActivityUtils.getTopActivity().finish();
            fragment.startActivity(intent);
        }
    }
}
