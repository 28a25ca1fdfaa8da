/*
 * Holds a recharge result as five strings with the same fields and null handling as
 * CardConsumeModel, but the two classes share no type, so code cannot pass one where the other is
 * expected; it is neither final nor Serializable.
 */
package com.lanvavik.hcykt.cardsdk.model;

/**
 * 卡充值信息
 */

public class CardRechargeModel {
    /**
     * Each getter returns "" for a null field and each setter turns null into "", so settdate and
     * the other fields always read non-null through the accessors.
     */
    private String settdate;
    private String authseq;
    private String cardcnt;
    private String befbalance;
    private String tac;

    public String getSettdate() {
        return settdate == null ? "" : settdate;
    }

    public void setSettdate(String settdate) {
        this.settdate = settdate == null ? "" : settdate;
    }

    public String getAuthseq() {
        return authseq == null ? "" : authseq;
    }

    public void setAuthseq(String authseq) {
        this.authseq = authseq == null ? "" : authseq;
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

    public String getTac() {
        return tac == null ? "" : tac;
    }

    public void setTac(String tac) {
        this.tac = tac == null ? "" : tac;
    }

    @Override
    public String toString() {
        // Unset fields print as null here because the fields are used directly rather than through
        // the getters.
        return "CardRechargeModel{" +
                "settdate='" + settdate + '\'' +
                ", authseq='" + authseq + '\'' +
                ", cardcnt='" + cardcnt + '\'' +
                ", befbalance='" + befbalance + '\'' +
                ", tac='" + tac + '\'' +
                '}';
    }
}
