/*
 * Static helpers with no shared state: they check coordinate values given as text or numbers,
 * convert sizes and read display and device details, build a Retrofit client, and report the
 * running API level so callers can gate newer framework calls.
 */
package com.fenrelin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static helpers. The class name is part of Constants.NOTIFICATION_ID, so it must not change.
 */
public class Utils {

    /**
     * True when the text is a number usable as a latitude or longitude; 0 counts as missing.
     */
    public static boolean isValidCoordinates(String value) {
        // Null or empty text is rejected here, before parsing is tried.
        if (TextUtils.isEmpty(value))
            return false;
        try {
            // For example, "29.3730" passes, "0.0" parses to zero and fails the numeric check, and
            // "abc" throws NumberFormatException and returns false.
            return isValidCoordinates(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidCoordinates(double value) {
        // One bound of 180 serves both axes, so 47.976 and -180 pass while 180.5, NaN and infinity
        // fail.
        return !Double.isNaN(value) && value != 0 && Math.abs(value) <= 180;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Point getRealDisplay(Activity activity) {
        Point size = new Point();
        // getRealSize includes the system bars, unlike the plain display size.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModelName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static Retrofit getRetrofit(String baseUrl, Context context) {
        // Retrofit requires the base URL to end in "/". Each call builds a new OkHttpClient.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static boolean isLollipopHigher() {
        // LOLLIPOP is API 21; M, in the next method, is API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
