/*
 * Prepares and sends HTTP requests for Weex pages and native callers. fetch (for JS) and fetch2
 * (for native code with a StringCallback) put the JSON body under "data" in an envelope made of
 * joininstid, a random 32-character joininstssn, reqdate, reqtime, mchntid and a "sign" value from
 * getSign, then post it as JSON. queryCardInsideNo, uploadFile and netGet send the other request
 * keys straight through as form or query parameters. getSign reads the publicKey field, which each
 * fetch call reloads from the hex modulus first, so the load must come before signing.
 */
package com.zenvotia.tokenpay.module;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.aldatra.weex.uitil.DateTimeUtils;
import com.zenvotia.tokenpay.util.LogUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lanvavik.tools.algorithmic.RSAUtil;
import lanvavik.tools.util.StringUtil;

import okhttp3.Call;
import okhttp3.MediaType;

public class HebStreamModule extends WXModule {
    public String mUrl;
    /**
     * Both ids go into every enveloped request, but only joininstid is part of the signed text.
     */
    final String joininstid = "20000000";
    final String mchntid = "20000000";
    private String modulus = "8F995082FEC00D6326D89DBEECC19546D96B5460207384E166FEC9B3D32D2B917C5BBC50646AA709501BB904A75A2C8D5FD89587E8809F1C1FD31684E6C3E9CCFA7B480064A4BE143242B249ECE2E9C287BBE6148C2C37A031DA445166316C1BF91219568B206A11FF92307341EA4780424ED051FF4872913DCF6658DA5C8A49";
    RSAPublicKey publicKey;
    RSAPrivateCrtKey privateCrtKey;

    public HebStreamModule() {
        // Read from the "tokenpay.streamUrl" system property, or a built-in default when that
        // property is unset.
        mUrl = System.getProperty("tokenpay.streamUrl", "http://203.0.113.10:10053");
    }

    @JSMethod
    public void fetch(String data, final JSCallback callback) {
        try {
            // A failed load is only printed, which leaves publicKey at its previous value, or null
            // on the first call.
            publicKey = RSAUtil.loadPublicKey(modulus, "10001", 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject object = JSON.parseObject(data);
        String url = object.getString("url");
        String body = object.getString("body");

        // The body string is parsed so it nests under "data" as a JSON object, not as an escaped
        // string.
        JSONObject bodyObject = JSON.parseObject(body);
        Map<String, Object> map = new HashMap<>();
        map.put("joininstid", joininstid);
        try {
            map.put("joininstssn", StringUtil.getRandomStringAccordingSystemtimeForNumberFlag(32, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // reqdate takes the first eight characters of a timestamp string and reqtime the next six.
        map.put("reqdate", DateTimeUtils.getCurrentTime24().substring(0, 8));
        map.put("reqtime", DateTimeUtils.getCurrentTime24().substring(8, 14));
        // Signed before mchntid, data and sign are added, so only joininstid, joininstssn, reqdate
        // and reqtime are covered.
        String sign = getSign(map);
        map.put("mchntid", mchntid);
        map.put("data", bodyObject);
        map.put("sign", sign);

        String bodyJson = JSON.toJSONString(map);
        LogUtils.log("网络请求传参==", bodyJson);

        // Replies are shaped for JS. Success gives ok true, status 200 and the parsed reply as
        // data. Failure gives ok false, status 500 and the error text under data.responsedesc.
        NetworkTools.netPost(url, bodyJson, new NetworkTools.NetResult() {

            @Override
            public void onSuccess(int requestId, String response) {
                LogUtils.log("网络请求返回==", response);
                Map map = new HashMap();
                map.put("ok", true);
                map.put("status", 200);
                map.put("data", JSONObject.parseObject(response));
                callback.invoke(map);
            }

            @Override
            public void onError(int requestId, String errmsg) {
                Map map = new HashMap();
                map.put("ok", false);
                map.put("status", 500);
                Map map2 = new HashMap();
                map2.put("responsedesc", errmsg);
                map.put("data", map2);
                callback.invoke(map);
            }
        });
    }

    /**
     * Native twin of fetch with the same envelope and signing, but it posts through OkHttp as a
     * JSON string and answers through the caller's StringCallback.
     */
    public void fetch2(String url, String body, final StringCallback callback) {
        try {
            publicKey = RSAUtil.loadPublicKey(modulus, "10001", 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject bodyObject = JSON.parseObject(body);
        Map<String, Object> map = new HashMap<>();
        map.put("joininstid", joininstid);
        try {
            map.put("joininstssn", StringUtil.getRandomStringAccordingSystemtimeForNumberFlag(32, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("reqdate", DateTimeUtils.getCurrentTime24().substring(0, 8));
        map.put("reqtime", DateTimeUtils.getCurrentTime24().substring(8, 14));
        String sign = getSign(map);
        map.put("mchntid", mchntid);
        map.put("data", bodyObject);
        map.put("sign", sign);

        String bodyJson = JSON.toJSONString(map);
        System.out.println("[request]: " + bodyJson);
        Log.e("原生网络请求传参==", bodyJson);
        Log.e("原生网络请求地址==", url);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(bodyJson)
                .build()
                .execute(callback);
    }

    /**
     * Sorts the entries by key, joins each key and value with no separator, encodes the text as
     * GBK and RSA-encrypts it with publicKey (ECB, PKCS1 padding), then returns upper-case hex.
     * With fetch's four entries the order is joininstid, joininstssn ('i' before 's' after the
     * shared "joininst"), reqdate, reqtime, giving
     * "joininstid20000000joininstssn…reqdate…reqtime…". On any exception the result is an empty
     * string.
     */
    public String getSign(Map<String, Object> map) {
        String result = "";
        ArrayList<Map.Entry<String, Object>> list = new ArrayList(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                String key = o1.getKey();
                String key2 = o2.getKey();
                return key.compareTo(key2);
            }
        });
        //轮询添加参数数据，拼接成字符串
        String pdata = "";
        for (Map.Entry entry : list) {
            pdata += (String) entry.getKey() + entry.getValue();
        }
        try {
            // PKCS1 encryption padding is random, so the same text yields a different sign on each
            // call.
            byte[] encrypted = RSAUtil.publicKeyEncrypt("RSA", "ECB", "PKCS1Padding", publicKey, pdata.getBytes("GBK"));
            result = StringUtil.bytesToHexString(encrypted).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @JSMethod
    public void queryCardInsideNo(String data, final JSCallback callback) {
        // Every key except "url" becomes a form field, and fastjson's castToString turns each
        // value into a string.
        final Map taskParam = (Map) JSON.parse(data);
        final String url = (String) taskParam.get("url");
        Iterator it = taskParam.keySet().iterator();
        Map<String, String> privateServerParam = new HashMap<String, String>();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = TypeUtils.castToString(taskParam.get(key));
            if (key.equals("url")) {
                continue;
            }
            privateServerParam.put(key, value);
        }
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url);
        postFormBuilder.params(privateServerParam)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Map map = new HashMap();
                        map.put("ok", false);
                        map.put("status", 500);
                        callback.invoke(map);
                    }

                    @Override
                    public void onResponse(String json, int i) {
                        Map response = new HashMap();
                        try {
                            JSONObject responseObject = JSON.parseObject(json);
                            // getBooleanValue treats a missing "flag" as false, so such replies
                            // fail. On success, "data" is passed on as a raw string and is not
                            // parsed.
                            boolean flag = responseObject.getBooleanValue("flag");
                            if (flag) {
                                String data = responseObject.getString("data");
                                response.put("ok", true);
                                response.put("status", 200);
                                response.put("data", data);
                            } else {
                                response.put("ok", false);
                                response.put("status", 500);
                            }
                        } catch (Exception e) {
                            response.put("ok", false);
                            response.put("status", 500);
                        }
                        callback.invoke(response);
                    }
                });
    }

    @JSMethod
    public void uploadFile(String data, final JSCallback callback) {
        JSONObject object = JSON.parseObject(data);
        String url = object.getString("url");
        String fileName = object.getString("name");
        String filePath = object.getString("file");
        // The path must name a local file. It is sent under the field name "file" with the given
        // file name and an empty parameter map.
        File file = new File(filePath);
        Map<String, String> params = new HashMap<String, String>();
        NetworkTools.netUpload(url, params, file, "file", fileName, new NetworkTools.NetResult() {

            @Override
            public void onSuccess(int requestId, String response) {
                callback.invoke(response);
            }

            @Override
            public void onError(int requestId, String errmsg) {
                // JS gets the raw reply text on success and the literal "error" on failure.
                callback.invoke("error");
            }
        });
    }

    @JSMethod
    public void netGet(String data, final JSCallback callback) {
        final Map taskParam = (Map) JSON.parse(data);
        String url = (String) taskParam.get("url");
        String type = TypeUtils.castToString(taskParam.get("type"));
        Iterator it = taskParam.keySet().iterator();
        Map<String, String> privateServerParam = new HashMap<String, String>();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = TypeUtils.castToString(taskParam.get(key));
            // Both "url" and "type" are kept out of the query parameters; every other key is sent
            // as a string.
            if (key.equals("url") || key.equals("type")) {
                continue;
            }
            privateServerParam.put(key, value);
        }
        NetworkTools.netGet(url, privateServerParam, new NetworkTools.NetResult() {

            @Override
            public void onSuccess(int requestId, String response) {
                Log.e("文件上传返回:", response);
                callback.invoke(response);
            }

            @Override
            public void onError(int requestId, String errmsg) {
                Log.e("文件上传返回失败:", errmsg);
                callback.invoke("error");
            }
        });
    }
}
