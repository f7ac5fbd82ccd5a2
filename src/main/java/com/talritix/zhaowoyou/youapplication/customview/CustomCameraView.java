/*
 * A camera overlay that dims the whole view with a background colour, cuts a transparent window
 * for the frame, draws a nine-patch frame over that window, centres an optional tip text under it
 * and centres a capture icon in the space below. onMeasure allocates an offscreen bitmap at the
 * measured size and works out the frame, text and icon rectangles. onDraw recomposes the layers
 * into that bitmap and copies it to the screen, so it does nothing until a measure with non-zero
 * size has run. A touch that lifts inside the icon rectangle is turned into performClick, and
 * getters expose the view size and frame geometry to callers.
 */
package com.talritix.zhaowoyou.youapplication.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.util.CommonUtils;

/**
 * Function: 打开摄像机自定义部分
 */
public class CustomCameraView extends View {

    private float mImgWidth;//图片宽高
    private float mImgHeight;
    private float mImgMarginTop;//图片位置
    private float mImgMarginLeft;
    private float mImgMarginRight;
    private float mImgMarginBottom;

    private float mTxtSize;
    private float mTxtMarginTop;
    private int mTxtColor;

    private float mIconWidth;//bottomImg宽高
    private float mIconHeight;
    private float mIconMarginTop;//bottomImg位置
    private float mIconMarginLeft;
    private float mIconMarginRight;
    private float mIconMarginBottom;

    private float mWidth;//View宽高
    private float mHeight;
    /**
     * Offscreen layer, so the SRC_OUT clear punches a hole only in this view's own pixels.
     */
    private Bitmap mEraserBitmap;//背景
    private Canvas mEraserCanvas;//背景出绘制的画布

    private Bitmap bitmapImg;//上面的图片
    private NinePatch ninePatch;//上面的图片
    private RectF rectImg;//上面图片位置
    private int backgroundColor;//View背景颜色

    private Bitmap bitmapIcon;//底部图片
    private RectF rectIcon;//底部图片位置
    private Paint paint;
    private String mTxt;
    private Rect rectTxt;
    /**
     * A fully transparent bitmap the size of the frame, used only as the source that clears the
     * window.
     */
    private Bitmap bitmap_in;

    public CustomCameraView(Context context) {
        this(context, null);
    }

    public CustomCameraView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCameraView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCameraView);
        // Each attribute falls back to a resource default, so the view works with no custom
        // attributes set.
        int resourceId = typedArray.getResourceId(R.styleable.CustomCameraView_imgSrc, R.drawable.camera_frame);
        mImgWidth = typedArray.getDimension(R.styleable.CustomCameraView_imgWidth, context.getResources().getDimension(R.dimen.camera_frame_width));
        mImgHeight = typedArray.getDimension(R.styleable.CustomCameraView_imgHeight, context.getResources().getDimension(R.dimen.camera_frame_height));
        mImgMarginTop = typedArray.getDimension(R.styleable.CustomCameraView_imgMarginTop, context.getResources().getDimension(R.dimen.camera_frame_margin_top));
        mImgMarginLeft = typedArray.getDimension(R.styleable.CustomCameraView_imgMarginLeft, 0);
        mImgMarginRight = typedArray.getDimension(R.styleable.CustomCameraView_imgMarginRight, 0);
        mImgMarginBottom = typedArray.getDimension(R.styleable.CustomCameraView_imgMarginBottom, 0);

        int iconResourceId = typedArray.getResourceId(R.styleable.CustomCameraView_iconSrc, R.mipmap.camera_take);
        mIconHeight = typedArray.getDimension(R.styleable.CustomCameraView_iconHeight, context.getResources().getDimension(R.dimen.camera_take_size));
        mIconWidth = typedArray.getDimension(R.styleable.CustomCameraView_iconWidth, context.getResources().getDimension(R.dimen.camera_take_size));
        mIconMarginTop = typedArray.getDimension(R.styleable.CustomCameraView_iconMarginTop, 0);
        mIconMarginLeft = typedArray.getDimension(R.styleable.CustomCameraView_iconMarginLeft, 0);
        mIconMarginRight = typedArray.getDimension(R.styleable.CustomCameraView_iconMarginRight, 0);
        mIconMarginBottom = typedArray.getDimension(R.styleable.CustomCameraView_iconMarginBottom, 0);

        mTxt = typedArray.getString(R.styleable.CustomCameraView_text);
        mTxtSize = typedArray.getDimension(R.styleable.CustomCameraView_textSize, context.getResources().getDimension(R.dimen.camera_tip_text_size));
        mTxtMarginTop = typedArray.getDimension(R.styleable.CustomCameraView_textMarginTop, context.getResources().getDimension(R.dimen.camera_tip_margin_top));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mTxtColor = typedArray.getColor(R.styleable.CustomCameraView_textColor, context.getResources().getColor(R.color.camera_tip_text));
        } else {
            mTxtColor = typedArray.getColor(R.styleable.CustomCameraView_textColor, context.getColor(R.color.camera_tip_text));
        }
        // The default is a partly transparent black, so the camera preview shows through dimmed.
        backgroundColor = typedArray.getColor(R.styleable.CustomCameraView_backgroundColor, Color.parseColor("#99000000"));

        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAntiAlias(true);

        // Frame width and height are truncated to int here, and both must be at least 1 for
        // createBitmap to succeed.
        bitmap_in = Bitmap.createBitmap((int) mImgWidth, (int) mImgHeight, Bitmap.Config.ARGB_8888);
        bitmap_in.eraseColor(Color.parseColor("#00000000"));

        bitmapImg = BitmapFactory.decodeResource(getResources(), resourceId);
        bitmapIcon = BitmapFactory.decodeResource(getResources(), iconResourceId);
        typedArray.recycle();
    }

    private void drawOverlay() {

        // SRC_OUT keeps the source only where the destination is empty; with a transparent source,
        // every pixel in rectImg becomes transparent, which forms the window.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mEraserCanvas.drawBitmap(bitmap_in, null, rectImg, paint);
        // The xfermode is cleared so the frame, text and icon blend normally over the layer.
        paint.setXfermode(null);

        // The nine-patch stretches to fill rectImg at whatever size it has.
        ninePatch.draw(mEraserCanvas, rectImg);
        if (!CommonUtils.isEmpty(mTxt)) {
            paint.setTextSize(mTxtSize);
            paint.setColor(mTxtColor);
            float length = paint.measureText(mTxt, 0, mTxt.length());
            // x centres the text horizontally. The baseline sits mTxtMarginTop below the frame,
            // plus rectTxt.bottom, which is the text's extent below its baseline. rectTxt comes
            // from onMeasure, so this needs a prior measure.
            mEraserCanvas.drawText(mTxt,
                    (mWidth - length) / 2,
                    rectImg.bottom +
                            mTxtMarginTop +
                            rectTxt.bottom,
                    paint);
        }
        // The icon is drawn last, stretched into rectIcon.
        mEraserCanvas.drawBitmap(bitmapIcon, null, rectIcon, paint);
    }

    /**
     * Measured size, 0 until the first measure with a non-zero size.
     */
    public float getmWidth() {
        return mWidth;
    }

    public float getmHeight() {
        return mHeight;
    }

    public float getmImgWidth() {
        return mImgWidth;
    }

    public float getmImgHeight() {
        return mImgHeight;
    }

    public float getmImgMarginTop() {
        return mImgMarginTop;
    }

    public float getmImgMarginLeft() {
        return mImgMarginLeft;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onMeasure has created the layer.
        if (mEraserBitmap == null) {
            return;
        }
        // Clearing first stops the translucent fill from stacking on the previous frame's pixels
        // and darkening with each redraw.
        mEraserBitmap.eraseColor(Color.parseColor("#00000000"));
        mEraserCanvas.drawColor(backgroundColor);

        drawOverlay();
        canvas.drawBitmap(mEraserBitmap, 0, 0, null);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bitmap and rects are built again whenever the measured size changes; a zero size,
        // which createBitmap refuses, waits for a later measure.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0
                && (mWidth != getMeasuredWidth() || mHeight != getMeasuredHeight())) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            mEraserBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            mEraserCanvas = new Canvas(mEraserBitmap);
            // Null forces the rectangles below to be rebuilt for the new size.
            rectImg = null;
        }
        if (rectImg == null) {
            float top = mImgMarginTop;
            float bottom = top + mImgHeight;
            // The frame is centred horizontally and then shifted by the left margin; the right and
            // bottom margins are not applied. For example, width 1080, frame 800 and margin 0 give
            // left 140 and right 940.
            float left = mImgMarginLeft + (mWidth - mImgWidth) / 2;
            float right = left + mImgWidth;

            rectImg = new RectF();
            rectImg.left = left;
            rectImg.top = top;
            rectImg.right = right;
            rectImg.bottom = bottom;
            // The nine-patch is rebuilt alongside the rectangles from the decoded frame bitmap and
            // its chunk.
            ninePatch = new NinePatch(bitmapImg, bitmapImg.getNinePatchChunk(), null);


            float textH = 0;
            if (!CommonUtils.isEmpty(mTxt)) {
                rectTxt = new Rect();
                paint.setTextSize(mTxtSize);
                paint.getTextBounds(mTxt, 0, mTxt.length(), rectTxt);
                // Only the part of the text below its baseline is added; it stays 0 when there is
                // no text.
                textH = rectTxt.bottom;
            }

            float iconLeft = (mWidth - mIconWidth) / 2;
            float iconTop = bottom + mTxtMarginTop + textH;
            // The icon is centred vertically between iconTop and the bottom of the view. For
            // example, height 1920, iconTop 1300 and icon height 200 give 1300 + 310 - 100 = 1510.
            float iconTopCenter = iconTop + (mHeight - iconTop) / 2 - mIconHeight / 2;

            rectIcon = new RectF();
            rectIcon.left = iconLeft;
            rectIcon.top = iconTopCenter;
            rectIcon.right = iconLeft + mIconWidth;
            rectIcon.bottom = iconTopCenter + mIconHeight;
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every other action keeps this view receiving the gesture, so the
        // ACTION_UP arrives here. A lift outside the icon returns false and clicks nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            if (x > rectIcon.left &&
                    x < rectIcon.right &&
                    y > rectIcon.top &&
                    y < rectIcon.bottom) {
                performClick();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Defers to View, which runs any OnClickListener set on this overlay.
        return super.performClick();
    }
}
