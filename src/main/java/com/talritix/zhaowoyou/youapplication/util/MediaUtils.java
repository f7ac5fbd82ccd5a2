/*
 * Static media helpers for the UI: an RxJava per-second countdown, one reused centred toast, an
 * image-picker launch, and two bitmap routines. loadRotatedBitmap reads an image file's bounds
 * first, lets setSampleOptions pick a power-of-two sample size plus a density scale from the
 * target size, decodes, then rotates by the EXIF orientation. compressBitmap works on its own and
 * re-encodes a bitmap as JPEG at falling quality while it is over about 500 KB.
 */
package com.talritix.zhaowoyou.youapplication.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MediaUtils {
    /**
     * One toast is kept and its text replaced, so quick calls update the visible toast instead of
     * queuing new ones; it is built from the application context.
     */
    private static Toast toast;

    public static Observable<Integer> createCountdown(int second) {
        // A negative start counts as 0, which emits a single 0.
        if (second < 0) {
            second = 0;
        }
        // Emits at once and then every second; take(second + 1) stops after 0, so 3 gives 3, 2, 1,
        // 0 and completes.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .map(new CountdownMapper(second))
                .take(second + 1);
    }

    public static void showToast(Context context, CharSequence toastText) {
        // Off the main thread the call does nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), toastText, Toast.LENGTH_SHORT);
            } else {
                toast.setText(toastText);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void startImagePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 is what the activity's onActivityResult receives for the picked image.
        activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
    }

    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        //compress()第一个参数可以设置图片的格式，例如PNG、JPEG、WEBP,其中PNG是无损压缩
        //，JPEG、WEBP是有损压缩，如果是有损压缩需要设置压缩质量
        int quality = 100;
        //调用compress()把图片暂存到swapStream中
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, swapStream);
        //如果压缩后的数组大小大于500K则再次压缩，否则不再压缩
        while (swapStream.toByteArray().length / 1024 > 500 && quality >= 0) {
            // Each pass re-encodes the original bitmap, not the previous output, at the current
            // quality; the loop also ends once quality falls below 0, even if the bytes are still
            // over the limit.
            swapStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, swapStream);
            quality -= 10;
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(swapStream.toByteArray());
        // The result is a new bitmap decoded from the JPEG bytes, so it carries the JPEG loss.
        return BitmapFactory.decodeStream(inputStream, null, null);
    }

    public static Bitmap loadRotatedBitmap(String photoPath, int targetW, int targetH) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha.
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        //下面这段代码是获取位图的宽和高，并不会加载图片到内存中//要加载这张缩放过的图片,需要将inJustDecodeBounds设置为false
        bmOptions.inJustDecodeBounds = true;
        //这里对应的就是下面的setSampleOptions方法
        BitmapFactory.decodeFile(photoPath, bmOptions);
        // True means the bounds read left width or height at -1 because the file could not be
        // decoded.
        boolean nullBitmap = MediaUtils.setSampleOptions(targetW, targetH, bmOptions);
        if (nullBitmap) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

        // Rotate bitmap (if needed)
        Matrix matrix = new Matrix();

        // If EXIF cannot be read the matrix stays identity and the image is kept unrotated.
        try {
            ExifInterface exifInterface = new ExifInterface(photoPath);
            // A missing tag reads as normal, which gives rotation 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationDegree;
            //根据exif的四个定义
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegree = 270;
                    break;
                default:
                    rotationDegree = 0;
                    break;
            }
            matrix.postRotate(rotationDegree);
        } catch (IOException ignored) {
        }
        // Applying the matrix yields a rotated copy; for 90 or 270 degrees width and height swap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return bitmap;
    }

    /**
     * Set the sample size for the image.
     *
     * @return True if the bounds of the image could not be read.
     */
    public static boolean setSampleOptions(int targetWidth, int targetHeight, BitmapFactory.Options options) {
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;

        // BitmapFactory leaves -1 in these fields when the bounds decode fails.
        if (outHeight == -1 || outWidth == -1) {
            return true;
        }
        float currentHeight = outHeight;
        float currentWidth = outWidth;
        //Then compute the dimensions we would ideally like to decode to.
        int scaleMode = chooseScaleMode(currentWidth, currentHeight, targetWidth, targetHeight);
        // Scale is target over source along the chosen side, for example width 4000 to 1500 gives
        // 0.375; mode -1 keeps 1.
        float scale = scaleMode == 1 ? (1.0f * targetHeight) / currentHeight
                : scaleMode == 0 ? (1.0f * targetWidth) / currentWidth : 1.0f;
        //Decide whether to scale down the src bitmap: round 1/scale down to a power of two.
        int sampleSize = (int) (1 / scale);
        // The shifts copy the top set bit into every lower bit; adding one then gives the next
        // power of two, and halving gives the largest power of two not above 1/scale. Example:
        // 1/0.375 truncates to 2, smears to 3, becomes 4, halves to 2. A value below 1 truncates
        // to 0 and ends as sample size 1.
        sampleSize |= sampleSize >>> 1;
        sampleSize |= sampleSize >>> 2;
        sampleSize |= sampleSize >>> 4;
        sampleSize |= sampleSize >>> 8;
        sampleSize |= sampleSize >>> 16;
        // A negative value falls back to 1; values at or above 2^30 are capped so the increment
        // cannot overflow.
        if (sampleSize < 0) {
            sampleSize = 1;
        } else if (sampleSize >= (1 << 30)) {
            sampleSize = 1 << 30;
        } else {
            sampleSize++;
        }
        int halfSampleSize = sampleSize >>> 1;
        // halfSampleSize is 0 only when sampleSize is 1.
        options.inSampleSize = (halfSampleSize != 0) ? halfSampleSize : sampleSize;
        options.inJustDecodeBounds = false;
        // Sampling only shrinks by powers of two; density scaling finishes the resize. Continuing
        // the 4000-to-1500 example with sample 2, the sampled width 2000 is scaled by 3000/4000 to
        // 1500.
        if (scaleMode == 0) {
            options.inScaled = true;
            options.inDensity = outWidth;
            options.inTargetDensity = targetWidth * options.inSampleSize;
        } else if (scaleMode == 1) {
            options.inScaled = true;
            options.inDensity = outHeight;
            options.inTargetDensity = targetHeight * options.inSampleSize;
        } else {
            options.inScaled = false;
        }
        return false;
    }

    /**
     * Return 0 to scale by width, 1 to scale by height,
     * or -1 if no scaling is needed or possible.
     */
    private static int chooseScaleMode(float currentWidth, float currentHeight, float desiredWidth, float desiredHeight) {
        // A zero or unknown source size means no scaling.
        if (currentWidth < 1 || currentHeight < 1) {
            return -1;
        }
        int result = -1;
        if (currentWidth >= desiredWidth || currentHeight >= desiredHeight) {
            //Resize only if the src is not smaller than the desires in both dimensions.

            if (desiredWidth > 0 && desiredHeight > 0) {
                float scaleW = (1.0f * desiredWidth) / currentWidth;
                float scaleH = (1.0f * desiredHeight) / currentHeight;
                // The smaller ratio wins so the image fits both targets; equal ratios choose
                // height.
                result = scaleW < scaleH ? 0 : 1;
            } else if (desiredWidth > 0) {
                result = 0;
            } else if (desiredHeight > 0) {
                result = 1;
            }
        }

        return result;
    }

}
