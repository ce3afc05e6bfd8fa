/*
 * Implements the splash data operations on top of the app-wide SessionManager and API manager from
 * AppController. getCoreConfig requests the config for the stored "lang" value. When the status is
 * 1, it copies each detail field into the session, stores the car model list as JSON under
 * "car_model", and then calls success. Every other outcome goes to responseFailure or
 * connectionFailure. The language methods read and write the same "lang" key, so calling
 * updateLang before getCoreConfig changes the language that is requested.
 */
package com.fenrelin.splash.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.splash.model.data.GetCoreResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.sessionManager.SessionManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashModelImp implements SplashModel{

    private Context context ;
    SessionManager sessionManager;

    public SplashModelImp(Context context) {
        this.context = context;
        // The session manager is captured once here. getCoreConfig and isUserLoggedIn fetch it
        // again from AppController, while the language methods use this cached one.
        sessionManager= AppController.getInstance().getSessionManager();
    }

    @Override
    public void getCoreConfig(final  CallBack<GetCoreResponse> callBack) {
        AppController appController = AppController.getInstance() ;

        // enqueue returns at once, and the callback fires later. The language sent is the one
        // stored at the moment of the call.
        appController.getApiManager().getConfig(appController.getSessionManager().getStringKey("lang")).enqueue(new Callback<GetCoreResponse>() {
            @Override
            public void onResponse(Call<GetCoreResponse> call, Response<GetCoreResponse> response) {
                // A non-2xx HTTP response and an empty body both end in responseFailure(null), so
                // the caller cannot tell them apart. connectionFailure is reserved for onFailure.
                if (response.isSuccessful()){
                    GetCoreResponse respObj = response.body() ;
                    if (null!=respObj){
                        // Only status 1 counts as success. Any other status hands the parsed body
                        // to responseFailure so the caller can inspect it.
                        if (respObj.getStatus()==1) {
                            GetCoreResponse.Detail details = respObj.getDetail() ;
                            // All values are written to the session before success is called, so
                            // code reacting to the callback already sees them.
                            sessionManager.setSessionValue("image_base", details.getImage_base());
                            sessionManager.setSessionValue("facebook_share", details.getFacebook_share());
                            sessionManager.setSessionValue("twitter_share", details.getTwitter_share());
                            sessionManager.setSessionValue("insta_share", details.getInstagram_share());
                            sessionManager.setSessionValue("facebook_key", details.getFacebook_key());
                            sessionManager.setSessionValue("site_logo", details.getSite_logo());
                            sessionManager.setSessionValue("driver_image", details.getDriver_image());
                            sessionManager.setSessionValue("About", details.getAboutpage_description());
                            sessionManager.setSessionValue("Currency", details.getSite_currency());
                            sessionManager.setSessionValue("AdminMail", details.getAdmin_email());
                            sessionManager.setSessionValue("Metric", details.getMetric());
                            sessionManager.setSessionValue("airport_drop", details.getAirport_drop());
                            sessionManager.setSessionValue("airport_pick_up", details.getAirport_pick_up());
                            sessionManager.setSessionValue("sitead_image", details.getSitead_image());
                            sessionManager.setSessionValue("api_base",details.getApi_base());
                            sessionManager.setSessionValue("customer_support",details.getCustomer_support());
                            sessionManager.setSessionValue("Cancellation_setting",details.getCancellation_setting());
                            sessionManager.setSessionValue("skip_credit",details.getSkip_credit());
                            sessionManager.setSessionValue("book_later_interval",details.getBook_later_interval());
                            sessionManager.setSessionValue("book_now_interval",details.getBook_now_interval());
                            sessionManager.setSessionValue("repeat_trip_interval",details.getRepeat_trip_interval());
                            sessionManager.setSessionValue("airport_trip_interval",details.getAirport_trip_interval());
                            // The fare estimate percentage is stored under the key
                            // "amount_diff_per", not under a name matching its getter.
                            sessionManager.setSessionValue("amount_diff_per",details.getFare_estimate_percentage());
                            // every car model gets the same background shape
                            for (int i = 0, n = details.getModel_details().size(); i < n; i++) {
                                // The shape is set on the objects before the list is serialized
                                // below, and it is also kept on the response passed to success.
                                details.getModel_details().get(i).setBgmShapeResource(R.drawable.ic_shape_one);

                            }
                            // The TypeToken tells Gson the list's generic element type, so each
                            // element is written as a ModelDetails.
                            sessionManager.setSessionValue("car_model",new Gson().toJson(details.getModel_details(), new TypeToken<ArrayList<GetCoreResponse.ModelDetails>>(){}.getType()));
                            callBack.success(respObj);
                        }else {
                            callBack.responseFailure(respObj);
                        }
                    } else callBack.responseFailure(null);
                } else callBack.responseFailure(null);
            }

            @Override
            public void onFailure(Call<GetCoreResponse> call, Throwable t) {
                // This path covers requests that never produced a usable response, such as a
                // network error, and passes the throwable on.
                callBack.connectionFailure(t);
            }
        });
    }

    @Override
    public boolean isUserLoggedIn() {
        // A user counts as logged in only when "id" is non-empty. Both null and "" mean logged
        // out.
        return !TextUtils.isEmpty(AppController.getInstance().getSessionManager().getStringKey("id"));
    }

    @Override
    public String getLang() {
        return sessionManager.getStringKey("lang");
    }

    @Override
    public void updateLang(String langCode) {
        // Because getCoreConfig reads the same key, the next config request uses this language.
        sessionManager.setSessionValue("lang",langCode);
    }

    @Override
    public int getVersionCode() {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 signals a failed lookup of this package's own info. It cannot be confused with a
            // real version code, which Android requires to be positive.
            return -1;
        }
    }
}
