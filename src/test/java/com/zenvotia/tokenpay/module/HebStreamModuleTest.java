/*
 * Tests HebStreamModule's network calls against ModuleTestBase's local HTTP server. Each test
 * registers a handler that inspects what arrived and builds a reply, calls the module with JSON
 * holding that handler's URL, and waits for the callback by answer count. fetch wraps the body in
 * a signed JSON request, queryCardInsideNo posts a form, uploadFile sends the file under a given
 * name and netGet sends the other parameters as a query.
 */
package com.zenvotia.tokenpay.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

public class HebStreamModuleTest extends ModuleTestBase {

    @Test
    public void fetchPostsASignedBodyAndAnswersTheReplyOrTheError() throws Exception {
        // The one-slot array lets the handler lambda hand the raw request body back to the test.
        final String[] sent = new String[1];
        // The handler copies cardno from the request's data object and its joininstssn into the
        // reply, so the round trip can be checked.
        String url = serve("/fetch", body -> {
            sent[0] = body;
            JSONObject request = JSON.parseObject(body);
            return "{\"result\":\"0000\",\"data\":{\"cardno\":\""
                    + request.getJSONObject("data").getString("cardno") + "\",\"joininstssn\":\""
                    + request.getString("joininstssn") + "\"}}";
        });
        HebStreamModule stream = module("HebStreamModule");

        stream.fetch("{\"url\":\"" + url + "\",\"body\":{\"cardno\":\"31000001\"}}", callback);
        Map<?, ?> ok = (Map<?, ?>) awaitAnswer(1);
        JSONObject request = JSON.parseObject(sent[0]);
        // The module adds these fields itself; the caller passed only url and body.
        assertEquals("20000000", request.getString("joininstid"));
        assertEquals("20000000", request.getString("mchntid"));
        assertTrue(request.getString("joininstssn").matches("\\d{32}"));
        // Date and time together must be 14 digits.
        assertTrue((request.getString("reqdate") + request.getString("reqtime")).matches("\\d{14}"));
        // RSA-1024 with the app's public key: 128 bytes in upper-case hex
        assertTrue(request.getString("sign"), request.getString("sign").matches("[0-9A-F]{256}"));
        // The answer is a map: ok, the HTTP-like status, and data holding the parsed reply.
        assertEquals(true, ok.get("ok"));
        assertEquals(200, ok.get("status"));
        JSONObject reply = ((JSONObject) ok.get("data")).getJSONObject("data");
        assertEquals("31000001", reply.getString("cardno"));
        assertEquals(request.getString("joininstssn"), reply.getString("joininstssn"));

        int closedPort;
        // An ephemeral port is bound and closed again, so nothing listens there and the connection
        // fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        stream.fetch("{\"url\":\"http://127.0.0.1:" + closedPort + "/fetch\",\"body\":{}}", callback);
        Map<?, ?> error = (Map<?, ?>) awaitAnswer(2);
        assertEquals(false, error.get("ok"));
        assertEquals(500, error.get("status"));
        // A failed connection is reported as status 500 with a responsedesc description.
        assertNotNull(((Map<?, ?>) error.get("data")).get("responsedesc"));
    }

    @Test
    public void queryCardInsideNoPostsTheFormAndAnswersByTheFlag() throws Exception {
        // The handler puts the form's found value unquoted into flag and echoes cardno as data.
        String url = serve("/query", form ->
                "{\"flag\":" + param(form, "found") + ",\"data\":\"" + param(form, "cardno") + "\"}");
        HebStreamModule stream = module("HebStreamModule");

        stream.queryCardInsideNo("{\"url\":\"" + url + "\",\"found\":\"true\",\"cardno\":\"31000001\"}", callback);
        Map<?, ?> found = (Map<?, ?>) awaitAnswer(1);
        assertEquals(true, found.get("ok"));
        assertEquals(200, found.get("status"));
        assertEquals("31000001", found.get("data"));

        // flag false gives ok false, status 500 and no data.
        stream.queryCardInsideNo("{\"url\":\"" + url + "\",\"found\":\"false\",\"cardno\":\"31000001\"}", callback);
        Map<?, ?> missing = (Map<?, ?>) awaitAnswer(2);
        assertEquals(false, missing.get("ok"));
        assertEquals(500, missing.get("status"));
        assertNull(missing.get("data"));

        // A JSON boolean and number are sent as their text, so the reply matches the quoted case.
        stream.queryCardInsideNo("{\"url\":\"" + url + "\",\"found\":true,\"cardno\":31000001}", callback);
        assertEquals("31000001", ((Map<?, ?>) awaitAnswer(3)).get("data"));
    }

    @Test
    public void uploadFileSendsTheFileUnderItsNameAndAnswersByTheResult() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), "card photo".getBytes());
        // The handler answers 0000 only when the upload carries filename head.png and the file's
        // content.
        String url = serve("/upload", body -> body.contains("filename=\"head.png\"") && body.contains("card photo")
                ? "{\"result\":\"0000\"}" : "{\"result\":\"9999\"}");
        HebStreamModule stream = module("HebStreamModule");

        stream.uploadFile("{\"url\":\"" + url + "\",\"name\":\"head.png\",\"file\":\"" + photo + "\"}", callback);
        // The empty string marks a successful upload; any other result gives "error".
        assertEquals("", awaitAnswer(1));
        stream.uploadFile("{\"url\":\"" + url + "\",\"name\":\"other.png\",\"file\":\"" + photo + "\"}", callback);
        assertEquals("error", awaitAnswer(2));
    }

    @Test
    public void netGetSendsTheParametersButUrlAndTypeAndAnswersTheReply() throws Exception {
        // The handler returns the raw query in brackets, which shows exactly which parameters were
        // sent.
        String url = serve("/get", query -> "[" + query + "]");
        HebStreamModule stream = module("HebStreamModule");

        stream.netGet("{\"url\":\"" + url + "\",\"type\":\"1\",\"cardno\":\"31000001\"}", callback);
        // url and type are left out of the query; cardno is the only parameter sent.
        assertEquals("[cardno=31000001]", awaitAnswer(1));
        // a number from the script goes as its text
        stream.netGet("{\"url\":\"" + url + "\",\"type\":1,\"amount\":12}", callback);
        assertEquals("[amount=12]", awaitAnswer(2));
    }
}
