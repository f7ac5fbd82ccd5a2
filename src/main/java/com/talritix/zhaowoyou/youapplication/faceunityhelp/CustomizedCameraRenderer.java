/*
 * Renders the front camera's preview through an external OES texture on the GL thread, offers each
 * frame to a listener and draws whichever texture the listener returns as a full-screen quad. The
 * view supplies its own EGL context through createContext, so the same context can be passed to
 * the listener on every frame and to the handler once onSurfaceCreated has set up the texture,
 * program, SurfaceTexture and camera. Rendering happens on demand: the SurfaceTexture's frame
 * callback calls requestRender, so onDrawFrame runs once per camera frame. release() stops the
 * camera on the caller's thread and queues the GL cleanup and onSurfaceDestroyed onto the GL
 * thread.
 */
package com.talritix.zhaowoyou.youapplication.faceunityhelp;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The call screens' camera view: renders the front camera's preview into a texture on its GL
 * thread, hands every frame to the RendererStatusListener and draws the texture it returns. The
 * EGLContextHandler hears once the GL thread's context (made by this view) exists.
 */
public class CustomizedCameraRenderer extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener,
        GLSurfaceView.EGLContextFactory {

    /**
     * Every callback here runs on the GL thread: onSizeChanged from openFrontCamera inside
     * onSurfaceCreated, and onSurfaceDestroyed from the event that release() queues.
     */
    public interface RendererStatusListener {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        /** One camera frame in texture texId (size of the preview); returns the texture to show. */
        int onDrawFrame(int texId, EGLContext eglContext, int width, int height, float[] mtx);

        /**
         * Comes from release(), not from the surface going away, so it only happens if release()
         * is called.
         */
        void onSurfaceDestroyed();

        /** The preview's size, once the camera is open. */
        void onSizeChanged(int width, int height);
    }

    /**
     * Called at the end of onSurfaceCreated, after the camera has been opened, with the context
     * from createContext; a recreated surface calls it again.
     */
    public interface EGLContextHandler {
        void onEGLContextReady(EGLContext eglContext);
    }

    /**
     * The EGL attribute key for the client API version; createContext pairs it with 2, matching
     * setEGLContextClientVersion(2).
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Passes the quad's positions through unchanged and multiplies each texture coordinate by
     * uTexMatrix, the SurfaceTexture transform, so the camera buffer's orientation and crop are
     * applied.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;attribute vec4 aTexCoord;uniform mat4 uTexMatrix;"
            + "varying vec2 vTexCoord;void main(){gl_Position=aPosition;vTexCoord=(uTexMatrix*aTexCoord).xy;}";
    /**
     * The extension directive must stand on its own line before any other code, hence the "\n";
     * samplerExternalOES is needed to read the camera's external texture.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;"
            + "varying vec2 vTexCoord;uniform samplerExternalOES sTexture;void main(){gl_FragColor=texture2D(sTexture,vTexCoord);}";
    /**
     * The clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left,
     * top-right); four vertices drawn as GL_TRIANGLE_STRIP give two triangles that cover the whole
     * viewport.
     */
    private static final FloatBuffer QUAD = floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    /**
     * Texture coordinates matching QUAD corner for corner, with (0,0) at the bottom-left.
     */
    private static final FloatBuffer QUAD_TEXTURE = floats(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    /**
     * One array reused each frame: getTransformMatrix overwrites it, then it goes both to the
     * listener and to uTexMatrix.
     */
    private final float[] mtx = new float[16];
    private RendererStatusListener rendererStatusListener;
    private EGLContextHandler eglContextHandler;
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private int cameraTexture;
    private int program;
    /**
     * previewWidth and previewHeight stay 0 until a front camera opens, and the listener then
     * receives 0s in onDrawFrame.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Set by createContext and cleared by destroyContext; it is what the listener and the handler
     * receive.
     */
    private EGLContext eglContext;

    /**
     * The EGL version and the context factory have to be set before setRenderer, and the render
     * mode after it, because GLSurfaceView ties both to its render thread.
     */
    public CustomizedCameraRenderer(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setEGLContextFactory(this);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The listener field is read on the GL thread at each callback, so a listener set after the
     * surface exists misses onSurfaceCreated and onSizeChanged.
     */
    public void setOnRendererStatusListener(RendererStatusListener listener) {
        rendererStatusListener = listener;
    }

    public void setOnEGLContextHandler(EGLContextHandler handler) {
        eglContextHandler = handler;
    }

    /** On the GL thread: an OpenGL ES 2 context, kept for the listener and the handler. */
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // The context shares with no other (EGL_NO_CONTEXT); the attribute list asks for client
        // version 2 and ends with EGL_NONE.
        eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        return eglContext;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
        // Cleared so that a destroyed context is never handed out afterwards.
        eglContext = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The order matters: the SurfaceTexture needs the texture name, the camera needs the
        // SurfaceTexture, and the handler is told last, once the camera has been set up.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        cameraTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        // Linear filtering for both minifying and magnifying, since the preview is scaled to fit
        // the view.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // Camera frames land in cameraTexture through this SurfaceTexture, and its callback (this
        // view) requests a render.
        surfaceTexture = new SurfaceTexture(cameraTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (rendererStatusListener != null) {
            rendererStatusListener.onSurfaceCreated(gl, config);
        }
        // Opened on the GL thread only after surfaceTexture exists, because setPreviewTexture
        // needs it.
        openFrontCamera();
        if (eglContextHandler != null) {
            eglContextHandler.onEGLContextReady(eglContext);
        }
    }

    /** Previews the front camera into the texture; without one the view stays dark. */
    private void openFrontCamera() {
        // The loop stops at the first front camera that opens. For example, with camera 0 facing
        // back and camera 1 facing front, id 0 is skipped and id 1 is opened. If opening or
        // previewing fails, that camera is released and the next front camera is tried; with none
        // at all, camera stays null.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                continue;
            }
            try {
                camera = Camera.open(id);
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                // The size is read after startPreview and reported to the listener through
                // onSizeChanged.
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewWidth = size.width;
                previewHeight = size.height;
                if (rendererStatusListener != null) {
                    rendererStatusListener.onSizeChanged(previewWidth, previewHeight);
                }
            } catch (Exception e) {
                if (camera != null) {
                    camera.release();
                }
                camera = null;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport covers the whole surface, and the quad stretches the preview over it with
        // no aspect correction.
        GLES20.glViewport(0, 0, width, height);
        if (rendererStatusListener != null) {
            rendererStatusListener.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest camera frame into cameraTexture; this needs the GL context current,
        // which onDrawFrame provides.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(mtx);
        // With no listener, the raw camera texture is drawn.
        int texture = cameraTexture;
        if (rendererStatusListener != null) {
            // The listener gets the preview size, not the surface size, along with the frame's
            // transform.
            texture = rendererStatusListener.onDrawFrame(cameraTexture, eglContext, previewWidth, previewHeight, mtx);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Whatever texture the listener returns is bound to the external target and sampled with
        // the same mtx.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, mtx, 0);
        attribute("aPosition", QUAD);
        attribute("aTexCoord", QUAD_TEXTURE);
        // Four vertices drawn as a triangle strip make two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Can arrive on any thread; requestRender just schedules one onDrawFrame on the GL thread.
        requestRender();
    }

    /** Stops the camera; the GL thread then frees the texture and tells the listener. */
    public void release() {
        // The camera is stopped right away on the calling thread.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // GL objects can only be deleted with the context current, so the cleanup and the
        // listener's notice run on the GL thread.
        queueEvent(() -> {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                GLES20.glDeleteTextures(1, new int[]{cameraTexture}, 0);
                GLES20.glDeleteProgram(program);
            }
            if (rendererStatusListener != null) {
                rendererStatusListener.onSurfaceDestroyed();
            }
        });
    }

    /**
     * Two floats per vertex, tightly packed (stride 0), read from a direct client-side buffer.
     */
    private void attribute(String name, FloatBuffer values) {
        int location = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, values);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * A direct buffer in native byte order, 4 bytes per float, as GL reads client arrays: 8 floats
     * take 32 bytes. The position goes back to 0 so GL reads from the first value; the Buffer cast
     * binds position() to the Buffer method available on every Android runtime.
     */
    private static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }
}
