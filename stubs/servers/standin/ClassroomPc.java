/*
 * Stand-in for the classroom PC program (the teacher's PC that the app drives): a plain program on 127.0.0.1, not a
 * rebuild. It announces itself by UDP to the app's discovery port, answers the HTTP paths the app calls on it, accepts
 * the framed TCP link (prints every order, answers the ones that have answers, sends its own), rebuilds byte frames,
 * receives pointer moves by UDP and draws plain slide images. Every multi-byte integer on the wire is little-endian.
 * Printed lines (kept for received()): HTTP <path> <params>, CONNECT <ip>, CLOSED <ip>, HEARTBEAT, TCP <json>,
 * FRAME <index> <size> <orientation>, PHOTO <index> <size>, UDP <json>, SEND <json>, NO SESSION.
 * Command line: teacherId name deviceName sex httpPort tcpPort udpPort slidesDir classesFile announcePort
 * (all optional); standard input: disconnect | send <json> | login | logout | quit.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ClassroomPc {
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    final String teacherId, name, deviceName, sex;
    final JsonObject data;      // code, userName, password, classes[{classId, name, lessons[{id, title}]}]
    final JsonArray ppts;       // [{FullName, SlideCount}]
    final List<String> lines = new ArrayList<>();
    final List<byte[]> photos = new ArrayList<>();
    final Map<Integer, byte[][]> frames = new HashMap<>();
    HttpServer http;
    ServerSocket tcp;
    DatagramSocket udp;
    volatile Socket client;
    volatile boolean running = true;
    /** true: no announcements (the PC is out of the phone's broadcast reach, as when only its QR code finds it). */
    public volatile boolean silent;
    // the teacher's choices on the PC
    boolean loggedIn;
    JsonObject selectedClass;
    String preparation;
    JsonObject ppt;
    int pptId, page;

    ClassroomPc(String teacherId, String name, String deviceName, String sex, String slidesDir, String classesFile)
            throws IOException {
        this.teacherId = teacherId;
        this.name = name;
        this.deviceName = deviceName;
        this.sex = sex;
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(classesFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        ppts = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(slidesDir, "slides.json")), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement p : ppts) p.getAsJsonObject().addProperty("Md5", md5(p.getAsJsonObject().get("FullName").getAsString()));
    }

    /** Ports 0 = any free port; announcePort 0 = no announcements (the app listens on 8530). */
    public static ClassroomPc start(String teacherId, String name, String deviceName, String sex, int httpPort, int tcpPort,
                                    int udpPort, int announcePort, String slidesDir, String classesFile) throws IOException {
        return start(LOCAL, teacherId, name, deviceName, sex, httpPort, tcpPort, udpPort, announcePort, slidesDir, classesFile);
    }

    /** The same PC on another loopback address (127.0.0.2, ...): another machine of the network, as the app sees it. */
    public static ClassroomPc start(InetAddress host, String teacherId, String name, String deviceName, String sex, int httpPort,
                                    int tcpPort, int udpPort, int announcePort, String slidesDir, String classesFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        final ClassroomPc pc = new ClassroomPc(teacherId, name, deviceName, sex, slidesDir, classesFile);
        pc.tcp = new ServerSocket(tcpPort, 5, host);
        pc.udp = new DatagramSocket(new InetSocketAddress(host, udpPort));
        pc.http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        pc.http.createContext("/", ex -> pc.http(ex));
        pc.http.start();
        daemon(() -> pc.acceptLoop());
        daemon(() -> pc.udpLoop());
        if (announcePort > 0) daemon(() -> pc.announce(announcePort));
        return pc;
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int tcpPort() { return tcp.getLocalPort(); }
    public int udpPort() { return udp.getLocalPort(); }

    public List<String> received() {
        synchronized (lines) { return new ArrayList<>(lines); }
    }

    /** Complete byte frames that hold a JPEG or PNG picture. */
    public List<byte[]> photos() {
        synchronized (photos) { return new ArrayList<>(photos); }
    }

    public void stop() {
        running = false;
        http.stop(0);
        close(client);
        try { tcp.close(); } catch (IOException e) { }
        udp.close();
    }

    void print(String line) {
        synchronized (lines) { lines.add(line); }
        System.out.println(line);
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static void close(Socket s) {
        try { if (s != null) s.close(); } catch (IOException e) { }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    // ---- UDP: announcements to the app, pointer moves from it ----

    void announce(int port) {
        JsonObject json = new JsonObject();
        json.addProperty("TeacherID", Integer.parseInt(teacherId));
        json.addProperty("Name", name);
        json.addProperty("DeviceName", deviceName);
        json.addProperty("Sex", sex);
        json.addProperty("HttpPort", httpPort());
        JsonObject notice = new JsonObject();
        notice.addProperty("Action", "NoticeSimpleSelf");
        notice.add("Json", json);
        byte[] body = notice.toString().getBytes(StandardCharsets.UTF_8);
        // two header bytes (short 1, little-endian), then the JSON
        byte[] b = ByteBuffer.allocate(body.length + 2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1).put(body).array();
        while (running) {
            try {
                if (!silent) udp.send(new DatagramPacket(b, b.length, LOCAL, port));
                Thread.sleep(1000);
            } catch (Exception e) { if (!running) return; }
        }
    }

    void udpLoop() {
        byte[] buf = new byte[65536];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                // 2-byte type 5, 1-byte package type, then the order's JSON
                if (p.getLength() >= 3 && (buf[0] & 0xff | (buf[1] & 0xff) << 8) == 5)
                    print("UDP " + new String(buf, 3, p.getLength() - 3, StandardCharsets.UTF_8));
                else print("UDP ? " + p.getLength() + " bytes");
            } catch (IOException e) { if (!running) return; }
        }
    }

    // ---- TCP: frames are 4-byte length (1 + payload), 1 type byte (0 heartbeat, 1 bytes, 2 order), payload ----

    void acceptLoop() {
        while (running) {
            try {
                final Socket s = tcp.accept();
                Socket old = client;
                client = s;
                close(old);
                print("CONNECT " + s.getInetAddress().getHostAddress());
                daemon(() -> read(s));
            } catch (IOException e) { if (!running || tcp.isClosed()) return; }
        }
    }

    void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int len = Integer.reverseBytes(in.readInt());
                int type = in.read();
                byte[] b = new byte[len - 1];
                in.readFully(b);
                if (type == 0) {
                    print("HEARTBEAT");
                    write(s, 0, new byte[]{0}); // the app takes a 1-byte payload as the heartbeat answer
                } else if (type == 1) {
                    frame(b);
                } else {
                    String json = new String(b, StandardCharsets.UTF_8);
                    print("TCP " + json);
                    try {
                        answer(json);
                    } catch (RuntimeException e) {
                        print("BAD ORDER " + e);
                    }
                }
            }
        } catch (Exception e) {
            if (client == s) client = null;
            print("CLOSED " + s.getInetAddress().getHostAddress());
        }
    }

    static void write(Socket s, int type, byte[] b) throws IOException {
        byte[] f = ByteBuffer.allocate(b.length + 5).order(ByteOrder.LITTLE_ENDIAN).putInt(b.length + 1).put((byte) type).put(b).array();
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(f);
            out.flush();
        }
    }

    /** Frames and sends an order to the phone. */
    public void send(String orderJson) {
        print("SEND " + orderJson);
        Socket s = client;
        try {
            if (s == null) print("NO SESSION");
            else write(s, 2, orderJson.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) { print("NO SESSION"); }
    }

    /** Frames the orders (null: a heartbeat answer) and writes them in two writes, split at byte `at`: TCP's own cuts. */
    public void sendSplit(int at, String... orders) throws Exception {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        for (String o : orders) {
            byte[] b = o == null ? new byte[]{0} : o.getBytes(StandardCharsets.UTF_8);
            f.write(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).putInt(b.length + 1).put((byte) (o == null ? 0 : 2)).array());
            f.write(b);
        }
        synchronized (client) {
            client.getOutputStream().write(f.toByteArray(), 0, at);
            Thread.sleep(300);
            client.getOutputStream().write(f.toByteArray(), at, f.size() - at);
        }
    }

    void send(String action, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("Action", action);
        o.add("Data", d);
        send(o.toString());
    }

    /** Byte packet: int frame index, short package index, short package count, byte orientation, data. */
    void frame(byte[] b) {
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int index = bb.getInt(), partIndex = bb.getShort(), partCount = bb.getShort(), orientation = bb.get();
        byte[][] parts = frames.get(index);
        if (parts == null) frames.put(index, parts = new byte[partCount][]);
        parts[partIndex] = java.util.Arrays.copyOfRange(b, 9, b.length);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            if (p == null) return;
            all.write(p, 0, p.length);
        }
        frames.remove(index);
        byte[] f = all.toByteArray();
        print("FRAME " + index + " " + f.length + " " + orientation);
        if (f.length > 3 && (f[0] == (byte) 0xff && f[1] == (byte) 0xd8 || f[0] == (byte) 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G')) {
            synchronized (photos) { photos.add(f); }
            print("PHOTO " + index + " " + f.length);
        }
    }

    synchronized void answer(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        String action = o.has("Action") ? o.get("Action").getAsString() : "";
        JsonElement d = o.get("Data");
        if (action.equals("PptStart")) {
            String n = d == null || d.isJsonNull() ? "" : d.getAsString();
            boolean ok = true;
            if (!n.isEmpty()) {
                ok = false;
                for (int i = 0; i < ppts.size(); i++)
                    if (ppts.get(i).getAsJsonObject().get("FullName").getAsString().equals(n)) {
                        ppt = ppts.get(i).getAsJsonObject();
                        pptId = i + 1;
                        page = 1;
                        ok = true;
                    }
            }
            JsonObject r = new JsonObject();
            r.addProperty("Suceess", ok);
            r.addProperty("Message", ok ? "" : "not found");
            r.addProperty("ID", pptId);
            r.add("Ppts", ppts);
            send("PptReturn", r);
            if (!n.isEmpty() && ok) send("PptSelect", new Gson().toJsonTree(page)); // the show starts: its first page
        } else if (action.equals("PptClick") && ppt != null) { // 1 next, 0 previous
            page = Math.max(1, Math.min(ppt.get("SlideCount").getAsInt(), page + (d.getAsInt() == 1 ? 1 : -1)));
            send("PptSelect", new Gson().toJsonTree(page));
        } else if (action.equals("PptSelect") && ppt != null) {
            page = d.getAsInt();
        } else if (action.equals("PptEnd")) {
            send("PptEnd", new Gson().toJsonTree(pptId));
            ppt = null;
            pptId = 0;
        }
    }

    // ---- HTTP ----

    void http(HttpExchange ex) {
        try {
            // the app may ask for "//api/..." (a base address ending in "/"): URI would take "api" as a host
            String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            print("HTTP " + path + " " + p);
            String[] s = path.split("/");
            byte[] body;
            if (s.length == 7 && path.toLowerCase().startsWith("/api/assistant/pptimage/")) {
                body = slide(s[5], Integer.parseInt(s[6]));
                ex.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                Object r = api(path.toLowerCase(), p);
                body = r == null ? null : new Gson().toJson(r).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static void form(String s, Map<String, String> m) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static Map<String, Object> reply(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    /** The class and lesson answers: data = {state: the five flags, data: list or null}. */
    Map<String, Object> state(Object list, boolean classSelecting, boolean preparationSelecting) {
        Map<String, Object> st = new LinkedHashMap<>();
        st.put("logined", loggedIn);
        st.put("isClassSelecting", classSelecting);
        st.put("hasSelectClass", selectedClass != null && !classSelecting);
        st.put("isPreparationSelecting", preparationSelecting);
        st.put("hasSelectPreparation", preparation != null && !preparationSelecting);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("state", st);
        d.put("data", list);
        return reply("200", "", d);
    }

    synchronized Object api(String path, Map<String, String> p) {
        if (path.equals("/api/assistant/port")) {
            Socket s = client;
            if (s != null) return reply("110", s.getInetAddress().getHostAddress(), null);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("tcpPort", tcpPort());
            d.put("udpPort", udpPort());
            return reply("200", "", d);
        }
        if (path.equals("/api/assistant/disconnect")) {
            Socket s = client;
            client = null;
            close(s);
            return reply("200", "", null);
        }
        if (path.equals("/api/user/login")) {
            boolean ok = str("code").equals(p.get("qrcode")) && str("userName").equals(p.get("userName"))
                    && str("password").equals(p.get("pwd"));
            if (ok) loggedIn = true;
            return reply(ok ? "200" : "110", ok ? "" : "wrong code, user name or password", null);
        }
        if (path.equals("/api/assistant/classes"))
            return state(loggedIn && selectedClass == null ? data.get("classes") : null, false, false);
        if (path.equals("/api/assistant/selectclass")) {
            if (loggedIn && selectedClass == null)
                for (JsonElement c : data.getAsJsonArray("classes"))
                    if (c.getAsJsonObject().get("classId").getAsString().equals(p.get("classId"))) {
                        selectedClass = c.getAsJsonObject();
                        return state(null, true, false);
                    }
            return state(null, false, false);
        }
        if (path.equals("/api/assistant/preparations"))
            return state(selectedClass != null && preparation == null ? selectedClass.get("lessons") : null, false, false);
        if (path.equals("/api/assistant/selectpreparation")) {
            String id = p.get("preparationID");
            if (selectedClass != null && preparation == null && id != null) {
                boolean known = id.equals("0"); // "0": the teacher passes
                for (JsonElement l : selectedClass.getAsJsonArray("lessons"))
                    known |= l.getAsJsonObject().get("id").getAsString().equals(id);
                if (known) {
                    preparation = id;
                    return state(null, false, true);
                }
            }
            return state(null, false, false);
        }
        return null;
    }

    String str(String key) {
        return data.get(key).getAsString();
    }

    /** The teacher logs in (true) or out (false, which also clears the chosen class and lesson) on the PC. */
    public synchronized void login(boolean in) {
        loggedIn = in;
        if (!in) {
            selectedClass = null;
            preparation = null;
        }
    }

    /** Slide n of the presentation with that md5: its file name and page number, and n blocks. */
    byte[] slide(String md5, int n) throws IOException {
        for (JsonElement e : ppts) {
            JsonObject f = e.getAsJsonObject();
            int count = f.get("SlideCount").getAsInt();
            if (!f.get("Md5").getAsString().equals(md5) || n < 1 || n > count) continue;
            BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 640, 360);
            g.setColor(new Color(30, 80, 160));
            for (int i = 0; i < n; i++) g.fillRect(20 + i % 25 * 24, 320 - i / 25 * 30, 16, 24);
            try {
                String[] parts = f.get("FullName").getAsString().split("[\\\\/]");
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
                g.drawString(parts[parts.length - 1], 20, 80);
                g.drawString(n + " / " + count, 20, 160);
            } catch (Throwable t) {
                // no font: the blocks still give the page number
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        String[] a = {"1001", "Ms Chen", "CLASSROOM-PC-01", "1", "8090", "12751", "12752",
                "stubs/data/pc/presentations", "stubs/data/pc/classroom.json", "8530"};
        System.arraycopy(args, 0, a, 0, Math.min(args.length, a.length));
        ClassroomPc pc = start(a[0], a[1], a[2], a[3], Integer.parseInt(a[4]), Integer.parseInt(a[5]),
                Integer.parseInt(a[6]), Integer.parseInt(a[9]), a[7], a[8]);
        System.out.println("PC http=" + pc.httpPort() + " tcp=" + pc.tcpPort() + " udp=" + pc.udpPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("disconnect")) pc.send("{\"Action\":\"Disconnect\",\"Data\":\"\"}");
            else if (line.startsWith("send ")) pc.send(line.substring(5).trim());
            else if (line.equals("login") || line.equals("logout")) pc.login(line.equals("login"));
            else if (line.equals("quit")) break;
            else if (!line.isEmpty()) System.out.println("commands: disconnect | send <json> | login | logout | quit");
        }
        if (line == null) { // no more input (run in the background): serve until killed
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { }
        }
        pc.stop();
        System.exit(0);
    }
}
