/*
 * Runs card transactions as sequences of hex APDU commands sent through an IHardwareHelper,
 * checking each response's trailing status word and slicing fixed hex positions into model
 * objects. A purchase takes consumeInit, which first calls readCardBaseInfo and reads the divdata,
 * then consume with the model consumeInit returned. A top-up takes rechargeInit, recharge with its
 * model, then validRechargeResult and writeRechargeRecord. The init models carry the balance and
 * counter that each later step copies into its result, so each later call needs the model from its
 * own init call. Card-side failures come back as null or false, while malformed responses can
 * still throw from substring or parseInt.
 */
package com.lanvavik.hcykt.cardsdk;

import android.text.TextUtils;
import android.util.Log;

import com.lanvavik.hcykt.cardsdk.interfaces.IHardwareHelper;
import com.lanvavik.hcykt.cardsdk.marco.Apdus;
import com.lanvavik.hcykt.cardsdk.model.CardBaseInfoModel;
import com.lanvavik.hcykt.cardsdk.model.CardConsumeInitModel;
import com.lanvavik.hcykt.cardsdk.model.CardConsumeModel;
import com.lanvavik.hcykt.cardsdk.model.CardRechargeInitModel;
import com.lanvavik.hcykt.cardsdk.model.CardRechargeModel;
import com.lanvavik.hcykt.cardsdk.model.CardTradeRecord;
import com.lanvavik.hcykt.cardsdk.utils.Logger;
import com.lanvavik.hcykt.cardsdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** IC卡交易工具 */
public class OperCardTool {

    /**
     * Every command in the class goes through this one helper, which is set once in the
     * constructor.
     */
    IHardwareHelper hardwareHelper;

    public OperCardTool(IHardwareHelper iHardwareHelper) {
        this.hardwareHelper = iHardwareHelper;
    }

    /** 复位卡片 */
    private boolean resetCard() {
        // True only when the response ends with the 9000 status word.
        return validApduResp(hardwareHelper.sendApdu(Apdus.RESET));
    }


    /** 读取卡基本信息 */
    public CardBaseInfoModel readCardBaseInfo() throws Exception {
        CardBaseInfoModel result = new CardBaseInfoModel();

        // These commands are sent in a fixed order and their responses are used without checking,
        // except the balance, whose status word alone decides isSuccess.
        String initApduResp=hardwareHelper.sendApdu("00A40000023F00");
        hardwareHelper.sendApdu("00B085001B");
        String cardCode = hardwareHelper.sendApdu("00B08A0005");
        Log.e("卡面号==",cardCode);

        // Keeps the first 10 hex characters, which drops the status word; a response shorter than
        // 10 characters throws here.
        cardCode = cardCode.substring(0,10);
        String ats = hardwareHelper.sendApdu("00B0850000");

        String app = hardwareHelper.sendApdu("00A40000021001");
        String balance = hardwareHelper.sendApdu(Apdus.READ_BALANCE);

        String init = hardwareHelper.sendApdu("0020000003123456");
        String read = hardwareHelper.sendApdu("00B0950000");

        String aboutAcount = hardwareHelper.sendApdu("805000020B010000000a102700037041");
        result.setCardNo(cardCode);
        // The ATS is file 05's data without the status word; its byte 7 is the deposit, kept as two
        // hex characters.
        result.setCardAts(StringUtils.substring(ats, 0, ats.length() - 4));
        result.setCardDeposit(StringUtils.substring(ats, 14, 16));

        List<String> list=new ArrayList<>();
        list.add(initApduResp);
        list.add(ats);
        list.add(app);
        list.add(balance);
        list.add(init);
        list.add(read);
        list.add(aboutAcount);
        JSONArray jsonArray=new JSONArray(list);
        // All seven raw responses, status words included, are stored as a JSON array string in the
        // order they were sent.
        result.setCardHairpin(jsonArray.toString());

        // The balance reply is eight hex digits plus the status word, e.g. "000003E89000" gives
        // 1000; a value above 7FFFFFFF overflows Integer.parseInt and throws.
        if (balance.substring(balance.length() - 4).equals(Apdus.DEFAULT_EXPECT_CODE)) {
            result.isSuccess=true;
            result.setCardBal(String.valueOf(Integer.parseInt(balance.substring(0, 8), 16)));
        } else {
            result.isSuccess=false;
        }
        return result;
    }

    /**
     * 车行卡消费：依次发送指令，并将各指令的响应以JSON数组返回
     */
    public CardBaseInfoModel carPay(final List<String> list){
        // Sends each command in list order and keeps every response whatever its status; if any
        // send throws, the exception is printed and cardList becomes the empty string, not the
        // responses collected so far.
        CardBaseInfoModel result=new CardBaseInfoModel();
        String json ="";
        try {
            List<String> responses=new ArrayList<>();
            Log.e("测试参数一",list.toString());
            for (String apdu : list) {
                String response = hardwareHelper.sendApdu(apdu);//写卡
                responses.add(response);
            }
            JSONArray jsonArray=new JSONArray(responses);
            json = jsonArray.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("测试参数三",json);
        result.cardList=json;
        return result;
    }
    /**取返回结果末尾4位状态码*/
    private String getStatusCode(String resp) {
        // Assumes at least four characters; a shorter or null response throws.
        return resp.substring(resp.length() - 4);
    }

    /**
     * 卡片消费初始化
     *
     * @param amount 金额
     * @param termNo 终端号 12B
     */
    public CardConsumeInitModel consumeInit(String amount, String termNo) throws Exception {
        // A null amount passes this check, but a null termNo throws, and one not exactly 12
        // characters returns null before any command is sent.
        if ((amount != null && Integer.parseInt(amount) <= 0) || termNo.length() != 12) {
            Logger.e("[卡片消费初始化参数错误]");
            return null;
        }

        CardConsumeInitModel result = new CardConsumeInitModel();

        // 读卡基本信息
        CardBaseInfoModel cardInfo = readCardBaseInfo();

        // readCardBaseInfo always returns a model or throws, so in practice only a failed balance
        // read stops the flow here.
        if (cardInfo == null || !cardInfo.isSuccess) {
            return null;
        }

        // 获取分散因子
        String divdata = hardwareHelper.sendApdu(Apdus.READ_DIVDATA);
        if (!validApduResp(divdata)) {
            return null;
        }
        // 填充参数
        result.setCardAts(cardInfo.getCardAts());
        result.setCardDeposit(cardInfo.getCardDeposit());
        // The divdata is the first 18 hex characters, that is 9 bytes, of the reply.
        result.setCardDivdata(StringUtils.substring(divdata, 0, 18));

        // 卡片消费初始化
        String consumeInitResp = hardwareHelper.sendApdu(Apdus.getConsumeInit(amount, termNo));
        if (!validApduResp(consumeInitResp)) {
            return null;
        }
        // 填充参数
        result.setCardBefBalance(String.valueOf(Integer.parseInt(StringUtils.substring(consumeInitResp, 0, 8), 16)));
        result.setCardCnt(String.valueOf(Integer.parseInt(StringUtils.substring(consumeInitResp, 8, 12), 16)));
        result.setCardRandomNo(StringUtils.substring(consumeInitResp, 22, 30));

        Logger.i("[CardConsumeInitModel]:" + result.toString());

        return result;
    }

    /**
     * 消费
     *
     * @param authno           授权码
     * @param settDate         POS交易时间
     * @param terminalinfo     POS硬件信息(硬件硬件编号+GPS经纬度)
     */
    public CardConsumeModel consume(
            CardConsumeInitModel consumeInitModel,
            String authno,
            String settDate,
            String terminalinfo) throws Exception {
        CardConsumeModel result = new CardConsumeModel();

        // 卡片消费
        String consumeResp = hardwareHelper.sendApdu(Apdus.getConsume(authno, settDate, terminalinfo));
        if (!validApduResp(consumeResp)) {
            return null;
        }

        //填充参数
        result.setBefbalance(consumeInitModel.getCardBefBalance());
        result.setAuthseq(authno);
        result.setCardcnt(consumeInitModel.getCardCnt());
        result.setSettdate(settDate);
        result.setTac(StringUtils.substring(consumeResp, 0, 8));
        Logger.i("[CardConsumeModel]:" + result);
        return result;
    }

    /**
     * 卡片充值初始化
     *
     * @param rechargeMoney 充值金额
     * @param termNo        终端号 12B
     */
    public CardRechargeInitModel rechargeInit(String rechargeMoney, String termNo) throws Exception {
        if ((rechargeMoney != null && Integer.parseInt(rechargeMoney) <= 0) || termNo.length() != 12) {
            Logger.e("[卡片充值初始化参数错误]");
            return null;
        }
        CardRechargeInitModel cardRechargeInitModel = new CardRechargeInitModel();
        // Fresh base info supplies the deposit and the ATS, which is stored as the card csn.
        CardBaseInfoModel baseInfo = readCardBaseInfo();
        if (baseInfo == null || !baseInfo.isSuccess) {
            return null;
        }

        // Unlike consumeInit, this path verifies the fixed user PIN before the recharge init
        // command; failure of either returns null.
        String validPinResp = hardwareHelper.sendApdu(Apdus.VALID_00PIN);
        if (!validApduResp(validPinResp)) {
            return null;
        }

        String rechargeInitResp = hardwareHelper.sendApdu(Apdus.getRechargeInit(rechargeMoney, termNo));
        if (!validApduResp(rechargeInitResp)) {
            return null;
        }

        cardRechargeInitModel.setDeposit(baseInfo.getCardDeposit());
        cardRechargeInitModel.setCardcsn(baseInfo.getCardAts());
        // Balance and counter sit where they do in the consume init reply, but here characters
        // 16-24 are the random number and 24-32 the MAC1, both left as hex.
        cardRechargeInitModel.setBefbalance(String.valueOf(Integer.parseInt(StringUtils.substring(rechargeInitResp, 0, 8), 16)));
        cardRechargeInitModel.setCardcnt(String.valueOf(Integer.parseInt(StringUtils.substring(rechargeInitResp, 8, 12), 16)));
        cardRechargeInitModel.setCardrand(StringUtils.substring(rechargeInitResp, 16, 24));
        cardRechargeInitModel.setMac1(StringUtils.substring(rechargeInitResp, 24, 32));

        Logger.i("[CardRechargeInitModel]:" + cardRechargeInitModel);

        return cardRechargeInitModel;
    }


    /**
     * 卡片充值
     *
     * @param authno           授权码
     * @param settDate         POS交易时间
     * @param macUnderLine     主帐户管理密钥产生的初始化MAC
     */
    public CardRechargeModel recharge(CardRechargeInitModel model, String authno, String settDate, String macUnderLine) throws Exception {


        CardRechargeModel result = new CardRechargeModel();

        // Checked before any command: settDate must be 14 characters and macUnderLine 8, since
        // Apdus.getRecharge appends them unchanged after a fixed header; authno is never sent,
        // only copied into the result.
        if (settDate.length() != 14 || macUnderLine.length() != 8) {
            Logger.e("[卡片充值参数错误]");
            return null;
        }

        String rechargeResp = hardwareHelper.sendApdu(Apdus.getRecharge(settDate, macUnderLine));

        if (!validApduResp(rechargeResp)) {
            return null;
        }

        result.setSettdate(settDate);
        result.setAuthseq(authno);
        result.setBefbalance(model.getBefbalance());
        result.setCardcnt(model.getCardcnt());
        // As in consume, the TAC is the first eight hex characters of the reply.
        result.setTac(StringUtils.substring(rechargeResp, 0, 8));

        return result;
    }


    /**
     * 验证充值结果
     *
     * @param amount        充值金额
     */
    public boolean validRechargeResult(CardRechargeModel rechargeModel, String amount) {
        // Both inputs must be present; befbalance is the decimal string that recharge copied from
        // rechargeInit.
        if (rechargeModel == null || TextUtils.isEmpty(amount)) {
            Logger.e("[验证充值结果参数错误]");
            return false;
        }
        String balance = hardwareHelper.sendApdu(Apdus.READ_BALANCE);

        if (!validApduResp(balance)) {
            return false;
        }

        // Example: befbalance "1000" plus amount "500" expects 1500, which a reply of
        // "000005DC9000" satisfies.
        int cardTradeBalance = Integer.parseInt(rechargeModel.getBefbalance()) + Integer.parseInt(amount);

        // Everything before the four-character status word is read as hex into a long, so a large
        // card balance does not overflow here.
        long cardBalance = Long.parseLong(StringUtils.substring(balance, 0, balance.length() - 4), 16);

        return cardTradeBalance == cardBalance;
    }

    /**
     * 写充值记录
     *
     * @param PIN    密码
     * @param date   充值日期 8B 20170510
     * @param time   充值时间 6B 082216
     * @param record 充值记录 15B
     */
    public void writeRechargeRecord(
            String PIN,
            String date,
            String time,
            String record
    ) {
        // Three commands must each succeed before the next is sent; any failure is only logged, so
        // the caller cannot tell from the return whether the record was written.
        String afterRechargeResp = hardwareHelper.sendApdu(Apdus.AFTER_RECHARGE_RECORD);
        if (!validApduResp(afterRechargeResp)) {
            Logger.i("[写充值记录]:[未成功]");
            return;
        }

        // The PIN is turned into the 12-digit code that the verify command carries.
        String rldPin = makeRldPin(PIN);
        String validRldPinResp = hardwareHelper.sendApdu(Apdus.getValid01Pin(rldPin));
        if (!validApduResp(validRldPinResp)) {
            Logger.i("[写充值记录]:[未成功]");
            return;
        }

        String writeRechargeRecordResp = hardwareHelper.sendApdu(Apdus.getWriteRechargeRecord(date, time, record));
        if (!validApduResp(writeRechargeRecordResp)) {
            Logger.i("[写充值记录]:[未成功]");
            return;
        }
        Logger.i("[写充值记录]:[成功]");
    }

    /**
     * 读交易记录
     */
    public List<CardTradeRecord> readCardRecord() {
        List<CardTradeRecord> records = new ArrayList<>();

        // Records 1 to 10 are requested one by one; failed reads are skipped, so the list can hold
        // fewer than ten entries or none.
        for (int i = 1; i <= 10; i++) {
            String result = hardwareHelper.sendApdu(Apdus.getRecord(i));
            if (!validApduResp(result)) {
                continue;
            }
            CardTradeRecord model = new CardTradeRecord();

            // The first four hex characters are the serial, turned into decimal and left-padded
            // with zeros to six digits, e.g. "001A" gives "000026".
            String no = String.valueOf(Integer.parseInt(result.substring(0, 4), 16));
            for (int j = 0, len = 6 - no.length(); j < len; j++) {
                no = "0" + no;
            }
            // Characters 10-18 hold the amount in hex, 18-20 the type code, and 32-46 the date and
            // time, which are joined into one string.
            String money = String.valueOf(Integer.parseInt(result.substring(10, 18), 16));
            String type = result.substring(18, 20);
            String typeResult;
            if (type.equals("02")) {
                typeResult = "充值";
            } else if (type.equals("06") || type.equals("09")) {
                typeResult = "消费";
            } else {
                // A record with an unrecognised type code is skipped, like one that failed to read.
                continue;
            }
            String date = result.substring(32, 40);
            String time = result.substring(40, 46);
            model.setSerial(no); //交易记录流水
            model.setMoney(money);
            model.setTime(date + time);
            model.setType(typeResult);
            records.add(model);
        }

        return records;
    }

    /**
     * 验证apdu指令返回的结果是否成功
     *
     * @param expectCode 期望的状态码
     */
    private boolean validApduResp(String resp, String... expectCode) {
        // A custom code is used only when exactly one is passed; none or several fall back to
        // "9000", and a null or empty response always fails.
        String code = (expectCode != null && expectCode.length == 1) ? expectCode[0] : Apdus.DEFAULT_EXPECT_CODE;
        return resp != null && resp.length() > 0 && resp.endsWith(code);
    }

    /**
     * 转换密码
     */
    private String makeRldPin(String PIN) {
        String base = "4163958262438749";
        //公式 X+Y 的和除以10的余数
        StringBuilder builder = new StringBuilder();
        // Each of the first 16 PIN characters must be a digit; a PIN shorter than 16 throws.
        for (int i = 0; i < 16; i++) {
            int X = PIN.charAt(i) - '0';
            int Y = base.charAt(i) - '0';
            // Digits are added position by position and the carry is dropped: PIN digit 9 with
            // base digit 4 gives 13, kept as 3. Characters 4 to 15 of the 16-digit result become
            // the 12-digit code.
            int x = (X + Y) % 10;
            builder.append(x);
        }

        //取其中第5至16位，组成12位新密码

        return builder.toString().substring(4, 16);
    }

}
