/*
 * Wraps the OkHttpUtils builders in three static helpers: a JSON POST, a GET with query
 * parameters, and a multipart file upload. Each helper is asynchronous. The request is executed
 * with a StringCallback, and its outcome is forwarded to the caller's NetResult as onError(id,
 * message) or onSuccess(id, body). The id passed along is the request id that OkHttpUtils supplies
 * to the callback.
 */
package com.zenvotia.tokenpay.module;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class NetworkTools {

    /**
     * JSON格式传输，post请求
     * @param url 地址
     * @param content 参数
     * @param netResult 回调
     */
    public static void netPost(String url , String content, final NetResult netResult){
        // content is sent unchanged as the request body, so the caller must pass JSON that is
        // already serialized.
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netResult.onError(id, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response must be a JSON object, or parsing throws inside the
                        // callback. Both branches pass the full body to onSuccess, so callers
                        // receive the raw response whatever its "result" code is.
                        String result = JSONObject.parseObject(response).getString("result");
                        if (!TextUtils.isEmpty(result) && result.equals("000000")) {
                            netResult.onSuccess(id, response);
                        } else {
                            netResult.onSuccess(id, response);
                        }
                    }
                });
    }


    /**
     * get请求
     * @param url
     * @param params
     * @param netResult
     */
    public static void netGet(String url , Map<String, String> params, final NetResult netResult){
        GetBuilder getBuilder = OkHttpUtils.get().url(url);
        // Each map entry becomes a query parameter on the URL.
        getBuilder
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netResult.onError(id, e.getMessage());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        netResult.onSuccess(id, response);
                    }
                });
    }

    /**
     * 图片上传
     * @param url
     * @param params
     * @param file
     * @param name
     * @param fileName
     * @param netResult
     */
    public static void netUpload(String url , Map<String, String> params, File file, String name, String fileName, final NetResult netResult){
        Log.e("上传返回===", fileName);
        // name is the multipart form field, and fileName is the file name sent with the part.
        OkHttpUtils.post()
                .addFile(name, fileName, file)
                .url(url)
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                netResult.onError(id, e.getMessage());
            }
            @Override
            public void onResponse(String response, int id) {
                Log.e("上传返回===", response);
                JSONObject jsonObject = JSON.parseObject(response);
                String result = jsonObject.getString("result");
                // An upload counts as successful only when "result" is exactly "0000". In that
                // case onSuccess gets an empty string instead of the body, and any other code
                // gives onError with a fixed message. A response without "result" leaves result
                // null, so equals throws.
                if (result.equals("0000")) {
                    netResult.onSuccess(id, "");
                } else {
                    netResult.onError(id, "上传失败");
                }
            }
        });
    }


    /**
     * Both methods receive the request id, which lets one listener tell several concurrent
     * requests apart.
     */
    public interface NetResult {
        void onError(int requestId, String errorMsg);
        void onSuccess(int requestId, String response);
    }
}
