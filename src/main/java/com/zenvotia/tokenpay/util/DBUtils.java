/*
 * Hands out one cached TokenBeanDao for tokenpay.db, built from a DaoMaster session on a writable
 * database. The getter is synchronized, so concurrent first calls build it once.
 */
package com.zenvotia.tokenpay.util;

import android.content.Context;

import com.zenvotia.tokenpay.WXApplication;
import com.zenvotia.tokenpay.bean.DaoMaster;
import com.zenvotia.tokenpay.bean.TokenBeanDao;

/**
 * 应用数据库 tokenpay.db，打开一次后沿用（应用换了时重新打开）
 */
public class DBUtils {

    private static Context sContext;
    private static TokenBeanDao sTokenBeanDao;

    public static synchronized TokenBeanDao getTokenBeanDao() {
        // The context check compares by reference, so a different WXApplication.mContext object
        // rebuilds the helper and the DAO.
        if (sTokenBeanDao == null || sContext != WXApplication.mContext) {
            sContext = WXApplication.mContext;
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(sContext, "tokenpay.db");
            sTokenBeanDao = new DaoMaster(helper.getWritableDb()).newSession().getTokenBeanDao();
        }
        return sTokenBeanDao;
    }
}
