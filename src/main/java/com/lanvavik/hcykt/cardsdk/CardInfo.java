/*
 * Carries the results of the card commands run by CardUtil. These are the identity and account
 * fields from the basic read, the working values of a recharge (balance before, counter, random,
 * MAC1, time, TAC) and up to ten raw record replies. Every value is kept as a String exactly as
 * CardUtil formats it, and this class does no parsing or checking.
 */
package com.lanvavik.hcykt.cardsdk;

import java.util.LinkedHashMap;

/**
 * 基本信息
 */
public class CardInfo {
	/** 卡原始信息 **/
	private String cardAts;
	/** 城市卡卡号 **/
	private String cardNo;
	/** 城市代码 **/
	private String cardCity;
	/** 行业代码 **/
	private String cardHyNo;
	/** 卡押金 **/
	private String cardDeposit;
	/** 卡余额 **/
	private String cardBal;
	/** 卡状态 **/
	private String cardState;
	/** 启用日期 **/
	private String cardSaleDate;
	/** 有效期 **/
	private String cardExpDate;
	/** 卡类型 **/
	private String cardType;
	/** 卡发行方代码 **/
	private String cardHairpin;
	/** 卡版本 **/
	private String cardVer;
	/**城市卡互通状态标志**/
	private String cardInterFlag;

	/** 充值流程-充值前卡余额 **/
	private String rechargeBefBal;
	/** 充值流程-卡交易序列号 **/
	private String rechargeCardCnt;
	/** 充值流程-圈存随机数 **/
	private String rechargeCardRand;
	/** 充值流程-圈存MAC1 **/
	private String rechargeMac1;
	/** 充值流程-圈存时间 **/
	private String rechargeTime;
	/** 充值流程-圈存TAC **/
	private String rechargeTAC;
	/**最近10条交易记录**/
	private LinkedHashMap<String, String> recordsMap;

	public String getCardAts() {
		return cardAts;
	}
	public void setCardAts(String cardAts) {
		this.cardAts = cardAts;
	}
	/**
	 * As filled by CardUtil, eight hex characters kept as read, followed by eight decimal digits
	 * converted from the next eight hex characters.
	 */
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getCardCity() {
		return cardCity;
	}
	public void setCardCity(String cardCity) {
		this.cardCity = cardCity;
	}
	public String getCardHyNo() {
		return cardHyNo;
	}
	public void setCardHyNo(String cardHyNo) {
		this.cardHyNo = cardHyNo;
	}
	/**
	 * CardUtil stores the deposit byte, read as a decimal number, times 100: a byte of 05 becomes
	 * 500, and FF becomes 0.
	 */
	public String getCardDeposit() {
		return cardDeposit;
	}
	public void setCardDeposit(String cardDeposit) {
		this.cardDeposit = cardDeposit;
	}
	/**
	 * Decimal text of the hex balance the card returned; for example, 000003E8 becomes 1000.
	 */
	public String getCardBal() {
		return cardBal;
	}
	public void setCardBal(String cardBal) {
		this.cardBal = cardBal;
	}
	public String getCardState() {
		return cardState;
	}
	public void setCardState(String cardState) {
		this.cardState = cardState;
	}
	public String getCardSaleDate() {
		return cardSaleDate;
	}
	public void setCardSaleDate(String cardSaleDate) {
		this.cardSaleDate = cardSaleDate;
	}
	public String getCardExpDate() {
		return cardExpDate;
	}
	public void setCardExpDate(String cardExpDate) {
		this.cardExpDate = cardExpDate;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardHairpin() {
		return cardHairpin;
	}
	public void setCardHairpin(String cardHairpin) {
		this.cardHairpin = cardHairpin;
	}
	public String getCardVer() {
		return cardVer;
	}
	public void setCardVer(String cardVer) {
		this.cardVer = cardVer;
	}
	public String getCardInterFlag() {
		return cardInterFlag;
	}
	public void setCardInterFlag(String cardInterFlag) {
		this.cardInterFlag = cardInterFlag;
	}
	/**
	 * Set by rechargeCardInit from the first eight hex characters of its reply, converted to
	 * decimal.
	 */
	public String getRechargeBefBal() {
		return rechargeBefBal;
	}
	public void setRechargeBefBal(String rechargeBefBal) {
		this.rechargeBefBal = rechargeBefBal;
	}
	public String getRechargeCardCnt() {
		return rechargeCardCnt;
	}
	public void setRechargeCardCnt(String rechargeCardCnt) {
		this.rechargeCardCnt = rechargeCardCnt;
	}
	public String getRechargeCardRand() {
		return rechargeCardRand;
	}
	public void setRechargeCardRand(String rechargeCardRand) {
		this.rechargeCardRand = rechargeCardRand;
	}
	/**
	 * Eight hex characters copied unchanged from the rechargeCardInit reply, like the random value
	 * set just above.
	 */
	public String getRechargeMac1() {
		return rechargeMac1;
	}
	public void setRechargeMac1(String rechargeMac1) {
		this.rechargeMac1 = rechargeMac1;
	}
	public String getRechargeTAC() {
		return rechargeTAC;
	}
	public void setRechargeTAC(String rechargeTAC) {
		this.rechargeTAC = rechargeTAC;
	}
	/**
	 * Fourteen characters, which checkRldWhenError compares with equals against the time its
	 * caller passes in.
	 */
	public String getRechargeTime() {
		return rechargeTime;
	}
	public void setRechargeTime(String rechargeTime) {
		this.rechargeTime = rechargeTime;
	}

	/**
	 * With no map set, each call returns a new empty map that is not stored, so entries put into
	 * it are lost. The keys CardUtil sets are the record numbers 1 to 10 in decimal, and each
	 * value is a raw reply that includes its status word.
	 */
	public LinkedHashMap<String, String> getRecordsMap() {
        if(recordsMap == null){
            return new LinkedHashMap<String, String>();
        }
        return recordsMap;
    }

    public void setRecordsMap(LinkedHashMap<String, String> recordsMap) {
        this.recordsMap = recordsMap;
    }
}
