/*
 * Process-wide singleton that carries the last confirmed capture's bitmap and file path from
 * CameraActivity to whoever started it. The values stay until they are set again.
 */
package com.talritix.zhaowoyou.youapplication.camera;

import android.graphics.Bitmap;

public class CaptureResultHolder {
    private Bitmap bitmap;
    private String filePath;
    private static CaptureResultHolder instance;

    /**
     * Created lazily on first call, with creation inside a lock on the class.
     */
    public static CaptureResultHolder getInstance() {
        if (instance == null) {
            synchronized (CaptureResultHolder.class) {
                if (instance == null) {
                    instance = new CaptureResultHolder();
                }
            }
        }
        return instance;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
