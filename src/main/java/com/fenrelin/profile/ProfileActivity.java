/*
 * Hosts the profile screen. It places a ProfileFragment in its container, builds a
 * ProfilePresenter from the intent extras on every creation, and passes activity results on to the
 * fragment. Callers open it through startActivity, which writes the same extra keys that onCreate
 * reads back.
 */
package com.fenrelin.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.profile.model.ProfileImp;
import com.fenrelin.utils.ViewUtils;

public class ProfileActivity extends BaseActivity {

    private ProfileFragment profileFragment;
    private static final int REQUEST_CAMERA = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.act_container);

        // A fragment restored after a rotation is kept, with its request, and gets a new presenter;
        // replacing it with itself below adds nothing.
        profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.lay_fr_container);
        if (profileFragment == null) profileFragment = ProfileFragment.newInstance();
        // The presenter registers itself on the fragment in its constructor. It must therefore
        // exist before the fragment reaches onActivityCreated, where start() fills the fields.
        new ProfilePresenter(new ProfileImp(this), profileFragment,getIntent().getStringExtra("profile_image"),
                getIntent().getStringExtra("name"),getIntent().getStringExtra("phoneNumber"),getIntent().getStringExtra("Email"),
                getIntent().getStringExtra("lastname"),getIntent().getStringExtra("salutation"));
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), profileFragment, R.id.lay_fr_container);
    }

    /**
     * The extra keys here must match those read in onCreate exactly, including the capital E in
     * Email.
     */
    public static void startActivity(Activity activity, String profileImage, String name, String phoneNumber, String email, String lastname, String salutation) {

        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("profile_image",profileImage);
        intent.putExtra("name",name);
        intent.putExtra("phoneNumber",phoneNumber);
        intent.putExtra("Email",email);
        intent.putExtra("lastname",lastname);
        intent.putExtra("salutation",salutation);
        ViewUtils.startActivityWithAnimation(intent, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is needed because the image cropper is started with the activity, so its result
        // arrives here and not in the fragment.
        profileFragment.onActivityResult(requestCode, resultCode, data);
    }
}
