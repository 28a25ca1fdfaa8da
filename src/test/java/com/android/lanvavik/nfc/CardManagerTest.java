/*
 * Robolectric tests for CardManager's card reading. IsoDep cards reply with queued hex strings in
 * order; in the first test a shadow also records every APDU sent. That test scripts a whole read
 * and checks the parsed card fields, the one trade record and the READ RECORD commands. The other
 * tests check the early stop when the deposit read fails, status-word trimming in selectFile, and
 * how buildResult joins its parts.
 */
package com.android.lanvavik.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.android.lanvavik.nfc.form.CardBaseInfo;
import com.android.lanvavik.nfc.form.CardTradeDtl;
import com.lanvavik.hcykt.Cards;
import com.lanvavik.hcykt.Cards.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardManagerTest {
    /**
     * Mirrors the separator that buildResult puts between parts.
     */
    static final String SP = "<br/><img src=\"spliter\"/><br/>";

    @Test
    @Config(shadows = Card.class)
    public void readCardReadsDepositNumberBalanceAndRecords() throws Exception {
        // got and replies are static, so both are cleared to drop state left over from other runs.
        Card.got.clear();
        String file15 = "0000000000000000" + "01" + "000000" + "31500000" + "000004D2" + "9000";
        String record = "0012" + "000000" + "000001F4" + "06" + "000000000001" + "20240102" + "030405" + "9000";
        Card.replies.clear();
        // Fifteen replies: the record is the sixth and answers READ RECORD 1, and the nine 6A83
        // replies answer reads 2 to 10.
        Collections.addAll(Card.replies, "9000", "059000", "9000", file15, "000003E89000",
                record, "6A83", "6A83", "6A83", "6A83", "6A83", "6A83", "6A83", "6A83", "6A83");
        CardBaseInfo info = CardManager.readCard(Cards.card());
        assertEquals("05", info.getCardDeposit());
        // 31500000 is kept as is, and 000004D2 becomes decimal 1234 left-padded to eight digits.
        assertEquals("3150000000001234", info.getCardNo());
        assertEquals("01", info.getCardStatus());
        assertEquals("1000", info.getCardSrc());
        assertEquals("示例发卡运营单位", info.getCardIssueDesc());
        // Only one record is kept because the other nine reads ended in 6A83.
        assertEquals(1, info.getCardTradeDtls().size());
        CardTradeDtl d = info.getCardTradeDtls().get(0);
        // Serial 0012 in hex is 18 in decimal, and the amount 000001F4 is 500.
        assertEquals("18", d.getTradeSerial());
        assertEquals("500", d.getTradeAmount());
        assertEquals("06", d.getTradeType());
        assertEquals("000000000001", d.getTradeTerminal());
        assertEquals("20240102", d.getTradeDate());
        assertEquals("030405", d.getTradeTime());
        // READ RECORD numbers records from 1: records 1 to 10 of SFI 18
        assertEquals("00B201C400", Card.got.get(5));
        // P2 C4 is SFI 18 hex shifted left by three (C0) with 4 added; 0A is record 10.
        assertEquals("00B20AC400", Card.got.get(14));
    }

    @Test
    public void readCardStopsWhenDepositReadFails() throws Exception {
        // The second reply, 6A82, ends the read before deposit and number are filled.
        CardBaseInfo info = CardManager.readCard(Cards.card("9000", "6A82"));
        assertNull(info.getCardDeposit());
        assertNull(info.getCardNo());
    }

    @Test
    public void selectFileCutsTheStatusWord() throws Exception {
        // Data is returned without its status word on 9000, and as empty text otherwise.
        assertEquals("010203", CardManager.selectFile(Cards.card("0102039000"), "15"));
        assertEquals("", CardManager.selectFile(Cards.card("6A82"), "15"));
    }

    @Test
    public void buildResultJoinsThePresentParts() {
        assertNull(CardManager.buildResult(null, "c", "l", "i"));
        // A null title gives null whatever the other parts are; a null part is skipped, and the
        // rest are joined by SP.
        assertEquals("<br/><b>T</b>" + SP + "c" + SP + "i<br/><br/>", CardManager.buildResult("T", "c", null, "i"));
    }
}
