/*
 * Stand-in for the QC account server (a sign-in service, not rebuilt): HTTP on 127.0.0.1 with
 * accounts in memory. Each request is a form POST to /<action>; its last field "sign" is the MD5
 * of "name=value&" for every other field, in order, followed by the app key. Replies are JSON with
 * "error" (0 = success, else one of the codes below). Actions:
 *   quicklogin deviceid                 guest account of that device (made on first use)
 *   login      account password         account login
 *   register   account password         new account, logged in
 *   tokenlogin token                    the login that token belongs to again
 *   bind       token account password   gives the logged-in guest an account
 *   sendcode   account                  a code for a new password, printed as a mail would carry it
 *   resetpwd   account code password    new password by code
 *   changepwd  token oldpassword password  new password by the old one
 * Logins answer userid, token, account (the guest's name for a guest login), quick (1 for a guest
 * login), bind (1 when the user has an account), bindaccount (a guest's account, else "").
 */
package com.privirix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class QCAccountServer {
    public static final int SIGN_ERROR = 1;
    /** No such account, or a wrong password. */
    public static final int PASSWORD_ERROR = 2;
    public static final int ACCOUNT_TAKEN = 3;
    public static final int CODE_ERROR = 4;
    /** The token belongs to no login. */
    public static final int TOKEN_ERROR = 5;

    static class User {
        String userid, guest, account, password;
    }

    static class Session {
        User user;
        boolean quick;
    }

    private final String appKey;
    private final Map<String, User> devices = new HashMap<String, User>();
    private final Map<String, User> accounts = new HashMap<String, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private int lastUserID = 10000;
    private HttpServer server;

    public QCAccountServer(String appKey) {
        this.appKey = appKey;
    }

    public void start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    byte[] reply = answer(exchange.getRequestURI().getPath().substring(1),
                            readForm(exchange.getRequestBody())).toString().getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, reply.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to that account and not used yet, or null. */
    public synchronized String sentCode(String account) {
        return codes.get(account);
    }

    private synchronized JSONObject answer(String action, Map<String, String> form) throws Exception {
        JSONObject reply = new JSONObject();
        String sign = form.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
        }
        sb.append(appKey);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        if (!String.format("%032x", new BigInteger(1, md5)).equals(sign))
            return reply.put("error", SIGN_ERROR);

        String account = form.get("account");
        String password = form.get("password");
        Session session = form.containsKey("token") ? sessions.get(form.get("token")) : null;
        User user = account != null ? accounts.get(account) : null;
        int error = 0;
        if (action.equals("quicklogin")) {
            user = devices.get(form.get("deviceid"));
            if (user == null) {
                user = newUser();
                user.guest = "guest" + user.userid;
                devices.put(form.get("deviceid"), user);
            }
            return login(reply, user, true);
        } else if (action.equals("login")) {
            if (user == null || !user.password.equals(password))
                error = PASSWORD_ERROR;
            else
                return login(reply, user, false);
        } else if (action.equals("register")) {
            if (user != null) {
                error = ACCOUNT_TAKEN;
            } else {
                user = newUser();
                user.account = account;
                user.password = password;
                accounts.put(account, user);
                return login(reply, user, false);
            }
        } else if (action.equals("bind")) {
            if (session == null) {
                error = TOKEN_ERROR;
            } else if (user != null) {
                error = ACCOUNT_TAKEN;
            } else {
                session.user.account = account;
                session.user.password = password;
                accounts.put(account, session.user);
                reply.put("bindaccount", account);
            }
        } else if (action.equals("tokenlogin")) {
            if (session == null)
                error = TOKEN_ERROR;
            else
                return login(reply, session.user, session.quick, form.get("token"));
        } else if (action.equals("sendcode")) {
            if (user == null) {
                error = PASSWORD_ERROR;
            } else {
                String code = String.format("%06d", new Random().nextInt(1000000));
                codes.put(account, code);
                System.out.println("QCAccountServer mail to " + account + ": your code for a new password is " + code);
            }
        } else if (action.equals("resetpwd")) {
            if (user == null || !form.get("code").equals(codes.get(account))) {
                error = CODE_ERROR;
            } else {
                codes.remove(account);
                user.password = password;
            }
        } else if (action.equals("changepwd")) {
            if (session == null)
                error = TOKEN_ERROR;
            else if (session.user.password == null || !session.user.password.equals(form.get("oldpassword")))
                error = PASSWORD_ERROR;
            else
                session.user.password = password;
        }
        return reply.put("error", error);
    }

    private User newUser() {
        User user = new User();
        user.userid = String.valueOf(++lastUserID);
        return user;
    }

    private JSONObject login(JSONObject reply, User user, boolean quick) throws Exception {
        Session session = new Session();
        session.user = user;
        session.quick = quick;
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        return login(reply, user, quick, token);
    }

    private JSONObject login(JSONObject reply, User user, boolean quick, String token) throws Exception {
        reply.put("error", 0);
        reply.put("userid", user.userid);
        reply.put("token", token);
        reply.put("account", quick ? user.guest : user.account);
        reply.put("quick", quick ? 1 : 0);
        reply.put("bind", user.account != null ? 1 : 0);
        reply.put("bindaccount", quick && user.account != null ? user.account : "");
        return reply;
    }

    private static Map<String, String> readForm(InputStream in) throws Exception {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
