// Stand-in for the app's backend server (the HTTP API listed in DemoAPI plus /base/file), kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory backend: envelope {"code":200,"message":…,"result":…} over HTTP (always HTTP 200 for API calls),
 * device states pushed over {@link DeviceSocket}. Start with {@link #start(int, int)} or {@link #main(String[])}.
 */
public class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- stored data (all guarded by "this") ----
    static class User {
        String userId, mobile, userName, userHeadpic, createdTime, lastFamilyId;
        int sex;
        boolean isOpenPush = true;
        int staus; // 1 = account cancellation requested
        String pushDeviceTokens, pushDeviceName, pushDeviceFactory, pushDeviceVersion;
        transient String password;
    }

    static class Family {
        String familyId, familyName, familyAddress, familyAimension, familyLongitude, createdTime;
    }

    static class Member {
        String userId, familyId, userName, mobile;
        int status, admin; // both 1 for a manager
    }

    static class Group {
        String groupId, groupName, familyId, deviceIds, sort, createdTime, updatedTime;
    }

    static class GroupDevice {
        String groupDeviceId, groupId, familyDeviceId;
    }

    static class Gateway {
        String id, name, iotId, type;
        transient String familyId, ssid, kind;
    }

    static class Device {
        String familyDeviceId, familyId, aliiotId, deviceTokens, typeCode, sensorCode, brandCode, deviceName,
                deviceNikeName, deviceIco, createdTime, updatedTime;
        Integer status = 0, autoMode = 0;
        transient String gatewayId, kind; // kind: null a child-lock window, "light", or "plain"
        transient State state = new State();
        transient List<String> actions = new ArrayList<>();
    }

    /** Live state of a window device; values are the codes DeviceControlState carries. */
    static class State {
        String run = "01";       // runStatus: 01 closed, 03 opened, 05 stopped, 13/23/33/43 skylight up/left/down/right
        String childLock = "01"; // 00 on (07), 01 off (09)
        String light = "00";     // 00 off (20), 01 on (21)
        String push = "00";      // ControlStatus: 00 (06), 01 (08)
        String screen = "00";    // 01 open (12), 00 closed (02)
        String sunshade = "00";  // 01 open (13), 00 closed (03)
        String o2 = "21", wind = "00", ch4 = "00", smoke = "00", co = "00", rain = "00", fault = "00", pinch = "00";
        String temperature = "25", voltage = "12", current = "0";
    }

    static class Intel {
        String intelligenceId, intelligenceName, intelligenceIco, deviceTotal, familyId, createdTime, updatedTime;
        int intelligenceType, intelligenceCondition, state = 1, place, sort;
        transient JsonArray scenesActions = new JsonArray(), autoConditions = new JsonArray();
    }

    static class Msg {
        String messageId, messageTitle, messageContent, messageDesc, createdTime, updatedTime = "";
        int sendType, messageType, messageRank = 1;
        transient String userId;
    }

    static class Feedback {
        String feedBackId, feedDesc, feedDescFile, contactName, contactMobile, occerTime, updatedTime, dealNote,
                adminId, createdTime, userId;
        int feedBackType, status = 1; // status 1 pending, 2 handled
    }

    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Req {
        String method, path, host;
        Map<String, String> q = new HashMap<>();
        byte[] body;
        String contentType, token;
    }

    interface Route {
        Object handle(Req r) throws Exception;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> userId
    private final Map<String, String[]> smsCodes = new HashMap<>();      // phone|scene -> {code, millis}
    private final Map<String, Family> families = new LinkedHashMap<>();
    private final List<Member> members = new ArrayList<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<GroupDevice> groupDevices = new ArrayList<>();
    private final Map<String, Gateway> gateways = new LinkedHashMap<>(); // not yet activated
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Intel> intels = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject seed;
    private JsonObject version;
    private long nextId = 1;

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private DeviceSocket ws;

    // ---- start / stop ----

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8091;
        BackendServer s = start(httpPort, wsPort);
        System.out.println("Backend HTTP:      http://localhost:" + s.httpPort() + "   (app: -Daidoor.server=http://<host>:" + s.httpPort() + ")");
        System.out.println("Backend WebSocket: ws://localhost:" + s.wsPort() + "/ws/<userId>   (app: -Daidoor.websocket=ws://<host>:" + s.wsPort() + "/ws/)");
        Thread.currentThread().join();
    }

    /** Starts both servers; 0 picks a free port. Seed data: -Dbackend.seed, else stubs/backend/seed.json or seed.json. */
    public static BackendServer start(int httpPort, int wsPort) throws IOException {
        BackendServer s = new BackendServer();
        s.loadSeed();
        s.ws = DeviceSocket.open(s, wsPort);
        s.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::exchange);
        s.http.start();
        return s;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return ws.getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + httpPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + wsPort() + "/ws/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Test hook: the last SMS code sent to this phone (plain or Base64) for this scene, or null. */
    public synchronized String lastSmsCode(String phone, int scene) {
        String[] c = smsCodes.get(phone(phone) + "|" + scene);
        return c == null ? null : c[0];
    }

    /** Test hook: the action codes controlMinibox (or a scene) sent to the device with these deviceTokens, oldest first. */
    public synchronized List<String> controlLog(String deviceTokens) {
        Device d = deviceByTokens(deviceTokens);
        return d == null ? Collections.<String>emptyList() : new ArrayList<>(d.actions);
    }

    /** Test hook: dates a stored message as if it had come at this time ("yyyy-MM-dd HH:mm:ss"), e.g. on an earlier day. */
    public synchronized void messageTime(String messageId, String createdTime) {
        for (Msg m : messages) {
            if (m.messageId.equals(messageId)) {
                m.createdTime = createdTime;
            }
        }
    }

    private void loadSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        String[] candidates = prop != null ? new String[]{prop} : new String[]{"stubs/backend/seed.json", "seed.json"};
        String text = null;
        for (String c : candidates) {
            File f = new File(c);
            if (f.isFile()) {
                text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                break;
            }
        }
        if (text == null) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
                if (in == null) {
                    throw new IOException("seed.json not found (set -Dbackend.seed=<path>)");
                }
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        seed = JsonParser.parseString(text).getAsJsonObject();
        version = seed.getAsJsonObject("version").deepCopy();
        registerRoutes();
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getPath();
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.token = ex.getRequestHeaders().getFirst("token");
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = ex.getRequestBody().readAllBytes();
            parseQuery(ex.getRequestURI().getRawQuery(), r.q);
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.q);
            }
            if (r.path.startsWith("/files/")) {
                serveFile(ex, r.path.substring("/files/".length()));
                return;
            }
            Object reply;
            Route route = routes.get(r.method + " " + r.path);
            if (route == null) {
                boolean otherMethod = routes.containsKey("GET " + r.path) || routes.containsKey("POST " + r.path);
                reply = otherMethod ? fail(405, "请求方式不支持") : fail(404, "接口不存在：" + r.path);
            } else {
                synchronized (this) {
                    try {
                        reply = route.handle(r);
                    } catch (ApiError e) {
                        reply = fail(e.code, e.getMessage());
                    } catch (NumberFormatException e) {
                        reply = fail(400, "参数格式不正确");
                    }
                }
            }
            send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8",
                    GSON.toJson(fail(500, "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(name);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain;charset=UTF-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".apk") ? "application/vnd.android.package-archive"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    static Map<String, Object> ok(String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("message", message);
        if (result != null) {
            m.put("result", result);
        }
        return m;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    static Map<String, Object> listOf(Object list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", list);
        return m;
    }

    private static String q(Req r, String name) {
        String v = r.q.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    private static String need(Req r, String name) {
        String v = q(r, name);
        if (v == null) {
            throw new ApiError(400, "缺少参数：" + name);
        }
        return v;
    }

    /** 1-based page; no pageSize means everything; a page past the end is empty. */
    private static <T> List<T> page(List<T> all, Req r) {
        int number = q(r, "pageNumber") == null ? 1 : Integer.parseInt(q(r, "pageNumber"));
        if (q(r, "pageSize") == null) {
            return number <= 1 ? all : new ArrayList<T>();
        }
        int size = Integer.parseInt(q(r, "pageSize"));
        int from = Math.max(0, (number - 1) * size);
        if (size <= 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    /** 11 digits are taken as they are, anything else is Base64-decoded. */
    static String phone(String raw) {
        if (raw == null) {
            return null;
        }
        String s = raw.trim();
        if (!s.matches("\\d{11}")) {
            try {
                s = new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException e) {
                // not Base64: checked below
            }
        }
        return s;
    }

    private static String needPhone(Req r) {
        String p = phone(need(r, "mobile"));
        if (!p.matches("\\d{11}")) {
            throw new ApiError(400, "手机号格式不正确");
        }
        return p;
    }

    private User auth(Req r) {
        String id = r.token == null ? null : tokens.get(r.token);
        if (id == null || !users.containsKey(id)) {
            throw new ApiError(401, "登录已失效，请重新登录");
        }
        return users.get(id);
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private Family family(String familyId) {
        Family f = familyId == null ? null : families.get(familyId);
        if (f == null) {
            throw new ApiError(404, "家庭不存在");
        }
        return f;
    }

    private Member memberOrNull(String userId, String familyId) {
        for (Member m : members) {
            if (m.userId.equals(userId) && m.familyId.equals(familyId)) {
                return m;
            }
        }
        return null;
    }

    /** The family, if the user belongs to it. */
    private Family memberFamily(User u, String familyId) {
        Family f = family(familyId);
        if (memberOrNull(u.userId, familyId) == null) {
            throw new ApiError(403, "您不是该家庭的成员");
        }
        return f;
    }

    private Family adminFamily(User u, String familyId) {
        Family f = memberFamily(u, familyId);
        if (memberOrNull(u.userId, familyId).admin != 1) {
            throw new ApiError(403, "只有家庭管理员可以进行此操作");
        }
        return f;
    }

    private Device deviceByTokens(String deviceTokens) {
        for (Device d : devices.values()) {
            if (d.deviceTokens.equals(deviceTokens)) {
                return d;
            }
        }
        return null;
    }

    private Device familyDevice(User u, String familyDeviceId) {
        Device d = familyDeviceId == null ? null : devices.get(familyDeviceId);
        if (d == null) {
            throw new ApiError(404, "设备不存在");
        }
        memberFamily(u, d.familyId);
        return d;
    }

    private void message(String userId, int type, String title, String content) {
        Msg m = new Msg();
        m.messageId = newId();
        m.userId = userId;
        m.messageType = type;
        m.messageTitle = title;
        m.messageDesc = title;
        m.messageContent = content;
        m.createdTime = now();
        messages.add(m);
    }

    private void messageToFamily(String familyId, int type, String title, String content) {
        for (Member m : new ArrayList<>(members)) {
            if (m.familyId.equals(familyId)) {
                message(m.userId, type, title, content);
            }
        }
    }

    // ---- routes ----

    private void registerRoutes() {
        // user / auth (no token needed)
        routes.put("GET /user/sendSmsCode", this::sendSmsCode);
        routes.put("POST /user/userRegister", this::userRegister);
        routes.put("POST /user/userLoginByAccount", this::loginByAccount);
        routes.put("POST /user/userLoginByMobile", this::loginByMobile);
        routes.put("POST /user/modifyPassWord", this::modifyPassWord);
        // articles and version (also shown before login)
        routes.put("GET /systemArticle/aboutUs", r -> article("aboutUs"));
        routes.put("GET /systemArticle/afterSales", r -> article("afterSales"));
        routes.put("GET /systemArticle/userAgreement", r -> article("userAgreement"));
        routes.put("GET /systemArticle/privacyAgreement", r -> article("privacyAgreement"));
        routes.put("POST /base/checkAppVersion", r -> ok("获取成功", version));
        routes.put("POST /base/file", this::uploadFile);
        // user (token)
        routes.put("POST /user/modifyMobile", this::modifyMobile);
        routes.put("POST /user/profile", this::profile);
        routes.put("POST /user/modifyInfo", this::modifyInfo);
        routes.put("POST /user/close", r -> { auth(r).staus = 1; return ok("注销申请已提交", null); });
        routes.put("POST /user/unclose", r -> { auth(r).staus = 0; return ok("已撤销注销申请", null); });
        routes.put("POST /user/closeStatus", this::closeStatus);
        // families and members
        routes.put("GET /family/userFamilyList", this::familyList);
        routes.put("POST /family/userFamilyAdd", this::familyAdd);
        routes.put("POST /family/userFamilyDel", this::familyDel);
        routes.put("POST /family/edit", this::familyEdit);
        routes.put("GET /familyMember/familyMemberList", this::memberList);
        routes.put("POST /familyMember/familyMemberAdd", this::memberAdd);
        routes.put("POST /familyMember/familyMemberDel", this::memberDel);
        // devices and gateways
        routes.put("GET /familyDevice/userFamilyDeviceList", this::deviceList);
        routes.put("GET /familyDevice/detail", this::deviceDetail);
        routes.put("POST /familyDevice/controlMinibox", this::control);
        routes.put("GET /familyDevice/getMiniboxStatus", this::miniboxStatus);
        routes.put("POST /familyDevice/userFamilyDeviceDel", this::deviceDel);
        routes.put("POST /familyDevice/editNikeName", this::editNikeName);
        routes.put("GET /familyDevice/searchMiniboxd", this::searchMinibox);
        routes.put("POST /familyDevice/activationMinibox", this::activate);
        // groups
        routes.put("GET /familyDeviceGroup/userGroupList", this::groupList);
        routes.put("POST /familyDeviceGroup/userGroupAdd", this::groupAdd);
        routes.put("POST /familyDeviceGroup/userGroupDel", this::groupDel);
        routes.put("POST /familyDeviceGroup/edit", this::groupEdit);
        routes.put("GET /familyGroupDevice/list", this::groupDeviceList);
        routes.put("POST /familyGroupDevice/batchAdd", this::groupDeviceAdd);
        routes.put("POST /familyGroupDevice/userGroupDel", this::groupDeviceDel);
        // scenes and automations
        routes.put("GET /intelligence/list", this::intelList);
        routes.put("GET /intelligence/detail", this::intelDetail);
        routes.put("GET /intelligence/del", this::intelDel);
        routes.put("POST /intelligence/able", this::intelAble);
        routes.put("POST /intelligence/execute", this::intelExecute);
        routes.put("POST /intelligence/edit", this::intelEdit);
        routes.put("POST /scenes/add", r -> { auth(r); throw new ApiError(400, "请使用智能编辑接口创建场景"); });
        // messages, feedback, help
        routes.put("GET /userMessage/list", this::messageList);
        routes.put("POST /userMessage/read", this::messageRead);
        routes.put("POST /userMessage/del", this::messageDel);
        routes.put("GET /feedType/list", r -> { auth(r); return ok("获取成功", listOf(seed.get("feedTypes"))); });
        routes.put("GET /feedBack/list", this::feedbackList);
        routes.put("POST /feedBack/add", this::feedbackAdd);
        routes.put("GET /help/list", this::helpList);
        // gateway stand-in and admin calls (not used by the app)
        routes.put("POST /gateway/announce", this::gatewayAnnounce);
        routes.put("POST /gateway/alarm", this::gatewayAlarm);
        routes.put("POST /admin/version", this::adminVersion);
        routes.put("POST /admin/feedback", this::adminFeedback);
    }

    // ---- user ----

    private Object sendSmsCode(Req r) {
        String mobile = needPhone(r);
        int scene = Integer.parseInt(need(r, "scene"));
        User u = userByMobile(mobile);
        if (scene == 1 && u != null) {
            throw new ApiError(400, "该手机号已注册，请直接登录");
        }
        if ((scene == 2 || scene == 3) && u == null) {
            throw new ApiError(404, "该手机号未注册");
        }
        if (scene == 4 && u != null) {
            throw new ApiError(400, "该手机号已被其他账号使用");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile + "|" + scene, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // The code is not sent to any phone in this stub: it is only printed to standard output
        // and kept in smsCodes, where tests read it back through lastSmsCode, whereas the app's
        // SMS registration and login flows rely on the real backend delivering it to the phone.
        System.out.println("SMS code for " + mobile + " (scene " + scene + "): " + code);
        return ok("验证码已发送", null);
    }

    private void checkCode(String mobile, int scene, String yzm) {
        String[] c = smsCodes.get(mobile + "|" + scene);
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60 * 1000) {
            throw new ApiError(400, "验证码已失效，请重新获取");
        }
        if (!c[0].equals(yzm)) {
            throw new ApiError(400, "验证码错误");
        }
        smsCodes.remove(mobile + "|" + scene);
    }

    private Family newFamily(User owner, String name) {
        Family f = new Family();
        f.familyId = newId();
        f.familyName = name;
        f.familyAddress = "";
        f.createdTime = now();
        families.put(f.familyId, f);
        Member m = new Member();
        m.userId = owner.userId;
        m.familyId = f.familyId;
        m.mobile = owner.mobile;
        m.status = 1;
        m.admin = 1;
        members.add(m);
        return f;
    }

    private Object userRegister(Req r) {
        String mobile = needPhone(r);
        String password = need(r, "password");
        if (userByMobile(mobile) != null) {
            throw new ApiError(400, "该手机号已注册，请直接登录");
        }
        checkCode(mobile, 1, need(r, "yzm"));
        User u = new User();
        u.userId = newId();
        u.mobile = mobile;
        u.password = password;
        u.userName = "用户" + mobile.substring(7);
        u.createdTime = now();
        users.put(u.userId, u);
        u.lastFamilyId = newFamily(u, "我的家").familyId;
        return ok("注册成功", null);
    }

    private Object loginResult(User u) {
        if (u.lastFamilyId == null || memberOrNull(u.userId, u.lastFamilyId) == null) {
            u.lastFamilyId = null;
            for (Member m : members) {
                if (m.userId.equals(u.userId)) {
                    u.lastFamilyId = m.familyId;
                    break;
                }
            }
            if (u.lastFamilyId == null) {
                u.lastFamilyId = newFamily(u, "我的家").familyId;
            }
        }
        String token = hex(16);
        tokens.put(token, u.userId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", u.userId);
        info.put("userName", u.userName);
        info.put("isSex", u.sex != 0);
        info.put("lastFamilyId", u.lastFamilyId);
        info.put("createdTime", u.createdTime);
        info.put("lastFamilyName", families.get(u.lastFamilyId).familyName);
        info.put("isOpenPush", u.isOpenPush);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token", token);
        result.put("expire_time", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        result.put("userInfo", info);
        return ok("登录成功", result);
    }

    private Object loginByAccount(Req r) {
        User u = userByMobile(needPhone(r));
        if (u == null) {
            throw new ApiError(404, "该手机号未注册");
        }
        if (!u.password.equals(need(r, "password"))) {
            throw new ApiError(400, "账号或密码错误");
        }
        return loginResult(u);
    }

    private Object loginByMobile(Req r) {
        String mobile = needPhone(r);
        User u = userByMobile(mobile);
        if (u == null) {
            throw new ApiError(404, "该手机号未注册");
        }
        checkCode(mobile, 2, need(r, "yzm"));
        return loginResult(u);
    }

    private Object modifyPassWord(Req r) {
        String mobile = needPhone(r);
        String password = need(r, "password");
        User u = userByMobile(mobile);
        if (u == null) {
            throw new ApiError(404, "该手机号未注册");
        }
        checkCode(mobile, 3, need(r, "yzm"));
        u.password = password;
        return ok("密码修改成功", null);
    }

    private Object modifyMobile(Req r) {
        User u = auth(r);
        String mobile = needPhone(r);
        User other = userByMobile(mobile);
        if (other != null && other != u) {
            throw new ApiError(400, "该手机号已被其他账号使用");
        }
        checkCode(mobile, 4, need(r, "yzm"));
        u.mobile = mobile;
        for (Member m : members) {
            if (m.userId.equals(u.userId)) {
                m.mobile = mobile;
            }
        }
        return ok("手机号修改成功", null);
    }

    private Object profile(Req r) {
        User u = auth(r);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("userId", u.userId);
        p.put("userName", u.userName);
        p.put("userHeadpic", u.userHeadpic);
        p.put("sex", u.sex);
        p.put("mobile", u.mobile);
        return ok("获取成功", p);
    }

    private Object modifyInfo(Req r) {
        User u = auth(r);
        JsonObject b = body(r);
        if (has(b, "userName")) {
            String name = b.get("userName").getAsString().trim();
            if (name.isEmpty()) {
                throw new ApiError(400, "昵称不能为空");
            }
            u.userName = name;
        }
        if (has(b, "userHeadpic")) {
            u.userHeadpic = b.get("userHeadpic").getAsString();
        }
        if (has(b, "sex")) {
            u.sex = b.get("sex").getAsInt();
        }
        if (has(b, "deviceTokens")) {
            u.pushDeviceTokens = b.get("deviceTokens").getAsString();
            u.pushDeviceName = str(b, "deviceName");
            u.pushDeviceFactory = str(b, "deviceFactory");
            u.pushDeviceVersion = str(b, "deviceVersion");
        }
        return ok("修改成功", null);
    }

    private Object closeStatus(Req r) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("staus", auth(r).staus);
        return ok("获取成功", s);
    }

    private Object article(String name) {
        JsonObject a = seed.getAsJsonObject("articles").getAsJsonObject(name);
        if (a == null) {
            throw new ApiError(404, "文章不存在");
        }
        return ok("获取成功", a);
    }

    private Object uploadFile(Req r) {
        String type = r.contentType == null ? "" : r.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) {
            throw new ApiError(400, "请以 multipart/form-data 上传文件");
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        String key = null, filename = null;
        byte[] data = null;
        for (byte[] part : splitMultipart(r.body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headerEnd < 0) {
                continue;
            }
            String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(part, headerEnd + 4, part.length);
            String name = headerParam(headers, "name");
            if ("key".equals(name)) {
                key = new String(content, StandardCharsets.UTF_8).trim();
            } else if ("file".equals(name)) {
                filename = headerParam(headers, "filename");
                data = content;
            }
        }
        if (data == null) {
            throw new ApiError(400, "没有收到文件");
        }
        String name = (key != null ? key : filename != null ? filename : "file").replaceAll("[^A-Za-z0-9._-]", "_");
        if (files.containsKey(name)) {
            name = newId() + "_" + name;
        }
        files.put(name, data);
        List<String> urls = new ArrayList<>();
        urls.add("http://" + (r.host != null ? r.host : "127.0.0.1:" + httpPort()) + "/files/" + name);
        return ok("上传成功", urls);
    }

    private static String headerParam(String headers, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** Parts between boundary lines, each without its leading CRLF and trailing CRLF. */
    private static List<byte[]> splitMultipart(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int from = start + boundary.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
                break;
            }
            from += 2; // CRLF after the boundary
            int next = indexOf(body, boundary, from);
            if (next < 0) {
                break;
            }
            parts.add(java.util.Arrays.copyOfRange(body, from, Math.max(from, next - 2)));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JsonObject body(Req r) {
        try {
            JsonElement e = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new ApiError(400, "请求内容不是有效的 JSON");
    }

    private static boolean has(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull();
    }

    private static String str(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsString() : null;
    }

    private static int num(JsonObject o, String k, int def) {
        return has(o, k) ? o.get(k).getAsInt() : def;
    }

    // ---- families and members ----

    private Object familyList(Req r) {
        User u = auth(r);
        List<Family> list = new ArrayList<>();
        for (Member m : members) {
            if (m.userId.equals(u.userId)) {
                list.add(families.get(m.familyId));
            }
        }
        return ok("获取成功", listOf(list));
    }

    private Object familyAdd(Req r) {
        User u = auth(r);
        Family f = newFamily(u, need(r, "familyName"));
        f.familyAddress = q(r, "familyAddress") == null ? "" : q(r, "familyAddress");
        f.familyAimension = q(r, "familyAimension");
        f.familyLongitude = q(r, "familyLongitude");
        return ok("添加成功", null);
    }

    private Object familyEdit(Req r) {
        Family f = adminFamily(auth(r), need(r, "familyId"));
        if (q(r, "familyName") != null) {
            f.familyName = q(r, "familyName");
        }
        if (q(r, "familyAddress") != null) {
            f.familyAddress = q(r, "familyAddress");
        }
        if (q(r, "familyAimension") != null) {
            f.familyAimension = q(r, "familyAimension");
        }
        if (q(r, "familyLongitude") != null) {
            f.familyLongitude = q(r, "familyLongitude");
        }
        return ok("修改成功", null);
    }

    private Object familyDel(Req r) {
        Family f = adminFamily(auth(r), need(r, "familyId"));
        families.remove(f.familyId);
        members.removeIf(m -> m.familyId.equals(f.familyId));
        for (Iterator<Group> it = groups.values().iterator(); it.hasNext(); ) {
            Group g = it.next();
            if (g.familyId.equals(f.familyId)) {
                groupDevices.removeIf(gd -> gd.groupId.equals(g.groupId));
                it.remove();
            }
        }
        devices.values().removeIf(d -> d.familyId.equals(f.familyId));
        gateways.values().removeIf(g -> g.familyId.equals(f.familyId));
        intels.values().removeIf(i -> f.familyId.equals(i.familyId));
        return ok("删除成功", null);
    }

    private Object memberList(Req r) {
        Family f = memberFamily(auth(r), need(r, "familyId"));
        List<JsonObject> list = new ArrayList<>();
        for (Member m : members) {
            if (m.familyId.equals(f.familyId)) {
                JsonObject o = GSON.toJsonTree(m).getAsJsonObject();
                if (m.userName == null) { // the family's creator: shown under the current nickname
                    o.addProperty("userName", users.get(m.userId).userName);
                }
                list.add(o);
            }
        }
        return ok("获取成功", listOf(list));
    }

    private Object memberAdd(Req r) {
        User u = auth(r);
        Family f = adminFamily(u, need(r, "familyId"));
        User target = userByMobile(needPhone(r));
        if (target == null) {
            throw new ApiError(404, "该手机号尚未注册，请先注册");
        }
        if (memberOrNull(target.userId, f.familyId) != null) {
            throw new ApiError(400, "该用户已是家庭成员");
        }
        Member m = new Member();
        m.userId = target.userId;
        m.familyId = f.familyId;
        m.userName = q(r, "userName") != null ? q(r, "userName") : target.userName;
        m.mobile = target.mobile;
        m.admin = m.status = "1".equals(q(r, "isManager")) ? 1 : 0;
        members.add(m);
        message(target.userId, 2, "家庭邀请", u.userName + " 已将您加入家庭「" + f.familyName + "」");
        return ok("添加成功", null);
    }

    private Object memberDel(Req r) {
        User u = auth(r);
        String familyId = need(r, "familyId");
        String userId = need(r, "userId");
        Family f = userId.equals(u.userId) ? memberFamily(u, familyId) : adminFamily(u, familyId);
        Member m = memberOrNull(userId, familyId);
        if (m == null) {
            throw new ApiError(404, "该成员不在此家庭中");
        }
        members.remove(m);
        message(userId, 2, "家庭成员变动", "您已不再是家庭「" + f.familyName + "」的成员");
        return ok("删除成功", null);
    }

    // ---- devices and gateways ----

    private List<Device> familyDevices(String familyId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.familyId.equals(familyId)) {
                list.add(d);
            }
        }
        return list;
    }

    private Object deviceList(Req r) {
        User u = auth(r);
        Family f = memberFamily(u, need(r, "familyId"));
        u.lastFamilyId = f.familyId; // the family last looked at is offered at the next login
        return ok("获取成功", listOf(page(familyDevices(f.familyId), r)));
    }

    private static Map<String, Object> sub(String id, String name, String ico, String... actions) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("subdeviceId", id);
        s.put("subdeviceType", id);
        s.put("subdeviceName", name);
        s.put("subdeviceIco", ico);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i + 1 < actions.length; i += 2) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("actionId", id + "-" + actions[i + 1]);
            a.put("subdeviceId", id);
            a.put("actionName", actions[i]);
            a.put("actionControlCode", actions[i + 1]);
            a.put("actionNote", name + actions[i]);
            list.add(a);
        }
        s.put("deviceSubAction", list);
        return s;
    }

    private Object deviceDetail(Req r) {
        Device d = familyDevice(auth(r), need(r, "familyDeviceId"));
        // header: first button child lock "10" (a "light" window: light "12"; a "plain" one: none, so one push-pull
        // button); middle: skylight "14", sunshade "1" (not on a "plain" window), screen window "2"; footer: sensors.
        // The current values of all of them travel in the state frames (DeviceSocket).
        List<Object> header = new ArrayList<>();
        if ("light".equals(d.kind)) {
            header.add(sub("12", "灯光", "&#xe694;", "开", "21", "关", "20"));
        } else if (!"plain".equals(d.kind)) {
            header.add(sub("10", "童锁", "&#xe9e7;", "开", "07", "关", "09"));
        }
        List<Object> middle = new ArrayList<>();
        middle.add(sub("14", "天窗", "&#xe615;", "上", "15", "左", "25", "下", "35", "右", "45"));
        if (!"plain".equals(d.kind)) {
            middle.add(sub("1", "遮阳", "&#xe877;", "开", "13", "关", "03"));
        }
        middle.add(sub("2", "纱窗", "&#xe649;", "开", "12", "关", "02"));
        List<Object> footer = new ArrayList<>();
        footer.add(sub("3", "氧气", "&#xe600;"));
        footer.add(sub("9", "风", "&#xe66b;"));
        footer.add(sub("4", "甲烷", "&#xe68f;"));
        footer.add(sub("6", "烟雾", "&#xec78;"));
        footer.add(sub("5", "一氧化碳", "&#xe691;"));
        footer.add(sub("8", "雨", "&#xe614;"));
        footer.add(sub("11", "故障", "&#xe625;"));
        Map<String, Object> display = new LinkedHashMap<>();
        display.put("header", header);
        display.put("middle", middle);
        display.put("footer", footer);
        List<Object> all = new ArrayList<>(header);
        all.addAll(middle);
        all.addAll(footer);
        JsonObject result = GSON.toJsonTree(d).getAsJsonObject();
        result.remove("status");
        result.remove("autoMode");
        result.remove("deviceNikeName");
        result.remove("createdTime");
        result.remove("updatedTime");
        result.addProperty("status", "1"); // online
        result.add("subDevice", GSON.toJsonTree(all));
        result.add("subDeviceDisplay", GSON.toJsonTree(display));
        result.add("deviceState", JsonParser.parseString(stateJson(d))); // extra: the same state the WebSocket sends
        return ok("获取成功", result);
    }

    /** Applies one action code to a device, records it and pushes the new state to its watchers. */
    private void applyAction(Device d, String code) {
        State s = d.state;
        switch (code) {
            case "05": s.run = "03"; d.status = 1; break;
            case "01": s.run = "01"; d.status = 0; break;
            case "04": s.run = "05"; break;
            case "15": s.run = "13"; break;
            case "25": s.run = "23"; break;
            case "35": s.run = "33"; break;
            case "45": s.run = "43"; break;
            case "07": s.childLock = "00"; break;
            case "09": s.childLock = "01"; break;
            case "20": s.light = "00"; break;
            case "21": s.light = "01"; break;
            case "06": s.push = "00"; break;
            case "08": s.push = "01"; break;
            case "12": s.screen = "01"; break;
            case "02": s.screen = "00"; break;
            case "13": s.sunshade = "01"; break;
            case "03": s.sunshade = "00"; break;
            default: throw new ApiError(400, "不支持的控制指令：" + code);
        }
        d.actions.add(code);
        d.updatedTime = now();
        ws.push(d.deviceTokens, stateJson(d));
    }

    private Object control(Req r) {
        User u = auth(r);
        String tokens = need(r, "id");
        String code = need(r, "actionCode");
        Device d = deviceByTokens(tokens);
        if (d == null) {
            throw new ApiError(404, "设备不存在");
        }
        memberFamily(u, d.familyId);
        applyAction(d, code);
        return ok("指令发送成功", null);
    }

    private Object miniboxStatus(Req r) {
        User u = auth(r);
        Device d = deviceByTokens(need(r, "deviceTokens"));
        if (d == null) {
            throw new ApiError(404, "设备不存在");
        }
        memberFamily(u, d.familyId);
        ws.push(d.deviceTokens, stateJson(d));
        return ok("查询成功", null);
    }

    private Object deviceDel(Req r) {
        Device d = familyDevice(auth(r), need(r, "familyDeviceId"));
        devices.remove(d.familyDeviceId);
        for (GroupDevice gd : new ArrayList<>(groupDevices)) {
            if (gd.familyDeviceId.equals(d.familyDeviceId)) {
                removeFromGroup(gd);
            }
        }
        return ok("删除成功", null);
    }

    private Object editNikeName(Req r) {
        Device d = familyDevice(auth(r), need(r, "familyDeviceId"));
        d.deviceNikeName = need(r, "nikeName");
        d.updatedTime = now();
        return ok("修改成功", null);
    }

    private Object searchMinibox(Req r) {
        Family f = memberFamily(auth(r), need(r, "familyId"));
        List<Gateway> list = new ArrayList<>();
        for (Gateway g : gateways.values()) {
            if (g.familyId.equals(f.familyId)) {
                list.add(g);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("mini_boxes", list.size());
        result.put("box_id", list);
        return ok(list.isEmpty() ? "未搜索到设备" : "搜索成功", result);
    }

    private Object activate(Req r) {
        User u = auth(r);
        Family f = memberFamily(u, need(r, "familyId"));
        Gateway g = gateways.get(need(r, "id"));
        if (g == null || !g.familyId.equals(f.familyId) || (q(r, "iotId") != null && !q(r, "iotId").equals(g.iotId))) {
            throw new ApiError(404, "未找到该设备，请重新搜索");
        }
        gateways.remove(g.id);
        Device d = new Device();
        d.familyDeviceId = newId();
        d.familyId = f.familyId;
        d.aliiotId = g.iotId;
        d.deviceTokens = hex(6);
        d.typeCode = "01";
        d.sensorCode = "01";
        d.brandCode = "01";
        d.deviceName = "智能窗" + d.familyDeviceId;
        d.createdTime = d.updatedTime = now();
        d.gatewayId = g.id;
        d.kind = g.kind;
        devices.put(d.familyDeviceId, d);
        messageToFamily(f.familyId, 3, "设备激活", g.name + "（" + g.id + "）已激活，" + d.deviceName + " 已加入家庭「" + f.familyName + "」");
        return ok("激活成功", null);
    }

    /** The state frame the control screen reads as DeviceControlState (key ControlStatus always present). */
    private String stateJson(Device d) {
        State s = d.state;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("windStatus", unit("9", "风", s.wind, "01".equals(s.wind) ? "有风" : "无风"));
        m.put("ControlStatus", unit("push", "推拉", s.push, "01".equals(s.push) ? "推出" : "拉回"));
        m.put("coStatus", unit("5", "一氧化碳", s.co, "01".equals(s.co) ? "超标" : "正常"));
        m.put("ch4Status", unit("4", "甲烷", s.ch4, "01".equals(s.ch4) ? "超标" : "正常"));
        m.put("pinchStatus", unit("pinch", "防夹", s.pinch, "01".equals(s.pinch) ? "触发" : "未触发"));
        m.put("faultStatus", unit("11", "故障", s.fault, "01".equals(s.fault) ? "故障" : "正常"));
        m.put("lightStatus", unit("light", "灯光", s.light, "01".equals(s.light) ? "开" : "关"));
        m.put("voltage", unit("voltage", "电压", s.voltage, null));
        m.put("smokeStatus", unit("6", "烟雾", s.smoke, "01".equals(s.smoke) ? "有烟雾" : "正常"));
        m.put("screenWindowStatus", unit("2", "纱窗", s.screen, "01".equals(s.screen) ? "开" : "关"));
        m.put("rainStatus", unit("8", "雨", s.rain, "01".equals(s.rain) ? "有雨" : "无雨"));
        m.put("temperature", unit("temperature", "温度", s.temperature, null));
        m.put("o2Status", unit("3", "氧气", s.o2, null));
        Map<String, Object> sunshade = unit("1", null, s.sunshade, "01".equals(s.sunshade) ? "开" : "关");
        m.put("sunshade", sunshade);
        m.put("electricCurrent", unit("current", "电流", s.current, null));
        m.put("ChildLockStatus", unit("10", "童锁", s.childLock, "00".equals(s.childLock) ? "开" : "关"));
        m.put("runStatus", unit("run", "运行状态", s.run, runNote(s.run)));
        m.put("doorLock", unit("doorLock", "门锁", "01", "已开锁")); // no lock on a window: "01" lets the first header button send
        return GSON.toJson(m);
    }

    private static String runNote(String run) {
        switch (run) {
            case "01": return "已关闭";
            case "03": return "已打开";
            case "05": return "已停止";
            case "13": return "天窗向上";
            case "23": return "天窗向左";
            case "33": return "天窗向下";
            default: return "天窗向右";
        }
    }

    private static Map<String, Object> unit(String code, String name, String value, String note) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("subunitCode", code);
        if (name != null) {
            u.put("subunitName", name);
        }
        u.put("subunitValue", value);
        if (note != null) {
            u.put("subunitValueNote", note);
        }
        return u;
    }

    /** For DeviceSocket: the current state of the watched device, or null if this user may not watch it. */
    synchronized String snapshot(String userId, String deviceTokens) {
        Device d = deviceByTokens(deviceTokens);
        return d != null && memberOrNull(userId, d.familyId) != null ? stateJson(d) : null;
    }

    synchronized boolean mayWatch(String userId, String deviceTokens) {
        Device d = deviceByTokens(deviceTokens);
        return d != null && memberOrNull(userId, d.familyId) != null;
    }

    synchronized boolean userExists(String userId) {
        return users.containsKey(userId);
    }

    // ---- groups ----

    private Group group(User u, String groupId) {
        Group g = groupId == null ? null : groups.get(groupId);
        if (g == null) {
            throw new ApiError(404, "分组不存在");
        }
        memberFamily(u, g.familyId);
        return g;
    }

    private Object groupList(Req r) {
        Family f = memberFamily(auth(r), need(r, "familyId"));
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.familyId.equals(f.familyId)) {
                list.add(g);
            }
        }
        return ok("获取成功", listOf(page(list, r)));
    }

    private Object groupAdd(Req r) {
        Family f = memberFamily(auth(r), need(r, "familyId"));
        Group g = new Group();
        g.groupId = newId();
        g.groupName = need(r, "groupName");
        g.familyId = f.familyId;
        g.deviceIds = "";
        g.sort = "0";
        g.createdTime = g.updatedTime = now();
        groups.put(g.groupId, g);
        return ok("添加成功", g);
    }

    private Object groupDel(Req r) {
        Group g = group(auth(r), need(r, "groupId"));
        groups.remove(g.groupId);
        groupDevices.removeIf(gd -> gd.groupId.equals(g.groupId));
        return ok("删除成功", null);
    }

    private Object groupEdit(Req r) {
        Group g = group(auth(r), need(r, "groupId"));
        g.groupName = need(r, "groupName");
        g.updatedTime = now();
        return ok("修改成功", null);
    }

    private Object groupDeviceList(Req r) {
        Group g = group(auth(r), need(r, "groupId"));
        List<JsonObject> list = new ArrayList<>();
        for (GroupDevice gd : groupDevices) {
            if (gd.groupId.equals(g.groupId)) {
                JsonObject o = GSON.toJsonTree(devices.get(gd.familyDeviceId)).getAsJsonObject();
                o.addProperty("groupDeviceId", gd.groupDeviceId);
                list.add(o);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", list.size());
        result.put("list", list);
        return ok("获取成功", result);
    }

    private void syncDeviceIds(Group g) {
        List<String> ids = new ArrayList<>();
        for (GroupDevice gd : groupDevices) {
            if (gd.groupId.equals(g.groupId)) {
                ids.add(gd.familyDeviceId);
            }
        }
        g.deviceIds = String.join(",", ids);
        g.updatedTime = now();
    }

    private void removeFromGroup(GroupDevice gd) {
        groupDevices.remove(gd);
        Group g = groups.get(gd.groupId);
        if (g != null) {
            syncDeviceIds(g);
        }
    }

    private Object groupDeviceAdd(Req r) {
        User u = auth(r);
        Group g = group(u, need(r, "groupId"));
        int added = 0;
        for (String id : need(r, "familyDeviceIds").split(",")) {
            Device d = familyDevice(u, id.trim());
            if (!d.familyId.equals(g.familyId)) {
                throw new ApiError(400, "设备不属于该分组的家庭");
            }
            boolean present = false;
            for (GroupDevice gd : groupDevices) {
                present |= gd.groupId.equals(g.groupId) && gd.familyDeviceId.equals(d.familyDeviceId);
            }
            if (!present) {
                GroupDevice gd = new GroupDevice();
                gd.groupDeviceId = newId();
                gd.groupId = g.groupId;
                gd.familyDeviceId = d.familyDeviceId;
                groupDevices.add(gd);
                added++;
            }
        }
        syncDeviceIds(g);
        return ok(added > 0 ? "添加成功" : "设备已在分组中", null);
    }

    private Object groupDeviceDel(Req r) {
        Group g = group(auth(r), need(r, "groupId"));
        String id = need(r, "groupDeviceId");
        for (GroupDevice gd : groupDevices) {
            if (gd.groupDeviceId.equals(id) && gd.groupId.equals(g.groupId)) {
                removeFromGroup(gd);
                return ok("删除成功", null);
            }
        }
        throw new ApiError(404, "分组中没有该设备");
    }

    // ---- scenes and automations ----

    private Intel intel(User u, String intelligenceId) {
        Intel i = intelligenceId == null ? null : intels.get(intelligenceId);
        if (i == null) {
            throw new ApiError(404, "场景不存在");
        }
        memberFamily(u, i.familyId);
        return i;
    }

    private Object intelList(Req r) {
        Family f = memberFamily(auth(r), need(r, "familyId"));
        int type = q(r, "intelligenceType") == null ? 0 : Integer.parseInt(q(r, "intelligenceType"));
        int place = q(r, "place") == null ? 0 : Integer.parseInt(q(r, "place"));
        int state = q(r, "state") == null ? 2 : Integer.parseInt(q(r, "state"));
        List<Intel> list = new ArrayList<>();
        for (Intel i : intels.values()) {
            if (i.familyId.equals(f.familyId) && (type == 0 || i.intelligenceType == type)
                    && (place == 0 || i.place == place) && (state == 2 || i.state == state)) {
                list.add(i);
            }
        }
        return ok("获取成功", listOf(page(list, r)));
    }

    private Object intelDetail(Req r) {
        Intel i = intel(auth(r), need(r, "intelligenceId"));
        JsonObject o = GSON.toJsonTree(i).getAsJsonObject();
        o.add("scenesActions", i.scenesActions);
        o.add("autoConditions", i.autoConditions);
        return ok("获取成功", o);
    }

    private Object intelEdit(Req r) {
        User u = auth(r);
        JsonObject b = body(r);
        Family f = memberFamily(u, str(b, "familyId"));
        String id = str(b, "intelligenceId");
        Intel i;
        if (id == null || id.isEmpty()) {
            i = new Intel();
            i.intelligenceId = newId();
            i.familyId = f.familyId;
            i.createdTime = now();
            intels.put(i.intelligenceId, i);
        } else {
            i = intel(u, id);
        }
        String name = str(b, "intelligenceName");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(400, "请输入名称");
        }
        i.intelligenceName = name.trim();
        i.intelligenceIco = str(b, "intelligenceIco");
        i.intelligenceType = num(b, "intelligenceType", 1);
        i.intelligenceCondition = num(b, "intelligenceCondition", 0);
        i.place = num(b, "place", 0);
        i.sort = num(b, "sort", 0);
        i.updatedTime = now();
        i.scenesActions = has(b, "scenesActions") ? b.getAsJsonArray("scenesActions") : new JsonArray();
        i.autoConditions = has(b, "autoConditions") ? b.getAsJsonArray("autoConditions") : new JsonArray();
        int deviceTotal = 0;
        for (JsonElement e : i.scenesActions) {
            JsonObject a = e.getAsJsonObject();
            if (!has(a, "actionId")) {
                a.addProperty("actionId", newId());
            }
            a.addProperty("intelligenceId", i.intelligenceId);
            if ("2".equals(str(a, "actionKey"))) {
                deviceTotal++;
            }
        }
        for (JsonElement e : i.autoConditions) {
            JsonObject c = e.getAsJsonObject();
            if (!has(c, "autoConditionId")) {
                c.addProperty("autoConditionId", newId());
            }
            c.addProperty("intelligenceId", i.intelligenceId);
        }
        i.deviceTotal = String.valueOf(deviceTotal);
        return ok(id == null || id.isEmpty() ? "添加成功" : "保存成功", null);
    }

    private Object intelDel(Req r) {
        Intel i = intel(auth(r), need(r, "intelligenceId"));
        intels.remove(i.intelligenceId);
        return ok("删除成功", null);
    }

    private Object intelAble(Req r) {
        Intel i = intel(auth(r), need(r, "intelligenceId"));
        i.state = "1".equals(need(r, "state")) ? 1 : 0;
        i.updatedTime = now();
        return ok(i.state == 1 ? "已开启" : "已关闭", null);
    }

    /** Runs the actions at once: device actions (actionKey 2), reminders (actionKey 1); delays (actionKey 0) are not waited. */
    private Object intelExecute(Req r) {
        User u = auth(r);
        Intel i = intel(u, need(r, "intelligenceId"));
        if (i.state != 1) {
            throw new ApiError(400, "该场景已关闭，请先开启");
        }
        for (JsonElement e : i.scenesActions) {
            JsonObject a = e.getAsJsonObject();
            if ("2".equals(str(a, "actionKey"))) {
                Device d = deviceByTokens(String.valueOf(str(a, "actionDeviceId")));
                if (d != null && d.familyId.equals(i.familyId)) {
                    applyAction(d, str(a, "actionValue"));
                }
            } else if ("1".equals(str(a, "actionKey"))) {
                if ("12".equals(str(a, "actionType"))) {
                    // An SMS reminder action is only printed to standard output here, not sent as
                    // a text message to the user's phone.
                    System.out.println("SMS reminder for " + u.mobile + ": 场景「" + i.intelligenceName + "」已执行");
                } else {
                    message(u.userId, 3, "场景提醒", "场景「" + i.intelligenceName + "」已执行");
                }
            }
        }
        return ok("执行成功", null);
    }

    // ---- messages ----

    private Object messageList(Req r) {
        User u = auth(r);
        Integer type = q(r, "messageType") == null ? null : Integer.valueOf(q(r, "messageType"));
        List<Msg> mine = new ArrayList<>();
        for (Msg m : messages) {
            if (m.userId.equals(u.userId) && (type == null || m.messageType == type)) {
                mine.add(m);
            }
        }
        mine.sort((a, b) -> Long.compare(Long.parseLong(b.messageId), Long.parseLong(a.messageId)));
        Map<String, List<Msg>> byDay = new LinkedHashMap<>();
        for (Msg m : mine) {
            byDay.computeIfAbsent(m.createdTime.substring(0, 10), k -> new ArrayList<>()).add(m);
        }
        List<Map<String, Object>> days = new ArrayList<>();
        for (Map.Entry<String, List<Msg>> e : byDay.entrySet()) {
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("messageDate", e.getKey());
            day.put("messageList", e.getValue());
            days.add(day);
        }
        return ok("获取成功", listOf(page(days, r)));
    }

    private List<Msg> ownMessages(User u, String ids) {
        List<Msg> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (Msg m : messages) {
                if (m.messageId.equals(id.trim()) && m.userId.equals(u.userId)) {
                    found.add(m);
                }
            }
        }
        if (found.isEmpty()) {
            throw new ApiError(404, "消息不存在");
        }
        return found;
    }

    private Object messageRead(Req r) {
        for (Msg m : ownMessages(auth(r), need(r, "messageIds"))) {
            m.updatedTime = now();
        }
        return ok("已读", null);
    }

    private Object messageDel(Req r) {
        messages.removeAll(ownMessages(auth(r), need(r, "messageIds")));
        return ok("删除成功", null);
    }

    // ---- feedback and help ----

    private Object feedbackList(Req r) {
        User u = auth(r);
        List<Feedback> mine = new ArrayList<>();
        for (Feedback f : feedbacks) {
            if (f.userId.equals(u.userId)) {
                mine.add(0, f);
            }
        }
        return ok("获取成功", listOf(page(mine, r)));
    }

    private Object feedbackAdd(Req r) {
        User u = auth(r);
        Feedback f = new Feedback();
        f.feedBackId = newId();
        f.feedBackType = Integer.parseInt(need(r, "feedBackType"));
        f.feedDesc = need(r, "feedDesc");
        f.contactMobile = q(r, "contactMobile") != null ? q(r, "contactMobile") : u.mobile;
        f.contactName = u.userName;
        f.feedDescFile = q(r, "feedDescFile") != null ? q(r, "feedDescFile") : "";
        f.occerTime = q(r, "occerTime");
        f.createdTime = f.updatedTime = now();
        f.userId = u.userId;
        feedbacks.add(f);
        return ok("反馈提交成功，我们会尽快处理", null);
    }

    private Object helpList(Req r) {
        auth(r);
        List<JsonElement> all = new ArrayList<>();
        seed.getAsJsonArray("help").forEach(all::add);
        return ok("获取成功", listOf(page(all, r)));
    }

    // ---- gateway stand-in and admin ----

    /**
     * The gateway stand-in announces itself for a family after Wi-Fi set-up; searchMiniboxd then lists it. The optional
     * kind ("light", "plain") is the kind of window its device is; none is the child-lock window.
     */
    private Object gatewayAnnounce(Req r) {
        Family f = family(need(r, "familyId"));
        Gateway g = new Gateway();
        g.id = "MB" + String.format("%08d", Long.parseLong(newId()));
        g.name = q(r, "name") != null ? q(r, "name") : "智能网关";
        g.iotId = hex(8);
        g.type = "minibox";
        g.familyId = f.familyId;
        g.ssid = q(r, "ssid");
        g.kind = q(r, "kind");
        gateways.put(g.id, g);
        return ok("网关已上线", g);
    }

    /** An alarm from a device: sent to its watchers as {"code","msg"} and stored as a system message for its family. */
    private Object gatewayAlarm(Req r) {
        Device d = deviceByTokens(need(r, "deviceTokens"));
        if (d == null) {
            throw new ApiError(404, "设备不存在");
        }
        String msg = need(r, "msg");
        Map<String, Object> alarm = new LinkedHashMap<>();
        alarm.put("code", q(r, "code") != null && !"100".equals(q(r, "code")) ? q(r, "code") : "101");
        alarm.put("msg", msg);
        ws.push(d.deviceTokens, GSON.toJson(alarm));
        String name = d.deviceNikeName != null ? d.deviceNikeName : d.deviceName;
        messageToFamily(d.familyId, 1, "设备报警", name + "：" + msg);
        return ok("报警已发送", null);
    }

    /** Publishes a new app version and serves a dummy APK for it at the returned iosLoadUrl. */
    private Object adminVersion(Req r) {
        String vision = need(r, "vision");
        int size = q(r, "size") == null ? 256 * 1024 : Integer.parseInt(q(r, "size"));
        String name = "app-" + vision.replaceAll("[^A-Za-z0-9._-]", "_") + ".apk";
        byte[] apk = new byte[size];
        RANDOM.nextBytes(apk);
        files.put(name, apk);
        JsonObject v = new JsonObject();
        v.addProperty("type", q(r, "type") == null ? 0 : Integer.parseInt(q(r, "type")));
        v.addProperty("vision", vision);
        v.addProperty("bugs", q(r, "bugs") == null ? "" : q(r, "bugs"));
        v.addProperty("iosLoadUrl", "http://" + (r.host != null ? r.host : "127.0.0.1:" + httpPort()) + "/files/" + name);
        version = v;
        return ok("新版本已发布", v);
    }

    /** Marks a feedback record handled (status 2) and tells its author by a notice message. */
    private Object adminFeedback(Req r) {
        String id = need(r, "feedBackId");
        for (Feedback f : feedbacks) {
            if (f.feedBackId.equals(id)) {
                f.status = 2;
                f.dealNote = q(r, "dealNote") != null ? q(r, "dealNote") : "已处理";
                f.adminId = "1";
                f.updatedTime = now();
                message(f.userId, 3, "反馈已处理", "您的反馈「" + f.feedDesc + "」已处理：" + f.dealNote);
                return ok("已处理", null);
            }
        }
        throw new ApiError(404, "反馈不存在");
    }
}
