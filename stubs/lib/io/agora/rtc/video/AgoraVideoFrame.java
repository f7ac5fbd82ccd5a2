// Stand-in for Agora RTC's external video frame (io.agora.rtc, a cloud call service whose native engine can't run here): the fields the code sets.
package io.agora.rtc.video;

import javax.microedition.khronos.egl.EGLContext;

public class AgoraVideoFrame {
    public int format;
    public long timeStamp;
    public int stride;
    public int height;
    public int textureID;
    public boolean syncMode;
    public EGLContext eglContext11;
    public float[] transform;
}
