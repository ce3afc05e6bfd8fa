/*
 * Shows the favourites screen: onCreate sets a container layout, builds the favourites fragment,
 * ties it to a presenter and model, then adds it to the container. startActivity opens this screen
 * from another activity through the shared animation helper.
 */
package com.fenrelin.favourites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.favourites.model.FavouritesImp;
import com.fenrelin.utils.ViewUtils;

public class FavouritesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.act_container);
        FavouritesFrag favouritesFrag=FavouritesFrag.newInstance();
        // the presenter registers itself with the fragment
        new FavouritesPresenter(new FavouritesImp(this), favouritesFrag);
        // The presenter is wired before the fragment is added, so the fragment already holds it
        // when its onResume calls start.
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), favouritesFrag, R.id.lay_fr_container);
    }


    public static void startActivity(Activity currentActivity) {
        Intent i = new Intent(currentActivity, FavouritesActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        ViewUtils.startActivityWithAnimation(i, currentActivity);
    }

}
