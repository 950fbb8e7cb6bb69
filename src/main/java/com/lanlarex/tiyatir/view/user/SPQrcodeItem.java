/*
 * Shows the current user's invite QR code with a title, a download button and a notice. setData
 * ignores its argument: it encrypts the user id with the application's AES key and IV, renders the
 * ciphertext as a 400-pixel black QR bitmap and keeps that bitmap. The download button asks for
 * storage write permission and, once granted, saves the kept bitmap to the device gallery. If
 * permission is refused, it shows an error toast.
 */
package com.lanlarex.tiyatir.view.user;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseImageItem;
import com.lanlarex.tiyatir.base.SPImageTextButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPermission;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.king.zxing.util.CodeUtils;

import es.dmoral.toasty.Toasty;

public class SPQrcodeItem extends SPBaseImageItem<SPBaseModel> {

    /**
     * Set by setData and read by saveQrcode, so setData must run before saving.
     */
    Bitmap qrcodeBitmap;
    SPImageTextButton saveCodeBtn;
    SPTextView saveNoticeView;

    public SPQrcodeItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();

        SPDPLayout.init(poster).size(120).centerX().topToTopOf(view);
        SPDPLayout.init(title).topToBottomOf(poster,5).padding(20,0);
        title.setSingleLine(false);
        title.setLineHeightDp(22);

        saveCodeBtn=new SPImageTextButton(getContext(),R.drawable.ic_download_primary, SPSize.body, SPColor.primary);
        saveCodeBtn.textView.setText(R.string.download_qrcode);
        // Permission is requested here, and saveQrcode requests it again before writing.
        saveCodeBtn.setOnClickListener(v->{
            SPPermission.getInstance()
                    .onAccept(this::saveQrcode)
                    .onReject(()->{
                        Toasty.error(getContext(),R.string.photo_download_permission,Toast.LENGTH_LONG).show();
                    })
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        });

        saveNoticeView=new SPTextView(getContext(),SPSize.body,SPColor.text2);
        saveNoticeView.setLineHeightDp(22);

        view.addViews(saveCodeBtn,saveNoticeView);
        SPDPLayout.init(saveCodeBtn).topToBottomOf(title,15).widthMatchParent(view,40);
        saveCodeBtn.setStyle(SPConstant.ImageButtonStyle.Right);
        SPDPLayout.init(saveCodeBtn.button).padding(3).marginLeft(5);

        SPDPLayout.init(saveNoticeView).topToBottomOf(saveCodeBtn,10).widthMatchParent(view,20);

        hideRipple();
    }

    @Override
    public void setData(SPBaseModel data) {
        // The payload is the user id as a string, encrypted, so scanning yields ciphertext rather
        // than the plain id.
        String codeText=SPUtils.encryptAES(SPApplication.aesKey,
                SPApplication.aesIv,
                SPUtils.getUserId()+"");
        // 400 is the bitmap size in pixels passed to the QR generator.
        qrcodeBitmap= CodeUtils.createQRCode(codeText,400,SPColor.black);
        poster.setImageBitmap(qrcodeBitmap);
        title.setText(R.string.qrcode_invite_title);
        saveNoticeView.setText(R.string.download_qrcode_notice);
    }

    public void saveQrcode(){
        SPPermission.getInstance()
                .onAccept(()->{
                    // Stored with a fixed title and a description of the current time in whole
                    // seconds, e.g. 1700000000123 ms becomes "1700000000".
                    MediaStore.Images.Media.insertImage(getContext().getContentResolver(), qrcodeBitmap, "Tiyatir", System.currentTimeMillis()/1000+"");
                    SPUtils.showSuccess(R.string.image_save_success);
                })
                .onReject(()->{
                    Toasty.error(getContext(),R.string.photo_download_permission,Toast.LENGTH_LONG).show();
                })
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
