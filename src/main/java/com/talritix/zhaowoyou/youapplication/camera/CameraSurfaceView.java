/*
 * Wraps an android.hardware.Camera in a SurfaceView: it runs the preview from surface callbacks
 * and turns a JPEG shot into a rotated, optionally downsampled and cropped bitmap that is saved to
 * a file and passed to a listener. surfaceCreated clears stopped and calls startPreview, which
 * opens the camera on first use and configures it from the measured size. surfaceDestroyed and
 * releaseCamera stop and free the camera. capture is guarded by canCapture so only one takePicture
 * is pending at a time. The setters for name, crop, zip and listener are expected before the first
 * capture completes.
 */
package com.talritix.zhaowoyou.youapplication.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.example.utilslib.FileUtils;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.customview.CustomCameraView;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;

import java.io.IOException;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * False from takePicture until the callback finishes or the preview is restarted.
     */
    private boolean canCapture = true;
    /**
     * First measured size; configureCamera later overwrites viewWidth with the width it gives the
     * view.
     */
    private int viewHeight = 0;
    private int viewWidth = 0;
    private String picName;
    private boolean needCrop;
    private boolean needZip;
    /**
     * Starts true, is cleared only by surfaceCreated and is set again by releaseCamera; the
     * activity reads it in onResume.
     */
    private boolean stopped = true;

    /**
     * Called when a picture has been taken and saved.
     */
    public interface TakeCompletedListener {
        void onTakeCompleted(Bitmap bitmap, String filePath);
    }

    private TakeCompletedListener takeCompletedListener;


    private Camera.PictureCallback pictureCallback = (data, pictureCamera) -> {
        Bitmap bitmap;
        if (needZip) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The first decode reads only dimensions so setSampleOptions can pick sampling from
            // the measured view size. A true result abandons the shot without calling the
            // listener and restarts the preview, which allows capture again.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // The comparison uses the current measured size, which configureCamera may already
            // have narrowed.
            if (MediaUtils.setSampleOptions(CameraSurfaceView.this.getMeasuredWidth(), CameraSurfaceView.this.getMeasuredHeight(), options)) {
                startPreview();
                return;
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        // Rotating by 90 degrees matches the 90 degree display orientation, so a 1920x1080 JPEG
        // becomes a 1080x1920 portrait bitmap.
        Matrix matrix = new Matrix();
        int pictureWidth = bitmap.getWidth();
        int pictureHeight = bitmap.getHeight();
        matrix.setRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, pictureWidth, pictureHeight, matrix, true);

        if (needCrop) {
            // The surface view sits in fraLayCamera, and that layout's parent holds the overlay
            // that defines the crop window.
            CustomCameraView customCameraView = ((ViewGroup) getParent().getParent()).findViewById(R.id.customCameraView);
            // Maps overlay coordinates onto the bitmap. For example, a 1080 wide bitmap over a
            // viewWidth of 540 gives xRate 2, so an overlay window 400 wide at left margin 70
            // becomes a crop 800 wide starting at x 140.
            float xRate = (float) bitmap.getWidth() / viewWidth;
            float yRate = (float) bitmap.getHeight() / viewHeight;
            int cutWidth = (int) (customCameraView.getmImgWidth() * xRate);
            int cutHeight = (int) (customCameraView.getmImgHeight() * yRate);
            int x = (int) (customCameraView.getmImgMarginLeft() * xRate);
            int y = (int) (customCameraView.getmImgMarginTop() * yRate);
            bitmap = Bitmap.createBitmap(bitmap, x, y, cutWidth, cutHeight)
            ;
        }

        // Capture is re-enabled before the listener runs, so the listener may start another shot.
        canCapture = true;
        // The compressed bytes are saved under picName, and the path the save returns is passed
        // along with the cropped bitmap.
        takeCompletedListener.onTakeCompleted(bitmap
                , FileUtils.saveFile(getContext(), picName, MediaUtils.compressBitmap(bitmap)));
    };


    public boolean isStopped() {
        return stopped;
    }

    /**
     * 开始预览<br>Start preview<br>
     */
    public void startPreview() {
        // When the camera is opened before measuring, the sizes are still 0; onMeasure
        // reconfigures the camera once the first size is known.
        if (camera == null) {
            camera = Camera.open();
            configureCamera(camera, viewWidth, viewHeight);
        }
        if (camera != null) {
            try {
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                // The preview is still started even if attaching the surface failed.
                e.printStackTrace();
            }
            camera.startPreview();
            canCapture = true;
        }
    }

    public void releaseCamera() {
        // Set even when no camera is open.
        stopped = true;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void capture() {
        if (camera != null && canCapture) {
            camera.takePicture(null, null, pictureCallback);
            canCapture = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measurement is recorded, so later remeasures caused by configureCamera
        // changing the layout params do not overwrite the sizes.
        if (viewHeight == 0) {
            viewHeight = getMeasuredHeight();
            viewWidth = getMeasuredWidth();
            if (camera != null) {
                configureCamera(camera, viewWidth, viewHeight);
            }
        }
    }

    public CameraSurfaceView(Context context) {
        super(context);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    public void setNeedZip(boolean needZip) {
        this.needZip = needZip;
    }

    public void setOnTakeCompletedListener(TakeCompletedListener takeCompletedListener) {
        this.takeCompletedListener = takeCompletedListener;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        // The camera is already open here, so this only reattaches the surface and restarts the
        // preview.
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        stopped = false;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }


    /**
     * configure the best camera image size
     */
    private void configureCamera(Camera camera, int previewWidth, int previewHeight) {
        // Picture and preview sizes are chosen from the supported lists against the view size. The
        // view is then resized to the preview's aspect ratio at full height. For example, a
        // 1920x1080 preview in a 1600 tall view gives a width of 1080/1920*1600 = 900.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size optimalSize = findBestSize(parameters.getSupportedPictureSizes(),
                previewWidth, previewHeight);
        // Keeps the camera's current picture size when the supported list yields nothing.
        if (optimalSize == null) {
            optimalSize = parameters.getPictureSize();
        }
        int realPictureWidth = optimalSize.width;
        int realPictureHeight = optimalSize.height;

        parameters.setPictureSize(realPictureWidth, realPictureHeight);

        // Fallback width, derived from the picture size, used when no preview size is found.
        int realPreviewHeight = (int) ((float) realPictureHeight / realPictureWidth * previewHeight);
        optimalSize = findBestSize(parameters.getSupportedPreviewSizes(),
                previewWidth, previewHeight);
        if (optimalSize != null) {
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            realPreviewHeight = (int) ((double) optimalSize.height * 1.0 / optimalSize.width * previewHeight);
        }
        viewWidth = realPreviewHeight;

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = previewHeight;
        invalidate();

        parameters.setJpegQuality(100);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only when the camera lists it.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.cancelAutoFocus();

        camera.setDisplayOrientation(90);

        camera.setParameters(parameters);
    }


    /**
     * find best size for camera image size from the camera parameter list
     */
    private static Camera.Size findBestSize(@NonNull List<Camera.Size> supportedSizes,
                                            int previewWidth, int previewHeight) {

        // Uses the view's height over width and compares it with each size's width over height,
        // because the camera sizes are landscape and the view is portrait. For example, a 900x1600
        // view gives 1.78, which matches a 1920x1080 size.
        double ratio = (double) previewHeight / (double) previewWidth;
        double fallbackHeightDifference = Double.MAX_VALUE;
        double minimumHeightDifference = Double.MAX_VALUE;
        Camera.Size optimalSize = null;
        for (Camera.Size size : supportedSizes) {
            double ratioOfThisSize = (double) size.width / (double) size.height;
            // Within a ratio tolerance of 0.1, the size whose height is closest to previewHeight
            // wins; the strict less-than keeps the earlier size on a tie.
            if (!(Math.abs(ratioOfThisSize - ratio) > 0.1) && Math.abs(size.height - previewHeight) < minimumHeightDifference) {
                // Fit the better value of ratio and height
                minimumHeightDifference = Math.abs(size.height - previewHeight);
                optimalSize = size;
            }
        }
        // With no size near the ratio, the closest height is taken regardless of shape; an empty
        // list returns null.
        if (optimalSize == null) {
            for (Camera.Size size : supportedSizes) {
                if (Math.abs(size.height - previewHeight) < fallbackHeightDifference) {
                    // Fit the height
                    fallbackHeightDifference = Math.abs(size.height - previewHeight);
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

}
