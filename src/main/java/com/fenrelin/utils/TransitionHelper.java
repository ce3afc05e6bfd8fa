package com.fenrelin.utils;

import android.app.Activity;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Works around the framework TransitionManager keeping a destroyed activity's views in its
 * running-transitions map.
 */
public class TransitionHelper {

    /**
     * Drops this activity's views from TransitionManager.sRunningTransitions. Does nothing below
     * API 21 or when the field cannot be reached.
     */
    @SuppressWarnings("unchecked")
    public static void removeActivityFromTransitionManager(Activity activity) {
        if (!Utils.isLollipopHigher())
            return;
        try {
            Field field = TransitionManager.class.getDeclaredField("sRunningTransitions");
            field.setAccessible(true);
            ThreadLocal<WeakReference<Map<ViewGroup, ?>>> running = (ThreadLocal<WeakReference<Map<ViewGroup, ?>>>) field.get(null);
            WeakReference<Map<ViewGroup, ?>> reference = running.get();
            if (reference == null || reference.get() == null)
                return;
            Map<ViewGroup, ?> map = reference.get();
            View decorView = activity.getWindow().getDecorView();
            for (ViewGroup viewGroup : new ArrayList<>(map.keySet())) {
                if (viewGroup.getRootView() == decorView)
                    map.remove(viewGroup);
            }
        } catch (Exception e) {
            Logger.e("TransitionHelper", e.toString());
        }
    }
}
