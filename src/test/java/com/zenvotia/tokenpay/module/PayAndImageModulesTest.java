/*
 * Robolectric tests drive three modules obtained through module(): ImageDownloadModule saves a
 * picture under the CJYT folder of external storage, JYWeiXinPayModule handles WeChat pay and
 * share calls, and JyWxThirdModule handles aliPay and SM4. Each call reports through callback, and
 * the test reads the answers by position with answers.get(i), or with awaitAnswer(n) where the
 * answer is read after the call. Answers count up within one test, so the index in each assertion
 * depends on every call made before it in that method.
 */
package com.zenvotia.tokenpay.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class PayAndImageModulesTest extends ModuleTestBase {
    // a 1x1 PNG
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Counts the pictures the image module has written so far.
     */
    private static File[] saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "CJYT").listFiles();
        // listFiles gives null when CJYT does not exist yet, which is the case before anything is
        // saved, so that case counts as zero files.
        return files == null ? new File[0] : files;
    }

    @Test
    public void getImageSavesThePictureWithThePermissionAndAnswers001Without() throws Exception {
        // With storage reported as mounted, the WRITE_EXTERNAL_STORAGE permission is the only
        // thing that changes between the two getImage calls.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageDownloadModule images = module("ImageDownloadModule");
        String data = "{\"img\":\"data:image/png;base64," + PNG + "\"}";

        images.getImage(data, callback);
        assertEquals("001", answers.get(0));
        assertEquals(0, saved().length);

        // Grants the permission on the shadow application, so the same data URL is now expected to
        // be written once and answered with "000".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        images.getImage(data, callback);
        assertEquals("000", answers.get(1));
        assertEquals(1, saved().length);
    }

    @Test
    public void getImageURLSavesTheDownloadedPictureAndAnswers001WithoutAnImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ISO-8859-1 maps each byte 0 to 255 to exactly one char, so the PNG bytes pass through
        // this String without loss.
        String png = new String(Base64.decode(PNG, Base64.DEFAULT), StandardCharsets.ISO_8859_1);
        String url = serve("/qr.png", request -> png);
        ImageDownloadModule images = module("ImageDownloadModule");

        // An empty img value is answered with "001" before any download is tried.
        images.getImageURL("{\"img\":\"\"}", callback);
        assertEquals("001", answers.get(0));
        images.getImageURL("{\"img\":\"" + url + "\"}", callback);
        // This is the second answer of the test, read with awaitAnswer(2) instead of
        // answers.get(1).
        assertEquals("000", awaitAnswer(2));
        assertEquals(1, saved().length);
    }

    @Test
    public void weChatPayAndSharesWithoutWeChatOrQq() throws Exception {
        JYWeiXinPayModule weiXin = module("JYWeiXinPayModule");
        // orderInfo is itself a JSON text inside the outer JSON, which is why its quotes are
        // escaped twice.
        weiXin.WeiXinPay("{\"orderInfo\":\"{\\\"prepayid\\\":\\\"wx1\\\"}\"}", callback);
        assertEquals("当前未安装微信", answers.get(0));
        weiXin.WXShare("1", callback);
        assertEquals("1", answers.get(1));
        // shares from the page's activity
        weiXin.QQShare(callback);
    }

    @Test
    public void aliPayAnswersUnpaidAndFailsWithoutAnOrder() throws Exception {
        JyWxThirdModule third = module("JyWxThirdModule");
        // An empty argument and an empty orderInfo both get "WX_FAILED", as the first and second
        // answers.
        third.aliPay("", callback);
        third.aliPay("{\"orderInfo\":\"\"}", callback);
        assertEquals("WX_FAILED", answers.get(0));
        assertEquals("WX_FAILED", answers.get(1));

        third.aliPay("{\"orderInfo\":\"app_id=1&biz_content={}\"}", callback);
        // A non-empty order string gets PAY_FAILURE as the third answer, read with awaitAnswer(3).
        assertEquals(JyWxThirdModule.PAY_FAILURE, awaitAnswer(3));
    }

    @Test
    public void sm4EncryptsThePublishedVector() throws Exception {
        // GB/T 32907-2016, example 1
        JyWxThirdModule third = module("JyWxThirdModule");
        // Both values are 32 hex digits, which is one 128-bit SM4 block and a 128-bit key. The
        // expected answer is the cipher block written as uppercase hex.
        third.SM4("{\"password\":\"0123456789ABCDEFFEDCBA9876543210\",\"key\":\"0123456789abcdeffedcba9876543210\"}",
                callback);
        assertEquals("681EDF34D206965E86B3E94F536E4246", answers.get(0));
    }
}
