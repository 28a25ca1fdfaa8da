/*
 * Shows an animated image while it refreshes the locally stored payment tokens for the member id
 * held in CardPayModule.data. onCreate starts a two-step chain: getCode asks the server at mUrl
 * for an auth code, and getToken runs only when that reply's result is "0000". getToken then uses
 * the code to request a token list. A successful, non-empty list replaces every stored TokenBean
 * row with one row per token, and a toast reports success or failure. The back and close controls
 * both just finish the activity.
 */
package com.zenvotia.tokenpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zenvotia.tokenpay.bean.TokenBean;
import com.zenvotia.tokenpay.module.CardPayModule;
import com.zenvotia.tokenpay.module.HebStreamModule;
import com.zenvotia.tokenpay.util.DBUtils;
import com.zenvotia.tokenpay.util.LogUtils;
import com.zenvotia.tokenpay.util.StringUtils;
import com.zenvotia.tokenpay.util.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CardEmulatorActivity extends AppCompatActivity {
    /**
     * The base URL comes from the system property tokenpay.hceUrl, falling back to a fixed
     * default. Both endpoint paths below are appended to it.
     */
    String mUrl = System.getProperty("tokenpay.hceUrl", "http://203.0.113.10:8061");
    private HebStreamModule http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_emulator);

        GifImageView iv_giv = (GifImageView) findViewById(R.id.iv_giv);
        // If the GIF fails to decode, the error is only logged and the image view stays empty; the
        // rest of setup still runs.
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.ic_hce);
            iv_giv.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        http = new HebStreamModule();
        // The request starts before the click listeners are set, and its result arrives later
        // through callbacks.
        getCode();
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取code
     */
    private void getCode() {
        // The request body is a one-key JSON object carrying the member id.
        Map<String, String> map = new HashMap<>();
        map.put("memopenid", CardPayModule.data);
        LogUtils.log("memopenid===", CardPayModule.data);
        String params = JSON.toJSONString(map);
        String url = mUrl + "/tr/tokenpay/getAuthCode/V1";
        http.fetch2(url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                LogUtils.log("获取CODE失败", e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.log("获取CODE", response);
                JSONObject r = StringUtils.toJsonObject(response);
                String result = r.optString("result");
                // optString returns an empty string for a missing key, so a reply without result
                // fails this check and the chain stops after logging. A "0000" reply without
                // authcode still calls getToken with an empty code.
                if (result.equals("0000")) {
                    JSONObject data = StringUtils.toJsonObject(r.optString("data"));
                    //授权码
                    String code = data.optString("authcode");

                    getToken(code);
                }
            }
        });
    }


    /**
     * 获取token
     */
    private void getToken(String code) {
        // The member id and auth code are sent together with fixed values for the transaction
        // number, device id, display type and token location, a count of 10 tokens, and an empty
        // client IP.
        Map<String, String> map = new HashMap<>();
        map.put("memopenid", CardPayModule.data);
        //交易号
        map.put("trid", "00000000");
        map.put("authcode", code);                  //授权码
        map.put("deviceid", "1111");                //设备编号
        map.put("clientip", "");                     //	客户端IP
        map.put("showtype", "NFC");
        map.put("tokenlocation", "NFC");
        map.put("tokennum", "10");
        String params = JSON.toJSONString(map);
        String url = mUrl + "/tr/tokenpay/getTokenList/V1";
        http.fetch2(url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                LogUtils.log("获取token失败", e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.log("获取token", response);
                // Any exception while parsing the reply or writing to the DAO is caught and
                // reported with the same failure toast.
                try {
                    JSONObject r = StringUtils.toJsonObject(response);
                    String result = r.optString("result");
                    // A result other than "0000" shows no toast at all. This differs from an empty
                    // list or a thrown exception, which both show the failure toast.
                    if (result.equals("0000")) {
                        JSONObject data = StringUtils.toJsonObject(r.optString("data"));
                        JSONArray tokenlist = StringUtils.toJsonArray(data.optString("tokenlist"));
                        // An empty or missing list keeps the old tokens, because deleteAll runs
                        // only when there are new ones to replace them.
                        if (StringUtils.isJSONArrayNotEmpty(tokenlist)) {
                            DBUtils.getTokenBeanDao().deleteAll();
                            for (int i = 0; i < tokenlist.length(); i++) {
                                String token = StringUtils.JSONArrayGetString(tokenlist, i);
                                // Each row gets a null first field, the member id, the token
                                // string and fixed values for the remaining fields.
                                TokenBean tokenBean = new TokenBean(null, CardPayModule.data,
                                        "5748542E576174657244726F70"
                                        , "16", "2", token,
                                        "1544074670");
                                DBUtils.getTokenBeanDao().insert(tokenBean);
                            }
                            ToastUtils.showShort("刷新HEC消费码成功");
                        } else {
                            ToastUtils.showShort("刷新HEC消费码失败");
                        }
                    }
                }catch (Exception e){
                    ToastUtils.showShort("刷新HEC消费码失败");
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
