package com.talritix.zhaowoyou.youapplication;

/**
 * The build's settings (the class Android's Gradle plugin would generate).
 *
 * The system property "app.server" is the one setting for the servers the app talks to: when it
 * names a base such as http://127.0.0.1:8090/, every server address the code names (API, captcha,
 * websocket, resources, OSS) goes there instead; unset, the code's own addresses stay as they are.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.talritix.zhaowoyou.youapplication";
    /** The app's id on the WeChat open platform. */
    public static final String WX_API = "wx_app_id";
    /** The host serving the OSS bucket's objects: the album's video URLs start with it. */
    public static final String RESOURCE_HOST = "http://resources.example/";
    /** The Alibaba OSS endpoint and the key the app signs its uploads with. */
    public static final String OSS_ENDPOINT = "http://oss.example/";
    public static final String OSS_ACCESS_KEY_ID = "album-key";
    public static final String OSS_ACCESS_KEY_SECRET = "album-secret";

    /** The address with its scheme and host replaced by the setting's, when it is set. */
    public static String server(String url) {
        String server = System.getProperty("app.server", "");
        if (server.isEmpty()) {
            return url;
        }
        String base = server.endsWith("/") ? server : server + "/";
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart + 1);
        // a websocket keeps its scheme: ws://host/x goes to ws://<server's host>/x
        if (url.startsWith("ws")) {
            base = url.substring(0, url.indexOf("://")) + base.substring(base.indexOf("://"));
        }
        return base + path;
    }
}
