/*
 * Drives a contactless card over an IsoDep connection by sending hex command strings and slicing
 * fixed positions out of the hex replies into a CardInfo. Every command goes through sendApdu,
 * which stores the upper-case reply in the shared field sRespData. Each caller must therefore read
 * that field right after its own command, before the next command overwrites it. The recharge path
 * runs rechargeCardInit and then rechargeCardDo, while checkRechargeResult and checkRldWhenError
 * re-read the card's load log to confirm a load.
 */
package com.lanvavik.hcykt.cardsdk;

import android.nfc.tech.IsoDep;
import android.util.Log;

import com.lanvavik.hcykt.cardsdk.marco.Apdus;

import lanvavik.tools.util.StringUtil;

import java.io.IOException;
import java.util.LinkedHashMap;

public class CardUtil {
	final String TAG = "CardSdk";

	/**
	 * Every command goes through this connection's transceive; an IOException there is swallowed
	 * and reported only as a false return.
	 */
	IsoDep isodep;

	/**
	 * Reply of the most recent command, including its trailing status word; it is reset to empty
	 * at the start of each sendApdu call.
	 */
	String sRespData = "";

	CardInfo cardInfo = new CardInfo();

    public CardUtil(IsoDep isodep) {
        this.isodep = isodep;

    }

    /**
     * 卡片复位
     * @return
     */
    public boolean restCard() {
        String APDU = Apdus.RESET;
        return sendApdu(APDU, Apdus.DEFAULT_EXPECT_CODE);
    }

    /**
     * 读卡基本信息
     * @return
     */
    public boolean readCardInfo() {
		// 用APDU选择应用
		if(!restCard())	{
            Log.e(TAG, "卡片复位失败!");
	    	return false;
	    }
		// 读DDF1文件（卡主索引）
		String APDU = "00" + "B0" + "95" + "00" + "00";
		// Only the first two hex characters of this reply are kept, and the issuer code parsed
		// from the select reply below then replaces them.
		if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)) return false;
		cardInfo.setCardHairpin(sRespData.substring(0, 2));

		// 选择MF
		APDU = Apdus.READ_3F01;
		if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)) return false;
		// Offsets count back from the end of the reply. A reply of 72 characters or fewer is
		// refused before any substring runs. The sixty characters parsed from nPos stop twelve
		// characters before the end, so the status word is never parsed.
		int nPos = sRespData.length() - 68 - 4;
		if (nPos <= 0){
			System.out.println("The card is back in length Err! APDU:" + APDU);
			return false;
		}

        // 卡 发卡公司代码
        cardInfo.setCardHairpin(sRespData.substring(nPos, nPos+=4));
        // 卡 发行城市代码
        cardInfo.setCardCity(sRespData.substring(nPos, nPos+=4));
        // 卡 行业代码
        cardInfo.setCardHyNo(sRespData.substring(nPos, nPos+=4));
        // 跳过1字节
        nPos += 2;
        // 卡 押金     1字节    FF按00处理
        String amt = sRespData.substring(nPos, nPos+=2);
        amt = "FF".equals(amt) ? "00" : amt;
        // Integer.parseInt reads the two characters in base 10 and the result is scaled by 100, so
        // 05 yields 500.
        cardInfo.setCardDeposit(String.valueOf(Integer.parseInt(amt)*100));
        // 卡 状态              1字节
        cardInfo.setCardState(sRespData.substring(nPos, nPos+=2));
        // 卡 版本号              1字节
        cardInfo.setCardVer(sRespData.substring(nPos, nPos+=2));
        // 卡 制造商信息         2字节（跳过）
        nPos += 4;
        // 卡号：前4字节原样，后4字节按十六进制转十进制并左补0至8位
        cardInfo.setCardNo(sRespData.substring(nPos, nPos+=8) + flushLeft('0', 8, String.valueOf(Integer.parseInt(sRespData.substring(nPos, nPos+=8), 16))));
        // 启用日期 yyyyMMdd  4字节
        cardInfo.setCardSaleDate(sRespData.substring(nPos, nPos+=8));
        // 卡 有效截止日期 	4字节
        cardInfo.setCardExpDate(sRespData.substring(nPos, nPos+=8));
        // 卡 类型(卡制式)  	2字节
        cardInfo.setCardType(sRespData.substring(nPos, nPos+=4));

		// 读卡余额
		APDU = Apdus.READ_BALANCE;
		if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)) return false;
        // Everything except the last four characters (the status word) is read as one hex number,
        // so 000003E89000 gives 1000.
        cardInfo.setCardBal(String.valueOf(Long.parseLong(sRespData.substring(0, sRespData.length()-4), 16)));

		return true;
	}

	/**
	 * Accepts only a positive amount and a terminal number of exactly 12 characters before sending
	 * anything to the card.
	 */
	public boolean consumeCardInit(int nConsumeAmt , String sConsumeTermNo){
        // 检查交易金额和终端交易序号的正确性
        if((nConsumeAmt <= 0) || (sConsumeTermNo.length() != 12) ){
            Log.e(TAG, "输入参数错误！");
            return false;
        }

        // 用APDU选择应用（选择城市公交借记卡）
        if(!restCard()){
            Log.e(TAG, "卡片复位失败!");
            return false;
        }

        // 选择MF
        String APDU = Apdus.READ_3F01;
        if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)) return false;

        int nPos = sRespData.length() - 68 - 4;
        if (nPos <= 0) return false;

        return false;
    }

    /**
     * Runs reset, select and key check in that order, stopping at the first failure, and then
     * sends the load initialisation command that carries the amount and the 12-character terminal
     * number.
     */
    public boolean rechargeCardInit(int nRechargeAmt, String sRechargeTermNo){
        // 检查交易金额和终端交易序号的正确性
        if((nRechargeAmt <= 0) || (sRechargeTermNo.length() != 12)){
            System.out.println("Incoming parameter Err! nRechargeAmt:" + nRechargeAmt + " sRechargeTermNo:" + sRechargeTermNo);
            return false;
        }

        // 卡片复位
        if(!restCard()){
            System.out.println("RestCard Err!");
            return false;
        }

        // 选择MF
        String APDU = Apdus.READ_3F01;
        if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)){
            System.out.println("sendApdu Err! APDU:" + APDU);
            return false;
        }

        int nPos = sRespData.length() - 68 - 4;
        if (nPos <= 0){
            System.out.println("The card is back in length Err! APDU:" + APDU);
            return false;
        }

        // 密钥校验
        APDU = Apdus.VALID_00PIN;
        if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)){
            System.out.println("sendApdu Err! APDU:" + APDU);
            return false;
        }

        // 获取MAC1
        APDU = "805000" +"02"+"0B"+"01"+  flushLeft('0',8, Integer.toHexString(nRechargeAmt)) +  sRechargeTermNo;

        // The amount is written in hex and left-padded to eight digits, so 1000 appears in the
        // command as 000003e8.
        if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)){
            System.out.println("sendApdu Err! APDU:" + APDU);
            return false;
        }

        // Characters 0-8 hold the old balance and 8-12 the counter, both converted from hex to
        // decimal. Characters 16-24 hold the random and 24-32 hold MAC1, both kept as hex.
        // Characters 12-16 are not read.
        cardInfo.setRechargeBefBal(String.valueOf(Integer.parseInt(sRespData.substring(0, 8), 16)));
        cardInfo.setRechargeCardCnt(String.valueOf( Integer.parseInt(sRespData.substring(8, 12), 16)));
        cardInfo.setRechargeCardRand(sRespData.substring(16, 24));
        cardInfo.setRechargeMac1(sRespData.substring(24, 32));

        return true;
    }
    /**
     * 圈存：向卡片发送充值时间和MAC2，成功后记录卡片返回的TAC
     * @param sRechargeTime 充值时间YYYYMMDDHHMISS
     * @param sRechargeMac2 MAC2
     * @return
     */
	public boolean rechargeCardDo(String sRechargeTime, String sRechargeMac2){
        // The 14-character time and the 8-character MAC2 make 22 hex characters, or 11 bytes of
        // command data. No reset or select is sent here, so the command acts on whatever card
        // state the earlier commands on this connection left.
        if((sRechargeTime.length() != 14) || (sRechargeMac2.length() != 8)){
            System.out.println("Incoming parameter Err! sRechargeTime:" + sRechargeTime + " sRechargeMac2:" + sRechargeMac2);
            return false;
        }
        String sAPDU = "805200000B" + sRechargeTime + sRechargeMac2;
        if(!sendApdu(sAPDU,Apdus.DEFAULT_EXPECT_CODE)){
            System.out.println("sendApdu Err! APDU:" + sAPDU);
            return false;
        }
        // 卡片TAC
        cardInfo.setRechargeTAC(sRespData.substring(0, 8));
        return true;
    }

    /**
     * Reads the load log and then sends a follow-up command built from that log's characters 18-20
     * and 0-4. The load time is copied before the follow-up because its reply replaces sRespData,
     * and the TAC then comes from characters 8-16 of the follow-up reply.
     */
    public boolean checkRechargeResult(){

        // 用APDU选择应用（选择城市公交借记卡）
        if(!restCard()){
            System.out.println("RestCard Err!");
            return false;
        }

        // 选择MF
        String APDU = Apdus.READ_3F01;
        if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)){
            System.out.println("sendApdu Err! APDU:" + APDU);
            return false;
        }

		// 读取圈存LOG文件
		APDU = Apdus.AFTER_RECHARGE_RECORD;
		if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)){
            System.out.println("sendApdu Err! APDU:" + APDU);
            return false;
        }

        // When the status byte before the last is 61, a further 00C00000 command is sent with the
        // reply's second byte appended, and its reply replaces the one sliced below.
        if("61".equals(sRespData.substring(sRespData.length()-4, sRespData.length()-2))){
            APDU = "00C00000" +  sRespData.substring(2, 4);
            if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)){
                System.out.println("sendApdu Err! APDU:" + APDU);
                return false;
            }
        }

        cardInfo.setRechargeTime(sRespData.substring(32, 46));

        //		卡片修改圈存记录文件
        APDU = "805A00" + sRespData.substring(18, 20) + "02" + sRespData.substring(0, 4);
        if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)){
            System.out.println("sendApdu Err! APDU:" + APDU);
            return false;
        }

        if("61".equals(sRespData.substring(sRespData.length()-4, sRespData.length()-2))){
            APDU = "00C00000" +  sRespData.substring(2, 4);
            if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)){
                System.out.println("sendApdu Err! APDU:" + APDU);
                return false;
            }
        }

        cardInfo.setRechargeTAC(sRespData.substring(8, 16));
        return true;
    }

    /**
     * 读取最近10条交易记录
     */
    public boolean readCardRecords() {

        // 保存10条交易记录
        LinkedHashMap<String, String> recordsMap = new LinkedHashMap<String, String>();

        // Record numbers are written as two hex digits, so record 10 is sent as 0a; a failed read
        // is skipped and the loop continues.
        for (int i = 1; i <= 10; i++){
            String APDU = "00B2" + flushLeft('0', 2, Integer.toHexString(i)) +"C417";
            if(!sendApdu(APDU,Apdus.DEFAULT_EXPECT_CODE)){
                System.out.println("sendApdu Err! APDU:" + APDU);
                continue;
            }
            recordsMap.put(String.valueOf(i), sRespData);
        }

        // Only a non-empty result replaces the stored map, so if all ten reads fail the previous
        // map stays and the method still returns true.
        if(recordsMap.size()>0){
            cardInfo.setRecordsMap(recordsMap);
        }

        return true;
    }

    public boolean checkRldWhenError(String rechargeTime){
        // 如果刷卡失败，检查充值是否成功
        // 最多检查三次
        int nCount = 0;
        // nCount counts failed checks only: a pass on the second try leaves it at 1, while three
        // failures end the loop at 3 and the method returns false.
        while( (nCount < 3) && !checkRechargeResult() ){
            nCount++;
        }

        if(nCount >= 3){
            return false;
        }

        // 时间校验
        if(!rechargeTime.equals(cardInfo.getRechargeTime())){
            // A successful read still fails here when the card's logged load time differs from the
            // time passed in.
            return false;
        }
        /*
         * 校验成功
         */
        return true;
    }



    /**
	 * APDU发送
	 * @param APDU
	 * @param SW
	 * @return
	 */
	public boolean sendApdu(String APDU, String SW) {
		// Clearing first means a failed transceive leaves an empty reply, which the check below
		// turns into false, so the previous command's data is not left in place.
		sRespData = "";
		// SW must be exactly four hex characters (one status word), because success is judged only
		// by whether the whole reply ends with it.
		if ((APDU.length() <= 0) || (SW.length() != 4)) {
			Log.e(TAG, "输入参数错误！");
			return false;
		}
		Log.i(TAG,"[APDU]:"+APDU);
		try {
			sRespData = StringUtil.bytesToHexString(isodep.transceive(StringUtil.hexStringToBytes(APDU))).toUpperCase();
			Log.i(TAG,"[RESP]:"+sRespData);

		} catch (IOException e) {
			e.printStackTrace();
		}

		if(sRespData == null || sRespData.length() <= 0  ||!sRespData.endsWith(SW)){
			return false;
		}
		return true;
	}


	/**
	 * 左侧补齐字符至指定长度
	 * @param ac
	 * @param nsize
	 * @param s
	 * @return
	 */
	public String flushLeft(char ac, long nsize, String s)  {
		String str =  "";
		// Pads on the left with ac up to nsize characters, so flushLeft('0', 8, "123") gives
		// 00000123; a string that is already longer is returned unchanged.
		if (s.length() <= nsize) {
			for (int i = 0; i < (nsize - s.length()); i++) {
				str +=ac;
			}
		}
		str += s;
		return str;
	}
}
