/*
 * Hosts a camera preview and a result screen, and hands a confirmed photo back to the caller
 * through CaptureResultHolder. initView reads the intent extras and creates a CameraSurfaceView
 * only when the device reports a camera, registering this activity as its completion listener.
 * Tapping the overlay view captures; onTakeCompleted swaps groupTake for groupImg and shows the
 * bitmap. "Again" swaps back and restarts the preview, while "OK" stores the bitmap and path, sets
 * RESULT_OK and finishes. onPause and onResume touch the camera only while groupTake is visible.
 */
package com.talritix.zhaowoyou.youapplication.camera;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity;
import com.talritix.zhaowoyou.youapplication.customview.CustomCameraView;

/**
 * Receives capture results from the surface view it creates.
 */
public class CameraActivity extends BaseActivity implements CameraSurfaceView.TakeCompletedListener{

    @BindView(R.id.fraLayCamera)
    FrameLayout fraLayCamera;
    @BindView(R.id.customCameraView)
    CustomCameraView customCameraView;

    @BindView(R.id.groupTake)
    Group groupTake;
    @BindView(R.id.iv_result)
    ImageView ivResult;
    @BindView(R.id.groupImg)
    Group groupImg;


    /**
     * Last captured bitmap; handed to CaptureResultHolder when the user confirms.
     */
    private Bitmap currBmp;
    public static final String PIC_NAME = "pic_name";
    public static final String NEEDCROP = "isNeedCrop";
    public static final String NEEDZIP = "isNeedZip";
    /**
     * Path returned by the surface view after saving the capture; pairs with currBmp.
     */
    private String filePath;

    private CameraSurfaceView surfaceView;

    public CameraActivity(){

    }

    @Override
    public void finish() {
        super.finish();
        if (currBmp!=null){
            currBmp = null;
        }
        // Runs after super.finish() so the camera is not held once the screen closes. Without a
        // camera there is no surface view.
        if (surfaceView != null) {
            surfaceView.releaseCamera();
        }
    }

    @Override
    protected void initView() {
        setTitle("拍摄",null);

        String picName = getIntent().getStringExtra(PIC_NAME);
        // Both flags default to true when the caller leaves the extra out.
        boolean needCrop = getIntent().getBooleanExtra(NEEDCROP,true);
        boolean needZip = getIntent().getBooleanExtra(NEEDZIP,true);

        boolean isCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // The lambda reads surfaceView when tapped, not now, so assigning it below is enough; without
        // a camera it stays null and a tap does nothing.
        customCameraView.setOnClickListener(v -> {
            if (surfaceView != null) surfaceView.capture();
        });

        if (isCamera){
            surfaceView = new CameraSurfaceView(this);
            surfaceView.setOnTakeCompletedListener(this);
            surfaceView.setPicName(picName);
            surfaceView.setNeedZip(needZip);
            surfaceView.setNeedCrop(needCrop);
            fraLayCamera.addView(surfaceView);
        }

        groupImg.setVisibility(View.GONE);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only in take mode; while the result image is shown the camera is left as it is.
        if (surfaceView != null && groupTake.getVisibility() == View.VISIBLE){
            surfaceView.releaseCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // stopped is true before the first surfaceCreated and after any releaseCamera. After a
        // pause that released the camera, this check fails and surfaceCreated restarts the preview
        // when the surface comes back.
        if (groupTake!=null && surfaceView != null
                && groupTake.getVisibility() == View.VISIBLE
                && !surfaceView.isStopped()){
            surfaceView.startPreview();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_camera;
    }

    @Override
    public void onTakeCompleted(Bitmap bitmap, String newfilePath) {
        // A null bitmap leaves the screen in take mode.
        if (bitmap != null){
            filePath = newfilePath;
            groupTake.setVisibility(View.GONE);
            groupImg.setVisibility(View.VISIBLE);
            currBmp = bitmap;
            ivResult.setImageBitmap(currBmp);
        }
    }

    @OnClick({R.id.tv_again, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_again:
                groupImg.setVisibility(View.GONE);
                groupTake.setVisibility(View.VISIBLE);
                // takePicture stops the camera preview, so it has to be started again before
                // another shot.
                surfaceView.startPreview();
                break;
            case R.id.tv_ok:
                // The holder is how the caller gets the picture; only RESULT_OK travels through
                // the intent result.
                CaptureResultHolder.getInstance().setBitmap(currBmp);
                CaptureResultHolder.getInstance().setFilePath(filePath);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
