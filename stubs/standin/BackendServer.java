/*
 * Stand-in for the app's payment back ends: the e-wallet card recharge service
 * (/icfront/recharge/...) and the HCE token service (/tr/tokenpay/...). Plain HTTP on this machine.
 * It reads the envelope HebStreamModule.fetch2 posts (JSON whose "data" holds the app's fields) and
 * answers {"result":"0000","data":{...}} computed from the request's own values, or
 * {"result":"9999","responsedesc":...} for a request it can't serve.
 *
 * Recharge (stateless, PBOC electronic-purse load): reqorder 1 hands out the APDUs that select the
 * purse, verify the PIN and initialise the load of txnamt; reqorder 2 checks the card's replies and
 * hands out the credit-for-load APDU (date and time of the request, MAC2); reqorder 3 checks the
 * card's reply to it (TAC + 9000). This stand-in holds no card keys: MAC1 is not verified and MAC2
 * is a digest of the session values.
 * Tokens: getAuthCode issues a random code per member; getTokenList takes that code once and hands
 * out tokennum new tokens, as many as the token stock still has (unlimited unless set).
 *
 * Run: java -cp <classes>:<fastjson.jar> standin.BackendServer [port]
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> authCodes = new ConcurrentHashMap<>();
    private volatile int tokenStock = Integer.MAX_VALUE;

    private BackendServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** In-process start on 127.0.0.1, a free port. */
    public static BackendServer start() throws IOException {
        return new BackendServer("127.0.0.1", 0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many tokens the token service still has to hand out. */
    public void setTokenStock(int tokenStock) {
        this.tokenStock = tokenStock;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10053;
        new BackendServer("127.0.0.1", port);
        System.out.println("Back-end stand-in on port " + port + ": -Dtokenpay.streamUrl=http://127.0.0.1:" + port
                + " -Dtokenpay.hceUrl=http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object answer;
        try {
            JSONObject envelope = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject req = envelope == null ? null : envelope.getJSONObject("data");
            if (req == null) throw new Refused("no data in the request");
            switch (path) {
                case "/icfront/recharge/ewalletRecharge/V1": answer = recharge(envelope, req); break;
                case "/icfront/recharge/justForWriteCardUnknow/V1": answer = writeCardUnknown(req); break;
                case "/tr/tokenpay/getAuthCode/V1": answer = authCode(req); break;
                case "/tr/tokenpay/getTokenList/V1": answer = tokenList(req); break;
                default: throw new Refused("no service " + path);
            }
        } catch (Refused | RuntimeException e) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("result", "9999");
            m.put("responsedesc", String.valueOf(e.getMessage()));
            send(ex, JSON.toJSONString(m));
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "0000");
        m.put("data", answer);
        send(ex, JSON.toJSONString(m));
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private Object recharge(JSONObject envelope, JSONObject req) throws Refused {
        need(req, "memopenid");
        String paytype = need(req, "paytype");
        long amount = Long.parseLong(need(req, "txnamt"));
        if (amount <= 0 || amount > 0x7FFFFFFFL) throw new Refused("bad txnamt");
        // terminal number of this service: its merchant id, 6 bytes BCD
        String terminal = String.format("%12s", need(envelope, "mchntid")).replace(' ', '0');
        String reqorder = need(req, "reqorder");
        Map<String, Object> data = new LinkedHashMap<>();
        if (reqorder.equals("1")) {
            data.put("apdurequest", List.of("00A40000021001", "0020000003123456",
                    String.format("805000020B01%08X%s10", amount, terminal)));
            return data;
        }
        String orderid = need(req, "orderid");
        List<String> replies = cardReplies(req, reqorder.equals("2") ? 3 : 1);
        if (reqorder.equals("2")) {
            need(req, "carduid");
            // initialise-for-load reply: balance(4) counter(2) key version(1) algorithm(1) random(4) MAC1(4)
            String init = replies.get(2);
            if (init.length() != 36) throw new Refused("bad initialise-for-load reply");
            long before = Long.parseLong(init.substring(0, 8), 16);
            if (before + amount > 0x7FFFFFFFL) throw new Refused("balance over limit");
            String dateTime = need(envelope, "reqdate") + need(envelope, "reqtime");
            String mac2 = digest(init.substring(16, 24) + init.substring(8, 12) + String.format("%08X", amount)
                    + "02" + terminal + dateTime).substring(0, 8);
            data.put("apdurequest", List.of("805200000B" + dateTime + mac2 + "04"));
            return data;
        }
        if (reqorder.equals("3")) {
            String load = replies.get(0);
            if (load.length() != 12) throw new Refused("bad credit-for-load reply");
            data.put("orderid", orderid);
            data.put("txnamt", String.valueOf(amount));
            data.put("paytype", paytype);
            data.put("tac", load.substring(0, 8));
            return data;
        }
        throw new Refused("bad reqorder " + reqorder);
    }

    private Object writeCardUnknown(JSONObject req) throws Refused {
        need(req, "memopenid");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderid", need(req, "orderid"));
        data.put("carduid", need(req, "carduid"));
        cardReplies(req, -1);
        return data;
    }

    private Object authCode(JSONObject req) throws Refused {
        String member = need(req, "memopenid");
        String code = String.format("%08d", random.nextInt(100000000));
        authCodes.put(member, code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("authcode", code);
        return data;
    }

    private synchronized Object tokenList(JSONObject req) throws Refused {
        String member = need(req, "memopenid");
        if (!need(req, "authcode").equals(authCodes.get(member))) throw new Refused("bad authcode");
        authCodes.remove(member);
        int n = Math.min(Integer.parseInt(need(req, "tokennum")), tokenStock);
        if (n < 0) throw new Refused("bad tokennum");
        if (tokenStock != Integer.MAX_VALUE) tokenStock -= n;
        JSONArray tokens = new JSONArray();
        for (int i = 0; i < n; i++) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            tokens.add(hex(b));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tokenlist", tokens);
        return data;
    }

    /** The card's replies (hex with status word): count of them (any when -1), each ending in 9000. */
    private static List<String> cardReplies(JSONObject req, int count) throws Refused {
        JSONArray a = req.getJSONArray("auduresponse");
        if (a == null || a.isEmpty() || (count >= 0 && a.size() != count)) throw new Refused("bad auduresponse");
        List<String> replies = a.toJavaList(String.class);
        for (String r : replies) {
            if (r == null || !r.toUpperCase().endsWith("9000")) throw new Refused("card refused: " + r);
        }
        return replies;
    }

    private static String need(JSONObject o, String key) throws Refused {
        String v = o.getString(key);
        if (v == null || v.isEmpty()) throw new Refused("no " + key);
        return v;
    }

    private static String digest(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    private static class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }
}
