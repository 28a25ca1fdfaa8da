/*
 * greenDAO entity for one stored token row. TokenBeanDao maps its seven fields, in declared order,
 * to the columns of TOKEN_BEAN. Its all-fields constructor is the one readEntity calls when it
 * loads a row.
 */
package com.zenvotia.tokenpay.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * HCE 消费码：CardEmulatorActivity 每取到一个 token 存一行，与会员号、三个固定参数和时间一起
 */
@Entity
public class TokenBean {
    /**
     * For a new row, leave this null: SQLite then assigns the next row id, and
     * updateKeyAfterInsert writes it back into the bean. Because the column is AUTOINCREMENT, ids
     * of deleted rows are not reused.
     */
    @Id(autoincrement = true)
    private Long id;
    private String memopenid;
    private String aid;
    private String keyindex;
    private String keyversion;
    private String token;
    private String time;

    /**
     * The argument order must match the column order in which readEntity passes values, id first
     * and time last.
     */
    public TokenBean(Long id, String memopenid, String aid, String keyindex,
            String keyversion, String token, String time) {
        this.id = id;
        this.memopenid = memopenid;
        this.aid = aid;
        this.keyindex = keyindex;
        this.keyversion = keyversion;
        this.token = token;
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMemopenid() {
        return this.memopenid;
    }

    public void setMemopenid(String memopenid) {
        this.memopenid = memopenid;
    }

    public String getAid() {
        return this.aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getKeyindex() {
        return this.keyindex;
    }

    public void setKeyindex(String keyindex) {
        this.keyindex = keyindex;
    }

    public String getKeyversion() {
        return this.keyversion;
    }

    public void setKeyversion(String keyversion) {
        this.keyversion = keyversion;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
