/*
 * Tests CardSdk against scripted card replies from Cards.card and a CardCentreServer that is
 * started fresh for each test, whose URL reaches NetTool through a system property. Each test runs
 * one CardSdk operation with a Calls recorder that implements all three callback interfaces and
 * logs event names in arrival order. Terminal callbacks release a one-shot latch, so the consume
 * and returned tests can wait for the centre round trip before checking the event list. The
 * base-info and disconnected tests check events right after the call, so those callbacks must
 * already have arrived when the call returns.
 */
package com.lanvavik.hcykt.cardsdk_extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvavik.hcykt.Cards;
import com.lanvavik.hcykt.cardsdk.model.CardBaseInfoModel;
import com.lanvavik.hcykt.cardsdk_extension.callbacks.ICardConsumeCallback;
import com.lanvavik.hcykt.cardsdk_extension.callbacks.ICardReturnedCallback;
import com.lanvavik.hcykt.cardsdk_extension.callbacks.IReadCardBaseInfoCallback;
import com.lanvavik.hcykt.cardsdk_extension.net.NetTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.CardCentreServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardSdkTest {
    /** Replies to readCardBaseInfo's nine APDUs: card code 3150001234, file 05 (deposit 05), balance 1000. */
    static final String[] BASE = {"9000", "9000", "31500012349000", "15002200000100059000", "9000", "000003E89000", "9000", "9000", "9000"};
    /**
     * Passed as the terminal argument to consume and returned in every test that reaches the card
     * centre.
     */
    static final String TERM = "000000000001";

    /**
     * Replaced in each test's setup, so no test sees another test's server.
     */
    CardCentreServer centre;

    @Before
    public void startCentre() throws Exception {
        centre = CardCentreServer.start(0);
        // The URL is only known once the server is running, so start must come first.
        System.setProperty(NetTool.URL_PROPERTY, centre.url());
    }

    @After
    public void stopCentre() {
        centre.stop();
        // Cleared so code run outside these tests does not resolve to a server that has already
        // stopped.
        System.clearProperty(NetTool.URL_PROPERTY);
    }

    /**
     * Prepends the nine base-info replies, because the scripted card answers the operation's own
     * commands only after those reads. For example, with("A", "B") yields 11 replies, with A and B
     * in tenth and eleventh place.
     */
    static String[] with(String... more) {
        List<String> l = new ArrayList<>(Arrays.asList(BASE));
        l.addAll(Arrays.asList(more));
        return l.toArray(new String[0]);
    }

    @Test
    public void readBaseInfoReadsNumberAndBalance() throws Exception {
        Calls c = new Calls();
        // No await here, so onStart and onReadComplete must both have fired before readBaseInfo
        // returns.
        new CardSdk(Cards.card(BASE)).readBaseInfo(c);
        assertEquals(Arrays.asList("start", "read"), c.events);
        assertEquals("3150001234", c.model.getCardNo());
        assertEquals("1000", c.model.getCardBal());
        assertTrue(c.model.isSuccess);
    }

    @Test
    public void readCardPayGivesRepliesInOrder() throws Exception {
        Calls c = new Calls();
        new CardSdk(Cards.card("01029000", "6A82")).readCardPay(c, Arrays.asList("00A4000002", "00B0950000"));
        assertEquals(Arrays.asList("start", "read"), c.events);
        // Two commands get two replies, and cardList holds them as a JSON array in command order.
        // The non-9000 reply 6A82 is kept as it is rather than ending the run.
        assertEquals("[\"01029000\",\"6A82\"]", c.model.cardList);
    }

    @Test
    public void consumeRunsFourStagesWithTheCardCentre() throws Exception {
        // divdata, consume init (balance 1000, counter 5, random 11223344), consume (TAC)
        Calls c = new Calls();
        new CardSdk(Cards.card(with("0102030405060708099000", "000003E80005000000010011223344" + "9000", "AABBCCDD9000")))
                .consume("3150001234", "100", TERM, c);
        // The centre stage finishes on another thread, so the latch is the only signal that the
        // fourth event has arrived.
        c.await();
        assertEquals(4, c.events.size());
        assertEquals(Arrays.asList("start", "init", "card"), c.events.subList(0, 3));
        // centre: centerseq = settdate (14 digits) + possequence (counter + 1)
        assertTrue(c.events.get(3), c.events.get(3).matches("complete:\\d{14}6"));
    }

    @Test
    public void returnedRunsFourStagesWithTheCardCentre() throws Exception {
        // PIN, recharge init (balance 1000, counter 5, random, MAC1), recharge (TAC)
        Calls c = new Calls();
        new CardSdk(Cards.card(with("9000", "000003E80005000011223344AABBCCDD9000", "CAFEBABE9000")))
                .returned("3150001234", "100", TERM, "old1", c);
        c.await();
        assertEquals(Arrays.asList("start", "init", "card"), c.events.subList(0, 3));
        assertTrue(c.events.get(3), c.events.get(3).matches("complete:\\d{14}6"));
    }

    @Test
    public void cardCentreUnreachableEndsConsumeWithError() throws Exception {
        // Stopping the centre before the call makes the network stage fail after init, so no card
        // stage and no completion follow.
        centre.stop();
        Calls c = new Calls();
        // Only two extra replies are scripted, because the run stops before the card would be
        // asked for a TAC.
        new CardSdk(Cards.card(with("0102030405060708099000", "000003E80005000000010011223344" + "9000")))
                .consume("3150001234", "100", TERM, c);
        c.await();
        assertEquals(Arrays.asList("start", "init", "error"), c.events);
    }

    @Test
    public void cardNotConnectedOnlyReportsDisconnected() throws Exception {
        Calls c = new Calls();
        android.nfc.tech.IsoDep away = Cards.card();
        away.close();
        new CardSdk(away).consume("3150001234", "100", TERM, c);
        new CardSdk().readBaseInfo(c);
        // Neither call reports start: a closed IsoDep and a CardSdk built without one both end at
        // once with a single disconnected event each.
        assertEquals(Arrays.asList("disconnected", "disconnected"), c.events);
    }

    /**
     * Records callbacks from reads, consumes and returns in one list. The consume and returned
     * events share the names init and card, so the same assertions fit both flows.
     */
    static final class Calls implements IReadCardBaseInfoCallback, ICardConsumeCallback, ICardReturnedCallback {
        /**
         * Synchronized because asynchronous callbacks add to the list from a thread other than the
         * test thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Count of one, so the first terminal callback, whether error, disconnected, read or
         * complete, releases await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        CardBaseInfoModel model;

        void await() throws InterruptedException {
            // Fails with "no answer" if no terminal callback arrives within ten seconds.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        }

        /**
         * Only terminal callbacks go through here. Progress callbacks just append, so they never
         * release the latch early.
         */
        void end(String e) {
            events.add(e);
            done.countDown();
        }

        public void onStart() { events.add("start"); }
        public void onError(String errMsg) { end("error"); }
        public void onHardwareDisconnected() { end("disconnected"); }
        /**
         * The model is set before end counts down, so a test that passes await also sees the
         * model.
         */
        public void onReadComplete(CardBaseInfoModel m) { model = m; end("read"); }
        public void onConsumeInit() { events.add("init"); }
        public void onConsume() { events.add("card"); }
        public void onConsumeComplete(String centerseq) { end("complete:" + centerseq); }
        public void onReturnedInit() { events.add("init"); }
        public void onReturned() { events.add("card"); }
        public void onReturnedComplete(String centerseq) { end("complete:" + centerseq); }
    }
}
