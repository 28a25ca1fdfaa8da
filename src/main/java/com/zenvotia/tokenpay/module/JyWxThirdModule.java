/*
 * Exposes an Alipay payment and an SM4 hex encryption helper to Weex JavaScript. aliPay takes the
 * order string out of its JSON argument, runs the blocking PayTask on a new thread, and posts the
 * result map to mHandler. The handler turns the result status into a message for JavaScript. Both
 * methods write the shared field mCallback, so the handler answers whichever callback was stored
 * last.
 */
package com.zenvotia.tokenpay.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import lanvavik.tools.util.StringUtil;
import com.zenvotia.tokenpay.model.AliPayResult;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Map;

import lanvavik.tools.algorithmic.sm.SM4;
import lanvavik.tools.algorithmic.sm.SM4Context;

public class JyWxThirdModule extends WXModule {
    // 支付宝支付结果消息标识
    private static final int ALI_PAY_FLAG = 1;

    private JSCallback mCallback;

    public static final String PAY_SUCCESS = "支付成功";
    public static final String PAY_FAILURE = "支付失败";

    public static final String ORDERINFO = "orderInfo";

    /**
     * Returned when data is empty or carries no orderInfo.
     */
    protected static final String MSG_FAILED = "WX_FAILED";


    @JSMethod
    public void aliPay(String data, JSCallback callback) {
        mCallback = callback;
        if(TextUtils.isEmpty(data)){
            if(callback != null){
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        // data must be a JSON object. Input that is not JSON fails here, before any callback is
        // called.
        JSONObject jsonObject = JSON.parseObject(data);
        //参数
        final String orderInfo = jsonObject.getString(ORDERINFO);
        Log.e("支付宝===", data);
        if (!TextUtils.isEmpty(orderInfo)) {
            //必须异步调用
            Runnable payRunnable = new Runnable() {
                // payV2 blocks until the user leaves the payment screen, which is why it runs on
                // its own thread. true asks the SDK to show its loading indicator.
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask aliPay = new PayTask((Activity) mWXSDKInstance.getContext());
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = aliPay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());

                    // The result map is posted to the thread whose looper mHandler was bound to,
                    // and mCallback is invoked there.
                    Message msg = new Message();
                    msg.what = ALI_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            // 必须异步调用
            new Thread(payRunnable).start();
        }else{
            Log.e("支付宝===", "11111");
            if(callback != null){
                Log.e("支付宝===", "222222");
                callback.invoke(MSG_FAILED);
            }
        }
    }




    /**
     * A Handler built without an explicit Looper binds to the looper of the thread that constructs
     * this module.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String result = aliPayResult.getResult();

                    // 判断resultStatus 为9000则代表支付成功
                    String resultState = aliPayResult.getResultStatus();
                    // "9000" reports success, "4000" reports the not-installed message, and every
                    // other status reports PAY_FAILURE.
                    if (TextUtils.equals(resultState, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        mCallback.invoke(PAY_SUCCESS);
                    } else if(resultState.equals("4000")){
                        mCallback.invoke("检测到手机并未安装支付宝");
                    } else {
                        mCallback.invoke(PAY_FAILURE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };




    /**
     * data holds "password" and "key" as hex strings. The key must decode to the 16 bytes that SM4
     * uses. Because ECB runs without padding, the password must decode to a multiple of 16 bytes;
     * for example, 32 hex characters give one 16-byte block and 32 hex characters of output. If
     * any step throws, the exception is caught and the callback is not called.
     */
    @JSMethod
    public void SM4(String data, JSCallback callback){
        mCallback = callback;
        // data: Object->参数
        JSONObject jsonObject = JSON.parseObject(data);

        String password = jsonObject.getString("password");
        String key = jsonObject.getString("key");
        try{
            SM4 sm4 = new SM4();
            // SM4Context 最好每次都 new 一下，不要重复利用
            SM4Context sm4c = new SM4Context();
            // 1: 加密
            sm4c.mode = 1;
            // true:使用自动填充, false:不使用填充
            sm4c.isPadding = false;

            // 输入秘钥(16进制)
            byte[] sm4Key = StringUtil.hexStringToBytes(key);

            // 设置加密key
            sm4.sm4_setkey_enc(sm4c, sm4Key);
            // 输入待加密的源数据(16进制)
            byte[] inStrBin = StringUtil.hexStringToBytes(password);
            // 进行加密
            byte encrypted[] = sm4.sm4_crypt_ecb(sm4c, inStrBin);

            Log.e("结果==",StringUtil.bytesToHexString(encrypted));
            // The same hex string that was logged is sent to JavaScript.
            mCallback.invoke(StringUtil.bytesToHexString(encrypted));
        }catch (Exception e){

        }

    }

}
