/*
 * Splash data operations: a config fetch that reports through a callback, login state, stored
 * language, and the installed version code.
 */
package com.fenrelin.splash.model;

import com.fenrelin.splash.model.data.GetCoreResponse;
import com.fenrelin.utils.CallBack;

public interface SplashModel {


    void getCoreConfig(CallBack<GetCoreResponse> callBack);

    boolean isUserLoggedIn();

    String getLang();

    void updateLang(String langCode);

    int getVersionCode();

}
