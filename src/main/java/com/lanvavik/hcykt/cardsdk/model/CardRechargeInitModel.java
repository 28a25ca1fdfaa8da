/*
 * Holds card values from a recharge initialisation as six strings in a final, Serializable class,
 * with the same null handling as the other models: setters store "" for null and getters return ""
 * for a field never set. No field is parsed or length-checked, so each value keeps exactly the
 * text given.
 */
package com.lanvavik.hcykt.cardsdk.model;

import java.io.Serializable;

/**
 * 卡充值初始化数据
 */
public final class CardRechargeInitModel implements Serializable {
    private String cardcsn;
    private String deposit;
    private String cardrand;
    /**
     * cardcnt and befbalance are text, so a count or balance needs parsing by the caller, and the
     * getter's "" cannot be told apart from a value explicitly set to null.
     */
    private String cardcnt;
    private String befbalance;
    private String mac1;

    public String getCardcsn() {
        return cardcsn == null ? "" : cardcsn;
    }

    public void setCardcsn(String cardcsn) {
        // For example, setCardcsn(null) followed by getCardcsn() gives "", and toString then shows
        // cardcsn=''.
        this.cardcsn = cardcsn == null ? "" : cardcsn;
    }

    public String getDeposit() {
        return deposit == null ? "" : deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit == null ? "" : deposit;
    }

    public String getCardrand() {
        return cardrand == null ? "" : cardrand;
    }

    public void setCardrand(String cardrand) {
        this.cardrand = cardrand == null ? "" : cardrand;
    }

    public String getCardcnt() {
        return cardcnt == null ? "" : cardcnt;
    }

    public void setCardcnt(String cardcnt) {
        this.cardcnt = cardcnt == null ? "" : cardcnt;
    }

    public String getBefbalance() {
        return befbalance == null ? "" : befbalance;
    }

    public void setBefbalance(String befbalance) {
        this.befbalance = befbalance == null ? "" : befbalance;
    }

    public String getMac1() {
        return mac1 == null ? "" : mac1;
    }

    public void setMac1(String mac1) {
        this.mac1 = mac1 == null ? "" : mac1;
    }

    @Override
    public String toString() {
        // Fields are read directly, so one that was never set prints as null.
        return "CardRechargeInitModel{" +
                "cardcsn='" + cardcsn + '\'' +
                ", deposit='" + deposit + '\'' +
                ", cardrand='" + cardrand + '\'' +
                ", cardcnt='" + cardcnt + '\'' +
                ", befbalance='" + befbalance + '\'' +
                ", mac1='" + mac1 + '\'' +
                '}';
    }
}
