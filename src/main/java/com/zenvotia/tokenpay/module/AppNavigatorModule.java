/*
 * Lets Weex JS open native activities by a short name, show a centred toast, and show or hide a
 * loading dialog that cannot be cancelled. openNativePage looks the name up in MODULE_MAP and
 * starts the mapped activity, passing the JSON "metaData" string as an extra. The toast and the
 * dialog are kept in static fields, so every module instance shares one of each.
 */
package com.zenvotia.tokenpay.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aldatra.weex.module.JyWxNavigatorModule;
import com.zenvotia.tokenpay.CardEmulatorActivity;
import com.zenvotia.tokenpay.MetroErrorActivity;
import com.zenvotia.tokenpay.NFCPayActivity;
import com.zenvotia.tokenpay.NFCReadWxActivity;
import com.zenvotia.tokenpay.NFCResultWxActivity;
import com.zenvotia.tokenpay.ScanWxActivity;
import com.zenvotia.tokenpay.UpdataVersionActivity;
import com.zenvotia.tokenpay.WXApplication;
import com.zenvotia.tokenpay.util.LoadingDailog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;

public class AppNavigatorModule extends JyWxNavigatorModule {

    private static final String busQRCode = "busQRCode";//电子二维码
    private static final String NFCReadWxActivity = "NFCReadWxActivity";//NFC 读卡
    private static final String CardEmulatorActivity = "CardEmulatorActivity";//模拟器
    private static final String NFCResultWxActivity = "NFCResultWxActivity";//NFC 读卡 结果
    private static final String NFCPayActivity = "NFCPayActivity";//Nfc 发送数据
    private static final String UpdataVersionActivity = "UpdataVersionActivity";//检测更新
    private static final String MetroErrorActivity = "MetroErrorActivity";
    private static LoadingDailog dialog;
    private static Toast toast;
    /**
     * Filled once by the static block below; openNativePage logs any name that is not a key here
     * and opens nothing.
     */
    private static HashMap<String, Class> MODULE_MAP = new HashMap<>();

    static {
//        路由到纯原生的页面画面

        MODULE_MAP.put(busQRCode, ScanWxActivity.class);
        // The first argument is the String constant of the same name, while the .class literal
        // resolves to the imported activity type.
        MODULE_MAP.put(NFCReadWxActivity, NFCReadWxActivity.class);
        MODULE_MAP.put(NFCResultWxActivity, NFCResultWxActivity.class);
        MODULE_MAP.put(NFCPayActivity, NFCPayActivity.class);
        MODULE_MAP.put(UpdataVersionActivity, UpdataVersionActivity.class);
        MODULE_MAP.put(CardEmulatorActivity, CardEmulatorActivity.class);
        MODULE_MAP.put(MetroErrorActivity, MetroErrorActivity.class);
    }


    @JSMethod
    public void openNativePage(String data, JSCallback callback) {
        // Stored in a shared static before any check, so it is replaced even when no page opens;
        // ImageDownloadModule reads and writes the same field.
        WXApplication.mJSCallback = callback;
        // When the instance context is not an Activity, nothing happens and the callback is not
        // invoked.
        if (this.mWXSDKInstance.getContext() instanceof Activity) {
            try {
                String nativeName = JSON.parseObject(data).getString("nativeName");
                if (!TextUtils.isEmpty(nativeName)) {
                    Class clzz = MODULE_MAP.get(nativeName);
                    if (clzz != null) {
                        Intent intent = new Intent(this.mWXSDKInstance.getContext(), clzz);
                        // The JSON is parsed a second time here, and a missing "metaData" key puts
                        // a null extra.
                        intent.putExtra("metaData", JSON.parseObject(data).getString("metaData"));
                        this.mWXSDKInstance.getContext().startActivity(intent);
                        if (nativeName.equals(NFCResultWxActivity)) {
                            // In this expression the name resolves to the String field, not the
                            // class, so the read page is closed by its name once the result page
                            // has been started.
                            NavigatorActivityManager.finishActivity(NFCReadWxActivity);
                        }
                    } else {
                        WXLogUtils.e("[" + nativeName + "]不存在或Map未初始化");
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a missing name ends here and is only logged.
                WXLogUtils.e(e.getLocalizedMessage());
            }
        }
    }


    @JSMethod
    public void toast(String data, JSCallback callback) {
        toast = Toast.makeText(WXApplication.mContext, data, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @JSMethod
    public void loadingShow(JSCallback callback) {
        // Any dialog already showing is dismissed before the static field is overwritten, so the
        // old one is not left on screen.
        loadingHide(callback);
        // It cannot be cancelled, so only loadingHide closes it.
        dialog = new LoadingDailog.Builder(this.mWXSDKInstance.getContext())
                .setMessage("加载中...")
                .setCancelable(false)
                .create();
        dialog.show();
    }

    @JSMethod
    public void loadingHide(JSCallback callback) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
