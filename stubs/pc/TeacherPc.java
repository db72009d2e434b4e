// Stand-in for the teacher's classroom PC (a server that commands the students' tablets; not rebuilt).
// Plain JDK. It announces itself over UDP the way the app's UdpService reads it, accepts the students'
// sockets, speaks the 14-byte-header + JSON packet format, answers the handshake ("04" on connect, "01"
// login reply, "07" config) and the heartbeat "02", prints every packet a student sends, sends the
// commands typed at its console ("CC {json}") to every student, and saves the files the app POSTs to
// http://<ip>:<http port>/upload.
//
// Run:  java stubs/pc/TeacherPc.java [--udp-target 127.0.0.1] [--port 9527] [--http 9528] ...
//   or: bash stubs/pc/run.sh [same options]   (compiles every stubs/pc/*.java, so Plugin classes load)
// Options: --port --http --udp-target --udp-port 8082 --udp-interval ms --name --lport --type --group
//   --class-id (301, a class of the cloud stand-in's accounts) --group-no --asv --dir (uploads)
//   --bind (e.g. 127.0.0.2 for a second PC on this machine; a group PC, --type 1, binds 127.0.0.2 unless told)
// The console line "group-start" starts a group PC in this process (--type 1 --name 第1组 --group 1 --port 9537
// --http 9538 --lport 9539, on 127.0.0.2): the app keys PCs by sender address and joins the class PC on its
// own only while it is the one PC it has heard, so start the group PC after the app has joined.
// Other behaviour goes in its own file in stubs/pc/ as a class implementing TeacherPc.Plugin.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TeacherPc {

    /** Extra behaviour; every method returns true when it handled the input. */
    public interface Plugin {
        default void start(TeacherPc pc) {
        }

        default boolean onPacket(Session s, String cmd, String body) {
            return false;
        }

        default boolean onConsole(String line) {
            return false;
        }
    }

    public final Map<String, String> opts = new HashMap<>();
    public final List<Session> sessions = new CopyOnWriteArrayList<>();
    public final List<Plugin> plugins = new ArrayList<>();
    public HttpServer http;
    private ServerSocket server;

    public static void main(String[] args) throws Exception {
        TeacherPc pc = new TeacherPc();
        for (int i = 0; i + 1 < args.length; i += 2) {
            pc.opts.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        pc.start();
        pc.console();
    }

    public String opt(String name, String def) {
        return opts.containsKey(name) ? opts.get(name) : System.getProperty("teacherpc." + name, def);
    }

    public int optInt(String name, int def) {
        return Integer.parseInt(opt(name, String.valueOf(def)));
    }

    public void start() throws Exception {
        if (optInt("type", 0) == 1 && opt("bind", null) == null) {
            opts.put("bind", "127.0.0.2");
        }
        loadPlugins();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(opt("bind", "0.0.0.0"), optInt("port", 9527)));
        startHttp();
        for (Plugin p : plugins) {
            p.start(this);
        }
        thread("accept", this::acceptLoop);
        if (optInt("udp-interval", 2000) > 0) {
            thread("announce", this::announceLoop);
        }
        log("TeacherPc: socket " + server.getLocalPort() + ", http " + http.getAddress().getPort()
                + " on " + opt("bind", "0.0.0.0") + ", announcing to " + opt("udp-target", "127.0.0.1") + ":" + optInt("udp-port", 8082)
                + ", plugins " + plugins.size());
    }

    public int socketPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        http.stop(0);
        for (Session s : sessions) {
            s.close();
        }
    }

    // ---- UDP announcement: {"HostName","Port","LPort"} as UdpService reads it ----
    private void announceLoop() {
        try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(opt("bind", "0.0.0.0"), 0))) {
            udp.setBroadcast(true);
            InetAddress target = InetAddress.getByName(opt("udp-target", "127.0.0.1"));
            while (!server.isClosed()) {
                String json = "{\"HostName\":\"" + opt("name", "教师PC") + "\",\"Port\":\"" + server.getLocalPort()
                        + "\",\"LPort\":\"" + opt("lport", "9529") + "\",\"Type\":" + opt("type", "0")
                        + ",\"GroupNumber\":" + opt("group", "0") + "}";
                byte[] b = json.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(b, b.length, target, optInt("udp-port", 8082)));
                Thread.sleep(optInt("udp-interval", 2000));
            }
        } catch (Exception e) {
            log("announce stopped: " + e);
        }
    }

    // ---- student sockets ----
    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Session s = new Session(socket);
                sessions.add(s);
                log("student connected " + s.name());
                thread("student " + s.name(), () -> s.readLoop(this));
                s.send("04", "{\"ClassId\":\"" + opt("class-id", "301") + "\"}");
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept: " + e);
                }
            }
        }
    }

    void onPacket(Session s, String cmd, String body) throws IOException {
        log("<- " + s.name() + " " + cmd + " " + body);
        for (Plugin p : plugins) {
            if (p.onPacket(s, cmd, body)) {
                return;
            }
        }
        switch (cmd) {
            case "02":
                s.send("02", "");
                break;
            case "01":
                s.send("01", "{\"GroupNo\":" + opt("group-no", "0") + "}");
                break;
            case "07":
                String ip = s.socket.getLocalAddress().getHostAddress();
                s.send("07", "{\"SH\":1080,\"SW\":1920,\"Ip\":\"" + ip + "\",\"Port\":\"" + server.getLocalPort()
                        + "\",\"HttpPort\":\"" + http.getAddress().getPort() + "\",\"UDPPort\":\"" + opt("lport", "9529")
                        + "\",\"ATV\":\"1\",\"ASV\":\"" + opt("asv", "1") + "\",\"ITV\":\"1\",\"ISV\":\"1\",\"PV\":\"1\"}");
                break;
            default:
                break;
        }
    }

    /** Sends to every connected student. */
    public void broadcast(String cmd, String body) {
        for (Session s : sessions) {
            try {
                s.send(cmd, body);
            } catch (IOException e) {
                log("send to " + s.name() + " failed: " + e);
            }
        }
    }

    public static class Session {
        public final Socket socket;
        private final OutputStream out;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public String name() {
            return socket.getRemoteSocketAddress().toString();
        }

        public synchronized void send(String cmd, String body) throws IOException {
            out.write(packet(cmd, body));
            out.flush();
            if (!"02".equals(cmd)) {
                log("-> " + name() + " " + cmd + " " + body);
            }
        }

        void readLoop(TeacherPc pc) {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[14];
                    in.readFully(head);
                    ByteBuffer bb = ByteBuffer.wrap(head, 2, 12).order(ByteOrder.LITTLE_ENDIAN);
                    byte[] body = new byte[bb.getInt()];
                    in.readFully(body);
                    pc.onPacket(this, new String(head, 0, 2, StandardCharsets.US_ASCII), new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                log("student gone " + name());
            } finally {
                pc.sessions.remove(this);
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 2 command bytes, then body length, packet count and packet number as little-endian int32, then the UTF-8 body. */
    public static byte[] packet(String cmd, String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer bb = ByteBuffer.allocate(14 + b.length).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(cmd.getBytes(StandardCharsets.US_ASCII), 0, 2).putInt(b.length).putInt(1).putInt(1).put(b);
        return bb.array();
    }

    // ---- HTTP uploads: POST /upload?name=&type=&kid= with the file as the raw body ----
    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(opt("bind", "0.0.0.0"), optInt("http", 9528)), 0);
        http.createContext("/upload", this::upload);
        http.start();
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String name = new File(q.getOrDefault("name", "upload.bin")).getName();
        File dir = new File(opt("dir", "target/pc-uploads"));
        dir.mkdirs();
        String saved = System.currentTimeMillis() + "_" + name;
        try (InputStream in = ex.getRequestBody(); FileOutputStream fo = new FileOutputStream(new File(dir, saved))) {
            in.transferTo(fo);
        }
        log("upload " + q + " -> " + new File(dir, saved));
        reply(ex, 200, "{\"state\":200,\"name\":\"" + saved + "\"}");
    }

    public static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }

    public static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    // ---- console: "CC {json}" sends command CC to every student ----
    private void console() throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            if (line.equals("group-start")) {
                startGroupPc();
                continue;
            }
            boolean handled = false;
            for (Plugin p : plugins) {
                handled = handled || p.onConsole(line);
            }
            if (handled) {
                continue;
            }
            if (line.matches("^\\d\\d(\\s.*)?$")) {
                broadcast(line.substring(0, 2), line.length() > 2 ? line.substring(3).trim() : "");
            } else {
                log("type: CC {json}   e.g. 04 {\"ClassId\":\"301\"} | 05 {\"Type\":\"L\"} | 70 {\"Type\":0} | group-start | quit");
            }
        }
        stop();
        System.exit(0);
    }

    private void startGroupPc() {
        TeacherPc group = new TeacherPc();
        String[] args = {"type", "1", "name", "第1组", "group", "1", "port", "9537", "http", "9538", "lport", "9539"};
        for (int i = 0; i < args.length; i += 2) {
            group.opts.put(args[i], args[i + 1]);
        }
        try {
            group.start();
        } catch (Exception e) {
            log("group PC: " + e);
        }
    }

    /** Every class compiled beside this one that implements Plugin. */
    private void loadPlugins() {
        try {
            File dir = new File(TeacherPc.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File[] files = dir.isDirectory() ? dir.listFiles() : new File[0];
            for (File f : files) {
                String n = f.getName();
                if (n.endsWith(".class") && !n.contains("$") && !n.equals("TeacherPc.class")) {
                    Class<?> c = Class.forName(n.substring(0, n.length() - 6));
                    if (Plugin.class.isAssignableFrom(c) && !c.isInterface()) {
                        plugins.add((Plugin) c.getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            // single-file launch: no plugins
        }
    }

    static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static synchronized void log(String s) {
        System.out.println(s);
    }
}
