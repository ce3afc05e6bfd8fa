/*
 * Hosts the login screen. On creation it inflates a container layout, builds a LoginFragment,
 * wires a LoginPresenter whose model is bound to this activity, and adds the fragment to the
 * container. startActivity opens it with the shared animation helper.
 */
package com.fenrelin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.login.model.LoginModelImp;
import com.fenrelin.utils.ViewUtils;

public class LoginActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.act_container);

        LoginFragment loginFragment = LoginFragment.newInstance();
        // The presenter is not kept here; its constructor hands itself to the fragment through
        // setPresenter, so the fragment holds it.
        new LoginPresenter(new LoginModelImp(this), loginFragment);
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), loginFragment, R.id.lay_fr_container);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        ViewUtils.startActivityWithAnimation(intent, activity);
    }
}
