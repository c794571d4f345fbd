// Stands in for the app's backend (app_server), which cannot be reached here: a JDK-only HTTP server
// keeping its data in memory from stubs/server/seed.json and answering the calls in analysis/api.md.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final String BASE_PATH = "/app_server";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** A 1x1 PNG served for any image that was not uploaded (covers, avatars, image codes). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final int VOTE_OIL = 10000;

    // ---- data, public for tests (keys of each map are the JSON keys the app reads) ----
    public final Map<Long, Map<String, Object>> users = new LinkedHashMap<Long, Map<String, Object>>();
    public final Map<Long, Map<String, Object>> projects = new LinkedHashMap<Long, Map<String, Object>>();
    public final Map<Long, Map<String, Object>> comments = new LinkedHashMap<Long, Map<String, Object>>();
    public final Map<Long, Map<String, Object>> posts = new LinkedHashMap<Long, Map<String, Object>>();
    public final List<Map<String, Object>> postReplies = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
    /** "userId:itemId" -> votes given. */
    public final Map<String, Integer> votes = new LinkedHashMap<String, Integer>();
    /** "userId:itemId" for praised and collected projects, "userId:commentId" for liked comments. */
    public final Set<String> praises = new LinkedHashSet<String>();
    public final Set<String> collections = new LinkedHashSet<String>();
    public final Set<String> commentPraises = new LinkedHashSet<String>();
    /** "followerId:followeeId", in the order they were made. */
    public final Set<String> follows = new LinkedHashSet<String>();
    /** session token -> user id. */
    public final Map<String, Long> sessions = new HashMap<String, Long>();
    /** "phone|type" -> SMS code; image uid -> image code. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    public final Map<String, String> imageCodes = new HashMap<String, String>();
    /** uploaded file name -> bytes, served at baseUrl()/files/name. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public String startupPageUrl = "";
    /** The newest app version and its download address: /app/start answers 201 to an older app_version. */
    public String latestAppVersion = "";
    public String appDownLoadUrl = "";

    private final Map<String, String> lastSms = new HashMap<String, String>();
    private String lastImageCode;
    private long nextId = 10000;
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService executor;
    private int port;

    public StubServer() throws IOException {
        this("stubs/server/seed.json");
    }

    @SuppressWarnings("unchecked")
    public StubServer(String seedPath) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(Paths.get(seedPath)), UTF8));
        for (Map<String, Object> u : list(seed.get("users"))) {
            Map<String, Object> rank = new LinkedHashMap<String, Object>();
            rank.put("title", u.get("rank"));
            u.put("rank", rank);
            users.put(lng(u.get("id")), u);
        }
        for (Map<String, Object> p : list(seed.get("projects"))) projects.put(lng(p.get("id")), p);
        for (Map<String, Object> c : list(seed.get("comments"))) {
            Map<String, Object> author = users.get(lng(c.get("userId")));
            Map<String, Object> replied = comments.get(lng(c.get("replyCommentId")));
            comments.put(lng(c.get("id")), newComment(lng(c.get("id")), lng(c.get("itemId")), author, str(c.get("text")),
                    replied, lng(c.get("createTime"))));
        }
        for (Object f : (List<Object>) seed.get("follows")) {
            List<Object> pair = (List<Object>) f;
            follows.add(lng(pair.get(0)) + ":" + lng(pair.get(1)));
        }
        for (Object v : (List<Object>) seed.get("votes")) {
            List<Object> t = (List<Object>) v;
            votes.put(lng(t.get(0)) + ":" + lng(t.get(1)), (int) lng(t.get(2)));
        }
        for (Object v : (List<Object>) seed.get("collections")) {
            List<Object> pair = (List<Object>) v;
            collections.add(lng(pair.get(0)) + ":" + lng(pair.get(1)));
        }
        for (Map<String, Object> p : list(seed.get("posts"))) {
            p.put("pageUrl", "{base}/page/bbs/post?id=" + lng(p.get("id")));
            posts.put(lng(p.get("id")), p);
        }
        postReplies.addAll(list(seed.get("postReplies")));
        ads.addAll(list(seed.get("ads")));
        games.addAll(list(seed.get("games")));
        banners.addAll(list(seed.get("banners")));
        startupPageUrl = str(seed.get("startupPageUrl"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    // ---- lifecycle ----

    /** Starts on the port (0 = a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        this.port = http.getAddress().getPort();
        resolveBase(users.values());
        resolveBase(projects.values());
        resolveBase(comments.values());
        resolveBase(posts.values());
        resolveBase(ads);
        resolveBase(games);
        resolveBase(banners);
        startupPageUrl = startupPageUrl.replace("{base}", baseUrl());
        return this.port;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + BASE_PATH;
    }

    /** The last SMS code issued for the phone (any type), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The answer of the last image code issued, or null. */
    public synchronized String lastImageCode() {
        return lastImageCode;
    }

    /** Opens a session for the user and returns its token (what the app stores as pref "token"). */
    public synchronized String newSession(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    @SuppressWarnings("unchecked")
    private void resolveBase(Iterable<? extends Map<String, Object>> maps) {
        for (Map<String, Object> m : maps) {
            for (Map.Entry<String, Object> e : m.entrySet()) {
                if (e.getValue() instanceof String) {
                    e.setValue(((String) e.getValue()).replace("{base}", baseUrl()));
                } else if (e.getValue() instanceof Map) {
                    resolveBase(Collections.singletonList((Map<String, Object>) e.getValue()));
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = args.length > 1 ? new StubServer(args[1]) : new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    /** One request: its path under the base, its form fields, uploaded files and session user. */
    private static final class Req {
        String path;
        final Map<String, String> p = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();
        Long uid;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    private static final class Answer {
        int code = 200;
        String msg = "成功";
        Object data;
        String token;

        Answer(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(BASE_PATH + "/")) path = path.substring(BASE_PATH.length());
            if (path.startsWith("/http/yltxbbs/")) path = path.substring("/http".length());
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                synchronized (this) {
                    serveGet(ex, path);
                }
                return;
            }
            Req r = new Req();
            r.path = path;
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, ct, r);
            } else {
                parseForm(new String(body, UTF8), r.p);
            }
            if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), r.p);
            Answer a;
            synchronized (this) {
                String token = ex.getRequestHeaders().getFirst("lyh_token");
                if (blank(token) && path.startsWith("/yltxbbs/")) token = r.get("token");
                if (!blank(token) && !"null".equals(token)) {
                    r.uid = sessions.get(token);
                }
                if (!blank(token) && !"null".equals(token) && r.uid == null) {
                    a = new Answer(210, "登录已失效，请重新登录", null);
                } else if ("/app/start".equals(path) && olderThanLatest(ex.getRequestHeaders().getFirst("app_version"))) {
                    a = new Answer(201, "发现新版本", map("appDownLoadUrl", appDownLoadUrl));
                } else {
                    a = route(r);
                }
            }
            Map<String, Object> env = new LinkedHashMap<String, Object>();
            env.put("code", a.code);
            env.put("msg", a.msg);
            env.put("data", a.data);
            if (a.token != null) env.put("token", a.token);
            send(ex, 200, "application/json;charset=UTF-8", Json.write(env).getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> env = new LinkedHashMap<String, Object>();
            env.put("code", 500);
            env.put("msg", "服务器错误");
            env.put("data", null);
            send(ex, 200, "application/json;charset=UTF-8", Json.write(env).getBytes(UTF8));
        }
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/files/") || path.startsWith("/imageCode/")) {
            byte[] f = files.get(path.substring(path.lastIndexOf('/') + 1));
            send(ex, 200, f == null || path.endsWith(".png") ? "image/png" : "image/jpeg", f == null ? PNG : f);
            return;
        }
        String title = path;
        String q = ex.getRequestURI().getQuery();
        long id = lng(q == null ? "" : q.replaceAll("^.*(?:^|&)(?:i_id|itemId|id|adId)=(\\d+).*$", "$1"));
        if (path.startsWith("/page/itemInfo") || path.startsWith("/item/text")) {
            if (projects.containsKey(id)) title = str(projects.get(id).get("name"));
        } else if (path.startsWith("/page/bbs/post")) {
            if (posts.containsKey(id)) title = str(posts.get(id).get("name"));
        } else if (path.startsWith("/page/ad.htm")) {
            for (Map<String, Object> ad : ads) if (lng(ad.get("id")) == id) title = str(ad.get("title"));
        }
        title = title.replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1></body></html>";
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String hdr = new String(body, start, hdrEnd - start, UTF8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            Matcher nm = NAME.matcher(hdr);
            Matcher fm = FILENAME.matcher(hdr);
            if (nm.find()) {
                if (fm.find()) {
                    r.files.put(nm.group(1), content);
                    r.fileNames.put(nm.group(1), fm.group(1));
                } else {
                    r.p.put(nm.group(1), new String(content, UTF8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- routing ----

    private Answer route(Req r) {
        switch (r.path) {
            case "/SMSCode": return smsCode(r);
            case "/imageCode": return imageCode(r);
            case "/login/phone": return loginPhone(r);
            case "/register/phone": return registerPhone(r);
            case "/update/user/password": return updatePassword(r);
            case "/bind/phone": return bindPhone(r);
            case "/signon/other": return signOnOther(r);
            case "/destroy": return destroy(r);
            case "/user/info": return userInfo(r);
            case "/user/simple/info": return userSimpleInfo(r);
            case "/update/user/info": return updateUserInfo(r);
            case "/user/avatar": return userAvatar(r);
            case "/feedback/": return feedback(r);
            case "/online/score": return onlineScore(r);
            case "/item/list/v3": return itemList(r);
            case "/item/info": return itemInfo(r);
            case "/vote/item/v4": return vote(r);
            case "/item/praise": return toggle(r, praises, "isPraise");
            case "/collection/item": return toggle(r, collections, "isCollection");
            case "/get/share/item/page": return shareItemPage(r);
            case "/share/item/call": return shareCall(r);
            case "/get/share/app/page": return shareAppPage();
            case "/my/item/list": return myItems(r);
            case "/my/collection/item/list": return myCollections(r);
            case "/item/me/start": return myStartedItems(r);
            case "/item/create/1": return createItemContact(r);
            case "/item/create/2": return createItemDetails(r);
            case "/itemComment/list": return commentList(r);
            case "/itemComment/add": return commentAdd(r);
            case "/itemComment/delete": return commentDelete(r);
            case "/itemComment/praise/": return commentPraise(r);
            case "/itemComment/reply/lists": return commentReplies(r);
            case "/report": return report(r);
            case "/like/friend": return likeFriend(r);
            case "/friend/list": return friendList(r);
            case "/user/bbs/events": return bbsEvents(r);
            case "/app/search": return search(r);
            case "/pushMessage/list": return ok(new ArrayList<Object>(ads));
            case "/app/start": return ok(map("startupPageUrl", startupPageUrl));
            case "/app/banner/up": return ok(map("appBanners", banners, "banners", banners));
            case "/game/games": return ok(new ArrayList<Object>(games));
            case "/game/ranking/week/me": return gameRanking(r);
            case "/garden/share/data": return garden(r);
            case "/yltxbbs/upload/image": return upload(r, "bbs");
            case "/yltxbbs/send/post": return sendPost(r);
            case "/yltxbbs/send/postComment/v1": return sendPostComment(r);
            default: return new Answer(404, "接口不存在", null);
        }
    }

    // ---- users and sessions ----

    private Answer smsCode(Req r) {
        int type = (int) lng(r.get("type"));
        String phone = r.get("phone");
        Map<String, Object> owner = userByPhone(phone);
        int code = 200;
        if (type == 4) {
            if (r.uid == null) return needLogin();
            phone = str(users.get(r.uid).get("phone"));
        } else if (!phone.matches("1\\d{10}")) {
            return new Answer(500, "请输入正确的手机号", null);
        } else if (type == 0 && owner != null) {
            return new Answer(500, "该手机号已注册，请直接登录", null);
        } else if (type == 1 && owner == null) {
            return new Answer(500, "该手机号未注册", null);
        } else if (type == 2 && owner != null) {
            if (!blank(str(owner.get("UID")))) return new Answer(222, "该手机号已绑定过第三方帐号", null);
            code = 221;
        } else if (type < 0 || type > 4) {
            return new Answer(500, "类型错误", null);
        }
        String sms = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + type, sms);
        lastSms.put(phone, sms);
        System.out.println("[StubServer] SMS code for " + phone + " (type " + type + "): " + sms);
        return new Answer(code, code == 221 ? "该手机号已经注册过" : "验证码已发送", null);
    }

    private boolean checkSms(String phone, int type, String code) {
        String want = smsCodes.get(phone + "|" + type);
        if (want == null || !want.equals(code)) return false;
        smsCodes.remove(phone + "|" + type);
        return true;
    }

    private Answer imageCode(Req r) {
        if (!blank(r.get("iuid"))) imageCodes.remove(r.get("iuid"));
        String uid = "ic" + (nextId++);
        String code = String.format("%04d", random.nextInt(10000));
        imageCodes.put(uid, code);
        lastImageCode = code;
        System.out.println("[StubServer] image code " + uid + ": " + code);
        return ok(map("imageUid", uid, "url", baseUrl() + "/imageCode/" + uid + ".png"));
    }

    private Answer loginPhone(Req r) {
        String phone = r.get("phone");
        if (!checkSms(phone, 3, r.get("SMSCode"))) return new Answer(500, "验证码错误", null);
        Map<String, Object> u = userByPhone(phone);
        if (u == null) u = newUser(phone, "用户" + phone.substring(phone.length() - 4), "0", "", 0);
        return session(new Answer(200, "登录成功", null), u);
    }

    private Answer registerPhone(Req r) {
        String phone = r.get("phone");
        String want = imageCodes.remove(r.get("iuid"));
        if (want == null || !want.equalsIgnoreCase(r.get("icode"))) return new Answer(500, "图形验证码错误", null);
        if (userByPhone(phone) != null) return new Answer(500, "该手机号已注册", null);
        if (!checkSms(phone, 0, r.get("SMSCode"))) return new Answer(500, "验证码错误", null);
        Map<String, Object> u = newUser(phone, "用户" + phone.substring(phone.length() - 4), "0", "", 0);
        u.put("password", r.get("password"));
        return session(new Answer(200, "注册成功", null), u);
    }

    private Answer updatePassword(Req r) {
        if (userByPhone(r.get("phone")) == null) return new Answer(500, "该手机号未注册", null);
        if (!checkSms(r.get("phone"), 1, r.get("SMSCode"))) return new Answer(500, "验证码错误", null);
        userByPhone(r.get("phone")).put("password", r.get("password"));
        return new Answer(200, "密码修改成功", null);
    }

    private Answer bindPhone(Req r) {
        if (r.uid == null) return needLogin();
        String phone = r.get("phone");
        Map<String, Object> me = users.get(r.uid);
        Map<String, Object> owner = userByPhone(phone);
        if (owner != null && owner != me && !blank(str(owner.get("UID")))) {
            return new Answer(222, "该手机号已绑定过第三方帐号", null);
        }
        if (!checkSms(phone, 2, r.get("SMSCode"))) return new Answer(500, "验证码错误", null);
        if (owner == null || owner == me) {
            me.put("phone", phone);
            return new Answer(200, "绑定成功", userView(me, r.uid));
        }
        // Merge: the phone's account takes over this third-party binding and becomes the session user.
        owner.put("UID", me.get("UID"));
        owner.put("platform", me.get("platform"));
        me.put("UID", "");
        me.put("deleted", true);
        for (Map.Entry<String, Long> e : sessions.entrySet()) {
            if (e.getValue().equals(r.uid)) e.setValue(lng(owner.get("id")));
        }
        return session(new Answer(200, "绑定成功，帐号已合并", null), owner);
    }

    private Answer signOnOther(Req r) {
        String uidKey = r.get("UID");
        int platform = (int) lng(r.get("platform"));
        if (blank(uidKey)) return new Answer(500, "授权失败", null);
        Map<String, Object> u = null;
        for (Map<String, Object> x : users.values()) {
            if (!isDeleted(x) && uidKey.equals(x.get("UID")) && platform == lng(x.get("platform"))) u = x;
        }
        if (u == null) {
            u = newUser("", blank(r.get("nickname")) ? "用户" + (nextId) : r.get("nickname"),
                    "1".equals(r.get("gender")) ? "1" : "0", r.get("avatar"), platform);
            u.put("UID", uidKey);
        }
        return session(new Answer(200, "登录成功", null), u);
    }

    private Answer destroy(Req r) {
        if (r.uid == null) return needLogin();
        Map<String, Object> me = users.get(r.uid);
        if (!checkSms(str(me.get("phone")), 4, r.get("SMSCode"))) return new Answer(500, "验证码错误", null);
        me.put("deleted", true);
        me.put("phone", "");
        me.put("UID", "");
        sessions.values().removeAll(Collections.singleton(r.uid));
        return new Answer(200, "帐号已注销", null);
    }

    private Answer userInfo(Req r) {
        long id = blank(r.get("otherUserId")) ? (r.uid == null ? -1 : r.uid) : lng(r.get("otherUserId"));
        if (id < 0 && r.uid == null) return needLogin();
        Map<String, Object> u = users.get(id);
        if (u == null || isDeleted(u)) return new Answer(500, "用户不存在", null);
        return ok(userView(u, r.uid));
    }

    private Answer userSimpleInfo(Req r) {
        Map<String, Object> u = users.get(lng(r.get("userId")));
        if (u == null || isDeleted(u)) return new Answer(500, "用户不存在", null);
        return ok(map("id", u.get("id"), "oil", u.get("oil")));
    }

    private Answer updateUserInfo(Req r) {
        if (r.uid == null) return needLogin();
        if (blank(r.get("nickname"))) return new Answer(500, "昵称不能为空", null);
        Map<String, Object> me = users.get(r.uid);
        me.put("nickname", r.get("nickname"));
        if (!blank(r.get("gender"))) me.put("gender", r.get("gender"));
        me.put("signature", r.get("signature"));
        return new Answer(200, "修改成功", userView(me, r.uid));
    }

    private Answer userAvatar(Req r) {
        if (r.uid == null) return needLogin();
        Answer a = upload(r, "avatar" + r.uid);
        if (a.code == 200) users.get(r.uid).put("avatar", a.data);
        return a;
    }

    private Answer upload(Req r, String prefix) {
        if (r.uid == null) return needLogin();
        byte[] f = r.files.get("file");
        if (f == null || f.length == 0) return new Answer(500, "没有收到文件", null);
        String local = r.fileNames.get("file");
        String ext = local.lastIndexOf('.') >= 0 ? local.substring(local.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = prefix + "_" + (nextId++) + ext;
        files.put(name, f);
        return new Answer(200, "上传成功", baseUrl() + "/files/" + name);
    }

    private Answer feedback(Req r) {
        if (blank(r.get("text"))) return new Answer(500, "请填写反馈内容", null);
        feedbacks.add(map("userId", r.uid != null ? r.uid : lng(r.get("userId")), "text", r.get("text"),
                "contact", r.get("contact"), "createTime", System.currentTimeMillis()));
        return new Answer(200, "感谢您的反馈", null);
    }

    private Answer onlineScore(Req r) {
        if (r.uid == null) return needLogin();
        Map<String, Object> me = users.get(r.uid);
        me.put("integralScore", lng(me.get("integralScore")) + 1);
        me.put("exp", lng(me.get("exp")) + 1);
        return new Answer(200, "在线积分+1", null);
    }

    // ---- projects ----

    private Answer itemList(Req r) {
        long types = blank(r.get("types")) ? -1 : lng(r.get("types"));
        long statuses = blank(r.get("statuses")) ? 7 : lng(r.get("statuses"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : newestFirst(projects.values())) {
            int bit = statusBit(p);
            long cat = lng(p.get("itemCategoryId"));
            if ((statuses & bit) != 0 && (types < 0 || (cat > 0 && (types & (1L << (cat - 1))) != 0))) found.add(p);
        }
        return itemsAnswer(r, found);
    }

    private static int statusBit(Map<String, Object> p) {
        long s = lng(p.get("status"));
        return s == 3901 ? 1 : s == 3902 ? 2 : s == 3903 ? 4 : 0;
    }

    private Answer itemsAnswer(Req r, List<Map<String, Object>> found) {
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> p : page(found, r)) items.add(projectView(p, r.uid));
        return ok(map("addUrl", baseUrl() + "/page/small/item/create", "items", items));
    }

    private Answer itemInfo(Req r) {
        Map<String, Object> p = projects.get(lng(r.get("itemId")));
        if (p == null) return new Answer(500, "创想不存在", null);
        return ok(map("item", projectView(p, r.uid), "dayNum", p.get("dayNum"), "maxVoteCount", 0));
    }

    private Answer vote(Req r) {
        if (r.uid == null) return needLogin();
        Map<String, Object> p = projects.get(lng(r.get("itemId")));
        if (p == null) return new Answer(500, "创想不存在", null);
        Map<String, Object> me = users.get(r.uid);
        String refused = lng(p.get("status")) != 3901 || lng(p.get("dayNum")) <= 0 ? "该创想不在活动期！"
                : lng(me.get("oil")) < VOTE_OIL ? "能量不足，无法投票" : null;
        if (refused != null) return new Answer(223, refused, map("text", refused));
        String key = r.uid + ":" + lng(p.get("id"));
        votes.put(key, (votes.containsKey(key) ? votes.get(key) : 0) + 1);
        p.put("voteCount", lng(p.get("voteCount")) + 1);
        me.put("oil", lng(me.get("oil")) - VOTE_OIL);
        return new Answer(200, "投票成功", map("itemId", p.get("id"), "voteCount", p.get("voteCount"),
                "myVoteCount", votes.get(key), "oil", me.get("oil")));
    }

    private Answer toggle(Req r, Set<String> set, String key) {
        if (r.uid == null) return needLogin();
        long id = lng(r.get("itemId"));
        if (!projects.containsKey(id)) return new Answer(500, "创想不存在", null);
        boolean on = lng(r.get("type")) == 1;
        if (on) set.add(r.uid + ":" + id);
        else set.remove(r.uid + ":" + id);
        return new Answer(200, on ? "操作成功" : "已取消", map(key, on ? 1 : 0));
    }

    private Answer shareItemPage(Req r) {
        Map<String, Object> p = projects.get(lng(r.get("itemId")));
        if (p == null) return new Answer(500, "创想不存在", null);
        return ok(map("title", p.get("name"), "shareItemUrl", baseUrl() + "/page/itemInfo?i_id=" + p.get("id"),
                "text", p.get("introduction")));
    }

    private Answer shareCall(Req r) {
        if (r.uid == null) return needLogin();
        shares.add(map("userId", r.uid, "itemId", lng(r.get("itemId")), "itemDynamicId", lng(r.get("itemDynamicId")),
                "platform", lng(r.get("platform")), "createTime", System.currentTimeMillis()));
        return new Answer(200, "分享成功", null);
    }

    private Answer shareAppPage() {
        return ok(map("shareUrl", baseUrl() + "/page/share/app", "text", "一起来做公益吧"));
    }

    private Answer myItems(Req r) {
        if (r.uid == null) return needLogin();
        return itemsAnswer(r, ownedBy(blank(r.get("otherUserId")) ? r.uid : lng(r.get("otherUserId"))));
    }

    private Answer myStartedItems(Req r) {
        if (r.uid == null) return needLogin();
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> p : ownedBy(r.uid)) items.add(projectView(p, r.uid));
        return ok(map("items", items));
    }

    private List<Map<String, Object>> ownedBy(long uid) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : newestFirst(projects.values())) if (lng(p.get("userId")) == uid) found.add(p);
        return found;
    }

    private Answer myCollections(Req r) {
        long id = blank(r.get("otherUserId")) ? (r.uid == null ? -1 : r.uid) : lng(r.get("otherUserId"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        List<String> keys = new ArrayList<String>(collections);
        Collections.reverse(keys);
        for (String k : keys) {
            if (k.startsWith(id + ":") && projects.containsKey(lng(k.substring(k.indexOf(':') + 1)))) {
                found.add(projects.get(lng(k.substring(k.indexOf(':') + 1))));
            }
        }
        return itemsAnswer(r, found);
    }

    private Answer createItemContact(Req r) {
        if (r.uid == null) return needLogin();
        if (blank(r.get("userName")) || blank(r.get("phone"))) return new Answer(500, "请填写姓名和电话", null);
        Map<String, Object> p = newProject(r.uid);
        for (String k : new String[]{"userName", "phone", "email", "weixin", "workplace", "intro"}) p.put(k, r.get(k));
        return new Answer(200, "提交成功", map("itemId", p.get("id")));
    }

    private Answer createItemDetails(Req r) {
        if (r.uid == null) return needLogin();
        if (blank(r.get("itemName"))) return new Answer(500, "请填写创想名称", null);
        Map<String, Object> p = projects.get(lng(r.get("itemId")));
        if (p == null || lng(p.get("userId")) != r.uid) p = newProject(r.uid);
        p.put("name", r.get("itemName"));
        p.put("address", (r.get("province") + " " + r.get("city")).trim());
        p.put("budgetAmount", lng(r.get("budgetAmount")));
        p.put("planStartTime", lng(r.get("planStartTime")));
        p.put("planEndTime", lng(r.get("planEndTime")));
        p.put("introduction", r.get("itemShortText"));
        p.put("status", 3901);
        p.put("dayNum", 30);
        return new Answer(200, "提交成功", null);
    }

    private Map<String, Object> newProject(long uid) {
        long id = nextId++;
        Map<String, Object> p = map("id", id, "name", "", "coverUrl", baseUrl() + "/files/cover" + id + ".png",
                "cover1", "", "cover2", "", "cover3", "", "youkuVideoId", "", "introduction", "", "address", "",
                "status", 0, "passLine", 1000, "voteCount", 0, "dayNum", 0, "itemCategoryId", 1, "budgetAmount", 0,
                "createTime", System.currentTimeMillis(), "userId", uid);
        projects.put(id, p);
        return p;
    }

    private Map<String, Object> projectView(Map<String, Object> p, Long viewer) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(p);
        String key = viewer + ":" + lng(p.get("id"));
        // A voting project can be voted on while its vote period (dayNum days left) runs.
        v.put("canVote", lng(p.get("status")) == 3901 && lng(p.get("dayNum")) > 0 ? 1 : 0);
        v.put("myVoteCount", votes.containsKey(key) ? votes.get(key) : 0);
        v.put("isPraise", praises.contains(key) ? 1 : 0);
        v.put("isCollection", collections.contains(key) ? 1 : 0);
        Map<String, Object> owner = users.get(lng(p.get("userId")));
        v.put("user", owner == null || isDeleted(owner) ? null
                : map("id", owner.get("id"), "nickname", owner.get("nickname"), "avatar", owner.get("avatar")));
        return v;
    }

    // ---- comments ----

    private Map<String, Object> newComment(long id, long itemId, Map<String, Object> author, String text,
                                           Map<String, Object> replied, long time) {
        Map<String, Object> c = map("id", id, "text", text, "userId", author.get("id"), "nickname", author.get("nickname"),
                "avatar", blank(str(author.get("avatar"))) ? "{base}/files/default_avatar.png" : author.get("avatar"),
                "itemId", itemId, "itemDynamicId", 0, "replyText", "", "replyUserId", 0, "replyCommentId", 0,
                "replyNickname", "", "replyAvatar", "", "createTime", time, "updateTime", time, "status", 0);
        if (replied != null) {
            c.put("replyText", replied.get("text"));
            c.put("replyUserId", replied.get("userId"));
            c.put("replyCommentId", replied.get("id"));
            c.put("replyNickname", replied.get("nickname"));
            c.put("replyAvatar", replied.get("avatar"));
        }
        return c;
    }

    private Map<String, Object> commentView(Map<String, Object> c, Long viewer) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(c);
        int n = 0;
        for (String k : commentPraises) if (k.endsWith(":" + lng(c.get("id")))) n++;
        v.put("praiseNum", n);
        v.put("isPraise", commentPraises.contains(viewer + ":" + lng(c.get("id"))) ? 1 : 0);
        return v;
    }

    private Answer commentList(Req r) {
        long itemId = lng(r.get("itemId"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : newestFirst(comments.values())) if (lng(c.get("itemId")) == itemId) found.add(c);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : page(found, r)) out.add(commentView(c, r.uid));
        return ok(out);
    }

    private Answer commentAdd(Req r) {
        if (r.uid == null) return needLogin();
        long itemId = lng(r.get("itemId"));
        if (!projects.containsKey(itemId)) return new Answer(500, "创想不存在", null);
        if (blank(r.get("text"))) return new Answer(500, "评论内容不能为空", null);
        Map<String, Object> replied = comments.get(lng(r.get("replyCommentId")));
        long id = nextId++;
        Map<String, Object> c = newComment(id, itemId, users.get(r.uid), r.get("text"), replied, System.currentTimeMillis());
        c.put("avatar", str(c.get("avatar")).replace("{base}", baseUrl()));
        comments.put(id, c);
        return new Answer(200, "评论成功", commentView(c, r.uid));
    }

    private Answer commentDelete(Req r) {
        if (r.uid == null) return needLogin();
        Map<String, Object> c = comments.get(lng(r.get("commentId")));
        if (c == null) return new Answer(500, "评论不存在", null);
        Map<String, Object> p = projects.get(lng(c.get("itemId")));
        if (lng(c.get("userId")) != r.uid && (p == null || lng(p.get("userId")) != r.uid)) {
            return new Answer(500, "无权删除该评论", null);
        }
        comments.remove(lng(c.get("id")));
        return new Answer(200, "删除成功", null);
    }

    private Answer commentPraise(Req r) {
        if (r.uid == null) return needLogin();
        long id = lng(r.get("itemCommentId"));
        if (!comments.containsKey(id)) return new Answer(500, "评论不存在", null);
        if (lng(r.get("type")) == 1) commentPraises.add(r.uid + ":" + id);
        else commentPraises.remove(r.uid + ":" + id);
        return new Answer(200, "操作成功", commentView(comments.get(id), r.uid));
    }

    private Answer commentReplies(Req r) {
        if (r.uid == null) return needLogin();
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : newestFirst(comments.values())) {
            if (lng(c.get("replyUserId")) == r.uid && lng(c.get("userId")) != r.uid) found.add(c);
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : page(found, r)) out.add(commentView(c, r.uid));
        return ok(out);
    }

    private Answer report(Req r) {
        if (r.uid == null) return needLogin();
        long type = lng(r.get("type"));
        long objectId = lng(r.get("objectId"));
        if (type == 155 && comments.containsKey(objectId)) comments.get(objectId).put("status", -2);
        else if (type != 152 || !users.containsKey(objectId)) return new Answer(500, "举报对象不存在", null);
        reports.add(map("userId", r.uid, "type", type, "objectId", objectId, "createTime", System.currentTimeMillis()));
        return new Answer(200, "举报成功，我们会尽快处理", null);
    }

    // ---- people ----

    private int isLike(Long viewer, long other) {
        if (viewer == null) return 0;
        return (follows.contains(viewer + ":" + other) ? 1 : 0) + (follows.contains(other + ":" + viewer) ? 2 : 0);
    }

    private Answer likeFriend(Req r) {
        if (r.uid == null) return needLogin();
        long friend = lng(r.get("friendId"));
        Map<String, Object> f = users.get(friend);
        if (f == null || isDeleted(f)) return new Answer(500, "用户不存在", null);
        if (friend == r.uid) return new Answer(500, "不能关注自己", null);
        boolean on = lng(r.get("type")) == 1;
        if (on) follows.add(r.uid + ":" + friend);
        else follows.remove(r.uid + ":" + friend);
        return new Answer(200, on ? "关注成功" : "已取消关注", map("isLike", isLike(r.uid, friend)));
    }

    private Answer friendList(Req r) {
        long id = blank(r.get("otherUserId")) ? (r.uid == null ? -1 : r.uid) : lng(r.get("otherUserId"));
        boolean fans = lng(r.get("type")) == 1;
        List<String> keys = new ArrayList<String>(follows);
        Collections.reverse(keys);
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (String k : keys) {
            long a = lng(k.substring(0, k.indexOf(':')));
            long b = lng(k.substring(k.indexOf(':') + 1));
            Map<String, Object> u = users.get(fans ? a : b);
            if ((fans ? b : a) == id && u != null && !isDeleted(u)) found.add(u);
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> u : page(found, r)) out.add(userView(u, r.uid));
        return ok(out);
    }

    private Answer bbsEvents(Req r) {
        long id = blank(r.get("userId")) ? (r.uid == null ? -1 : r.uid) : lng(r.get("userId"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : posts.values()) {
            if (lng(p.get("userId")) == id) {
                found.add(map("postName", p.get("name"), "pageUrl", p.get("pageUrl"), "replyText", "",
                        "createTime", p.get("createTime"), "postOwner", id, "userId", id));
            }
        }
        for (Map<String, Object> rep : postReplies) {
            Map<String, Object> p = posts.get(lng(rep.get("postId")));
            if (lng(rep.get("userId")) == id && p != null) {
                found.add(map("postName", p.get("name"), "pageUrl", p.get("pageUrl"), "replyText", rep.get("replyText"),
                        "createTime", rep.get("createTime"), "postOwner", p.get("userId"), "userId", id));
            }
        }
        return ok(new ArrayList<Object>(page(newestFirst(found), r)));
    }

    private Answer search(Req r) {
        String q = r.get("str").toLowerCase();
        long type = blank(r.get("type")) ? -1 : lng(r.get("type"));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> us = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
        if (type == -1 || type == 1) {
            for (Map<String, Object> p : newestFirst(projects.values())) {
                if (statusBit(p) != 0 && str(p.get("name")).toLowerCase().contains(q)) items.add(p);
            }
        }
        if (type == -1 || type == 0) {
            for (Map<String, Object> u : users.values()) {
                if (!isDeleted(u) && str(u.get("nickname")).toLowerCase().contains(q)) us.add(u);
            }
        }
        if (type == -1 || type == 2) {
            for (Map<String, Object> p : newestFirst(posts.values())) {
                if (str(p.get("name")).toLowerCase().contains(q)) ps.add(p);
            }
        }
        List<Object> itemsOut = new ArrayList<Object>();
        for (Map<String, Object> p : page(items, r)) itemsOut.add(projectView(p, r.uid));
        List<Object> usersOut = new ArrayList<Object>();
        for (Map<String, Object> u : page(us, r)) usersOut.add(userView(u, r.uid));
        List<Object> postsOut = new ArrayList<Object>();
        for (Map<String, Object> p : page(ps, r)) postsOut.add(postView(p));
        return ok(map("items", itemsOut, "users", usersOut, "posts", postsOut));
    }

    private Map<String, Object> postView(Map<String, Object> p) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(p);
        Map<String, Object> u = users.get(lng(p.get("userId")));
        v.put("user", u == null || isDeleted(u) ? null
                : map("id", u.get("id"), "nickname", u.get("nickname"), "avatar", u.get("avatar")));
        return v;
    }

    // ---- games, garden, forum ----

    private Answer gameRanking(Req r) {
        if (r.uid == null) return needLogin();
        return ok(map("user", userView(users.get(r.uid), r.uid)));
    }

    private Answer garden(Req r) {
        if (r.uid == null) return needLogin();
        int total = 0;
        int items = 0;
        for (Map.Entry<String, Integer> e : votes.entrySet()) {
            if (e.getKey().startsWith(r.uid + ":")) {
                total += e.getValue();
                items++;
            }
        }
        return ok(map("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "voteCount", total,
                "itemCount", items, "shareBackground", baseUrl() + "/files/garden_bg.png"));
    }

    private Answer sendPost(Req r) {
        if (r.uid == null) return new Answer(500, "请先登录", null);
        if (blank(r.get("name")) || blank(r.get("text")) && blank(r.get("imageUrls"))) return new Answer(500, "标题和内容不能为空", null);
        long id = nextId++;
        Map<String, Object> p = map("id", id, "userId", r.uid, "name", r.get("name"), "text", r.get("text"),
                "imageUrls", r.get("imageUrls"), "sid", r.get("sid"), "type", lng(r.get("type")),
                "itemId", lng(r.get("itemId")), "replyCount", 0, "createTime", System.currentTimeMillis(),
                "pageUrl", baseUrl() + "/page/bbs/post?id=" + id);
        posts.put(id, p);
        return credit(r.uid, 5, "发布成功");
    }

    private Answer sendPostComment(Req r) {
        if (r.uid == null) return new Answer(500, "请先登录", null);
        Map<String, Object> p = posts.get(lng(r.get("pid")));
        if (p == null) return new Answer(500, "帖子不存在", null);
        if (blank(r.get("text")) && blank(r.get("imageUrls"))) return new Answer(500, "内容不能为空", null);
        postReplies.add(map("id", nextId++, "postId", p.get("id"), "userId", r.uid, "replyText", r.get("text"),
                "name", r.get("name"), "imageUrls", r.get("imageUrls"), "createTime", System.currentTimeMillis()));
        p.put("replyCount", lng(p.get("replyCount")) + 1);
        return credit(r.uid, 2, "回复成功");
    }

    private Answer credit(long uid, int score, String msg) {
        Map<String, Object> me = users.get(uid);
        me.put("integralScore", lng(me.get("integralScore")) + score);
        return new Answer(200, msg, map("score", score));
    }

    // ---- helpers ----

    private Map<String, Object> userByPhone(String phone) {
        if (blank(phone)) return null;
        for (Map<String, Object> u : users.values()) if (!isDeleted(u) && phone.equals(u.get("phone"))) return u;
        return null;
    }

    private Map<String, Object> newUser(String phone, String nickname, String gender, String avatar, int platform) {
        long id = nextId++;
        Map<String, Object> u = map("id", id, "phone", phone, "nickname", nickname,
                "avatar", blank(avatar) ? baseUrl() + "/files/default_avatar.png" : avatar, "gender", gender,
                "signature", "", "status", 0, "oil", 100000, "exp", 0, "integralScore", 0, "rank", map("title", "新手"),
                "UID", "", "platform", platform, "waterGameStage", 0, "waterGameOrder", "");
        users.put(id, u);
        return u;
    }

    private Answer session(Answer a, Map<String, Object> u) {
        if (lng(u.get("status")) < 0) {
            a.data = userView(u, lng(u.get("id")));
            return a;
        }
        a.token = newSession(lng(u.get("id")));
        a.data = userView(u, lng(u.get("id")));
        return a;
    }

    private Map<String, Object> userView(Map<String, Object> u, Long viewer) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(u);
        long id = lng(u.get("id"));
        v.remove("deleted");
        v.remove("password");
        int likes = 0;
        int fans = 0;
        for (String k : follows) {
            if (k.startsWith(id + ":")) likes++;
            if (k.endsWith(":" + id)) fans++;
        }
        v.put("likeCount", likes);
        v.put("fansCount", fans);
        v.put("isLike", isLike(viewer, id));
        return v;
    }

    private static <T extends Map<String, Object>> List<T> newestFirst(Iterable<T> in) {
        List<T> out = new ArrayList<T>();
        for (T m : in) out.add(m);
        Collections.sort(out, (a, b) -> Long.compare(lng(b.get("createTime")), lng(a.get("createTime"))));
        return out;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int start = (int) Math.max(0, lng(r.get("start")));
        int count = blank(r.get("count")) ? 20 : (int) Math.max(0, lng(r.get("count")));
        if (start >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(start, Math.min(all.size(), start + count)));
    }

    private static boolean isDeleted(Map<String, Object> u) {
        return Boolean.TRUE.equals(u.get("deleted"));
    }

    private static Answer ok(Object data) {
        return new Answer(200, "成功", data);
    }

    private static Answer needLogin() {
        return new Answer(500, "请先登录", null);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Whether the app's version (dotted numbers) is older than latestAppVersion. */
    private boolean olderThanLatest(String version) {
        if (blank(latestAppVersion) || blank(version)) return false;
        String[] latest = latestAppVersion.split("\\."), have = version.split("\\.");
        for (int i = 0; i < Math.max(latest.length, have.length); i++) {
            long d = (i < latest.length ? lng(latest[i]) : 0) - (i < have.length ? lng(have[i]) : 0);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static long lng(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
