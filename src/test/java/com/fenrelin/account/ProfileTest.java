/*
 * Exercises the profile screen against the app's backend. The first test opens the screen from the
 * drawer, changes the name, supplies a photo through the cropper and saves, then sees a malformed
 * email refused and moves on to the wallet. The second builds the screen directly and recreates or
 * destroys it while a save is pending, checking that the reply and the next progress dialog belong
 * to the live instance.
 */
package com.fenrelin.account;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.EditText;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.profile.ProfileActivity;
import com.fenrelin.utils.sessionManager.SessionManager;
import com.fenrelin.wallet.WalletActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AccountBase {

    @Test
    public void savesNewNameAndPhotoFromTheDrawer() throws Exception {
        StartApp.signIn("55510001", "Rider");
        Activity home = home();
        home.findViewById(R.id.tv_viewprofile).performClick();
        Activity profile = next(1000);
        assertTrue(profile instanceof ProfileActivity);
        assertEquals("55510001", ((EditText) profile.findViewById(R.id.edt_phone)).getText().toString());

        profile.findViewById(R.id.iv_edit).performClick();
        ((EditText) profile.findViewById(R.id.edt_name)).setText("Mariam Saleh");
        profile.findViewById(R.id.iv_profile).performClick();
        // Tapping the photo starts the cropper for a result; that intent both builds a real
        // CropImageActivity and is later handed back to the profile as the request being answered.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        File picked = new File(profile.getCacheDir(), "picked.png");
        // A 300×300 orange image with eight black 15-pixel stripes at x = 0, 40, ... 280 (Paint
        // defaults to black), written as a lossless PNG into the cache so the cropper has a real
        // file to load.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(240, 140, 30));
        for (int x = 0; x < 300; x += 40) new Canvas(photo).drawRect(x, 0, x + 15, 300, new Paint());
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper's own pick request is answered with the PNG's file URI; its result code and
        // intent are then relayed to the profile as the answer to the crop request.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        profile.findViewById(R.id.tv_save).performClick();
        StartApp.settle(3000);
        SessionManager session = AppController.getInstance().getSessionManager();
        assertEquals("Mariam Saleh", session.getStringKey("name"));
        assertTrue(session.getStringKey("profile_image").contains("/photos/"));
        assertEquals("Your profile has been saved", dialog(profile));

        ((EditText) profile.findViewById(R.id.edt_email)).setText("mariam.example.com");
        profile.findViewById(R.id.tv_save).performClick();
        StartApp.settle(2000);
        assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.tv_wallet).performClick();
        assertTrue(StartApp.next() instanceof WalletActivity);
    }

    @Test
    public void rotatingWhileSavingShowsTheAnswerAndLeavingWhileSavingDropsIt() throws Exception {
        StartApp.signIn("55510002", "Rider");
        Intent open = new Intent().putExtra("name", "Rider").putExtra("phoneNumber", "55510002").putExtra("Email", "rider@example.com");
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, open).setup();
        profile.get().findViewById(R.id.iv_edit).performClick();
        ((EditText) profile.get().findViewById(R.id.edt_name)).setText("Mariam");
        profile.get().findViewById(R.id.tv_save).performClick();
        // Recreating right after the save tap, before any settle, means the reply arrives after
        // the first instance is gone, so the dialog is read from profile.get(), the new one.
        profile.recreate();
        StartApp.settle(2000);
        assertEquals("Your profile has been saved", dialog(profile.get()));
        assertEquals("Mariam", session().getStringKey("name"));
        profile.get().findViewById(R.id.tv_save).performClick();
        // The progress dialog of this second save must wrap the current activity, not the one
        // destroyed by the rotation.
        assertSame(profile.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // The screen is destroyed with the second save still pending; the settle lets that reply
        // arrive with no screen, and the test only requires that nothing throws.
        profile.pause().stop().destroy();
        StartApp.settle(2000);
    }
}
