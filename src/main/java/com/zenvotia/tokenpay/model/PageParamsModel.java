/*
 * Splits a route string into a page path and a map of key=value parameters. parseParams builds and
 * fills a new model on each call.
 */
package com.zenvotia.tokenpay.model;

import java.util.HashMap;

public class PageParamsModel {

    private String url;
    private HashMap<String, String> map;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    /**
     * 解析路由参数
     *
     * @param router 路由文件名：如 housing_driving_edit.js
     * @return PageParamsModel
     */
    public static PageParamsModel parseParams(String router) {
        PageParamsModel model = new PageParamsModel();
        String[] keyValue;
        HashMap<String, String> params = new HashMap<>();

        // Keeps the text up to and including the last ".js". For "a_b.js?id=5", lastIndexOf gives
        // 3, and 3 + 3 is 6, so url is "a_b.js". Without ".js" the end index becomes 2, and a null
        // router throws.
        String url = router.substring(0, router.lastIndexOf(".js") + 3);
        model.setUrl(url);


        //是否包含参数
        if (router.contains("?")) {
            String[] paramArr = router.split("\\?");


            // Each "?"-separated piece is tried, the path included; the path has no "=", so it is
            // dropped. A piece like "a=1&b=2" splits into three parts and is skipped as well.
            for (String str : paramArr) {
                //判断是否包含等号，避免解析错误
                keyValue = str.split("=");
                if (keyValue.length == 2) {
                    params.put(keyValue[0], keyValue[1]);
                }

            }

        }

        model.setMap(params);

        return model;

    }
}
