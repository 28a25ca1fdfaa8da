/*
 * Carries the card values read when a consume operation is initialised, all as strings behind
 * null-to-empty getters and setters, with no checks on content; the class is final and
 * Serializable.
 */
package com.lanvavik.hcykt.cardsdk.model;

import java.io.Serializable;

/**
 * 消费扣款初始化信息
 */
public final class CardConsumeInitModel implements Serializable {
    /**
     * Same null rule as the other models: each setter stores "" for null, and each getter returns
     * "" for a field that is still null.
     */
    private String cardAts;
    private String cardDeposit;
    private String cardRandomNo;
    private String cardCnt;
    /**
     * The balance before the operation is text, so the caller must parse it; an empty value from
     * the getter cannot show whether the field was never set or was set to null.
     */
    private String cardBefBalance;
    private String cardDivdata;

    public String getCardAts() {
        return cardAts == null ? "" : cardAts;
    }

    public void setCardAts(String cardAts) {
        this.cardAts = cardAts == null ? "" : cardAts;
    }

    public String getCardDeposit() {
        return cardDeposit == null ? "" : cardDeposit;
    }

    public void setCardDeposit(String cardDeposit) {
        this.cardDeposit = cardDeposit == null ? "" : cardDeposit;
    }

    public String getCardRandomNo() {
        return cardRandomNo == null ? "" : cardRandomNo;
    }

    public void setCardRandomNo(String cardRandomNo) {
        this.cardRandomNo = cardRandomNo == null ? "" : cardRandomNo;
    }

    public String getCardCnt() {
        return cardCnt == null ? "" : cardCnt;
    }

    public void setCardCnt(String cardCnt) {
        this.cardCnt = cardCnt == null ? "" : cardCnt;
    }

    public String getCardBefBalance() {
        return cardBefBalance == null ? "" : cardBefBalance;
    }

    public void setCardBefBalance(String cardBefBalance) {
        this.cardBefBalance = cardBefBalance == null ? "" : cardBefBalance;
    }

    public String getCardDivdata() {
        return cardDivdata == null ? "" : cardDivdata;
    }

    public void setCardDivdata(String cardDivdata) {
        this.cardDivdata = cardDivdata == null ? "" : cardDivdata;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so an unset field prints as null here even though its getter
        // would return "".
        return "CardConsumeInitModel{" +
                "cardAts='" + cardAts + '\'' +
                ", cardDeposit='" + cardDeposit + '\'' +
                ", cardRandomNo='" + cardRandomNo + '\'' +
                ", cardCnt='" + cardCnt + '\'' +
                ", cardBefBalance='" + cardBefBalance + '\'' +
                ", cardDivdata='" + cardDivdata + '\'' +
                '}';
    }
}
