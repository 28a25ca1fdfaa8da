/*
 * Runs the recharge screen from start to finish under Robolectric. Each test stores wallet JSON
 * through CardPayModule, opens NFCPayActivity through AppNavigatorModule and then simulates card
 * taps. The card's replies come in order from the Card shadow's queue, and the local back end
 * answers the screen's HTTP requests. Setup points the app at that back end through the
 * tokenpay.streamUrl system property, turns NFC on and empties the Card shadow's static reply and
 * command lists. Because HTTP answers arrive on another thread, await polls while idling the main
 * looper so that the work they post gets run.
 */
package com.zenvotia.tokenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.lanvavik.hcykt.Cards.Card;
import com.zenvotia.tokenpay.module.AppNavigatorModule;
import com.zenvotia.tokenpay.module.CardPayModule;
import com.zenvotia.tokenpay.module.ModuleTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** NFCPayActivity recharges a card through the back end (BackendServer) and the card (IsoDep shadow). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Card.class)
public class NfcPayTest {
    // balance 1000, counter 1, key version 1, algorithm 2, random, MAC1
    static final String INIT_LOAD = "000003E8000101021122334455667788" + "9000";
    // readCardBaseInfo: file 05 (deposit 05) is the 4th reply, the balance (2250 = 1000 + 1250) the 6th
    static final String[] BASE_INFO = {"9000", "9000", "31040001239000", "15002200000100059000", "9000", "000008CA9000", "9000", "9000", "9000"};
    /**
     * Started fresh for each test, so requests held or answered in one test never reach another.
     */
    private BackendServer backend;
    private Activity page;

    /**
     * The property must be set before any screen opens so that its requests reach this back end.
     * Card.replies and Card.got are static, so without the clears they would carry replies and
     * commands over from an earlier test.
     */
    @Before
    public void startBackend() throws Exception {
        // A plain host activity: module calls run against it, and the intent that starts
        // NFCPayActivity is read from it.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        backend = BackendServer.start();
        System.setProperty("tokenpay.streamUrl", backend.url());
        // Hardware, system feature and adapter state are all set so that the device reports NFC as
        // present and switched on.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(page)).setEnabled(true);
        Card.replies.clear();
        Card.got.clear();
    }

    @After
    public void stopBackend() {
        // The property is cleared as well, so that a later test class does not send requests to a
        // stopped server.
        backend.stop();
        System.clearProperty("tokenpay.streamUrl");
    }

    /**
     * Splices type, writecardflag and txnamt into the wallet JSON, which also carries three fixed
     * APDUs used by the re-record case. It stores that JSON, asks the navigator to open the screen
     * and builds the screen from the intent the host started. That intent is consumed, so open can
     * be called twice in one test.
     */
    private ActivityController<NFCPayActivity> open(String type, String writecardflag, String txnamt) throws Exception {
        ((CardPayModule) ModuleTestBase.module("CardPayModule", page)).setData("{\"type\":\"" + type + "\",\"writecardflag\":\"" + writecardflag + "\",\"memopenid\":\"m-100\","
                + "\"txnamt\":\"" + txnamt + "\",\"paytype\":\"21\",\"orderid\":\"o-1\","
                + "\"apdurequest\":[\"00A40000021001\",\"805C000204\",\"00B201C417\"]}");
        ((AppNavigatorModule) ModuleTestBase.module("AppNavigatorModule", page)).openNativePage("{\"nativeName\":\"NFCPayActivity\"}", null);
        return Robolectric.buildActivity(NFCPayActivity.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    /**
     * Replies are queued before the tag arrives because the screen starts talking to the card as
     * soon as it handles the new intent. With no replies, as in the early-tap test, the card has
     * nothing queued.
     */
    private static void tap(ActivityController<NFCPayActivity> c, String... replies) {
        Card.replies.addAll(Arrays.asList(replies));
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        c.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    /** Waits for the HTTP answers (another thread) while running what they post to the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds. Each round runs whatever the HTTP
        // thread posted to the main thread, and the final assert fails the test if the condition
        // never became true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The NFC prompt becomes visible only once the screen is ready for a tap.
     */
    private static void awaitPrompt(NFCPayActivity a) throws InterruptedException {
        await(() -> a.findViewById(R.id.ll_nfc).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rechargeRunsThreeRequestsWithCardReadsAndEndsOnTheCardsBalance() throws Exception {
        ActivityController<NFCPayActivity> c = open("1", "1", "1250");
        NFCPayActivity a = c.get();
        awaitPrompt(a);
        // The first two replies answer the two commands sent before initialise for load (Card.got
        // 0 and 1). INIT_LOAD answers the initialise at index 2, and A1B2C3D49000 answers the
        // credit at index 3. BASE_INFO then serves the read that yields the final balance.
        List<String> card = new ArrayList<>(Arrays.asList("9000", "9000", INIT_LOAD, "A1B2C3D49000"));
        card.addAll(Arrays.asList(BASE_INFO));
        tap(c, card.toArray(new String[0]));
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(CardPaySuccessActivity.class.getName(), done.getComponent().getClassName());
        // money is the balance read back from the card after the load, not the amount loaded;
        // txnamt repeats the requested amount.
        assertEquals("2250", done.getStringExtra("money"));
        assertEquals("1250", done.getStringExtra("txnamt"));
        assertEquals("21", done.getStringExtra("type"));
        assertTrue(a.isFinishing());
        // the card got the back end's APDUs: initialise for load of 1250 (0x4E2), then the credit for load
        assertEquals("805000020B01000004E2", Card.got.get(2).substring(0, 20));
        // The fourth command the card received is the credit for load built from the back end's
        // answer.
        assertTrue(Card.got.get(3).startsWith("805200000B"));
    }

    @Test
    public void aTapBeforeTheCommandsArriveOnlyAsksToWaitAndTheNextTapRecharges() throws Exception {
        // a request the back end is still reading holds it (one thread), so reqorder 1 is answered after the tap
        try (Socket hold = new Socket("127.0.0.1", URI.create(backend.url()).getPort())) {
            // The headers promise a 2-byte body but send none, so the back end's single thread
            // stays blocked reading this request.
            hold.getOutputStream().write("POST / HTTP/1.1\r\nHost: x\r\nContent-Length: 2\r\n\r\n".getBytes());
            // Gives the server time to accept the connection before the screen sends its own first
            // request.
            Thread.sleep(200);
            ActivityController<NFCPayActivity> c = open("1", "1", "1250");
            // A tap with nothing queued, made before the commands arrive: the screen only shows
            // the wait toast and starts no card exchange.
            tap(c);
            assertEquals("正在获取参数，请稍后再试", ShadowToast.getTextOfLatestToast());
            // The two promised bytes complete the held request, which frees the server to answer
            // the screen's first request.
            hold.getOutputStream().write("{}".getBytes());
            awaitPrompt(c.get());
            List<String> card = new ArrayList<>(Arrays.asList("9000", "9000", INIT_LOAD, "A1B2C3D49000"));
            card.addAll(Arrays.asList(BASE_INFO));
            tap(c, card.toArray(new String[0]));
            await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
            assertEquals("2250", shadowOf(c.get()).getNextStartedActivity().getStringExtra("money"));
        }
    }

    @Test
    public void backDuringTheRechargeLeavesTheCardUnwritten() throws Exception {
        ActivityController<NFCPayActivity> c = open("1", "1", "1250");
        awaitPrompt(c.get());
        // Only enough replies are queued for the commands up to the credit for load.
        tap(c, "9000", "9000", INIT_LOAD, "A1B2C3D49000");
        // Back is pressed and the screen destroyed while the back end is still working out the
        // credit.
        c.get().findViewById(R.id.ll_back).performClick();
        c.pause().stop().destroy();
        // A fixed second of idling replaces await, because the expected outcome is that nothing
        // happens.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the two opening commands and the initialise reached the card; the credit for load
        // was never sent.
        assertEquals(3, Card.got.size());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void aFailedStepEndsOnTheFailureScreenOrTheReRecordMessage() throws Exception {
        // the card refuses the credit for load (MAC2 wrong): reqorder 3 is refused
        ActivityController<NFCPayActivity> c = open("1", "1", "1250");
        awaitPrompt(c.get());
        // 9302 takes the place of the successful reply to the credit, so the back end's third
        // request is refused.
        tap(c, "9000", "9000", INIT_LOAD, "9302");
        await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Intent failed = shadowOf(c.get()).getNextStartedActivity();
        // A failure reuses CardPaySuccessActivity and marks itself with txnamt "-1".
        assertEquals(CardPaySuccessActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals("-1", failed.getStringExtra("txnamt"));

        // With type "3", the same refusal ends on the re-record failure toast and no screen is
        // started.
        ActivityController<NFCPayActivity> c3 = open("3", "1", "1250");
        awaitPrompt(c3.get());
        tap(c3, "9000", "9000", INIT_LOAD, "9302");
        await(() -> "补录失败，请等待工作人员审核".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(c3.get()).getNextStartedActivity());
    }

    @Test
    public void aRefusedFirstRequestShowsTheErrorAndNoCardPrompt() throws Exception {
        // txnamt "0" gets the first request refused: the error view appears, the NFC prompt stays
        // hidden and a network error toast is shown.
        NFCPayActivity a = open("1", "1", "0").get();
        await(() -> a.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_nfc).getVisibility());
        assertEquals("网路异常，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reRecordReportsTheCardsRepliesAndCloses() throws Exception {
        ActivityController<NFCPayActivity> c = open("2", "2", "1250");
        // The prompt is already visible without waiting, so no back end request comes before the
        // re-record tap.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.ll_nfc).getVisibility());
        // select, balance, last trade record (serial 2, load of 1250 at terminal 000020000000)
        tap(c, "9000", "000008CA9000", "0002000000000004E2020000200000002024010203040590" + "00");
        await(() -> c.get().isFinishing());
        assertEquals("补录成功", ShadowToast.getTextOfLatestToast());
        // The card received exactly the three APDUs from the wallet data, in their order.
        assertEquals(Arrays.asList("00A40000021001", "805C000204", "00B201C417"), Card.got);
    }
}
