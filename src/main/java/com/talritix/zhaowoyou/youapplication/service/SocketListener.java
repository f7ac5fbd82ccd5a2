/*
 * Handles events from one WebSocket on behalf of a SocketService and reads and writes that
 * service's package-private heartbeat fields directly. A bare "&" text frame counts as a heartbeat
 * reply: it clears the missed-beat counter and may widen the heartbeat interval. Any other text is
 * parsed as JSON into a SocketModel and passed to the service's handleMessage. On connect it sends
 * one status message while GuideInfoManager's flag is enabled. On error it closes the socket, and
 * the service's heartbeat loop later finds it closed and reconnects.
 */
package com.talritix.zhaowoyou.youapplication.service;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;

import com.example.utilslib.GsonUtils;
import com.talritix.zhaowoyou.youapplication.model.response.SocketModel;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;

import java.util.List;
import java.util.Map;

class SocketListener extends WebSocketAdapter {
    final SocketService socketService;

    SocketListener(SocketService socketService) {
        this.socketService = socketService;
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text){
        try {
            if ("&".equals(text)) {//心跳
                socketService.missedHeartbeats = 0;
                // Growth happens only when the last reply came after a growth step, or when the
                // interval is still at minimum. Example with min 10, step 10: 10/10 becomes prev
                // 10, cur 20, then prev 20, cur 30, and so on up to 150/150, where it stops. After
                // the service rolls cur back to prev, the two are equal, so growth also stops
                // there.
                if (socketService.previousInterval != socketService.currentInterval || socketService.previousInterval == socketService.minInterval) {//收到心跳回应，逐步增加心跳间隔
                    socketService.previousInterval = socketService.currentInterval;
                    if (socketService.currentInterval < socketService.maxInterval) {
                        socketService.currentInterval += socketService.intervalStep;
                    }
                }
            } else {
                // Parse errors and errors thrown by handleMessage are caught below and only
                // printed, so a bad message is dropped and the socket stays open.
                SocketModel model = GsonUtils.fromJson(text,SocketModel.class);
                socketService.handleMessage(websocket, model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(WebSocket websocket ,WebSocketException error) throws Exception {
        // Closes with a NORMAL code and a 10000 ms wait for the server's close frame; the socket
        // ends up CLOSED.
        websocket.disconnect(WebSocketCloseCode.NORMAL, null,10000L);
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException error) throws Exception {
        super.onConnectError(websocket, error);
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        super.onConnected(websocket, headers);
        // reconnectSocket sets this flag before every reconnect, so each new connection sends this
        // type 2, status 0 message with an empty user id exactly once.
        if (GuideInfoManager.getInstance().isEnabled()) {
            websocket.sendText(GsonUtils.toJson(socketService.buildMessage("", 0, 2)));
            GuideInfoManager.getInstance().setEnabled(false);
        }
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        super.onSendingFrame(websocket, frame);
    }
}
