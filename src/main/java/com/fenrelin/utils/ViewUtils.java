package com.fenrelin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.content.res.AppCompatResources;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenrelin.R;
import com.fenrelin.widgets.CompactDialog;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.Scanner;

/**
 * Static view helpers shared by every screen.
 */
public class ViewUtils {

    /**
     * Replaces what the container holds, so a fragment restored after rotation is not stacked
     * under the new one.
     */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, @IdRes int frameId) {
        fragmentManager.beginTransaction().replace(frameId, fragment).commit();
    }

    /**
     * The shared window animation. Must run before setContentView.
     */
    public static void setupWindowAnimations(Window window, Activity activity) {
        if (Utils.isLollipopHigher()) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Fade fade = new Fade();
            fade.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
            window.setEnterTransition(fade);
            window.setExitTransition(fade);
            window.setReturnTransition(fade);
        }
    }

    public static void startActivityWithAnimation(Intent intent, Activity activity) {
        if (Utils.isLollipopHigher())
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        else
            activity.startActivity(intent);
    }

    /**
     * A blocking progress dialog, built but not shown.
     */
    public static Dialog getDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static void showToast(Context context, String message) {
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a CompactDialog. The negative button is added only when negativeText is not empty; a
     * button with a null listener just dismisses.
     */
    public static void showMaterialAlertDialog(FragmentActivity activity, String title, String message,
                                               String positiveText, String negativeText,
                                               CompactDialog.DialogListener positiveListener,
                                               CompactDialog.DialogListener negativeListener,
                                               boolean cancelable) {
        CompactDialog dialog = CompactDialog.newInstance(title, message, positiveText, negativeText, positiveListener, negativeListener);
        dialog.setCancelable(cancelable);
        // Callers show it from network callbacks too, which may come after the state is saved.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "CompactDialog").commitAllowingStateLoss();
    }

    /**
     * Blocks every touch on the activity window while freeze is true. A null activity is ignored,
     * as callbacks may arrive after the fragment is detached.
     */
    public static void freezeWindow(Activity activity, boolean freeze) {
        if (activity == null)
            return;
        if (freeze)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void showHideKeyboard(View view, boolean show) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Rasterises the drawable at its intrinsic size, which must be positive.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, @DrawableRes int drawableRes) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The app's map style, read from res/raw/map_style.json.
     */
    public static MapStyleOptions getMapStyle(Context context) {
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.map_style), "UTF-8").useDelimiter("\\A");
        String json = scanner.next();
        scanner.close();
        return new MapStyleOptions(json);
    }
}
