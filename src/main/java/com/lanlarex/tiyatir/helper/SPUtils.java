package com.lanlarex.tiyatir.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseActivity;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.fragment.common.SPMoreFragment;
import com.lanlarex.tiyatir.fragment.common.SPSettingFragment;
import com.lanlarex.tiyatir.fragment.common.SPWebViewFragment;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.model.SPAlert;
import com.lanlarex.tiyatir.model.SPApp;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMoreModel;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPShortVideoList;
import com.lanlarex.tiyatir.model.SPVipInfo;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.lanlarex.tiyatir.view.dialog.SPBaseDialog;
import com.lanlarex.tiyatir.view.dialog.SPBindDialog;
import com.lanlarex.tiyatir.view.dialog.SPCommonDialog;
import com.lanlarex.tiyatir.view.dialog.SPGiftDialog;
import com.lanlarex.tiyatir.view.dialog.SPNotifyDialog;
import com.lanlarex.tiyatir.view.dialog.SPUpdateDialog;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import es.dmoral.toasty.Toasty;
import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * App-wide static helpers: resources, local storage, units, system bars, toasts, navigation through
 * the top SPBaseActivity, the in-app URL router and the startup prompts. The application context is
 * given by SPApplication.onCreate through init.
 */
public class SPUtils {
    /**
     * Opened action sheets; SPActionSheet.show creates the list and adds itself, hide removes it.
     */
    public static ArrayList<SPActionSheet> actionSheetList;
    /**
     * Time in ms before which download progress is not posted again (set by the downloads).
     */
    public static long lastProgressTime;

    /** WeChat customer-service chat opened by openStuffPage() (placeholders, like the app id). */
    static final String STUFF_URL = "https://work.weixin.qq.com/kfid/YOUR_WECHAT_KFID";
    static final String STUFF_CORP_ID = "YOUR_WECHAT_CORP_ID";

    private static final String PREFS = "tiyatir_local_data";
    private static final Gson gson = new Gson();
    /**
     * Set by init. Helpers using it fail before init, except metrics(), which falls back to the
     * system resources.
     */
    private static Context context;
    private static Typeface font;
    /** Last VIP state read from the server, and the user it belongs to. */
    private static SPVipInfo vipInfo;
    /**
     * The cached state counts only for this user, so a user switch never inherits another user's
     * VIP.
     */
    private static int vipUserId;

    public static void init(Context app) {
        context = app.getApplicationContext();
    }

    // ===== Context and resources =====

    public static Context getContext() {
        return context;
    }

    public static String getString(int res) {
        return context.getString(res);
    }

    public static String getFormatString(int res, Object... args) {
        return context.getString(res, args);
    }

    public static Drawable getDrawable(int res) {
        return ContextCompat.getDrawable(context, res);
    }

    /**
     * In dark mode a drawable with a "_night" variant (e.g. ic_back_night) is replaced by it.
     */
    public static int getThemeId(int drawableRes) {
        // 0 and light mode return the id unchanged.
        if (drawableRes == 0 || !darkMode()) return drawableRes;
        Resources res = context.getResources();
        // getIdentifier returns 0 when no "_night" drawable exists, so the original is kept.
        int night = res.getIdentifier(res.getResourceEntryName(drawableRes) + "_night", "drawable", context.getPackageName());
        return night != 0 ? night : drawableRes;
    }

    /** The app font (UKIJ Tuz Tom), loaded once. */
    public static Typeface font() {
        if (font == null) font = ResourcesCompat.getFont(context, R.font.ukij_tuz_tom);
        return font;
    }

    /**
     * Html text whose links open through handleUrl (in-app screens or the web view). The TextView
     * needs a LinkMovementMethod for the taps.
     */
    public static CharSequence getClickableHtml(String html) {
        // A null html string is shown as empty text.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        // getSpans returns an array, so spans can be replaced while looping over it.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            String url = span.getURL();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handleUrl(url);
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
            // The URLSpan is removed, so only handleUrl runs on a tap and the default browser
            // intent does not.
            text.removeSpan(span);
        }
        return text;
    }

    // ===== Language =====

    /** 0 = Uyghur, 1 = Chinese (local key "lang"). */
    public static int lang() {
        // A missing or non-numeric "lang" reads as 0, so Uyghur is the default.
        return getLocalDataAsInt("lang");
    }

    public static boolean rtl() {
        return lang() == 0;
    }

    /** Applies the app language to the context's resources (WebViews reset it). */
    public static void updateLocal(Context ctx) {
        if (ctx == null) return;
        Locale locale = lang() == 1 ? Locale.SIMPLIFIED_CHINESE : Locale.forLanguageTag("ug");
        Locale.setDefault(locale);
        Resources res = ctx.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // The layout direction follows the locale: right-to-left for Uyghur, left-to-right for
        // Chinese.
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    // ===== Local storage =====

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Numbers, booleans and strings are stored as text, other objects as Gson JSON; null removes
     * the key.
     */
    public static void setLocalData(String key, Object value) {
        if (value == null) {
            deleteLocalData(key);
            return;
        }
        // Text-like values are stored as plain text. For example, setLocalData("lang", 1) stores
        // "1", which getLocalDataAsInt reads back.
        boolean text = value instanceof CharSequence || value instanceof Number || value instanceof Boolean || value instanceof Character;
        // apply() writes to disk in the background; a later read in this process already sees the
        // new value.
        prefs().edit().putString(key, text ? value.toString() : gson.toJson(value)).apply();
    }

    /** The stored text, or null when absent. */
    public static String getLocalData(String key) {
        return prefs().getString(key, null);
    }

    public static <T> T getLocalData(String key, Class<T> cls) {
        String json = getLocalData(key);
        return json == null ? null : gson.fromJson(json, cls);
    }

    /** The stored number, 0 when absent or not an integer. */
    public static int getLocalDataAsInt(String key) {
        String value = getLocalData(key);
        if (value == null) return 0;
        try {
            // Anything but an int reads as 0. For example, a stored "true", "1.5" or a long beyond
            // the int range all give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void deleteLocalData(String key) {
        prefs().edit().remove(key).apply();
    }

    private static boolean darkMode() {
        return getLocalDataAsInt("dark_mode") == 1;
    }

    // ===== Account =====

    /** The logged-in user's id, 0 when logged out. */
    public static int getUserId() {
        return getLocalDataAsInt("user_id");
    }

    /**
     * The VIP state of the user as last answered by vip@user.info; each call asks again, so a
     * purchase or expiry shows on the next check. False while unknown.
     */
    public static boolean isVip() {
        int userId = getUserId();
        if (userId == 0) return false;
        // The answer returned here comes from an earlier reply. This request only updates the
        // cache for later calls, so the first check after launch can say false.
        loadVip(null).onComplete(response -> {
        });
        return vipUserId == userId && vipInfo != null && Boolean.TRUE.equals(vipInfo.is_vip);
    }

    private static SPApi.VoidRequest<SPVipInfo> loadVip(SPCallback<SPVipInfo> then) {
        // The id is read when the request is made, so the answer is tied to the user it was asked
        // for.
        int userId = getUserId();
        return SPApi.post(SPVipInfo.class, "vip@user.info").onOne(info -> {
            vipInfo = info;
            vipUserId = userId;
            if (then != null) then.onSuccess(info);
        });
    }

    public static boolean isTeenMode() {
        return getLocalDataAsInt("teen_mode") == 1;
    }

    /** One keyword row (view type 1018, filled into the search box when tapped) per stored keyword. */
    public static ArrayList<SPCategory> searchHistoryList() {
        ArrayList<SPCategory> list = new ArrayList<>();
        String history = getLocalData("search_history");
        if (history == null) return list;
        // Keywords are ';'-separated. Empty pieces from leading, trailing or doubled separators
        // are skipped.
        for (String keyword : history.split(";")) {
            if (keyword.isEmpty()) continue;
            list.add(SPCategory.create(keyword).setViewType(1018).setViewColumn(3).setMarginHorizontal(5)
                    .setMarginTop(10).setPadding(8).setRadius(15).setBackgroundColor(SPColor.tagBackground));
        }
        return list;
    }

    // ===== Units and screen =====

    private static DisplayMetrics metrics() {
        // Before init, the system metrics are used; they carry the same density.
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Rounded to the nearest pixel. For example, 3 dp at density 1.5 is 4.5, which gives 5 px.
        return Math.round(dp * metrics().density);
    }

    public static float px2dp(float px) {
        return px / metrics().density;
    }

    public static float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    /** Status bar height in dp. */
    public static int getStatusBarHeight(Context ctx) {
        Resources res = (ctx != null ? ctx : context).getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Returned in dp. For example, 72 px at density 3 gives 24. It is 0 when the platform
        // dimen is missing.
        return id > 0 ? Math.round(px2dp(res.getDimensionPixelSize(id))) : 0;
    }

    public static int getScreenPxWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenPxHeight() {
        return metrics().heightPixels;
    }

    public static int screenHeightPx() {
        return getScreenPxHeight();
    }

    /** Screen width in dp. */
    public static float getScreenWitdh() {
        return px2dp(getScreenPxWidth());
    }

    public static float screenWidth() {
        return px2dp(getScreenPxWidth());
    }

    public static float screenHeight() {
        return px2dp(getScreenPxHeight());
    }

    // ===== System bars of the top activity =====

    /** Dark status bar icons for the light theme (light icons in dark mode). */
    public static void darkStatusBar() {
        statusBar(darkMode());
    }

    /** White status bar icons, over dark content. */
    public static void lightStatusBar(boolean light) {
        statusBar(light);
    }

    private static void statusBar(boolean whiteIcons) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return;
        BarUtils.transparentStatusBar(activity);
        // BarUtils' light mode means dark icons, hence the negation.
        BarUtils.setStatusBarLightMode(activity, !whiteIcons);
    }

    /** Navigation bar in the page background with dark buttons (light ones in dark mode). */
    public static void darkBar() {
        navBar(SPColor.background, !darkMode());
    }

    /** Black navigation bar with light buttons, under dark content. */
    public static void lightBar() {
        navBar(SPColor.black, false);
    }

    private static void navBar(int color, boolean darkButtons) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return;
        BarUtils.setNavBarColor(activity, color);
        BarUtils.setNavBarLightMode(activity, darkButtons);
    }

    public static void hideStatusBar() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) BarUtils.setStatusBarVisibility(activity, false);
    }

    /**
     * Light shows the status bar again, with white icons, only when it was hidden; FourceLight does
     * so in any case.
     */
    public static void restoreStatusBar(SPConstant.StatusBarState state) {
        Activity activity = ActivityUtils.getTopActivity();
        // A visible bar is left alone unless the state is FourceLight.
        if (activity == null || (state != SPConstant.StatusBarState.FourceLight && BarUtils.isStatusBarVisible(activity))) {
            return;
        }
        BarUtils.setStatusBarVisibility(activity, true);
        lightStatusBar(true);
    }

    // ===== Toasts =====

    public static void showSuccess(int res) {
        showSuccess(getString(res));
    }

    public static void showSuccess(String msg) {
        toast(msg, () -> Toasty.success(context, msg).show());
    }

    public static void showError(int res) {
        showError(getString(res));
    }

    public static void showError(String msg) {
        toast(msg, () -> Toasty.error(context, msg).show());
    }

    public static void showInfo(int res) {
        showInfo(getString(res));
    }

    public static void showInfo(String msg) {
        toast(msg, () -> Toasty.info(context, msg).show());
    }

    private static void toast(String msg, Runnable show) {
        // Empty messages show nothing. Toasts are posted to the UI thread, so any thread may call
        // this.
        if (!TextUtils.isEmpty(msg)) ThreadUtils.runOnUiThread(show);
    }

    // ===== Navigation =====

    private static void onTop(Consumer<SPBaseActivity> action) {
        // The top activity is read when the task runs on the UI thread. Anything but an
        // SPBaseActivity ignores the action.
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityUtils.getTopActivity();
            if (activity instanceof SPBaseActivity) action.accept((SPBaseActivity) activity);
        });
    }

    public static void navigate(SPBaseFragment fragment) {
        onTop(activity -> activity.navigateTo(fragment));
    }

    public static void navigateBack() {
        onTop(activity -> activity.navigateBack(1));
    }

    /** Opens a model's screen through the activity's list router. */
    private static void open(SPBaseModel model) {
        if (model != null) onTop(activity -> activity.onItemClick(0, model));
    }

    /** Starts an activity with Serializable extras. */
    public static void startActivity(Class<? extends Activity> cls, HashMap<String, Object> extras) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            // A value that is not Serializable throws ClassCastException here.
            bundle.putSerializable(extra.getKey(), (Serializable) extra.getValue());
        }
        ActivityUtils.startActivity(bundle, cls);
    }

    /** Finishes the current task and starts cls afresh (after a language or theme change), in the colours of the setting. */
    public static void restartActivity(Class<? extends Activity> cls) {
        // Colours are reloaded first, so the new task is drawn with the current setting.
        SPColor.load();
        Activity top = ActivityUtils.getTopActivity();
        Context from = top != null ? top : context;
        // NEW_TASK lets the application context start it when no activity is on top. CLEAR_TASK
        // drops the old activities.
        from.startActivity(new Intent(from, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if (top != null) top.finish();
    }

    public static void handleUrl(String url) {
        if (!TextUtils.isEmpty(url)) handleUri(Uri.parse(url));
    }

    /**
     * The in-app router. Paths are "/module/model?id=N" like the api names, with or without the
     * site's host: /movie/movie, /vbook/book and /svideo/list load the model and open its screen;
     * a link with an api or moreApi query (e.g. "/more?api=movie@movie.list&type=movie_list") is a
     * list page; any other http(s) link opens the web view.
     */
    public static void handleUri(Uri uri) {
        // getQueryParameter throws on opaque URIs such as "mailto:x", so those are ignored.
        if (uri == null || !uri.isHierarchical()) return;
        String path = uri.getPath() == null ? "" : uri.getPath();
        String id = uri.getQueryParameter("id");
        // An id with an unknown path falls through to the list and web checks.
        if (id != null) {
            switch (path) {
                case "/movie/movie":
                    // The screen opens only after the model loads. A failed load opens nothing.
                    SPApi.post(SPMovie.class, "movie@movie.one").addParam("id", id).onOne(SPUtils::open);
                    return;
                case "/vbook/book":
                    SPApi.post(SPBook.class, "vbook@book.one").addParam("id", id).onOne(SPUtils::open);
                    return;
                case "/svideo/list":
                    SPApi.post(SPShortVideoList.class, "svideo@list.one").addParam("id", id).onOne(SPUtils::open);
                    return;
            }
        }
        // Checked before the scheme, so a full http link carrying api= opens the list page, not
        // the web view.
        if (uri.getQueryParameter("api") != null || uri.getQueryParameter("moreApi") != null) {
            SPMoreFragment fragment = new SPMoreFragment();
            fragment.setParam("more", SPMoreModel.createFromUrl(uri.toString()));
            navigate(fragment);
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            openUrl(uri.toString());
        }
    }

    /** Opens a web page in the in-app web view. */
    public static void openUrl(String url) {
        SPWebViewFragment fragment = new SPWebViewFragment();
        fragment.setParam("url", url);
        navigate(fragment);
    }

    public static void openStuffPage() {
        openStuffPage(STUFF_URL, STUFF_CORP_ID);
    }

    /** Asks WeChat to open the customer-service chat at url. */
    public static void openStuffPage(String url, String corpId) {
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = corpId;
        req.url = url;
        SPApplication.app().wechatApi.sendReq(req);
    }

    // ===== Startup prompts (each emits once, so the next one runs) =====

    /**
     * One prompt of the chain: it emits when its dialog has closed, or at once when it shows
     * nothing. skip() from onComplete ends a step no reply took over (failures, empty data).
     */
    private static class Step {
        final ObservableEmitter<? super Boolean> emitter;
        /**
         * taken means a reply has decided the step. emitted ensures onNext runs at most once.
         */
        boolean taken, emitted;

        Step(ObservableEmitter<? super Boolean> emitter) {
            this.emitter = emitter;
        }

        void next(boolean shown) {
            taken = true;
            // A null emitter means the prompt runs outside the chain, as in a manual update check.
            if (!emitted && emitter != null) {
                emitted = true;
                emitter.onNext(shown);
            }
        }

        void skip() {
            // Called from onComplete after the reply callbacks, so it emits false only when no
            // reply took the step.
            if (!taken) next(false);
        }

        void show(Context ctx, Supplier<SPBaseDialog> dialog) {
            // Marked before the UI post, so an onComplete running in the meantime does not emit
            // false for a dialog still to come.
            taken = true;
            ThreadUtils.runOnUiThread(() -> {
                // With no activity to show on, the chain moves on as if nothing were shown.
                if (ctx == null || ActivityUtils.getTopActivity() == null) {
                    next(false);
                    return;
                }
                SPBaseDialog shown = dialog.get();
                shown.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Removed so that a dialog attached again does not advance the chain a
                        // second time.
                        v.removeOnAttachStateChangeListener(this);
                        // The next prompt opens once this popup is gone.
                        ThreadUtils.runOnUiThreadDelayed(() -> next(true), 300);
                    }
                });
                shown.show();
            });
        }
    }

    public static void checkUpdate(Context ctx, boolean manual) {
        checkUpdate(ctx, manual, null);
    }

    /**
     * Shows SPUpdateDialog when the server's version_code is newer than the app's. The automatic
     * check waits a day after the dialog was last closed ("update_time", seconds).
     */
    public static void checkUpdate(Context ctx, boolean manual, ObservableEmitter<? super Boolean> emitter) {
        Step step = new Step(emitter);
        // update_time and getTimestamp are both in seconds, and 86400 s is one day. A manual check
        // ignores the wait.
        if (!manual && getTimestamp() - getLocalDataAsInt("update_time") < 86400) {
            step.next(false);
            return;
        }
        SPApi.post(SPApp.class, "web@web.app-version").onOne(app -> {
            // Only a strictly higher version_code counts as an update.
            if (app != null && app.version_code > AppUtils.getAppVersionCode()) {
                step.show(ctx, () -> SPUpdateDialog.getInstance(ctx).setApp(app));
            } else {
                // A manual check that is up to date shows the current version name.
                if (manual && app != null) showInfo(app.version);
                step.next(false);
            }
        }).onComplete(response -> {
            // Only a manual check reports failures; the automatic one stays silent.
            if (manual && response.rc != 1) showError(response.msg);
            step.skip();
        });
    }

    /** Suggests teen mode once (key teen_mode_notify2, cleared at logout). */
    public static void checkTeenMode(Context ctx, ObservableEmitter<? super Boolean> emitter) {
        Step step = new Step(emitter);
        if (isTeenMode() || getLocalData(SPSettingFragment.teenModeNotifyKey) != null) {
            step.next(false);
            return;
        }
        step.show(ctx, () -> {
            // Marked when the dialog is built, so the suggestion is not repeated even if it is
            // closed without choosing anything.
            setLocalData(SPSettingFragment.teenModeNotifyKey, 1);
            return SPCommonDialog.Builder.of(ctx)
                    .setTitle(R.string.warning)
                    .setContent(R.string.teen_mode)
                    .setConfirm(R.string.ok2)
                    .setAction((dialog, action) -> {
                        dialog.hide();
                        // Only the "open_setting" action leads anywhere; other actions just close
                        // the dialog.
                        if (action.equals("open_setting")) navigate(new SPSettingFragment());
                    }).build2();
        });
    }

    /**
     * Congratulates a user whose account holds VIP (the new-user gift) until the gift is accepted
     * (SPGiftDialog.localKey). Also refreshes the VIP state isVip answers from.
     */
    public static void newUserGift(Context ctx, ObservableEmitter<? super Boolean> emitter) {
        Step step = new Step(emitter);
        if (getUserId() == 0) {
            step.next(false);
            return;
        }
        loadVip(info -> {
            // Shown while the account is VIP and the gift key is unset; once the key exists, never
            // again.
            if (info != null && Boolean.TRUE.equals(info.is_vip) && getLocalData(SPGiftDialog.localKey) == null) {
                step.show(ctx, () -> new SPGiftDialog(ctx));
            } else {
                step.next(false);
            }
        }).onComplete(response -> step.skip());
    }

    /**
     * Asks a user without a phone number ("phone") or without WeChat ("wechat") to bind it, until
     * the prompt was closed once (SPBindDialog keys).
     */
    public static void bindAlert(Context ctx, String type, ObservableEmitter<? super Boolean> emitter) {
        Step step = new Step(emitter);
        boolean phone = type.equals("phone");
        // A key equal to 1 means the prompt was closed before.
        if (getUserId() == 0 || getLocalDataAsInt(phone ? SPBindDialog.phoneBindKey : SPBindDialog.wechatBindKey) == 1) {
            step.next(false);
            return;
        }
        Supplier<SPBaseDialog> dialog = () -> new SPBindDialog(ctx).setBindType(type);
        if (phone) {
            // user@user.get-phone answers rc -1 (no record) for a user without a phone number.
            SPApi.post(String.class, "user@user.get-phone").onOne(number -> {
                if (TextUtils.isEmpty(number)) step.show(ctx, dialog);
                else step.next(false);
            }).onComplete(response -> {
                // rc -1 also shows the dialog, since that answer means no phone number is stored.
                if (response.rc == -1) step.show(ctx, dialog);
                else step.skip();
            });
        } else {
            SPApi.post(Boolean.class, "user@user.require-wechat").onOne(required -> {
                if (Boolean.TRUE.equals(required)) step.show(ctx, dialog);
                else step.next(false);
            }).onComplete(response -> step.skip());
        }
    }

    /** Shows the first published notice not closed before ("alert_<id>"). */
    public static void commonAlert(Context ctx, ObservableEmitter<? super Boolean> emitter) {
        Step step = new Step(emitter);
        SPApi.post(SPAlert.class, "push@notice.all").addParam("filter[is_publish]", 1).onAll(alerts -> {
            if (alerts != null) {
                for (SPAlert alert : alerts) {
                    // Alerts are taken in server order. Only the first unseen one is shown per
                    // run; the rest wait for later runs.
                    if (getLocalData("alert_" + alert.id) == null) {
                        step.show(ctx, () -> {
                            SPNotifyDialog dialog = new SPNotifyDialog(ctx);
                            dialog.setAlert(alert);
                            return dialog;
                        });
                        // Leaves the callback; the step now emits when this dialog closes.
                        return;
                    }
                }
            }
            // A null list or all alerts already seen lets the chain move on.
            step.next(false);
        }).onComplete(response -> step.skip());
    }

    // ===== Misc =====

    /** Lower-case hex MD5. */
    public static String getMd5String(String text) {
        // Lower-cased because EncryptUtils returns upper-case hex.
        return EncryptUtils.encryptMD5ToString(text).toLowerCase(Locale.ROOT);
    }

    /** AES/CBC/PKCS5Padding of plain (UTF-8 key and iv), Base64 without line breaks. */
    public static String encryptAES(String key, String iv, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES needs a 16, 24 or 32 byte key and a 16 byte IV, in UTF-8 bytes. Other lengths
            // end in the IllegalStateException below.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first max characters of text, plus suffix when it was cut. */
    public static String getLimitedString(String text, int max, String suffix) {
        // A null text comes back as null. For example, ("abcdef", 4, "...") gives "abcd...", and
        // ("abc", 4, "...") gives "abc" unchanged.
        if (text == null || text.length() <= max) return text;
        return text.substring(0, max) + (suffix != null ? suffix : "");
    }

    /** A byte count as B, KB, MB or GB. */
    public static String bytes2String(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = bytes;
        int unit = 0;
        // Divides until below 1024 or at GB. For example, 500 gives "500B", 1536 gives "1.50KB",
        // and 5 TB gives "5120.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, unit == 0 ? "%.0f%s" : "%.2f%s", value, units[unit]);
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String stringForTime(int ms) {
        // For example, 65 000 ms gives "01:05", and 3 725 000 ms (3725 s) gives "1:02:05".
        int seconds = ms / 1000, hours = seconds / 3600, minutes = seconds / 60 % 60;
        seconds %= 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Unix time in seconds. */
    public static int getTimestamp() {
        // Seconds fit in an int until 2038.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's pixels
        // only inside it.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /** Absolute directory under the app's external (else internal) files dir, created, ending in a separator. */
    public static String storagePath(String subdir) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), subdir);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void copyText(String text, String label) {
        // ClipboardUtils takes the label first.
        ClipboardUtils.copyText(label, text);
    }

    public static boolean networkAvailable() {
        return NetworkUtils.isConnected();
    }

    /** True when an HTTP proxy is set (Android mirrors it into the http.proxy* properties). */
    public static boolean isWifiProxy(Context ctx) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // A port of "-1" means no proxy port is set.
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && !port.equals("-1");
    }
}
