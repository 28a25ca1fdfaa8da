package com.lanvavik.hcykt.cardsdk.marco;

import com.lanvavik.hcykt.cardsdk.utils.StringUtils;

/** Apdu 指令 */
public final class Apdus {

    /** 默认期望状态码 [“9000”] */
    static public final String DEFAULT_EXPECT_CODE = "9000";

    /** 复位（选择应用） [“00A4040009A00000000386980701”] */
    static public final String RESET = "00A4040009A00000000386980701";

    /** 选择3F01目录 */
    static public final String READ_3F01 = "00A40000023F01";

    /** 读卡余额 [“805C000204”] */
    static public final String READ_BALANCE = "805C000204";

    /** 获取分散因子 [“80CA000009”] */
    static public final String READ_DIVDATA = "80CA000009";

    static public final String READ_0005 = "00B0950000";

    /** 验证用户密码 [“00200000021234”] */
    static public final String VALID_00PIN = "00200000021234";

    /** 充值后操作 [“00B201C417”] */
    static public final String AFTER_RECHARGE_RECORD = "00B201C417";

    /**
     * 卡片消费初始化
     *
     * @param amount 金额
     * @param termNo 终端号 12字节
     */
    static public String getConsumeInit(String amount, String termNo) {
        //金额转成字节
        String newAmount = StringUtils.flushLeft('0', 8, Integer.toHexString(Integer.parseInt(amount)));
        String amountLen = "0B";
        String para = "01";
        String cmd = "8050" + para + "02" + amountLen + "01" + newAmount;
        return cmd + termNo;
    }

    /**
     * 卡片消费
     *
     * @param authno   授权码
     * @param settDate 金融行业时间
     * @param termInfo POS硬件信息(硬件硬件编号+GPS经纬度)
     */
    static public String getConsume(String authno, String settDate, String termInfo) {
        String apdu = "805401000F";
        //授权码转成8位十六进制
        String authnoHex = StringUtils.flushLeft('0', 8, Integer.toHexString(Integer.parseInt(authno)));
        return apdu + authnoHex + settDate + termInfo;
    }


    /**
     * 卡片充值初始化
     *
     * @param amount 支付金额
     * @param termNo 终端号 12字节
     */
    static public String getRechargeInit(String amount, String termNo) {
        //金额转成字节
        String newAmount = StringUtils.flushLeft('0', 8, Integer.toHexString(Integer.parseInt(amount)));
        String amountLen = "0B";
        String para = "01";
        String apdu = "805000" + "02" + amountLen + para + newAmount;
        return apdu + termNo;
    }

    /**
     * 卡片充值
     *
     * @param settDate        POS交易时间
     * @param macUnderLine   主帐户管理密钥产生的初始化MAC
     */
    static public String getRecharge(String settDate, String macUnderLine) {
        String apdu = "805200000B";
        // The date and MAC are concatenated with no padding, so recharge validates their lengths
        // beforehand.
        return apdu + settDate + macUnderLine;
    }

    /**
     * 验证扇区安全码
     *
     * @param PIN 密码
     */
    static public String getValid01Pin(String PIN) {
        String pre = "0020000106";
        // makeRldPin supplies a 12-digit value here.
        return pre + PIN;
    }

    /**
     * 写充值记录
     *
     * @param date   充值日期 8字节 20170510
     * @param time   充值时间 6字节 082216
     * @param record 充值记录 15字节
     */
    static public String getWriteRechargeRecord(String date, String time, String record) {
        String pre = "00E200DC1F";
        // The date (8 chars), time (6) and record are concatenated in this order with no length
        // check.
        return pre + date + time + record;
    }

    /**
     * 读交易记录
     */
    static public String getRecord(int index) {
        String tag = "00B2";
        // The index is encoded as two hex characters. For example, 10 gives "0A", producing
        // "00B20AC417". Values above 255 would lengthen the command.
        String indexStr = StringUtils.flushLeft('0', 2, Integer.toHexString(index));
        String suffix = "C417";
        return tag + indexStr + suffix;
    }
}
