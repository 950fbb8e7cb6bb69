/*
 * Handles Xiaomi push callbacks. A clicked notification's content is parsed as JSON, and its
 * pushUrl is handled on the UI thread two seconds later. Arrived messages and command results
 * record the latest topic, alias, user account, registration ID or accept-time window in instance
 * fields. A successful register result also sends the registration ID to the server with brand
 * "xiaomi" through SPPushUtils.register.
 */
package com.lanlarex.tiyatir.service;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPPushMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class SPMIPushReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mUserAccount;

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The raw content is logged at warning level before it is parsed.
        mMessage = message.getContent();
        LogUtils.w(mMessage);
        try {
            // Any parse exception is caught and ignored, which skips only the URL step; the topic
            // and alias bookkeeping below still runs. Gson returns null for null content, and the
            // null check then skips the URL step.
            SPPushMessage pushMessage = SPApi.getGson().fromJson(mMessage, SPPushMessage.class);
            if (pushMessage != null){
                // handleUrl runs on the UI thread after a 2000 ms delay rather than straight away.
                ThreadUtils.runOnUiThreadDelayed(()->{
                    SPUtils.handleUrl(pushMessage.pushUrl);
                },2000);

            }
        }catch (Exception e){

        }
        // Only the first non-empty value among topic, alias and user account is stored. For
        // example, a message carrying both a topic and an alias updates only mTopic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list gives null arguments instead of throwing. Only accept-time
        // reads the second argument.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Commands are matched by exact string. Every branch stores its arguments only when the
        // result code is 0, so other codes leave the fields unchanged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // The window's start and end are the first and second command arguments.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Unlike onCommandResult, this path also reports a successful registration ID to the
        // server.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                SPPushUtils.register(mRegId,"xiaomi");
            }
        }
    }
}
