/*
 * Robolectric tests of sign-in from the splash screen through the phone number, the one-time code
 * and sign-up, against the test backend. The backend's codes map holds the code sent for each
 * phone number. Tests read it to type the right code, or change it to check resends and stale
 * answers. next waits until the app asks for an Activity and then starts it through StartApp.next,
 * so each screen is reached the way the app reaches it. await and dialogText keep running the
 * looper because backend answers arrive asynchronously. Several tests check that an answer
 * arriving after a rotation or after leaving starts nothing.
 */
package com.fenrelin.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrelin.AppBase;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.home.HomeActivity;
import com.fenrelin.otp.OtpActivity;
import com.fenrelin.register.RegisterActivity;
import com.fenrelin.splash.SplashActivity;
import com.fenrelin.utils.sessionManager.SessionManager;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static backend.BackendServer.codes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in from the app's start: phone number, one-time code, sign-up. */
public class SignInTest extends AppBase {

    /**
     * This is the app-wide session read from AppController. The app writes sign-in state to it and
     * the tests read that state back.
     */
    private SessionManager session;

    @Before
    public void setUp() {
        session = AppController.getInstance().getSessionManager();
    }

    /** Lets the main looper and the backend run until done, for at most 10 s. */
    private static void await(BooleanSupplier done) throws Exception {
        // Runs at most 100 rounds of 100 ms and returns quietly on timeout, so callers must assert
        // afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) StartApp.settle(100);
    }

    /** Waits until the app asks for another Activity and starts it. */
    private static Activity next() throws Exception {
        // Peeks rather than pops, so StartApp.next can still take the pending start.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return StartApp.next();
    }

    /**
     * Goes from splash to login, submits the number and returns whatever screen comes next,
     * normally the code screen.
     */
    private static Activity login(String phone) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity login = next();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(phone);
        login.findViewById(R.id.lay_fr_login).performClick();
        return next();
    }

    private static String dialogText() throws Exception {
        // Returns as soon as the latest dialog has a message view. If an earlier dialog is still
        // the latest, callers settle first so the new one replaces it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return message(ShadowDialog.getLatestDialog());
    }

    /**
     * Only sets the text. The tests expect a full-length code to be submitted by the text change
     * alone, without a tap.
     */
    private static void type(Activity otp, String code) {
        ((EditText) otp.findViewById(R.id.edt_pin)).setText(code);
    }

    @Test
    public void loginWithPickedCountryOpensOtp() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity login = next();
        login.findViewById(R.id.ccp).performClick();
        // Picks row 9 of the country picker. The test expects that row to give dial code +91.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 9, 9);
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("98470011");
        login.findViewById(R.id.lay_fr_login).performClick();
        Activity otp = next();
        assertTrue(otp instanceof OtpActivity);
        assertEquals("+91", otp.getIntent().getStringExtra("dial_code"));
        assertEquals("98470011", otp.getIntent().getStringExtra("phoneNumber"));
        // The chosen dial code is also stored in the session.
        assertEquals("+91", session.getStringKey("dial_code"));
        assertTrue(text(otp, R.id.tv_desc).endsWith("+9198470011"));
        // The backend stores the code under the number without its dial code.
        assertTrue(codes.containsKey("98470011"));
    }

    @Test
    public void emptyOrZeroNumberIsRefusedWithoutCall() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity login = next();
        // An empty number must bring up the "required" message.
        login.findViewById(R.id.lay_fr_login).performClick();
        StartApp.settle(200);
        assertEquals(login.getString(R.string.info_mobile_req), dialogText());
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("050001234");
        login.findViewById(R.id.lay_fr_login).performClick();
        StartApp.settle(500);
        assertEquals(login.getString(R.string.info_mobile_start), dialogText());
        assertFalse(codes.containsKey("050001234"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void typedCodeSignsInKnownUser() throws Exception {
        // The user is signed up first so the backend knows them. Clearing the id then makes the
        // session look signed out while the stored name stays.
        StartApp.signIn("50002222", "Mona");
        session.setSessionValue("id", "");
        Activity otp = login("50002222");
        type(otp, codes.get("50002222"));
        Activity home = next();
        assertTrue(home instanceof HomeActivity);
        assertEquals("Mona", session.getStringKey("name"));
        assertFalse(session.getStringKey("id").isEmpty());
    }

    @Test
    public void shortOrWrongCodeIsRefused() throws Exception {
        Activity otp = login("50003333");
        String code = codes.get("50003333");
        // Two digits bring up the length message with 4 as the required length. The stored code
        // stays the same, so no check was sent.
        type(otp, "12");
        otp.findViewById(R.id.iv_postive).performClick();
        assertEquals(String.format(otp.getString(R.string.info_otp_number), 4), dialogText());
        assertEquals(code, codes.get("50003333"));
        // Picks a wrong code that is sure to differ from the real one.
        type(otp, code.equals("1111") ? "2222" : "1111");
        assertEquals("The code is not valid", dialogText());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(session.getStringKey("id").isEmpty());
    }

    @Test
    public void smsCodeTakesNewUserToSignUpAndSignUpOpensHome() throws Exception {
        Activity otp = login("50004444");
        // The same Intent is reused; putExtra replaces the message extra, so each broadcast
        // carries only one message.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        otp.sendBroadcast(sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your ride 123456 is booked"));
        StartApp.settle(500);
        // A message without the code in the expected form must be ignored.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The second message carries the stored code in the form the app reads. It is a new user,
        // so sign-up opens and the code screen finishes.
        otp.sendBroadcast(sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your Fenrelin verification code is " + codes.get("50004444") + " FA+9qCX9VSu"));
        Activity register = next();
        assertTrue(register instanceof RegisterActivity);
        assertTrue(otp.isFinishing());
        ((EditText) register.findViewById(R.id.edt_name)).setText("Samir");
        ((EditText) register.findViewById(R.id.edt_email)).setText("samir@example.com");
        register.findViewById(R.id.btn_positive).performClick();
        assertTrue(next() instanceof HomeActivity);
        assertEquals("Samir", session.getStringKey("name"));
        assertEquals("50004444", session.getStringKey("phoneNumber"));
        assertFalse(session.getStringKey("id").isEmpty());
    }

    @Test
    public void resendOnlyAfterCountdown() throws Exception {
        Activity otp = login("50005555");
        TextView resend = otp.findViewById(R.id.tv_resend_code);
        // Resend has no click listener until the countdown ends. Idling the looper for 61 s runs
        // it out.
        assertFalse(resend.hasOnClickListeners());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Removing the old code means the value read below can only be the one stored by the
        // resend.
        codes.remove("50005555");
        resend.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A new code has been sent to your phone", ShadowToast.getTextOfLatestToast());
        type(otp, codes.get("50005555"));
        assertTrue(next() instanceof RegisterActivity);
    }

    @Test
    public void editNumberGoesBackToLogin() throws Exception {
        Activity otp = login("50006666");
        otp.findViewById(R.id.tv_edit_numb).performClick();
        assertTrue(otp.isFinishing());
    }

    @Test
    public void withoutConnectionNumberAndCodeShowNetworkError() throws Exception {
        // Points the app's API at an address where the test expects calls to fail. The finally
        // block restores the normal backend for later tests.
        System.setProperty("fenrelin.api", "http://localhost:9/");
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.edt_mobile)).setText("50008888");
            login.findViewById(R.id.lay_fr_login).performClick();
            assertEquals(login.getString(R.string.err_network), dialogText());
            // The code screen is opened directly with only a phone number.
            Activity otp = Robolectric.buildActivity(OtpActivity.class, new Intent().putExtra("phoneNumber", "50008888")).setup().get();
            type(otp, "1234");
            assertEquals(otp.getString(R.string.err_network), dialogText());
        } finally {
            System.clearProperty("fenrelin.api");
        }
    }

    @Test
    public void rotatingWhileTheNumberIsSentDropsTheAnswer() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.edt_mobile)).setText("50007777");
        login.get().findViewById(R.id.lay_fr_login).performClick();
        // The activity is recreated while the number is being sent. The answer that arrives later
        // must not start the code screen.
        login.recreate();
        StartApp.settle(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void codeStaysOnRotationAndAnAnswerAfterLeavingOpensNothing() throws Exception {
        // The code is set directly, so no login step is needed.
        codes.put("50009999", "4321");
        Intent open = new Intent().putExtra("dial_code", "+965").putExtra("phoneNumber", "50009999");
        ActivityController<OtpActivity> otp = Robolectric.buildActivity(OtpActivity.class, open).setup();
        type(otp.get(), "1111");
        assertEquals("The code is not valid", dialogText());
        otp.recreate();
        // The typed code must survive recreation.
        assertEquals("1111", ((EditText) otp.get().findViewById(R.id.edt_pin)).getText().toString());
        type(otp.get(), "4321");
        // The activity is destroyed before the answer to the right code arrives, so nothing may be
        // started.
        otp.pause().stop().destroy();
        StartApp.settle(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signUpChecksNameAndEmail() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText name = register.findViewById(R.id.edt_name), email = register.findViewById(R.id.edt_email);
        // Each row holds the name, the email and the expected message.
        String[][] cases = {{"", "a@b.co", register.getString(R.string.info_name)},
                {"Samir", "", register.getString(R.string.info_email)},
                {"Sa", "a@b.co", String.format(register.getString(R.string.info_name_req), "3")},
                {"Samir", "samir.example.com", register.getString(R.string.info_valid_email)}};
        for (String[] c : cases) {
            name.setText(c[0]);
            email.setText(c[1]);
            register.findViewById(R.id.btn_positive).performClick();
            StartApp.settle(100);
            assertEquals(c[2], dialogText());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
