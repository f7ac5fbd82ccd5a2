// Part of the stand-in backend (stubs/README.md): the websocket each guide's SocketService opens.
package backend;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

class SocketRoutes {
    static void register(Backend b) {
        // GET /websocket/{guide keyID}: keeps the open socket in State.sockets under that id
        b.route("GET /websocket/*", r -> {
            String id = r.last();
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket ws, Response response) {
                    b.state().sockets.put(id, ws);
                }

                @Override
                public void onClosing(WebSocket ws, int code, String reason) {
                    ws.close(code, null);
                    b.state().sockets.remove(id, ws);
                }

                @Override
                public void onFailure(WebSocket ws, Throwable t, Response response) {
                    b.state().sockets.remove(id, ws);
                }
            });
        });
    }
}
