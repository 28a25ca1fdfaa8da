/*
 * Exposes three actions to Weex JavaScript: starting a WeChat app payment, sharing a fixed web
 * page card to WeChat, and sharing a fixed card to QQ. All three go through SDK handles held as
 * static fields on WXApplication (iwxapi, mTencent), so those must be set up before any method
 * here runs. WeiXinPay stores the JS callback on WXApplication so that a payment result arriving
 * later, outside this module, can reach JavaScript. This module itself answers through that
 * callback only when it refuses the request.
 */
package com.zenvotia.tokenpay.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.zenvotia.tokenpay.R;
import com.zenvotia.tokenpay.WXApplication;
import com.zenvotia.tokenpay.util.BitmapUtil;
import com.zenvotia.tokenpay.util.StringUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class JYWeiXinPayModule extends WXModule {

    // 微信支付入口
    @JSMethod
    public void WeiXinPay(String data,JSCallback mJSCallback) {
        //为了在回调时给js发送消息，所以把回调传递给application
        WXApplication.mJSCallback = mJSCallback;
        //判断是否安装微信
        if (!WXApplication.iwxapi.isWXAppInstalled()) {
            // The callback was stored before this check, so even a refused call replaces
            // WXApplication.mJSCallback for any later payment result.
            mJSCallback.invoke("当前未安装微信");
            return;
        }
        // data must be a JSON object whose "orderInfo" holds the signed payment fields as a JSON
        // string. fastjson parses the outer object here, and StringUtils.toJsonObject parses the
        // inner one below.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
        String jsonStr = jsonObject.getString("orderInfo");
        //判断是否支持api
        if (WXApplication.iwxapi.getWXAppSupportAPI() >= 570425345) {
            // //调起微信支付的方法
            JSONObject json = StringUtils.toJsonObject(jsonStr);
            // optString turns a missing field into an empty string instead of failing, so an
            // incomplete order is still sent and is not checked here.
            PayReq req = new PayReq();
            //微信支付APP_ID
            req.appId = WXApplication.WxPayApp_Id;
            //PartnerId（商户号）
            req.partnerId = json.optString("partnerid");
            //PrepayId（预支付交易会话ID）
            req.prepayId = json.optString("prepayid");
            //PackageValue（扩展字段,暂填写固定值Sign=WXPay）
            req.packageValue = "Sign=WXPay";
            //NonceStr（随机字符串）
            req.nonceStr = json.optString("noncestr");
            //TimeStamp（时间戳）
            req.timeStamp = json.optString("timestamp");
            //Sign（签名）
            req.sign = json.optString("sign");
            // sendReq only hands the request to the WeChat app. The payment outcome arrives
            // asynchronously and is not handled in this method.
            WXApplication.iwxapi.sendReq(req);
        } else {
            mJSCallback.invoke("当前版本不支持");
        }
    }


    // 微信分享
    @JSMethod
    public void WXShare(String flag,JSCallback mJSCallback){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://www.baidu.com/";
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = "长江云通上线了";
        msg.description = "长江云通上线了";
        Bitmap thumb = BitmapFactory.decodeResource(WXApplication.mContext.getResources(), R.mipmap.ic_launcher); // 从引用导入
        // The launcher icon is scaled to 150x150 for the thumbnail. The full-size bitmap is
        // recycled right away because only the scaled copy is used after this.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        thumb.recycle();
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the type followed by the current millisecond count, so a clock
        // value of 12345 gives "webpage12345".
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        // flag must not be null. "1" sends to a chat session and "2" to the timeline. Any other
        // value leaves scene at the Req default.
        if(flag.equals("1")){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else if(flag.equals("2")){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        WXApplication.iwxapi.sendReq(req);
        // "1" is returned as soon as the request is dispatched, whether or not the user completes
        // the share.
        mJSCallback.invoke("1");
    }

    // 用于区分是用哪个接口分享
    private String buildTransaction(final String type) {
        // With a null type the tag is just the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // qq分享
    @JSMethod
    public void QQShare(JSCallback mJSCallback){
        Bundle params = new Bundle();
        //设置分享标题
        params.putString("title", "长江云通上线了");
        //设置分享得内容跳转将跳转到您设置的URL地址
        params.putString("targetUrl", "http://www.share-site.example");
        //设置分享得内容
        params.putString("summary","长江云通上线了,长江云通上线了长江云通上线了长江云通上线了");
        //设置分享图片
        params.putString("imageUrl", "http://inews.gtimg.com/newsapp_bt/0/876781763/1000");
        //设置分享跳转地址
        params.putString("targetUrl", "http://www.share-site.example");
        //设置应用名称
        params.putString("appName" ,"长江云通");
        //设置分享附加功能按钮类型
        params.putString("cflag","0");
        //设置业务类型
        params.putString("req_type","1");
        // The Weex instance's context is cast to Activity, so this works only when the page is
        // hosted in an Activity.
        WXApplication.mTencent.shareToQQ((Activity) mWXSDKInstance.getContext(), params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });

    }



}
