/*
 * Stand-in for the cloud PACS back end the app talks to (the real one can't be had here): one process
 * serving every host name of stubs/hosts, with TLS on 127.0.0.1:443 and plain HTTP on 127.0.0.1:80.
 *
 * Tests call PacsServer.start() (once per JVM: the running server's control handle is kept in the system
 * properties, so the copies of this class that Robolectric's sandboxes load all reuse it) and
 * PacsServer.reset() to start from the seed again. Run alone with main (as root, for the ports):
 *   java -cp <test classpath> -Dstub.keystore=target/stub.jks stub.pacs.PacsServer
 * and type commands for control() on its standard input ("reset", "audit 13800000002 pass", ...).
 */
package stub.pacs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PacsServer implements Function<String, Object> {

    /** System property holding the running server's control handle (a Function&lt;String, Object&gt;). */
    public static final String HANDLE = "stub.pacs.handle";

    private final String seedPath = System.getProperty("stub.seed", "stubs/server/seed.json");
    private final Path web = Paths.get(seedPath).toAbsolutePath().getParent().resolve("web");
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;
    private Router router;

    private PacsServer() throws IOException {
        router = new Router(new State(seedPath), web);
    }

    /** Starts the server unless one already runs in this JVM. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(HANDLE) instanceof Function) {
                return;
            }
            try {
                PacsServer server = new PacsServer();
                server.listen();
                System.getProperties().put(HANDLE, server);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in PACS server did not start", e);
            }
        }
    }

    /** Reloads the seed: every account, token, code, favourite and upload is as seeded again. */
    public static void reset() {
        control("reset");
    }

    /**
     * Sends a command to the running server (starting it first): "reset"; "version 2.2" sets the app
     * version served by version/versions; "audit MOBILE pass|fail" ends the review of that account,
     * which its next request then answers with HTTP 602 or 603; "sms MOBILE" is the SMS code last sent to
     * that mobile (null when none is waiting); "crash" is the exceptionInfo of the last crash report (or null);
     * "stop".
     */
    @SuppressWarnings("unchecked")
    public static Object control(String command) {
        start();
        return ((Function<String, Object>) System.getProperties().get(HANDLE)).apply(command);
    }

    /** Runs the server alone; each line read from standard input is a command for control(). */
    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in PACS server: https://127.0.0.1:443 and http://127.0.0.1:80, seed "
                + Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")).toAbsolutePath());
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                try {
                    System.out.println(control(line));
                } catch (RuntimeException e) {
                    System.out.println(e);
                }
            }
        }
    }

    @Override
    public synchronized Object apply(String command) {
        String[] a = command.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "reset":
                    router = new Router(new State(seedPath), web);
                    return "reset";
                case "version":
                    router.st.appVersion = a[1];
                    return a[1];
                case "audit": {
                    State.User u = router.st.userByMobile(a[1]);
                    boolean pass = "pass".equals(a[2]);
                    u.auditingStatus = pass ? "2" : "1";
                    u.notice = pass ? 602 : 603;
                    return u.auditingStatus;
                }
                case "sms": {
                    String[] sms = router.st.codes.get(a[1]);
                    return sms == null ? null : sms[1];
                }
                case "crash": {
                    List<Map<String, String>> reports = router.st.crashReports;
                    return reports.isEmpty() ? null : reports.get(reports.size() - 1).get("exceptionInfo");
                }
                case "stop":
                    https.stop(0);
                    http.stop(0);
                    executor.shutdown();
                    System.getProperties().remove(HANDLE);
                    return "stopped";
                default:
                    throw new IllegalArgumentException("unknown command: " + command);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen() throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stub.jks")))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-pacs");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ex -> exchange(ex, "https"));
        https.setExecutor(executor);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", ex -> exchange(ex, "http"));
        http.setExecutor(executor);
        https.start();
        http.start();
    }

    private void exchange(HttpExchange ex, String scheme) throws IOException {
        try {
            Router.Req r = new Router.Req();
            URI uri = ex.getRequestURI();
            r.method = ex.getRequestMethod();
            r.path = uri.getPath();
            r.scheme = scheme;
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "app.viewer.example" : host;
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    r.query.put(k, v);
                }
            }
            r.body = readAll(ex.getRequestBody());
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    r.form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            Router.Resp resp;
            synchronized (this) {
                resp = router.handle(r);
            }
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Percent-decoding of a query or form part; a '+' stays a '+', as OkHttp leaves it unencoded in a query. */
    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
