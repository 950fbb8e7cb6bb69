/*
 * Model that holds a QR code as an Android Bitmap.
 */
package com.lanlarex.tiyatir.model;

import android.graphics.Bitmap;

public class SPQrcode extends SPBaseModel {
    public Bitmap qrcode;

}
