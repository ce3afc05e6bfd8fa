package com.fenrelin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.fenrelin.login.model.data.LoginRequest;
import com.fenrelin.otp.model.data.OtpVerifyRequest;
import com.fenrelin.otp.model.data.OtpVerifyResponse;
import com.fenrelin.register.model.data.RegisterRequest;
import com.fenrelin.retrofit.ApiManager;
import com.fenrelin.service.TripInStatusServices;
import com.fenrelin.splash.SplashActivity;
import com.fenrelin.tripinprogress.TripInProgressActivity;
import com.fenrelin.utils.sessionManager.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the backend stand-in, then SplashActivity, following every
 * Activity the app opens. Prints each Activity reached and writes a PNG of each screen under target/screens.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        backend.BackendServer.start(8089);
        if (System.getProperty("phone") != null) signIn(System.getProperty("phone"), "Rider");
        // The splash is drawn before it is resumed: once resumed it soon finishes.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start();
        Activity activity = splash.get();
        png(activity, "0-SplashActivity");
        splash.postCreate(null).resume().visible();
        for (int i = 0; activity != null && i < 10; i++) {
            settle(3000);
            System.out.println("Activity reached: " + activity.getClass().getName());
            if (i > 0) png(activity, i + "-" + activity.getClass().getSimpleName());
            activity = next();
        }
    }

    /** Signs in as the OTP and sign-up steps leave a user: an account of the backend stand-in, its details in the session. */
    public static void signIn(String phone, String name) throws Exception {
        ApiManager api = AppController.getInstance().getApiManager();
        LoginRequest login = new LoginRequest();
        login.country_code = "+965";
        login.phone = phone;
        api.login("en", login).execute();
        OtpVerifyRequest verify = new OtpVerifyRequest();
        verify.phone = phone;
        verify.verification_code = backend.BackendServer.codes.get(phone);
        OtpVerifyResponse answer = api.verify("en", verify).execute().body();
        if (answer.details == null) {
            RegisterRequest register = new RegisterRequest();
            register.phone = phone;
            register.country_code = "+965";
            register.firstname = name;
            register.email = name.toLowerCase() + "@example.com";
            answer = api.register("en", register).execute().body();
        }
        SessionManager session = AppController.getInstance().getSessionManager();
        session.setSessionValue("id", answer.details._id);
        session.setSessionValue("phoneNumber", answer.details.phone);
        session.setSessionValue("dial_code", "+965");
        session.setSessionValue("name", answer.details.name);
        session.setSessionValue("Email", answer.details.email);
    }

    /** Runs the main looper for about ms milliseconds of real and virtual time, so network answers arrive. */
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Starts the Activity the app last asked for, or gives null. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (cls == TripInProgressActivity.class) {
                // Android creates the status service the trip screen binds; Robolectric leaves that to its host.
                Application app = RuntimeEnvironment.getApplication();
                TripInStatusServices service = Robolectric.buildService(TripInStatusServices.class).create().get();
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TripInStatusServices.class), service.onBind(intent));
            }
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the Activity's window at 1080x1920 into target/screens/NAME.png. */
    public static void png(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
