package com.android.lanvavik.nfc.form;

/**
 * One trade record of the card (23 bytes): serial 2, overdraft limit 3, amount 4, type 1,
 * terminal 6, date 4, time 3.
 */
public class CardTradeDtl {
    /**交易序号（十进制）**/
    private String tradeSerial;
    /**交易金额（分，十进制）**/
    private String tradeAmount;
    /**交易类型**/
    private String tradeType;
    /**终端编号**/
    private String tradeTerminal;
    /**交易日期 yyyyMMdd**/
    private String tradeDate;
    /**交易时间 HHmmss**/
    private String tradeTime;

    /**
     * Fills the fields from the record's hex (status word already cut off) and returns itself.
     */
    public CardTradeDtl generalFromAPDUResJilinLocal(String res) {
        tradeSerial = String.valueOf(Integer.parseInt(res.substring(0, 4), 16));
        tradeAmount = String.valueOf(Long.parseLong(res.substring(10, 18), 16));
        tradeType = res.substring(18, 20);
        tradeTerminal = res.substring(20, 32);
        tradeDate = res.substring(32, 40);
        tradeTime = res.substring(40, 46);
        return this;
    }

    public String getTradeSerial() {
        return tradeSerial;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getTradeTerminal() {
        return tradeTerminal;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }
}
