/*
 * Stand-in for the card centre payment service that CardSdk posts to through NetTool
 * (txncode OlConsumerRequest and OlConsumerComplete). Plain HTTP on 127.0.0.1; no payment is made.
 * Every answer is computed from the request's own values:
 *  - OlConsumerRequest: possequence = authseq = the card's counter (txnspec.cardcnt) + 1, txndate and
 *    txntime = now, mac = CRC32 of acqpan|txnamt|cardrand|cardcnt|date time as 8 hex digits;
 *    date and time stand both at the top level and inside txnspec.
 *  - OlConsumerComplete: centerseq = txnspec.settdate + txnspec.authseq.
 *  - anything else: HTTP 400.
 * Run: java standin.CardCentreServer [port]  (then -Dcardsdk.netUrl=http://127.0.0.1:<port>/ for the app).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

public class CardCentreServer {
    private final HttpServer server;

    private CardCentreServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0 for a free port). */
    public static CardCentreServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CardCentreServer::handle);
        server.start();
        return new CardCentreServer(server);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String answer;
        try {
            JSONObject req = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject spec = JSON.parseObject(req.getString("txnspec"));
            JSONObject resSpec = new JSONObject();
            JSONObject res = new JSONObject();
            String txncode = req.getString("txncode");
            if ("OlConsumerRequest".equals(txncode)) {
                String seq = String.valueOf(Integer.parseInt(spec.getString("cardcnt")) + 1);
                String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                CRC32 crc = new CRC32();
                crc.update((req.getString("acqpan") + "|" + req.getString("txnamt") + "|" + spec.getString("cardrand")
                        + "|" + spec.getString("cardcnt") + "|" + now).getBytes(StandardCharsets.UTF_8));
                resSpec.put("mac", String.format("%08X", crc.getValue()));
                resSpec.put("possequence", seq);
                resSpec.put("authseq", seq);
                resSpec.put("txndate", now.substring(0, 8));
                resSpec.put("txntime", now.substring(8));
                res.put("txndate", now.substring(0, 8));
                res.put("txntime", now.substring(8));
            } else if ("OlConsumerComplete".equals(txncode)) {
                resSpec.put("centerseq", spec.getString("settdate") + spec.getString("authseq"));
            } else {
                throw new IllegalArgumentException("unknown txncode " + txncode);
            }
            res.put("txncode", txncode);
            res.put("txnspec", resSpec.toJSONString());
            answer = res.toJSONString();
        } catch (Exception e) {
            code = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        CardCentreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("card centre stand-in at " + s.url() + " (set -Dcardsdk.netUrl=" + s.url() + ")");
    }
}
