/*
 * Builds the splash screen by inflating a container layout, creating a SplashFragment, wiring it
 * with a SplashModelImp into a SplashPresenter, and adding the fragment to the container. It also
 * logs an open event through the Facebook AppEventsLogger. The static startActivity helper
 * relaunches the splash as the only screen of a fresh task.
 */
package com.fenrelin.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.facebook.appevents.AppEventsLogger;
import com.fenrelin.R;
import com.fenrelin.splash.model.SplashModelImp;
import com.fenrelin.utils.AudioServiceActivityLeak;
import com.fenrelin.utils.ViewUtils;

public class SplashActivity extends AppCompatActivity  {

    static {
        // The static block runs once, when the class loads, so vector drawable resources are
        // enabled before any instance inflates its views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_container);

        SplashFragment splashFragment = SplashFragment.newInstance() ;
        // The presenter is created before the fragment is added, so it already exists when the
        // fragment's lifecycle begins.
        new SplashPresenter(new SplashModelImp(this), splashFragment);
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(),
                splashFragment, R.id.lay_fr_container);


        AppEventsLogger.newLogger(this).logEvent("User Open");

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AudioServiceActivityLeak.preventLeakOf(newBase));
    }
    public static void startActivity(Activity act){
        Intent intent = new Intent(act,SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK discards every activity in the current task, so
        // pressing back from the splash cannot return to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
    }


}
