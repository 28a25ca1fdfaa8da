/*
 * Converts between Bitmaps and encoded image bytes: PNG encoding one way, Base64 decoding followed
 * by BitmapFactory the other way.
 */
package com.zenvotia.tokenpay.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * 位图转 PNG 字节；needRecycle 为 true 时随后回收位图
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling comes after compress has written every byte, so the returned array stays
            // valid; the caller must not use bmp afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Base64 图片数据转位图；不是图片时为 null
     */
    public static Bitmap base642Bitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
