/*
 * Listens for connectivity broadcasts, records the connected state in GuideInfoManager, and hands
 * changes to a single listener through the NetworkStateHandler singleton as a Message whose what
 * is 1 for connected or 2 for disconnected. The listener is called directly on the receiving
 * thread, not posted through the Handler's queue.
 */
package com.talritix.zhaowoyou.youapplication.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

public class SystemStateReceiver extends BroadcastReceiver {
    /**
     * Kept per receiver instance and starts false, so a first broadcast reporting disconnected is
     * not dispatched while a first connected one is.
     */
    private boolean lastConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            // No active network counts as disconnected.
            boolean connected = network != null && network.isConnected();
            if (connected != GuideInfoManager.getInstance().isConnected()) {
                GuideInfoManager.getInstance().setConnected(connected);
            }
            // Only a change from this receiver's last state reaches the listener, so repeated
            // broadcasts with the same state are dropped.
            if (lastConnected != connected) {
                lastConnected = connected;
                NetworkStateHandler.getInstance().dispatchConnectionState(connected);
            }
        }
    }

    public interface NetworkMessageListener {
        void handleNetworkMessage(Message msg);
    }

    public static class NetworkStateHandler extends Handler {
        private static NetworkStateHandler instance;
        private NetworkMessageListener listener;

        private NetworkStateHandler() {
        }

        public static synchronized NetworkStateHandler getInstance() {
            if (instance == null) {
                instance = new NetworkStateHandler();
            }

            return instance;
        }

        public synchronized void setListener(NetworkMessageListener listener) {
            this.listener = listener;
        }

        public synchronized void clearListener() {
            this.listener = null;
            // Also drops the singleton, so the next getInstance makes a fresh handler with no
            // listener.
            instance = null;
        }

        // what: 1 = 已连接，2 = 已断开
        synchronized void dispatchConnectionState(boolean connected) {
            if (listener != null) {
                final Message msg = new Message();
                if (connected) {
                    msg.what = 1;
                    listener.handleNetworkMessage(msg);
                } else {
                    msg.what = 2;
                    listener.handleNetworkMessage(msg);
                }
            }
        }

    }
}
