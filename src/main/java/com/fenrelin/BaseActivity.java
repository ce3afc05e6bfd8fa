/*
 * Attaches every activity built on this class to the context returned by AppController's
 * setLocale, not to the raw base context.
 */
package com.fenrelin;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * activity for configuring locale
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppController.getInstance().setLocale(newBase));
    }
}
