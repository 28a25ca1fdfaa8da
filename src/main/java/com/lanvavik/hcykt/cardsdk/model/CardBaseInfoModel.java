/*
 * Holds one card's basic data as strings, filled through setters and read back through getters,
 * with no parsing or checking of content. Each private field stays non-null once its setter runs,
 * because a null argument is stored as an empty string. Each getter also turns a never-set null
 * into an empty string, so callers reading through getters never see null. The class is final and
 * Serializable, and its two public fields, isSuccess and cardList, sit outside this getter and
 * setter scheme.
 */
package com.lanvavik.hcykt.cardsdk.model;

import java.io.Serializable;

/**
 * 卡基本资料部分
 */
public final class CardBaseInfoModel implements Serializable {
    /**
     * Every private field from here to cardInterFlag is raw text with no numeric or date type, so
     * balances and dates keep exactly the text the caller set, leading zeros included.
     */
    private String  cardAts;
    private String  cardOriginNo;
    private String  cardNo;
    private String  cardCity;
    private String  cardHyNo;
    private String  cardDeposit;
    /**
     * The balance is a String, so any arithmetic needs the caller to parse it, and the empty
     * string a getter returns for an unset field would fail a numeric parse such as
     * Integer.parseInt.
     */
    private String  cardBal;
    private String  cardOriginBal;
    private String  cardState;
    private String  cardSaleDate;
    private String  cardExpDate;
    private String  cardType;
    private String  cardHairpin;
    private String  cardVer;
    private String  cardInterFlag;
    /**
     * Public and not normalised: it defaults to false, is read and written directly, and is not
     * part of toString.
     */
    public boolean isSuccess;
    /**
     * Public with no accessor, so unlike the private fields it can be null when read; it is also
     * left out of toString.
     */
    public String  cardList;

    public String getCardAts() {
        // The null check on read covers fields whose setter was never called; a fresh instance
        // returns "" here, not null.
        return cardAts == null ? "" : cardAts;
    }

    public void setCardAts(String cardAts) {
        // A null argument is stored as "", while any non-null value, even a blank one, is kept
        // exactly as given.
        this.cardAts = cardAts == null ? "" : cardAts;
    }

    public String getCardOriginNo() {
        return cardOriginNo == null ? "" : cardOriginNo;
    }

    public void setCardOriginNo(String cardOriginNo) {
        this.cardOriginNo = cardOriginNo == null ? "" : cardOriginNo;
    }

    public String getCardNo() {
        return cardNo == null ? "" : cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo == null ? "" : cardNo;
    }

    public String getCardCity() {
        return cardCity == null ? "" : cardCity;
    }

    public void setCardCity(String cardCity) {
        this.cardCity = cardCity == null ? "" : cardCity;
    }

    public String getCardHyNo() {
        return cardHyNo == null ? "" : cardHyNo;
    }

    public void setCardHyNo(String cardHyNo) {
        this.cardHyNo = cardHyNo == null ? "" : cardHyNo;
    }

    public String getCardDeposit() {
        return cardDeposit == null ? "" : cardDeposit;
    }

    public void setCardDeposit(String cardDeposit) {
        this.cardDeposit = cardDeposit == null ? "" : cardDeposit;
    }

    public String getCardBal() {
        return cardBal == null ? "" : cardBal;
    }

    public void setCardBal(String cardBal) {
        this.cardBal = cardBal == null ? "" : cardBal;
    }

    public String getCardOriginBal() {
        return cardOriginBal == null ? "" : cardOriginBal;
    }

    public void setCardOriginBal(String cardOriginBal) {
        this.cardOriginBal = cardOriginBal == null ? "" : cardOriginBal;
    }

    public String getCardState() {
        return cardState == null ? "" : cardState;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState == null ? "" : cardState;
    }

    public String getCardSaleDate() {
        return cardSaleDate == null ? "" : cardSaleDate;
    }

    public void setCardSaleDate(String cardSaleDate) {
        this.cardSaleDate = cardSaleDate == null ? "" : cardSaleDate;
    }

    public String getCardExpDate() {
        return cardExpDate == null ? "" : cardExpDate;
    }

    public void setCardExpDate(String cardExpDate) {
        this.cardExpDate = cardExpDate == null ? "" : cardExpDate;
    }

    public String getCardType() {
        return cardType == null ? "" : cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType == null ? "" : cardType;
    }

    public String getCardHairpin() {
        return cardHairpin == null ? "" : cardHairpin;
    }

    public void setCardHairpin(String cardHairpin) {
        this.cardHairpin = cardHairpin == null ? "" : cardHairpin;
    }

    public String getCardVer() {
        return cardVer == null ? "" : cardVer;
    }

    public void setCardVer(String cardVer) {
        this.cardVer = cardVer == null ? "" : cardVer;
    }

    public String getCardInterFlag() {
        return cardInterFlag == null ? "" : cardInterFlag;
    }

    public void setCardInterFlag(String cardInterFlag) {
        this.cardInterFlag = cardInterFlag == null ? "" : cardInterFlag;
    }

    @Override
    public String toString() {
        // Fields are concatenated directly rather than through the getters, so a field never set
        // prints as cardAts='null' while one set to null prints as cardAts=''.
        return "CardBaseInfoModel{" +
                "cardAts='" + cardAts + '\'' +
                ", cardOriginNo='" + cardOriginNo + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardCity='" + cardCity + '\'' +
                ", cardHyNo='" + cardHyNo + '\'' +
                ", cardDeposit='" + cardDeposit + '\'' +
                ", cardBal='" + cardBal + '\'' +
                ", cardOriginBal='" + cardOriginBal + '\'' +
                ", cardState='" + cardState + '\'' +
                ", cardSaleDate='" + cardSaleDate + '\'' +
                ", cardExpDate='" + cardExpDate + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardHairpin='" + cardHairpin + '\'' +
                ", cardVer='" + cardVer + '\'' +
                ", cardInterFlag='" + cardInterFlag + '\'' +
                '}';
    }
}
