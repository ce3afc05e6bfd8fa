/*
 * Hosts the screen for adding or editing a favourite place. startActivity packs the favourite id,
 * address, label, coordinates and mode into the intent. onCreate unpacks them into a
 * ManageFavPresenter, which binds itself to a new ManageFavFragment before that fragment is added
 * to the container layout.
 */
package com.fenrelin.manageFavourite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.manageFavourite.model.ManageFavModelImp;
import com.fenrelin.utils.ViewUtils;

public class ManageFavActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);
        ManageFavFragment fragment = ManageFavFragment.newInstance();
        Intent intent = getIntent();
        // The presenter's constructor calls setPresenter on the fragment, so the fragment is wired
        // before it is attached. The "search_from" extra carries the favourite id and
        // "search_type" carries the add flag.
        new ManageFavPresenter(fragment, new ManageFavModelImp(this),
                intent.getStringExtra("search_from"), intent.getStringExtra("address"), intent.getStringExtra("extra_text")
                , intent.getParcelableExtra("latlng"), intent.getBooleanExtra("search_type",false));
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }


    /**
     * isAdd true opens the screen to add a favourite, false to edit one.
     */
    public static void startActivity(Activity activity, String favId, String address, String extraText, LatLng latLng, boolean isAdd) {
        Intent intent = new Intent(activity, ManageFavActivity.class);
        intent.putExtra("search_from", favId);
        intent.putExtra("address", address);
        intent.putExtra("extra_text", extraText);
        intent.putExtra("latlng", latLng);
        intent.putExtra("search_type", isAdd);
        ViewUtils.startActivityWithAnimation(intent, activity);
    }
}
