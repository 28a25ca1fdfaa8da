/*
 * Tests OperCardTool through Script, an IHardwareHelper that gives hex replies in order and logs
 * every APDU sent. The tests check the balance check after a recharge, the read–verify–write order
 * of writeRechargeRecord and its stop on failure, record parsing by type, and that consume and
 * recharge init carry file 05 and its deposit. They also check that bad amounts, terminals, times
 * or MACs are refused before any APDU goes out.
 */
package com.lanvavik.hcykt.cardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvavik.hcykt.Cards.Script;
import com.lanvavik.hcykt.cardsdk.model.CardConsumeInitModel;
import com.lanvavik.hcykt.cardsdk.model.CardRechargeInitModel;
import com.lanvavik.hcykt.cardsdk.model.CardRechargeModel;
import com.lanvavik.hcykt.cardsdk.model.CardTradeRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperCardToolTest {
    /** serial 0012, overdraft, amount 000001F4 (500), type, terminal, 20240102 030405 */
    static String record(String type) {
        return "0012" + "000000" + "000001F4" + type + "000000000001" + "20240102" + "030405" + "9000";
    }

    /** File 05: issuer 1500, city 2200, trade 0001, a byte, deposit 05, then more data. */
    static final String FILE05 = "1500220000010005" + "3150000000000001";

    /** readCardBaseInfo's nine replies (file 05 the 4th, balance 1000 the 6th), then these. */
    static Script baseInfoThen(String... more) {
        // readCardBaseInfo takes exactly these nine replies, so the replies in more answer the
        // init under test.
        List<String> r = new ArrayList<>(Arrays.asList("9000", "9000", "31500012349000", FILE05 + "9000", "9000", "000003E89000", "9000", "9000", "9000"));
        r.addAll(Arrays.asList(more));
        return new Script(r.toArray(new String[0]));
    }

    static CardRechargeModel recharged(String befBalance) {
        CardRechargeModel m = new CardRechargeModel();
        m.setBefbalance(befBalance);
        return m;
    }

    @Test
    public void validRechargeResultComparesCardBalanceWithBeforePlusAmount() {
        // 000005DC is 1500, which equals 1000 plus 500; 000005DB is 1499, one short.
        assertTrue(new OperCardTool(new Script("000005DC9000")).validRechargeResult(recharged("1000"), "500"));
        assertFalse(new OperCardTool(new Script("000005DB9000")).validRechargeResult(recharged("1000"), "500"));
        // The balance is right, but the 6A82 status word makes the check fail.
        assertFalse(new OperCardTool(new Script("000005DC6A82")).validRechargeResult(recharged("1000"), "500"));
        Script untouched = new Script();
        assertFalse(new OperCardTool(untouched).validRechargeResult(null, "500"));
        assertFalse(new OperCardTool(untouched).validRechargeResult(recharged("1000"), ""));
        // A null model or an empty amount returns false before the card is asked anything.
        assertTrue(untouched.sent.isEmpty());
    }

    @Test
    public void writeRechargeRecordReadsChecksConvertedPinAndWrites() {
        Script card = new Script("9000", "9000", "9000");
        new OperCardTool(card).writeRechargeRecord("1234567890123456", "20240102", "030405", "R");
        // digits (PIN + 4163958262438749) mod 10 = 5397415052551195, digits 5 to 16 kept
        assertEquals(Arrays.asList("00B201C417", "0020000106415052551195", "00E200DC1F20240102030405R"), card.sent);
    }

    @Test
    public void writeRechargeRecordStopsAtTheFirstFailedStep() {
        Script card = new Script("9000", "6982");
        new OperCardTool(card).writeRechargeRecord("1234567890123456", "20240102", "030405", "R");
        // The 6982 reply to VERIFY stops the sequence, so the UPDATE RECORD is never sent.
        assertEquals(2, card.sent.size());
    }

    @Test
    public void readCardRecordParsesRecordsAndSkipsFailedOnes() {
        Script card = new Script(record("02"), "6A83", record("09"), "6A83", "6A83", "6A83", "6A83", "6A83", "6A83", "6A83");
        List<CardTradeRecord> records = new OperCardTool(card).readCardRecord();
        // All ten reads are sent even though most of them fail.
        assertEquals(10, card.sent.size());
        assertEquals(2, records.size());
        CardTradeRecord r = records.get(0);
        // The serial 0012 in hex becomes 18, zero-padded to six digits.
        assertEquals("000018", r.getSerial());
        assertEquals("500", r.getMoney());
        // Date and time are joined into one 14-digit value.
        assertEquals("20240102030405", r.getTime());
        // Type 02 maps to 充值 and 09 to 消费.
        assertEquals("充值", r.getType());
        assertEquals("消费", records.get(1).getType());
    }

    @Test
    public void readCardRecordSkipsAnUnknownType() {
        // Type 05 has no mapping, so that record is dropped; the later reads get null from the
        // empty Script.
        assertEquals(1, new OperCardTool(new Script(record("02"), record("05"))).readCardRecord().size());
    }

    @Test
    public void initsCarryTheCardsAtsAndDeposit() throws Exception {
        CardConsumeInitModel consume = new OperCardTool(baseInfoThen("0102030405060708099000", "000003E80005000000010011223344" + "9000"))
                .consumeInit("100", "000000000001");
        // Holds the whole file 05 data, which is the fourth base reply without 9000.
        assertEquals(FILE05, consume.getCardAts());
        assertEquals("05", consume.getCardDeposit());
        CardRechargeInitModel recharge = new OperCardTool(baseInfoThen("9000", "000003E80005000011223344AABBCCDD9000"))
                .rechargeInit("100", "000000000001");
        assertEquals(FILE05, recharge.getCardcsn());
        assertEquals("05", recharge.getDeposit());
    }

    @Test
    public void initsAndRechargeRefuseBadInputWithoutTouchingTheCard() throws Exception {
        Script card = new Script();
        OperCardTool tool = new OperCardTool(card);
        // Amounts of 0 or below, terminals of 4 or 13 characters, a 13-digit time and a
        // 6-character MAC all return null.
        assertNull(tool.consumeInit("0", "000000000001"));
        assertNull(tool.consumeInit("100", "0001"));
        assertNull(tool.rechargeInit("-5", "000000000001"));
        assertNull(tool.rechargeInit("100", "0000000000011"));
        assertNull(tool.recharge(new CardRechargeInitModel(), "6", "2024010203040", "AABBCCDD"));
        assertNull(tool.recharge(new CardRechargeInitModel(), "6", "20240102030405", "AABBCC"));
        // No APDU was sent, so input checks run before any contact with the card.
        assertTrue(card.sent.isEmpty());
    }
}
