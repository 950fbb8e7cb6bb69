/*
 * Handles taps on a share action sheet. A report item opens a second sheet whose choice is posted
 * as a report comment, and a help item opens a page. A link item copies the URL to the clipboard,
 * and any other item builds a WeChat webpage message for chat or timeline. The title may be
 * swapped for a random one from locally stored config. The poster is then loaded with Picasso and
 * the request is sent from the load callback, using the bitmap as a thumbnail or, for type
 * "image", as the shared image itself.
 */
package com.lanlarex.tiyatir.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPConfig;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.Random;

public class SPShareHelper implements SPActionSheet.Listener<SPCategory> {

    ShareObject shareObject;
    /** The share waiting for its poster: Picasso keeps a target only weakly, and this helper goes with its sheet, so it is held here until the poster comes. */
    private static Target posterTarget;

    public SPShareHelper(ShareObject object) {
        this.shareObject = object;
    }

    @Override
    public void onItemClick(SPActionSheet sender, int position, SPCategory click) {

        sender.hide();

        // Report and help are matched by display name against string resources. Share targets are
        // matched by icon below.
        if (click.name.equals (SPUtils.getString (R.string.report))) {
            SPActionSheet
                    .create (SPUtils.getContext ())
                    .setTitle (R.string.choose_report_type)
                    .setActionSheetData (new int[]{
                            R.string.report_reason_politic,
                            R.string.report_reason_values,
                            R.string.report_reason_publish,
                            R.string.report_reason_other})
                    .onClick (new ReportClick ())
                    .show ();
            return;
        }

        if (click.name.equals (SPUtils.getString (R.string.help))) {
            SPUtils.openStuffPage ();
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject ();
        webpage.webpageUrl = shareObject.url;

        // The wechat icon sends to a chat, the link icon copies and returns, and any other icon
        // sends to the timeline.
        int shareWay = SendMessageToWX.Req.WXSceneSession;

        if (click.iconDrawable == R.drawable.ic_bg_container_wechat) {
            shareWay = SendMessageToWX.Req.WXSceneSession;
        } else if (click.iconDrawable == R.drawable.ic_bg_container_link) {

            ClipboardManager cm = (ClipboardManager) ActivityUtils
                    .getTopActivity ()
                    .getSystemService (Context.CLIPBOARD_SERVICE);

            // The clip label is the share name and the clip text is the URL.
            ClipData mClipData = ClipData.newPlainText (shareObject.name, shareObject.url);
            cm.setPrimaryClip (mClipData);
            SPUtils.showSuccess (R.string.copy_success);

            return;
        } else {
            shareWay = SendMessageToWX.Req.WXSceneTimeline;
        }

        WXMediaMessage msg = new WXMediaMessage (webpage);
        msg.title = shareObject.name;

        // Config comes from the locally stored "config" entry. If it is missing, the share name
        // stays as the title.
        SPConfig config = SPUtils.getLocalData ("config", SPConfig.class);

        if (config != null) {

            if (config.shareTitles != null)
                if (config.shareTitles.length > 0) {
                    // A random entry from shareTitles replaces the share name.
                    msg.title = config.shareTitles[new Random().nextInt (config.shareTitles.length)];
                }

            // When the poster URL contains "vbook", a random book title overrides the general
            // title chosen above.
            if (config.bookShareTitles != null)
                if (shareObject.posterUrl.contains ("vbook")) {
                    if (config.bookShareTitles.length > 0) {
                        msg.title = config.bookShareTitles[new Random().nextInt (config.bookShareTitles.length)];
                    }
                }
        }

        msg.description = SPUtils.getLimitedString (shareObject.description, 100, "...");

        SendMessageToWX.Req req = new SendMessageToWX.Req ();
        req.message = msg;
        req.scene = shareWay;

        // The share request is sent once the poster loads; if loading fails, a share that is not
        // an image is sent without its thumbnail.
        Picasso.get ()
                .load (shareObject.posterUrl)
                .into (posterTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

                        // A null type is treated like any type other than "image".
                        if (shareObject.type != null) {
                            if (shareObject.type.equals ("image")) {

                                // Image shares get a 100x100 scaled JPEG thumbnail at quality 100,
                                // and the full bitmap replaces the webpage object as the media.
                                Bitmap compressedBitmap = ImageUtils.compressByScale (bitmap, 100, 100);

                                req.message.thumbData = ImageUtils.bitmap2Bytes (
                                        compressedBitmap,
                                        Bitmap.CompressFormat.JPEG, 100);

                                req.message.mediaObject = new WXImageObject ((bitmap));

                            } else {
                                req.message.setThumbImage (bitmap);
                            }
                        } else {
                            req.message.setThumbImage (bitmap);
                        }

                        SPApplication
                                .app ()
                                .wechatApi
                                .sendReq (req);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // Image shares are dropped on failure, since there is no bitmap to share.
                        // Other shares go out without a thumbnail.
                        if (!"image".equals (shareObject.type)) SPApplication.app ().wechatApi.sendReq (req);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    /**
     * Plain data for one share. A type of "image" turns it into an image share, and posterUrl
     * supplies the picture.
     */
    public static class ShareObject {
        public String url;
        public String description;
        public String posterUrl;
        public String name;
        public String type;
    }

    public class ReportClick implements SPActionSheet.Listener<SPCategory> {

        @Override
        public void onItemClick(SPActionSheet sender, int position, SPCategory click) {
            sender.hide ();

            // An item named cancel closes the sheet without reporting.
            if (click.name.equals (SPUtils.getString (R.string.cancel))) return;

            // Builds "type : video", "name : <share name>", "content :" and then the chosen reason
            // on its own line.
            String content = String.format (
                    "%s : %s\n%s : %s\n%s : \n%s",
                    SPUtils.getString (R.string.report_type),
                    SPUtils.getString (R.string.report_type_video),
                    SPUtils.getString (R.string.report_name),
                    shareObject.name,
                    SPUtils.getString (R.string.report_content),
                    click.name);

            SPLoading.getInstance ().show ();

            // The report is stored as a comment with model "comment@report" and model_id 0. The
            // loading view is hidden on completion, where rc 1 means success and anything else
            // shows the server's msg.
            SPApi.post (Integer.class, "comment@comment.create")
                    .addParam ("comment[content]", content)
                    .addParam ("comment[model]", "comment@report")
                    .addParam ("comment[model_id]", 0)
                    .addParam ("comment[user_id]", SPUtils.getUserId ())
                    .onOne (commentId -> {

                    })
                    .onComplete (rp -> {
                        SPLoading.getInstance ().hide ();
                        if (rp.rc == 1) {
                            SPUtils.showSuccess (R.string.report_success);
                        } else {
                            SPUtils.showError (rp.msg);
                        }
                    });
        }
    }
}
