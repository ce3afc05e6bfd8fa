/*
 * Context wrapper, made through preventLeakOf, that serves AUDIO_SERVICE from the application
 * context and every other service from the wrapped context.
 */
package com.fenrelin.utils;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioServiceActivityLeak extends ContextWrapper {
    AudioServiceActivityLeak(Context base) {
        super(base);
    }

    public static ContextWrapper preventLeakOf(Context base) {
        return new AudioServiceActivityLeak(base);
    }

    @Override
    public Object getSystemService(String name) {
        // The audio service is taken from a context that outlives base, not from base itself.
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }
}
