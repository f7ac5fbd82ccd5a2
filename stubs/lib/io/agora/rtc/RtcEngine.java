// Stand-in for Agora's RtcEngine (io.agora.rtc: a cloud call service whose native engine can't run here): one engine that
// answers on its own thread as the real one does, has the channel's other member (the caller) join, and writes its log file.
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {
    private static RtcEngine engine;

    private final IRtcEngineEventHandler handler;
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtc-events");
        t.setDaemon(true);
        return t;
    });
    private final StringBuilder unwritten = new StringBuilder();
    private String logFile;
    private long logFileSize = 512 * 1024;
    private boolean externalVideoSource;
    private String channel;
    private long joinedAt;
    private int frames;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** The one engine of the process, made at the first call. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (engine == null) {
            engine = new RtcEngine(handler);
            engine.log("create appId " + appId);
        }
        return engine;
    }

    /** Ends the engine; callbacks already due still run. */
    public static synchronized void destroy() {
        if (engine != null) {
            engine.log("destroy");
            engine.events.shutdown();
            engine = null;
        }
    }

    public int setChannelProfile(int profile) {
        return log("setChannelProfile " + profile);
    }

    public int setClientRole(int role) {
        return log("setClientRole " + role);
    }

    public int enableVideo() {
        return log("enableVideo");
    }

    public int setLogFilter(int filter) {
        return log("setLogFilter " + Integer.toHexString(filter));
    }

    /** From here on the log goes to this file, starting with what was logged before. */
    public synchronized int setLogFile(String path) {
        logFile = path;
        return log("setLogFile " + path);
    }

    public int setLogFileSize(int kilobytes) {
        logFileSize = kilobytes * 1024L;
        return log("setLogFileSize " + kilobytes);
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return log("setVideoEncoderConfiguration " + config);
    }

    public int setLocalRenderMode(int mode) {
        return log("setLocalRenderMode " + mode);
    }

    public boolean isTextureEncodeSupported() {
        return true;
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
        externalVideoSource = enable;
        log("setExternalVideoSource " + enable + " texture " + useTexture + " push " + pushMode);
    }

    /** Sends one frame into the channel: only with the external source on and a channel joined. */
    public synchronized boolean pushExternalVideoFrame(AgoraVideoFrame frame) {
        if (!externalVideoSource || channel == null) {
            return false;
        }
        if (frames++ == 0) {
            log("first frame pushed: texture " + frame.textureID + " " + frame.stride + "x" + frame.height);
        }
        return true;
    }

    /**
     * Joins the channel as uid; the handler hears the join and then the channel's other member,
     * the caller who opened it, joining (its uid is made from the channel's name).
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channel != null) {
            return -17;
        }
        channel = channelName;
        joinedAt = System.currentTimeMillis();
        frames = 0;
        log("joinChannel " + channelName + " uid " + uid);
        int caller = channelName.hashCode() & 0x7fffffff;
        events.execute(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        events.execute(() -> {
            log("user joined " + caller);
            handler.onUserJoined(caller, 0);
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        log("leaveChannel " + channel + " after " + stats.totalDuration + " s, " + frames + " frames");
        channel = null;
        events.execute(() -> handler.onLeaveChannel(stats));
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        return log("enableLocalAudio " + enabled);
    }

    public int muteLocalAudioStream(boolean muted) {
        return log("muteLocalAudioStream " + muted);
    }

    /** One line into the log file (started over when it would pass its size). */
    private synchronized int log(String line) {
        unwritten.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(" INFO ").append(line).append('\n');
        if (logFile != null) {
            File file = new File(logFile);
            try (FileWriter out = new FileWriter(file, file.length() + unwritten.length() <= logFileSize)) {
                out.write(unwritten.toString());
                unwritten.setLength(0);
            } catch (IOException e) {
                // the line stays for the next write
            }
        }
        return 0;
    }
}
