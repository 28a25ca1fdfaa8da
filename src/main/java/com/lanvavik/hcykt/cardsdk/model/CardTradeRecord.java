/*
 * Plain holder for one card trade record, with a getter and setter for each string field. Nothing
 * here checks or converts the values, so whoever fills a record must already give serial, money,
 * time and type in the formats noted on each field.
 */
package com.lanvavik.hcykt.cardsdk.model;

/** 卡片交易记录 */
public class CardTradeRecord {
    /** 交易流水，十进制左补0至6位 */
    private String serial;
    /** 交易金额（分），十进制 */
    private String money;
    /** 交易时间 yyyyMMddHHmmss */
    private String time;
    /** 交易类型：充值 / 消费 */
    private String type;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
