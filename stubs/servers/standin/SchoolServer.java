/*
 * Stand-in for the school's server (the sign-in service behind HTTPServer.server_url): a plain program on 127.0.0.1,
 * not a rebuild. Users live in memory, seeded from stubs/data/users.json (or -Dschool.users=<file>); an SMS code is
 * printed ("SMS <phone> <code> msgType=<type>") instead of sent. Requests are form posts as xUtils sends them
 * (url-encoded, multipart for the portrait); paths match whatever their case. Answers: {"code","msg","data"}, code a
 * string: "200" done, "110" refused (msg says why), "121" signature outdated.
 * Signed-in calls carry token (names the user), userId (must match when not empty), "Authorization: Basic id:password"
 * (its id must match; the password is not checked: the app keeps the old one after a change) and signature (the latest
 * one issued by a login or /api/user/getSignature, else "121").
 * QR codes accepted by /Api/Qrcode/bindQrcodeToUser: "#@" or "#$" then 6-32 letters or digits; a code is bound to the
 * first user who sends it and refused to others.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {
    static final String[] EDITABLE = {"realName", "nickName", "sex", "birthday", "hobby", "wechat", "QQ"};
    static final Set<String> SIGNED = Set.of("/api/qrcode/bindqrcodetouser", "/api/user/getinfo", "/api/user/edit",
            "/api/user/alterpassword", "/api/sms/bindnewphonebysmscode", "/api/user/uploadportrait");
    final List<JsonObject> users = new ArrayList<>();
    final JsonObject seed;
    final Map<String, String> codes = new HashMap<>();      // phone|msgType -> code not yet used
    final Map<String, String> lastCodes = new HashMap<>();  // phone -> last code printed
    final Set<String> verified = new HashSet<>();           // phones whose register code passed
    final Map<String, String> qrcodes = new HashMap<>();    // bound code -> userId
    final Map<String, byte[]> portraits = new HashMap<>();  // userId -> picture
    final SecureRandom random = new SecureRandom();
    HttpServer http;
    ExecutorService pool;
    int nextId, uploads;

    SchoolServer(String seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject().deepCopy());
            nextId = Math.max(nextId, Integer.parseInt(str(e.getAsJsonObject(), "userId")) + 1);
        }
    }

    /** port 0 = any free port; binds 127.0.0.1 only. */
    public static SchoolServer start(int port) throws IOException {
        final SchoolServer s = new SchoolServer(System.getProperty("school.users", "stubs/data/users.json"));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", ex -> s.handle(ex));
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    /** What HTTPServer.server_url should be: no trailing slash, the app adds "/Api/...". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code printed for that phone, whatever its msgType. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/portrait/")) {
                byte[] pic;
                synchronized (this) { pic = portraits.get(path.substring(10)); }
                if (pic == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, pic[0] == (byte) 0x89 ? "image/png" : "image/jpeg", pic);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), p, files);
            else form(new String(body, UTF_8), p);
            JsonObject r;
            synchronized (this) { r = answer(path.toLowerCase(), p, files, ex.getRequestHeaders().getFirst("Authorization")); }
            if (r == null) send(ex, 404, "application/json;charset=UTF-8", reply("110", "no such path", null).toString().getBytes(UTF_8));
            else send(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    JsonObject answer(String path, Map<String, String> p, Map<String, byte[]> files, String basic) {
        String phone = p.get("phone"), code = p.get("code"), pw = p.get("password"), newPw = p.get("newPassword");
        switch (path) {
            case "/api/user/login": {
                String name = p.get("userName");
                if (empty(name) || empty(pw)) return fail("用户名或密码不能为空");
                if (!"2".equals(p.get("appType"))) return fail("应用类型错误");
                JsonObject u = find("userName", name);
                if (u == null) u = find("phone", name);
                if (u == null) return fail("用户不存在");
                if (!pw.equals(str(u, "password"))) return fail("密码错误");
                return signIn(u);
            }
            case "/api/user/quicklogin": {
                String name = p.get("userName");
                JsonObject u = name != null && name.startsWith("lwt") ? find("userId", name.substring(3)) : null;
                if (u == null) return fail("用户不存在");
                if (!"2".equals(p.get("appType"))) return fail("应用类型错误");
                if (!str(u, "password").equals(pw)) return fail("密码已修改，请重新登录");
                return signIn(u);
            }
            case "/api/sms/smslogin": {
                if (!mobile(phone)) return fail("请输入正确的手机号");
                if (find("phone", phone) == null) return fail("该手机号未注册");
                return sendCode(phone, "login");
            }
            case "/api/sms/verifylogin": {
                JsonObject u = find("phone", phone);
                if (u == null) return fail("该手机号未注册");
                if (!"2".equals(p.get("appType"))) return fail("应用类型错误");
                if (!useCode(phone, "login", code)) return fail("验证码错误");
                return signIn(u);
            }
            case "/api/app/getguidelist": {
                // the app's own picture always; the school's pictures when the user has a school
                String schoolId = p.get("schoolId");
                JsonObject d = new JsonObject();
                d.addProperty("ralvoniaImg", url() + str(seed, "ralvoniaImg"));
                if (!empty(schoolId)) {
                    JsonObject school = null;
                    for (JsonElement e : seed.getAsJsonArray("schools"))
                        if (schoolId.equals(str(e.getAsJsonObject(), "schoolId"))) school = e.getAsJsonObject();
                    if (school == null) return fail("学校不存在");
                    d.addProperty("schoolImg", url() + str(school, "schoolImg"));
                    JsonArray list = new JsonArray();
                    for (JsonElement e : school.getAsJsonArray("schoolImgList")) list.add(url() + e.getAsString());
                    d.add("schoolImgList", list);
                }
                return reply("200", "", d);
            }
            case "/api/sms/getsmscode": {
                if (!mobile(phone)) return fail("请输入正确的手机号");
                String type = p.get("msgType");
                if (type == null || !type.matches("\\d+")) return fail("短信类型错误");
                return sendCode(phone, type);
            }
            case "/api/kexieactivity/lexueregisterverifycode": {
                if (!"2".equals(p.get("appType"))) return fail("应用类型错误");
                if (!mobile(phone)) return fail("请输入正确的手机号");
                if (find("phone", phone) != null) return fail("该手机号已注册");
                if (!useCode(phone, "0", code)) return fail("验证码错误");
                verified.add(phone);
                return reply("200", "验证成功", null);
            }
            case "/api/kexieactivity/lexueregisterverifypsw": {
                // the app sends the nickname field as userName: it becomes the account name and the nickname
                String name = p.get("userName");
                if (!verified.contains(phone)) return fail("请先验证手机号");
                if (find("phone", phone) != null) return fail("该手机号已注册");
                if (pw == null || pw.length() < 6) return fail("密码至少6位");
                if (empty(name)) return fail("请输入昵称");
                if (find("userName", name) != null || find("phone", name) != null) return fail("该用户名已存在");
                JsonObject u = new JsonObject();
                u.addProperty("userId", String.valueOf(nextId++));
                u.addProperty("userName", name);
                u.addProperty("nickName", name);
                u.addProperty("realName", "");
                u.addProperty("phone", phone);
                u.addProperty("password", pw);
                u.addProperty("userType", p.get("userType"));
                u.addProperty("portrait", "");
                u.addProperty("schoolId", "");
                u.addProperty("token", Long.toHexString(random.nextLong()));
                u.addProperty("signature", "");
                users.add(u);
                verified.remove(phone);
                return reply("200", "注册成功", u.deepCopy());
            }
            case "/api/user/getsignature": {
                JsonObject u = find("token", p.get("token"));
                if (u == null || !str(u, "userId").equals(p.get("userId"))) return fail("登录已失效，请重新登录");
                u.addProperty("signature", Long.toHexString(random.nextLong()));
                JsonObject d = new JsonObject();
                d.addProperty("signature", str(u, "signature"));
                return reply("200", "", d);
            }
            case "/api/sms/verifysmscode": {
                if (!mobile(phone)) return fail("请输入正确的手机号");
                if (!useCode(phone, "0", code)) return fail("验证码错误");
                // a user with no phone yet gets this one bound (the app's first bind)
                JsonObject u = find("userId", p.get("userId"));
                if (u != null && empty(str(u, "phone"))) u.addProperty("phone", phone);
                return reply("200", "验证成功", null);
            }
            case "/api/sms/changepasswordbysmscode": {
                JsonObject u = find("phone", phone);
                if (u == null) return fail("该手机号未注册");
                if (newPw == null || newPw.length() < 6) return fail("密码至少6位");
                if (!useCode(phone, "3", code)) return fail("验证码错误");
                u.addProperty("password", newPw);
                return reply("200", "密码已重置", null);
            }
        }
        if (!SIGNED.contains(path)) return null;
        // the rest need a signed-in user
        JsonObject u = find("token", p.get("token"));
        String id = p.get("userId"), basicId = null;
        try {
            basicId = new String(Base64.getDecoder().decode(basic.substring(6)), UTF_8).split(":")[0];
        } catch (RuntimeException e) {
            // no or bad header
        }
        if (u == null || !empty(id) && !id.equals(str(u, "userId")) || !str(u, "userId").equals(basicId))
            return fail("登录已失效，请重新登录");
        if (empty(str(u, "signature")) || !str(u, "signature").equals(p.get("signature")))
            return reply("121", "签名已过期", null);
        String uid = str(u, "userId");
        switch (path) {
            case "/api/qrcode/bindqrcodetouser": {
                String q = p.get("qrcode");
                if (q == null || !q.matches("#[@$][A-Za-z0-9]{6,32}")) return fail("无效的二维码");
                if (qrcodes.containsKey(q) && !qrcodes.get(q).equals(uid)) return fail("二维码已被其他用户使用");
                qrcodes.put(q, uid);
                JsonObject d = new JsonObject();
                d.addProperty("qrcode", q);
                d.addProperty("userId", uid);
                return reply("200", "登录成功", d);
            }
            case "/api/user/getinfo":
                return reply("200", "", u.deepCopy());
            case "/api/user/edit": {
                int n = 0;
                for (String k : EDITABLE)
                    if (p.containsKey(k)) {
                        u.addProperty(k, p.get(k));
                        n++;
                    }
                if (n == 0) return fail("没有要修改的内容");
                return reply("200", "修改成功", u.deepCopy());
            }
            case "/api/user/alterpassword": {
                if (!str(u, "userName").equals(p.get("userName"))) return fail("用户名不正确");
                if (!str(u, "password").equals(pw)) return fail("原密码错误");
                if (newPw == null || newPw.length() < 6) return fail("新密码至少6位");
                u.addProperty("password", newPw);
                return reply("200", "密码修改成功", null);
            }
            case "/api/sms/bindnewphonebysmscode": {
                if (!mobile(phone)) return fail("请输入正确的手机号");
                if (find("phone", phone) != null) return fail("该手机号已被绑定");
                if (!useCode(phone, "3", code)) return fail("验证码错误");
                u.addProperty("phone", phone);
                return reply("200", "手机号修改成功", u.deepCopy());
            }
            default: { // /api/user/uploadportrait: the file the "files" list names, else any file part
                String f = p.get("files");
                byte[] pic = f == null ? null : files.get(f.split(",")[0]);
                if (pic == null && !files.isEmpty()) pic = files.values().iterator().next();
                if (pic == null || pic.length < 4) return fail("没有收到头像文件");
                boolean png = (pic[0] & 0xff) == 0x89 && pic[1] == 'P' && pic[2] == 'N' && pic[3] == 'G';
                if (!png && !((pic[0] & 0xff) == 0xff && (pic[1] & 0xff) == 0xd8)) return fail("头像须为PNG或JPEG图片");
                portraits.put(uid, pic);
                u.addProperty("portrait", url() + "/portrait/" + uid + "?v=" + ++uploads);
                JsonObject r = reply("200", "头像已更新", u.deepCopy());
                r.addProperty("portrait", str(u, "portrait")); // MyInfoActivity reads it at the top level
                return r;
            }
        }
    }

    JsonObject signIn(JsonObject u) {
        u.addProperty("signature", Long.toHexString(random.nextLong()));
        u.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        return reply("200", "登录成功", u.deepCopy());
    }

    JsonObject sendCode(String phone, String type) {
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, c);
        lastCodes.put(phone, c);
        System.out.println("SMS " + phone + " " + c + " msgType=" + type);
        return reply("200", "验证码已发送", null);
    }

    boolean useCode(String phone, String type, String c) {
        if (c == null || !c.equals(codes.get(phone + "|" + type))) return false;
        codes.remove(phone + "|" + type);
        return true;
    }

    JsonObject find(String key, String value) {
        if (empty(value)) return null;
        for (JsonObject u : users) if (value.equals(str(u, key))) return u;
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    static boolean mobile(String v) {
        return v != null && v.matches("1\\d{10}");
    }

    static JsonObject fail(String msg) {
        return reply("110", msg, null);
    }

    static JsonObject reply(String code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", data);
        return r;
    }

    static void form(String s, Map<String, String> p) {
        if (empty(s)) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.putIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String v = part.substring(h + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            if (part.substring(0, h).contains("filename=")) files.put(n.group(1), v.getBytes(ISO_8859_1));
            else p.putIfAbsent(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("school server at " + s.url());
    }
}
