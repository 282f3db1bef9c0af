/*
 * Stand-in for the game's purchase server (the game's own server, not rebuilt): plain HTTP on
 * 127.0.0.1. POST /prepurchase and POST /wxprepurchase take the posted purchase fields and answer
 * {"error":0,"preOrder":...}; /wxprepurchase adds "extra", a JSON string with the WeChat prepay
 * order (appid, partnerid, prepayid, noncestr, timestamp, package, sign) made for that purchase.
 * A post without an order answers error 1. /purchase_info.json serves the catalogue file.
 */
package com.privirix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PurchaseServer {

    /** The catalogue served at /purchase_info.json, relative to the project folder. */
    public static final String CATALOGUE_FILE = "src/main/assets/purchase_info.json";

    /** The game's WeChat Pay account, as the server knows it (the manifest's WXPay_AppId). */
    public static final String WX_APP_ID = "wx0123456789abcdef";

    public static final String WX_PARTNER_ID = "1230000109";

    private static final String WX_API_KEY = "newson3examplewxpayapikey0000000";

    /** Every pre-order post's fields, in order. */
    public final List<Map<String, String>> received = new ArrayList<Map<String, String>>();

    /** Every pre-order number given out, in order. */
    public final List<String> preOrders = new ArrayList<String>();

    private final AtomicInteger sequence = new AtomicInteger();

    private HttpServer server;

    public static PurchaseServer start(int port) throws IOException {
        final PurchaseServer ps = new PurchaseServer();
        ps.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ps.server.createContext("/prepurchase", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ps.preOrder(ex, false);
            }
        });
        ps.server.createContext("/wxprepurchase", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ps.preOrder(ex, true);
            }
        });
        ps.server.createContext("/purchase_info.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                File file = new File(CATALOGUE_FILE);
                if (file.isFile()) {
                    send(ex, 200, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                } else {
                    send(ex, 404, "");
                }
            }
        });
        ps.server.start();
        return ps;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The WeChat Pay signature of the fields: MD5 of "k=v&..." in key order with "key=" and the
     * API key after, in upper-case hex.
     */
    public static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
            // Fields with an empty value are still signed here, while WeChat Pay's signing rule
            // leaves them out, so a signature from this method differs from WeChat Pay's whenever
            // a field is empty.
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(WX_API_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void preOrder(HttpExchange ex, boolean wechat) throws IOException {
        Map<String, String> form = readForm(ex.getRequestBody());
        synchronized (received) {
            received.add(form);
        }
        try {
            JSONObject reply = new JSONObject();
            String order = form.get("order");
            if (order == null || order.isEmpty()) {
                reply.put("error", 1);
            } else {
                String preOrder = order + "_" + sequence.incrementAndGet();
                synchronized (preOrders) {
                    preOrders.add(preOrder);
                }
                reply.put("error", 0);
                reply.put("preOrder", preOrder);
                if (wechat) {
                    Map<String, String> pay = new HashMap<String, String>();
                    pay.put("appid", WX_APP_ID);
                    pay.put("partnerid", WX_PARTNER_ID);
                    pay.put("prepayid", "wx" + preOrder);
                    pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                    pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    pay.put("package", "Sign=WXPay");
                    pay.put("sign", sign(pay));
                    reply.put("extra", new JSONObject(pay).toString());
                }
            }
            send(ex, 200, reply.toString());
        } catch (Exception e) {
            send(ex, 500, "");
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : out.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
