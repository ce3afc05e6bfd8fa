package com.fenrelin;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenrelin.retrofit.ApiManager;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Utils;
import com.fenrelin.utils.sessionManager.SessionManager;

import java.util.Locale;

/**
 * The application: holds the shared session and API manager for every screen, model and service.
 */
public class AppController extends Application {

    private static AppController instance;
    private SessionManager sessionManager;
    private ApiManager apiManager;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sessionManager = new SessionManager(this);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public ApiManager getApiManager() {
        if (apiManager == null)
            apiManager = Utils.getRetrofit(getBaseDomain(), this).create(ApiManager.class);
        return apiManager;
    }

    /**
     * The backend's base URL; the system property "fenrelin.api" overrides the default.
     */
    public String getBaseDomain() {
        return System.getProperty("fenrelin.api", "http://localhost:8089/");
    }

    public boolean isArabic() {
        return Constants.ARABIC.equals(sessionManager.getStringKey("lang"));
    }

    /**
     * Reads the session language on every call, so a changed "lang" applies to the next activity.
     */
    public Context setLocale(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(sessionManager.getStringKey("lang")));
        return base.createConfigurationContext(configuration);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
