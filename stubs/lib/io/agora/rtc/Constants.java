// Stand-in for Agora RTC's constants (io.agora.rtc: a cloud call service whose native engine can't run here): the ones the code names.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int LOG_FILTER_CRITICAL = 0x0008;
    public static final int LOG_FILTER_ERROR = 0x000c;
    public static final int LOG_FILTER_WARNING = 0x000e;
    public static final int LOG_FILTER_INFO = 0x000f;
    public static final int LOG_FILTER_DEBUG = 0x080f;
    public static final int RENDER_MODE_FIT = 2;
    public static final int USER_OFFLINE_QUIT = 0;
    public static final int USER_OFFLINE_DROPPED = 1;
}
