package com.lanlarex.tiyatir.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.fragment.SPTabFragment;
import com.lanlarex.tiyatir.fragment.common.SPLoginFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launcher. Login comes first while no language is chosen or no user is stored; otherwise the
 * tabs. A tap on the mini-player notification ("from" = "miniPlayer") reopens the last media.
 */
public class SPHomeActivity extends SPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any screen is built, so the first screen's text is created after it.
        SPUtils.updateLocal(this);
        // Registered for the activity's whole life. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (SPUtils.getLocalData("lang") == null || SPUtils.getUserId() == 0) {
            redirectTo(new SPLoginFragment());
        } else {
            SPUtils.isVip(); // asked at the start, so the first check (a download) knows the answer
            redirectTo(new SPTabFragment());
        }
        // Runs after the root screen is in place, so the resumed player is pushed above it.
        openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see this intent, not the launch intent.
        setIntent(intent);
        openFromIntent(intent);
    }

    void openFromIntent(Intent intent) {
        if ("miniPlayer".equals(intent.getStringExtra("from"))) {
            openLastMedia();
        }
    }

    /**
     * The film player turns the screen for full screen (configChanges keeps this activity): its
     * manager lays the controls out for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null while no film player exists, and then nothing is laid out.
        if (SPPlayerManager.mMoviePlayer != null) {
            SPPlayerManager.mMoviePlayer.setOrientation(newConfig.orientation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * SwitchTab {"index": n} selects tab n of the tab screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSPMessage(SPMessage message) {
        // Every SPTabFragment in the stack is switched, including one covered by other screens.
        // The index may come as any Number type, hence intValue.
        if (message.type == SPConstant.MessageType.SwitchTab) {
            for (SPBaseFragment fragment : stack) {
                if (fragment instanceof SPTabFragment) {
                    ((SPTabFragment) fragment).setCurrent(((Number) message.info.get("index")).intValue());
                }
            }
        }
    }
}
