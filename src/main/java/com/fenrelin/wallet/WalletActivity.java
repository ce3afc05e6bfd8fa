package com.fenrelin.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.wallet.model.WalletModelImp;

public class WalletActivity extends BaseActivity {

    public static void startActivity(Activity context) {
        ViewUtils.startActivityWithAnimation(new Intent(context, WalletActivity.class), context);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(),this);
        setContentView(R.layout.act_container);
        // A fragment restored after a rotation is kept, with its request, and gets a new presenter;
        // replacing it with itself below adds nothing.
        WalletFragment fragment = (WalletFragment) getSupportFragmentManager().findFragmentById(R.id.lay_fr_container);
        if (fragment == null) fragment = WalletFragment.newInstance();
        // The presenter registers itself on the fragment through setPresenter. The fragment's
        // onResume then calls start, so this must come before the fragment is added.
        new WalletPresenter(new WalletModelImp(), fragment);
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
