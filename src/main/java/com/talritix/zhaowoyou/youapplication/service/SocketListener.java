package com.talritix.zhaowoyou.youapplication.service;

import c.b.a.a.m0;
import c.b.a.a.n0;
import c.b.a.a.p0;
import c.b.a.a.s0;

import com.example.utilslib.GsonUtils;
import com.talritix.zhaowoyou.youapplication.model.response.SocketModel;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;

import java.util.List;
import java.util.Map;

class SocketListener extends n0 {
    final SocketService socketService;

    SocketListener(SocketService socketService) {
        this.socketService = socketService;
    }

    @Override
    public void a(m0 websocket, String text){
        String receivedText = "收到消息：" + text;
        try {
            if ("&".equals(text)) {//心跳
                socketService.missedHeartbeats = 0;
                if (socketService.previousInterval != socketService.currentInterval || socketService.previousInterval == socketService.minInterval) {//收到心跳回应，逐步增加心跳间隔
                    socketService.previousInterval = socketService.currentInterval;
                    if (socketService.currentInterval < socketService.maxInterval) {
                        socketService.currentInterval += socketService.intervalStep;
                    }
                }
            } else {
                SocketModel model = GsonUtils.fromJson2(text,SocketModel.class);
                socketService.handleMessage(websocket, model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(m0 websocket ,p0 error) throws Exception {
        String errorText = "onError ：" + error.getMessage();
        websocket.a(1000, null,10000L);
    }

    @Override
    public void a(m0 websocket, p0 error) throws Exception {
        String errorText = "onConnectError :" + error.getMessage();
        super.a(websocket, error);
    }

    @Override
    public void a(m0 websocket, Map<String, List<String>> headers) throws Exception {
        super.a(websocket, headers);
        if (GuideInfoManager.getInstance().isEnabled()) {
            websocket.a(GsonUtils.toJson2(socketService.buildMessage("", 0, 2)));
            GuideInfoManager.getInstance().setEnabled(false);
        }
    }

    @Override
    public void a(m0 websocket, s0 serverCloseFrame, s0 clientCloseFrame, boolean closedByServer) throws Exception {
        super.a(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
    }

    @Override
    public void a(m0 websocket, s0 frame) throws Exception {
        String frameText = "onSendingFrame " + frame.toString();
        super.a(websocket, frame);
    }
}
