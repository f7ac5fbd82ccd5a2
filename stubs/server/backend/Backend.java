// Part of the stand-in backend (stubs/README.md): the HTTP server and its routing.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Routes "METHOD /path" to handlers; a key ending in "/*" takes every path under it. */
public class Backend {
    public interface Handler {
        /** Returns a MockResponse as it is, anything else as a JSON body. */
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler to answer with a bare HTTP status (888 account abnormal, 999 logged in elsewhere). */
    public static class Status extends RuntimeException {
        final int code;

        public Status(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static Backend shared;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Handler> routes = new HashMap<>();
    private final State state;

    private Backend(State state) {
        this.state = state;
        QUIET.setLevel(Level.WARNING);
        AccountRoutes.register(this);
        SocketRoutes.register(this);
        ApplyRoutes.register(this);
        HistoryRoutes.register(this);
        ProfileRoutes.register(this);
        HomeRoutes.register(this);
        ProductRoutes.register(this);
        AlbumRoutes.register(this);
        VideoRoutes.register(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return Backend.this.dispatch(new Req(request));
            }
        });
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend(new State());
        b.server.start(InetAddress.getByName("127.0.0.1"), port);
        return b;
    }

    /** One server for the whole JVM, started on a free port at first use. */
    public static synchronized Backend shared() {
        try {
            if (shared == null) shared = start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public State state() {
        return state;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public void route(String methodAndPath, Handler handler) {
        routes.put(methodAndPath, handler);
    }

    private MockResponse dispatch(Req r) {
        Handler h = routes.get(r.method + " " + r.path);
        for (String p = r.path; h == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            h = routes.get(r.method + " " + p + "/*");
        }
        if (h == null) return new MockResponse().setResponseCode(404);
        try {
            synchronized (state) {
                Object out = h.handle(r);
                if (out instanceof MockResponse) return (MockResponse) out;
                return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(out));
            }
        } catch (Status s) {
            return new MockResponse().setResponseCode(s.code);
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
    }

    /** {code: 1, message, data}. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("message", "成功");
        m.put("data", data);
        return m;
    }

    /** {code: 0, message}. */
    public static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", message);
        return m;
    }

    /**
     * The guide a request acts for, by its guideKeyID header: HTTP 888 if there is none,
     * HTTP 999 if the token header is not the one the guide's last login gave.
     */
    public JsonObject guide(Req r) {
        JsonObject g = state.guide(r.header("guideKeyID"));
        if (g == null) throw new Status(888);
        if (!State.str(g, "token").equals(r.header("token"))) throw new Status(999);
        return g;
    }

    public static void main(String[] a) throws Exception {
        Backend b = start(a.length > 0 ? Integer.parseInt(a[0]) : 8090);
        System.out.println("Stand-in backend at " + b.url());
        Thread.currentThread().join();
    }
}
