/*
 * Holds the values of a consume result as five strings; each setter stores "" for null and each
 * getter returns "" when unset. Unlike the init models it is neither final nor Serializable, so it
 * can be subclassed, and Java serialization throws NotSerializableException for it.
 */
package com.lanvavik.hcykt.cardsdk.model;

/**
 * 消费扣款
 */
public class CardConsumeModel {
    /**
     * Every field, settdate included, is text, so any date or amount format is whatever the setter
     * received.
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
        // Direct field reads: an unset field shows as null here even though its getter returns "".
        return "CardConsumeModel{" +
                "settdate='" + settdate + '\'' +
                ", authseq='" + authseq + '\'' +
                ", cardcnt='" + cardcnt + '\'' +
                ", befbalance='" + befbalance + '\'' +
                ", tac='" + tac + '\'' +
                '}';
    }
}
