package com.talritix.zhaowoyou.youapplication.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The app's own helpers: text checks, the password hash, dialogs, dates, image loading and
 * vibration.
 */
public class CommonUtils {

    /** Whether the text is null or empty. */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** The password hash the server expects: hex MD5 of the UTF-8 text, 32 lower-case digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the text is a mainland mobile number: 11 digits starting with 1 and 3-9. */
    public static boolean isMobileNumber(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    /** A two-button dialog; a null listener just closes it. */
    public static void showDialog(Context context, String title, String message, String negativeText,
                                  DialogInterface.OnClickListener negative, String positiveText,
                                  DialogInterface.OnClickListener positive) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, negative)
                .setPositiveButton(positiveText, positive)
                .show();
    }

    /** A one-button dialog; a null listener just closes it. */
    public static void showDialog(Context context, String title, String message, String positiveText,
                                  DialogInterface.OnClickListener positive) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positive)
                .show();
    }

    /** Loads the image at url into the view. */
    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /** The time in milliseconds of a date text in the pattern; 0 when it doesn't parse. */
    public static long parseDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Whole days from the second time to the first. */
    public static long daysBetween(long time, long from) {
        return TimeUnit.MILLISECONDS.toDays(time - from);
    }

    /** A "yyyy-MM-dd HH:mm:ss" date text in another pattern. */
    public static String formatDate(String date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(parseDate(date, "yyyy-MM-dd HH:mm:ss"));
    }

    /** Vibrates in the pattern, repeating from its start when asked. */
    public static void vibrate(Activity activity, long[] pattern, boolean repeat) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat ? 0 : -1);
    }

    public static void cancelVibrate(Activity activity) {
        ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }
}
