/*
 * Holds one card's descriptive data as string fields plus a list of trade detail entries, each
 * read and written only through plain getters and setters with no checks. The static part supplies
 * shared constants for issuer codes and chip types, and a lookup table from issuer code to issuer
 * name that is filled once when the class loads.
 */
package com.android.lanvavik.nfc.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardBaseInfo {

    /**
     * Fallback issuer label for codes with no entry in cardCityMap; nothing in this class applies
     * it, so callers must choose it themselves.
     */
    public static String CARDISSUE_UNKNOWN = "未知卡公司";
    /**
     * Both issuer-code constants hold the same string, so looking up either one in cardCityMap
     * reaches the single entry put in the static block.
     */
    public static String CARDISSUECODE_SELF_HEB = "1500";
    public static String CARDISSUECODE_HEB = "1500";
    /**
     * Chip type codes kept as strings, so a value from getChipType has to be compared to them with
     * equals, not with ==.
     */
    public static String CHIPTYPE_CPU = "1";
    public static String CHIPTYPE_M1 = "3";
    public static String CARDBASEINFOJSONSTR = "CARDBASEINFOJSONSTR";
    /**
     * Shared by every instance and not final; the static block runs only once, so any later put by
     * other code changes the table for all callers.
     */
    public static Map<String, String> cardCityMap = new HashMap<String, String>();
    static {
        cardCityMap.put(CARDISSUECODE_HEB, "示例发卡运营单位");
    }
    /**芯片类型**/
    private String chipType;
    /**卡状态**/
    private String cardStatus;
    /**卡片押金**/
    private String cardDeposit;
    /**卡号**/
    private String cardNo;
    /**卡数据**/
    private String cardSrc;
    /**卡类型**/
    private String cardType;
    /**交易明细**/
    private String cardTradedtl;
    /**卡标准**/
    private String cardStandard;
    /**发卡公司**/
    private String cardIssue;
    /**交易明细**/
    private List<CardTradeDtl> cardTradeDtls;
    /**发卡公司描述**/
    private String cardIssueDesc;

    public String getCardDeposit() {
        return cardDeposit;
    }

    public void setCardDeposit(String cardDeposit) {
        this.cardDeposit = cardDeposit;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getChipType() {
        return chipType;
    }

    public void setChipType(String chipType) {
        this.chipType = chipType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardSrc() {
        return cardSrc;
    }

    public void setCardSrc(String cardSrc) {
        this.cardSrc = cardSrc;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTradedtl() {
        return cardTradedtl;
    }

    public void setCardTradedtl(String cardTradedtl) {
        this.cardTradedtl = cardTradedtl;
    }

    public String getCardStandard() {
        return cardStandard;
    }

    public void setCardStandard(String cardStandard) {
        this.cardStandard = cardStandard;
    }

    public String getCardIssue() {
        return cardIssue;
    }

    public void setCardIssue(String cardIssue) {
        this.cardIssue = cardIssue;
    }

    public List<CardTradeDtl> getCardTradeDtls() {
        return cardTradeDtls;
    }

    public void setCardTradeDtls(List<CardTradeDtl> cardTradeDtls) {
        this.cardTradeDtls = cardTradeDtls;
    }

    public String getCardIssueDesc() {
        return cardIssueDesc;
    }

    public void setCardIssueDesc(String cardIssueDesc) {
        this.cardIssueDesc = cardIssueDesc;
    }
}
