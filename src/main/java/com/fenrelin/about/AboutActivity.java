/*
 * Hosts the about screen. startActivity packs the about text and the two share links into intent
 * extras. onCreate reads them back under the same keys, builds an AboutPresenter around a new
 * AboutFragment and an AboutImp, and then adds the fragment to the container layout.
 */
package com.fenrelin.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.about.model.AboutImp;
import com.fenrelin.utils.ViewUtils;

/*
 * configuring about screen
 * */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);

        // Create the fragment
        AboutFragment aboutFragment = AboutFragment.newInstance();
        // The presenter constructor calls setPresenter on the fragment, so the fragment is wired
        // before it is added. An extra that was never put arrives here as null.
        new AboutPresenter(new AboutImp(this),aboutFragment,
                getIntent().getStringExtra("About"),
                getIntent().getStringExtra("facebook_share"),
                getIntent().getStringExtra("insta_share"));
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), aboutFragment, R.id.lay_fr_container);

    }

    /**
     * Starting about activity
     *
     */
    public static void startActivity(Activity activity, String about, String facebook_share, String insta_share) {
        Intent intent = new Intent(activity, AboutActivity.class);
        intent.putExtra("About",about);
        intent.putExtra("facebook_share",facebook_share);
        intent.putExtra("insta_share",insta_share);
        ViewUtils.startActivityWithAnimation(intent,activity);
    }
}
