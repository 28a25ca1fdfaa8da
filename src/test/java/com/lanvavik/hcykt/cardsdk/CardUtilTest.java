/*
 * Robolectric tests for CardUtil, which talks to a card through an IsoDep fed with queued hex
 * replies; each reply is data followed by a status word, and null makes an exchange fail. The
 * tests cover filling the card info from the MF reply and balance, recharge init followed by the
 * do step, checking a load after an error against the last load log's time, and collecting records
 * by record number.
 */
package com.lanvavik.hcykt.cardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvavik.hcykt.Cards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardUtilTest {
    /** 3F01 reply: 1 byte, then issuer 1500, city 2200, trade 0001, skip, deposit 05, state 01, version 02,
     *  skip 2, number 31500000 + 000004D2, dates 20200101 and 20301231, type 0001, 4 unread bytes. */
    static final String MF = "AA" + "1500" + "2200" + "0001" + "00" + "05" + "01" + "02" + "0000"
            + "31500000" + "000004D2" + "20200101" + "20301231" + "0001" + "00000000" + "9000";
    /** A load log record: time 20240102030405 at byte 16. */
    static final String LOG = "0012" + "000000" + "000001F4" + "02" + "000000000001" + "20240102030405" + "9000";

    @Test
    public void readCardInfoFillsCardInfo() throws Exception {
        // The MF data is the third reply and the balance 000003E8 (1000) is the fourth.
        CardUtil u = new CardUtil(Cards.card("9000", "019000", MF, "000003E89000"));
        assertTrue(u.readCardInfo());
        CardInfo i = u.cardInfo;
        assertEquals("1500", i.getCardHairpin());
        assertEquals("2200", i.getCardCity());
        // The deposit byte 05 is reported as 500.
        assertEquals("500", i.getCardDeposit());
        // 31500000 is kept, and 000004D2 becomes 1234 zero-padded to eight digits.
        assertEquals("3150000000001234", i.getCardNo());
        // Of the two dates in MF, the expiry is the second.
        assertEquals("20301231", i.getCardExpDate());
        assertEquals("0001", i.getCardType());
        assertEquals("1000", i.getCardBal());
    }

    @Test
    public void readCardInfoFailsOnShortMfReplyOrFailedSelect() throws Exception {
        // An MF reply with only two data bytes is too short to parse.
        assertFalse(new CardUtil(Cards.card("9000", "019000", "01029000")).readCardInfo());
        assertFalse(new CardUtil(Cards.card("6A82")).readCardInfo());
        // A failed exchange gives false rather than an exception.
        assertFalse(new CardUtil(Cards.card((String) null)).readCardInfo());
    }

    @Test
    public void rechargeCardInitThenDoKeepTheCardsAnswers() throws Exception {
        // Replies in order: select, MF, 9000, the init reply, then the reply rechargeCardDo reads
        // the TAC from.
        CardUtil u = new CardUtil(Cards.card("9000", MF, "9000", "000003E80005000011223344AABBCCDD9000", "CAFEBABE9000"));
        assertTrue(u.rechargeCardInit(100, "000000000001"));
        // The init reply is 000003E8 (balance 1000), then 0005 (count 5), then 0000, which is not
        // checked, then the random 11223344 and MAC1 AABBCCDD.
        assertEquals("1000", u.cardInfo.getRechargeBefBal());
        assertEquals("5", u.cardInfo.getRechargeCardCnt());
        assertEquals("11223344", u.cardInfo.getRechargeCardRand());
        assertEquals("AABBCCDD", u.cardInfo.getRechargeMac1());
        assertTrue(u.rechargeCardDo("20240102030405", "01020304"));
        // The TAC is the data CAFEBABE with 9000 removed.
        assertEquals("CAFEBABE", u.cardInfo.getRechargeTAC());
    }

    @Test
    public void rechargeRefusesBadInputAndFailedSteps() throws Exception {
        CardUtil u = new CardUtil(Cards.card("9000", MF, "6983"));
        // Refused inputs: an amount of 0, a terminal of 4 characters instead of 12, and a 13-digit
        // time.
        assertFalse(u.rechargeCardInit(0, "000000000001"));
        assertFalse(u.rechargeCardInit(100, "0001"));
        assertFalse(u.rechargeCardDo("2024010203040", "01020304"));
        // This call meets 6983 at its third exchange only if the three refusals above took no
        // reply from the queue.
        assertFalse(u.rechargeCardInit(100, "000000000001"));
    }

    @Test
    public void checkRldWhenErrorRetriesAndComparesTheLoadTime() throws Exception {
        // The first select answers 6A82, and the retry then gets 9000, MF, the load log and the
        // TAC reply.
        CardUtil u = new CardUtil(Cards.card("6A82", "9000", MF, LOG, "00000000CAFEBABE9000"));
        assertTrue(u.checkRldWhenError("20240102030405"));
        assertEquals("CAFEBABE", u.cardInfo.getRechargeTAC());
        u = new CardUtil(Cards.card("9000", MF, LOG, "00000000CAFEBABE9000"));
        // A time one second off the log's 20240102030405 gives false.
        assertFalse(u.checkRldWhenError("20240102030406"));
        // Three failed selects give false.
        assertFalse(new CardUtil(Cards.card("6A82", "6A82", "6A82")).checkRldWhenError("20240102030405"));
    }

    @Test
    public void readCardRecordsKeepsReadRecordsByNumber() throws Exception {
        // Ten reads: the first and third answer with a record, and the rest end in 6A83.
        CardUtil u = new CardUtil(Cards.card(LOG, "6A83", LOG, "6A83", "6A83", "6A83", "6A83", "6A83", "6A83", "6A83"));
        assertTrue(u.readCardRecords());
        // Keys are record numbers as decimal text, in read order; failed reads add no key.
        assertEquals(Arrays.asList("1", "3"), Arrays.asList(u.cardInfo.getRecordsMap().keySet().toArray()));
        // The stored value is the whole reply, status word included.
        assertEquals(LOG, u.cardInfo.getRecordsMap().get("3"));
    }
}
