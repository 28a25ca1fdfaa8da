/*
 * Saves an image as a JPEG on external storage and asks the media scanner to index it. The image
 * comes either as a base64 PNG data URL (getImage) or as a download URL (getImageURL). Both
 * methods store the JS callback in the shared WXApplication.mJSCallback. checkPermission and
 * saveImageToGallery report through that field: "000" on success and "001" on failure.
 */
package com.zenvotia.tokenpay.module;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zenvotia.tokenpay.util.BitmapUtil;
import com.zenvotia.tokenpay.WXApplication;
import com.zenvotia.tokenpay.util.StringUtils;
import com.zenvotia.tokenpay.util.ToastUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

/**
 * 图片保存到系统相册
 */
public class ImageDownloadModule extends WXModule {
    @JSMethod
    public void getImage(String data, JSCallback callback) {
        WXApplication.mJSCallback = callback;
        // Only the exact "data:image/png;base64," prefix is removed, and a missing "img" key
        // throws here.
        String imgBase64 = JSON.parseObject(data).getString("img").replace("data:image/png;base64,", "");
        Bitmap bmp = BitmapUtil.base642Bitmap(imgBase64);
        checkPermission(bmp);

    }

    @JSMethod
    public void getImageURL(String data, final JSCallback callback) {
        WXApplication.mJSCallback = callback;
        String img = JSON.parseObject(data).getString("img");

        // Empty input fails at once with "001" through the local callback; later results go
        // through the shared field.
        if (StringUtils.isEmpty(img)) {
            callback.invoke("001");
        } else {
            OkHttpUtils
                    .get()
                    .url(img)
                    .build()
                    .execute(new BitmapCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            callback.invoke("001");
                        }

                        @Override
                        public void onResponse(Bitmap bitmap, int i) {
                            checkPermission(bitmap);
                        }
                    });
        }
    }

    private void checkPermission(final Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and above the write permission is only checked, never requested, so a
            // missing grant ends with a toast and "001".
            boolean noPermission = ContextCompat.checkSelfPermission(WXApplication.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            if (noPermission) {
                ToastUtils.showShort("缺少必要权限，无法保存");
                WXApplication.mJSCallback.invoke("001");
            } else {
                saveImageToGallery(WXApplication.mContext, bitmap);
            }
        } else {
            saveImageToGallery(WXApplication.mContext, bitmap);
        }
    }

    public void saveImageToGallery(Context context, Bitmap bmp) {
        String state = Environment.getExternalStorageState();
        String filePath = null;
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            filePath = "/mnt/sdcard";
        }
        // Images go into a CJYT folder under that root, and mkdir creates only that last level.
        File imageDir = new File(filePath + "/CJYT/");
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        // 生成文件名
        long time = System.currentTimeMillis();
        // Named by the current millisecond, so saves made in different milliseconds get separate
        // files.
        String fileName = time + ".jpg";
        File file = new File(imageDir, fileName);
        Log.e("图片路径", file.getPath());
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // 把这张bmp位图输出到文件
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Quality 100 is the highest JPEG setting, and try-with-resources closes the
                // stream even when writing throws.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }

            // 发送广播进行扫描（相当于重新加载媒体库）
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // Success is reported only after the file is written and the scan has been requested.
            WXApplication.mJSCallback.invoke("000");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            WXApplication.mJSCallback.invoke("001");
        } catch (IOException e) {
            e.printStackTrace();
            WXApplication.mJSCallback.invoke("001");
        }
    }
}
