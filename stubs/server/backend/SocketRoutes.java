// Part of the stand-in backend (stubs/README.md): the websocket each guide's SocketService opens, and the tourist's side of it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

class SocketRoutes {
    static void register(Backend b) {
        State s = b.state();
        // GET /websocket/{guide keyID}: keeps the open socket in State.sockets under that id; answers
        // the heartbeat "&", keeps what the guide sends in socketMessages, a reply to a call in its status
        b.route("GET /websocket/*", r -> {
            String id = r.last();
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket ws, Response response) {
                    s.sockets.put(id, ws);
                }

                @Override
                public void onMessage(WebSocket ws, String text) {
                    if ("&".equals(text)) {
                        ws.send("&");
                        return;
                    }
                    JsonObject m = JsonParser.parseString(text).getAsJsonObject();
                    synchronized (s) {
                        s.list("socketMessages").add(m);
                        JsonObject call = lastCall(s, id);
                        // {type 1, userid, status}: the guide's phone rings (1) or is busy (2)
                        if (m.get("type").getAsInt() == 1 && call != null && State.str(call, "userKeyID").equals(State.str(m, "userid"))) {
                            call.addProperty("status", m.get("status").getAsInt() == 2 ? "busy" : "ringing");
                        }
                    }
                }

                @Override
                public void onClosing(WebSocket ws, int code, String reason) {
                    ws.close(code, null);
                    s.sockets.remove(id, ws);
                }

                @Override
                public void onFailure(WebSocket ws, Throwable t, Response response) {
                    s.sockets.remove(id, ws);
                }
            });
        });

        // What a tourist's side does, pushed to the guide ?guide=keyID; {code 0} when that guide has no socket.
        // A placed order: the body, if any, joins the orders; the guide's list reloads.
        b.route("POST /stub/order", r -> {
            JsonObject order = r.json();
            if (order.size() > 0) {
                order.addProperty("guideKeyID", r.param("guide"));
                s.list("orders").add(order);
            }
            JsonObject m = new JsonObject();
            m.addProperty("type", 1);
            m.addProperty("orderid", State.str(order, "orderID"));
            return push(s, r.param("guide"), m);
        });
        // A video call from ?userid about ?orderid on ?channel: a new call record, its channel DES-encrypted.
        b.route("POST /stub/call", r -> {
            if (r.param("userid") == null || r.param("orderid") == null) return Backend.fail("要有 userid 和 orderid");
            JsonObject call = new JsonObject();
            call.addProperty("keyID", r.param("orderid"));
            call.addProperty("guideKeyID", r.param("guide"));
            call.addProperty("userKeyID", r.param("userid"));
            call.addProperty("nickName", r.param("name") == null ? "游客" : r.param("name"));
            call.addProperty("userHeadPortraitURL", "");
            call.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            call.addProperty("second", 0);
            call.addProperty("enquireRemarks", "");
            call.addProperty("status", "calling");
            JsonObject m = new JsonObject();
            m.addProperty("type", 2);
            m.addProperty("userid", r.param("userid"));
            m.addProperty("orderid", r.param("orderid"));
            m.addProperty("channel", des(r.param("channel") == null ? "ch_" + r.param("orderid") : r.param("channel")));
            Object out = push(s, r.param("guide"), m);
            if (s.sockets.containsKey(r.param("guide"))) s.list("videoCalls").add(call);
            return out;
        });
        // The tourist hangs up the guide's last call; the guide's app ends it (hangUpVideo) if it was answered.
        b.route("POST /stub/hangup", r -> {
            JsonObject call = lastCall(s, r.param("guide"));
            if (call == null) return Backend.fail("没有通话");
            call.addProperty("status", "hungup");
            JsonObject m = new JsonObject();
            m.addProperty("type", 3);
            m.addProperty("userid", State.str(call, "userKeyID"));
            m.addProperty("orderid", State.str(call, "keyID"));
            return push(s, r.param("guide"), m);
        });
        // The guide's account logs in on another device: a new token, the old session is told.
        b.route("POST /stub/login", r -> {
            JsonObject g = s.guide(r.param("guide"));
            if (g == null) return Backend.fail("没有这个导游");
            JsonObject m = new JsonObject();
            m.addProperty("type", 4);
            m.addProperty("token", Long.toHexString(System.nanoTime()));
            Object out = push(s, r.param("guide"), m);
            g.addProperty("token", State.str(m, "token"));
            return out;
        });
        b.route("GET /stub/calls", r -> Backend.ok(calls(s, r.param("guide"))));
        b.route("GET /stub/messages", r -> Backend.ok(s.list("socketMessages")));
    }

    private static Object push(State s, String guide, JsonObject m) {
        WebSocket ws = guide == null ? null : s.sockets.get(guide);
        if (ws == null || !ws.send(m.toString())) return Backend.fail("导游未连接");
        return Backend.ok(m);
    }

    /** The guide's last call record neither ended nor hung up, or null. */
    private static JsonObject lastCall(State s, String guide) {
        JsonObject last = null;
        for (JsonElement e : calls(s, guide)) {
            if (!State.str(e.getAsJsonObject(), "status").matches("ended|hungup")) last = e.getAsJsonObject();
        }
        return last;
    }

    /** The guide's call records (videoCalls), oldest first. */
    static JsonArray calls(State s, String guide) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("videoCalls")) {
            if (State.str(e.getAsJsonObject(), "guideKeyID").equals(guide)) out.add(e);
        }
        return out;
    }

    /** DES (ECB, PKCS5 padding), Base64: the key is the setting app.des.key the app decrypts with. */
    static String des(String text) throws Exception {
        byte[] key = System.getProperty("app.des.key", "zwy@2019").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
