/*
 * Hosts the sign-up screen. onCreate creates a RegisterFragment, wires it to a RegisterPresenter
 * backed by RegisterModelImp, and adds it to the shared container layout.
 */
package com.fenrelin.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.register.model.RegisterModelImp;
import com.fenrelin.utils.ViewUtils;

public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.act_container);
        RegisterFragment fragment = RegisterFragment.newInstance();
        // The presenter's constructor calls setPresenter on the fragment, so the object need not
        // be kept here.
        new RegisterPresenter(new RegisterModelImp(), fragment);
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }

    /**
     * Starts the screen through ViewUtils so the transition animation is applied.
     */
    public static void startActivity(Activity activity) {
        Intent registerIntent = new Intent(activity, RegisterActivity.class);
        ViewUtils.startActivityWithAnimation(registerIntent,activity);
    }
}
