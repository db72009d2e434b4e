// Stand-in for the school cloud API, which can't be had: a small HTTP server on the JDK's own
// com.sun.net.httpserver, with its data (regions, schools, accounts, versions) in a JSON file.
// The app sends its API calls to a region's router URL (/api/route) with the real path in the header
// k12url; those go to the routes registered here. Other addresses the app names directly (route.json,
// version_last, downloads) are pages. Every answer is the envelope {"code":200,"msg":"","data":...};
// a refused call answers with the same code as its HTTP status.
// Endpoint groups are classes in this package with `public static void install(CloudServer)`, listed in
// MODULES; a missing one is skipped.
// Run: stubs/server/run.sh [port]   (or: javac -d DIR stubs/server/cloudserver/*.java &&
//      java -cp DIR cloudserver.CloudServer [port] [data file] [bind address])
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudServer {

    private static final String[] MODULES = {"cloudserver.LoginApi", "cloudserver.ExerciseApi"};

    /** One endpoint: returns the envelope's data, or throws ApiException. */
    public interface Api {
        Object handle(Call call) throws Exception;
    }

    /** A refused call: HTTP status and envelope code are both {@code code}. */
    public static class ApiException extends Exception {
        final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A signed-in session: a cloud login (schoolCode "cloud") or a school login. */
    public static class Session {
        public final String kid;
        public final String schoolCode;
        public final String userId;

        Session(String kid, String schoolCode, String userId) {
            this.kid = kid;
            this.schoolCode = schoolCode;
            this.userId = userId;
        }
    }

    /** One request: method, headers (lower-case names) and params from the query, a form or a JSON body. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, Object> params = new LinkedHashMap<>();
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            body = readAll(exchange.getRequestBody());
            readForm(exchange.getRequestURI().getRawQuery());
            String type = header("content-type");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                readForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("application/json") && body.length > 0) {
                params.putAll((Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8)));
            }
        }

        private void readForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String header(String name) {
            String value = headers.get(name);
            return value == null ? "" : value;
        }

        public String param(String name) {
            Object value = params.get(name);
            return value == null ? "" : value.toString();
        }

        /** The param, or a 400 refusal when it is missing. */
        public String require(String name) throws ApiException {
            String value = param(name);
            if (value.isEmpty()) {
                throw new ApiException(400, "缺少参数 " + name);
            }
            return value;
        }
    }

    private final Map<String, Object> data;
    private final File dataDir;
    private final Map<String, Api> routes = new ConcurrentHashMap<>();
    private final Map<String, Api> pages = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public CloudServer(File dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        for (String module : MODULES) {
            try {
                Class.forName(module).getMethod("install", CloudServer.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // not built in
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(module, e);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/cloud-data.json");
        CloudServer server = new CloudServer(dataFile);
        server.start(args.length > 2 ? args[2] : "0.0.0.0", port);
        System.out.println("Cloud API stand-in on port " + server.getPort() + " (data " + dataFile + ")");
    }

    public void start(String bindAddress, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Map<String, Object> data() {
        return data;
    }

    public File dataDir() {
        return dataDir;
    }

    /** A call routed through /api/route with this k12url. */
    public void route(String k12url, Api api) {
        routes.put(k12url, api);
    }

    /** A call on this address path; a path ending in "/" takes everything under it. */
    public void page(String path, Api api) {
        pages.put(path, api);
    }

    /** This server's own address as the request reached it, e.g. http://127.0.0.1:8080 */
    public static String baseUrl(Call call) {
        return "http://" + call.header("host");
    }

    public String issueToken(String kid, String schoolCode, String userId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder("k");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        sessions.put(token.toString(), new Session(kid, schoolCode, userId));
        return token.toString();
    }

    /** The session of the call's k12token, which must have been issued for its k12code. */
    public Session session(Call call) throws ApiException {
        Session session = sessions.get(call.header("k12token"));
        if (session == null || !session.schoolCode.equals(call.header("k12code"))) {
            throw new ApiException(401, "登录已失效，请重新登录");
        }
        return session;
    }

    /** Serves one request and prints one line for it: method, path (and a routed call's k12url), status. */
    private void serve(HttpExchange exchange) throws IOException {
        String served = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        int status = 200;
        try {
            Call call = new Call(exchange);
            String path = call.path;
            Api api;
            if (path.equals("/api/route")) {
                served += " " + call.header("k12url");
                api = routes.get(call.header("k12url"));
            } else {
                api = pages.get(path);
                for (Map.Entry<String, Api> page : pages.entrySet()) {
                    if (api == null && page.getKey().endsWith("/") && path.startsWith(page.getKey())) {
                        api = page.getValue();
                    }
                }
            }
            if (api == null) {
                throw new ApiException(404, "接口不存在");
            }
            Object result = api.handle(call);
            if (result instanceof byte[]) {
                send(exchange, 200, contentType(path), (byte[]) result);
            } else {
                sendEnvelope(exchange, 200, "", result);
            }
        } catch (ApiException e) {
            status = e.code;
            sendEnvelope(exchange, e.code, e.getMessage(), null);
        } catch (Exception e) {
            status = 500;
            e.printStackTrace();
            sendEnvelope(exchange, 500, "服务器错误", null);
        } finally {
            exchange.close();
            System.out.println(served + " " + status);
        }
    }

    /** A page's type from its path's extension; a page without one (the viewer, /tos/) is HTML. */
    static String contentType(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.indexOf('.') < 0) {
            return "text/html; charset=utf-8";
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private void sendEnvelope(HttpExchange exchange, int code, String msg, Object result) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", result);
        send(exchange, code, "application/json; charset=utf-8", Json.write(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
