// A stand-in for the game login server (the real sign-in service cannot be had here).
// Used by the tests and the README example. Plain HTTP on 127.0.0.1, all state kept in memory.
package com.oblarix.loginserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInLoginServer {

    private static final String SESSION_GONE = "登录已失效，请重新登录";
    // paths answered with JSON
    private static final Set<String> JSON_PATHS = Set.of("/oauth/send", "/oauth/reg", "/oauth/authorize",
            "/oauth/login", "/oauth/guest", "/oauth/token", "/oauth/password", "/oauth/mobile",
            "/oauth/update", "/oauth/logout", "/oauth/param");
    // 7-segment masks for 0-9 (bit 0 = a ... bit 6 = g)
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static class User {
        String openId, mobile, password, realname, passportNum;
        boolean auth;
    }

    // a refusal: msg_code plus Chinese message
    private static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();        // open_id -> user
    private final Map<String, String> smsCodes = new HashMap<>();   // mobile -> last code
    private final Map<String, String> oneTimeCodes = new HashMap<>(); // code -> open_id
    private final Map<String, String> sessions = new HashMap<>();   // access_token -> open_id
    private volatile String imageCode;
    private HttpServer server;
    private ExecutorService executor;

    public static StandInLoginServer start(int port) {
        StandInLoginServer s = new StandInLoginServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException("cannot bind 127.0.0.1:" + port, e);
        }
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String host() {
        return "http://127.0.0.1:" + port();
    }

    /** The last code "sent" to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInLoginServer s = start(port);
        System.out.println("StandInLoginServer listening on " + s.host());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + sessionId(ex) + "; Path=/");
            String path = ex.getRequestURI().getPath();
            if (path.equals("/oauth/verify_code")) {
                send(ex, 200, "image/png", verifyImage());
            } else if (path.equals("/oauth/yinsi")) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>隐私协议</title></head>"
                        + "<body><h1>隐私协议</h1><p>我们仅为登录与实名认证收集您的手机号、姓名和身份证号，"
                        + "不会向第三方提供。</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (JSON_PATHS.contains(path)) {
                JSONObject reply = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    reply.put("msg", dispatch(path, readBody(ex), data));
                    reply.put("msg_code", 200);
                    reply.put("data", data);
                } catch (Refusal r) {
                    reply.put("msg", r.getMessage());
                    reply.put("msg_code", r.code);
                }
                send(ex, 200, "application/json; charset=utf-8",
                        reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "application/json; charset=utf-8",
                        "{\"msg\":\"接口不存在\",\"msg_code\":404}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String sessionId(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("SESSIONID=") && p.length() > "SESSIONID=".length()) {
                    return p.substring("SESSIONID=".length());
                }
            }
        }
        return hex(16);
    }

    // body is "data=<raw JSON>" or empty
    private static JSONObject readBody(HttpExchange ex) throws IOException, Refusal {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("data=")) {
            body = body.substring(5).trim();
        }
        if (body.isEmpty()) {
            return new JSONObject();
        }
        try {
            JSONObject json = JSON.parseObject(body);
            return json == null ? new JSONObject() : json;
        } catch (RuntimeException e) {
            throw new Refusal(400, "请求数据格式错误");
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- login logic; returns the success message or throws a refusal ----

    private synchronized String dispatch(String path, JSONObject req, JSONObject data) throws Refusal {
        switch (path) {
            case "/oauth/send": {
                String mobile = str(req, "mobile");
                checkMobile(mobile);
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("[stand-in SMS] " + mobile + ": " + code);
                return "验证码已发送";
            }
            case "/oauth/reg": {
                String mobile = str(req, "mobile");
                checkSms(mobile, str(req, "sms_code"), "验证码错误");
                smsCodes.remove(mobile);
                data.put("code", newOneTimeCode(userByMobileOrNew(mobile)));
                return "注册成功";
            }
            case "/oauth/authorize":
                data.put("code", hex(16));
                return "授权成功";
            case "/oauth/login": {
                String mobile = str(req, "mobile");
                String type = str(req, "type");
                User u;
                if (type.equals("password")) {
                    u = userByMobile(mobile);
                    if (u == null) {
                        throw new Refusal(404, "用户不存在");
                    }
                    String pwd = str(req, "password");
                    if (pwd.isEmpty() || !pwd.equals(u.password)) {
                        throw new Refusal(401, "密码错误");
                    }
                } else if (type.equals("sms_code")) {
                    checkSms(mobile, str(req, "sms_code"), "验证码错误");
                    smsCodes.remove(mobile);
                    u = userByMobileOrNew(mobile);
                } else {
                    throw new Refusal(400, "不支持的登录方式");
                }
                data.put("code", newOneTimeCode(u));
                return "登录成功";
            }
            case "/oauth/guest":
                data.put("code", newOneTimeCode(newUser(null)));
                return "游客登录成功";
            case "/oauth/token": {
                String openId = oneTimeCodes.remove(str(req, "code"));
                String token;
                if (openId != null) {
                    token = hex(16);
                    sessions.put(token, openId);
                } else {
                    openId = session(req).openId;
                    token = str(req, "access_token");
                }
                User u = users.get(openId);
                data.put("access_token", token);
                data.put("open_id", u.openId);
                data.put("mobile", u.mobile);
                data.put("auth", u.auth);
                return "登录成功";
            }
            case "/oauth/password": {
                String mobile = str(req, "mobile");
                checkSms(mobile, str(req, "sms_code"), "验证码错误");
                User u = userByMobile(mobile);
                if (u == null) {
                    throw new Refusal(404, "用户不存在");
                }
                String pwd = str(req, "password");
                if (pwd.isEmpty()) {
                    throw new Refusal(400, "密码不能为空");
                }
                smsCodes.remove(mobile);
                u.password = pwd;
                return "密码修改成功";
            }
            case "/oauth/mobile": {
                User u = session(req);
                if (u.mobile != null) {
                    if (!u.mobile.equals(str(req, "mobile"))) {
                        throw new Refusal(401, "原手机验证码错误");
                    }
                    checkSms(u.mobile, str(req, "sms_code"), "原手机验证码错误");
                }
                String mobileNew = str(req, "mobile_new");
                checkMobile(mobileNew);
                checkSms(mobileNew, str(req, "sms_code_new"), "新手机验证码错误");
                User other = userByMobile(mobileNew);
                if (other != null && other != u) {
                    throw new Refusal(400, "该手机号已被使用");
                }
                if (u.mobile != null) {
                    smsCodes.remove(u.mobile);
                }
                smsCodes.remove(mobileNew);
                u.mobile = mobileNew;
                return "手机绑定成功";
            }
            case "/oauth/update": {
                User u = session(req);
                String realname = str(req, "realname");
                String passport = str(req, "passport_num");
                if (realname.isEmpty() || passport.isEmpty()) {
                    throw new Refusal(400, "请填写姓名和身份证号");
                }
                u.realname = realname;
                u.passportNum = passport;
                u.auth = true;
                return "实名认证成功";
            }
            case "/oauth/logout":
                session(req);
                sessions.remove(str(req, "access_token"));
                return "注销成功";
            default: // "/oauth/param"
                return "ok";
        }
    }

    private static String str(JSONObject req, String key) {
        String v = req.getString(key);
        return v == null ? "" : v;
    }

    private static void checkMobile(String mobile) throws Refusal {
        if (mobile.length() != 11) {
            throw new Refusal(400, "手机号码不正确");
        }
    }

    private void checkSms(String mobile, String code, String msg) throws Refusal {
        String sent = smsCodes.get(mobile);
        if (sent == null || code.isEmpty() || !sent.equals(code)) {
            throw new Refusal(401, msg);
        }
    }

    // the user of a valid access_token + open_id pair
    private User session(JSONObject req) throws Refusal {
        String openId = str(req, "open_id");
        String owner = sessions.get(str(req, "access_token"));
        if (openId.isEmpty() || !openId.equals(owner) || !users.containsKey(openId)) {
            throw new Refusal(401, SESSION_GONE);
        }
        return users.get(openId);
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private User userByMobileOrNew(String mobile) {
        User u = userByMobile(mobile);
        return u != null ? u : newUser(mobile);
    }

    private User newUser(String mobile) {
        User u = new User();
        u.openId = hex(16);
        u.mobile = mobile;
        users.put(u.openId, u);
        return u;
    }

    private String newOneTimeCode(User u) {
        String code = hex(16);
        oneTimeCodes.put(code, u.openId);
        return code;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---- picture code: 4 digits drawn as 7-segment rectangles (no fonts needed) ----

    private byte[] verifyImage() throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        imageCode = code;
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.GRAY);
        for (int i = 0; i < 30; i++) { // a little noise
            g.fillRect(random.nextInt(100), random.nextInt(40), 2, 2);
        }
        g.setColor(new Color(30, 60, 120));
        int w = 14, h = 28, t = 3, y = 6;
        for (int i = 0; i < 4; i++) {
            int x = 9 + i * 22;
            int m = SEGMENTS[code.charAt(i) - '0'];
            if ((m & 1) != 0) g.fillRect(x, y, w, t);                       // a
            if ((m & 2) != 0) g.fillRect(x + w - t, y, t, h / 2);           // b
            if ((m & 4) != 0) g.fillRect(x + w - t, y + h / 2, t, h / 2);   // c
            if ((m & 8) != 0) g.fillRect(x, y + h - t, w, t);               // d
            if ((m & 16) != 0) g.fillRect(x, y + h / 2, t, h / 2);          // e
            if ((m & 32) != 0) g.fillRect(x, y, t, h / 2);                  // f
            if ((m & 64) != 0) g.fillRect(x, y + h / 2 - 1, w, t);          // g
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
