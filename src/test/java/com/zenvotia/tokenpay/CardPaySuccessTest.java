/*
 * Builds CardPaySuccessActivity with an outcome bundle, as NFCPayActivity does, and checks the
 * text it shows. txnamt and money are amounts in hundredths shown with two decimals, and type
 * selects the payment label. A txnamt of -1 switches the screen to the failure layout.
 */
package com.zenvotia.tokenpay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CardPaySuccessActivity shows the outcome NFCPayActivity hands it. */
@RunWith(RobolectricTestRunner.class)
public class CardPaySuccessTest {

    /** Opened as NFCPayActivity opens it: an intent with the outcome in a bundle. */
    private static Activity show(String txnamt, String money, String type) {
        // The keys money, type and txnamt are the ones the activity reads.
        Bundle bundle = new Bundle();
        bundle.putString("money", money);
        bundle.putString("type", type);
        bundle.putString("txnamt", txnamt);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardPaySuccessActivity.class);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(CardPaySuccessActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAmountPayLabelByTypeAndBalanceInYuan() {
        // 1250 shows as 12.50 and 2250 as 22.50. Type 21 selects one label prefix.
        Activity a = show("1250", "2250", "21");
        assertEquals("¥12.50", text(a, R.id.tv_money));
        assertEquals("支付宝12.50", text(a, R.id.tv_type));
        assertEquals("22.50元", text(a, R.id.tv_cardbal));
        // 5 shows as 0.05, so small amounts are zero-padded. Type 11 and a missing type both give
        // the same label.
        assertEquals("微信0.05", text(show("5", "2250", "11"), R.id.tv_type));
        assertEquals("微信0.05", text(show("5", "2250", null), R.id.tv_type));
    }

    @Test
    public void txnamtMinusOneShowsTheFailureLayout() {
        // Money and type may be null here, because the failure layout shows neither of them.
        Activity a = show("-1", null, null);
        assertEquals("支付失败", text(a, R.id.tv_text));
        assertEquals("请到异常订单页面补录", text(a, R.id.tv_money));
        assertEquals(View.GONE, a.findViewById(R.id.ll_details).getVisibility());
    }
}
