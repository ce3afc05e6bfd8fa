/*
 * Fetches a CMS page by slug through the app's shared API manager, in the language stored in the
 * session under "lang". Retrofit's enqueue runs the call asynchronously and reports the result
 * through the caller's CallBack.
 */
package com.fenrelin.about.model;

import android.content.Context;

import com.fenrelin.AppController;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.sessionManager.SessionManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutImp implements AboutModel {

    private Context context;

    private SessionManager sessionManager;

    public AboutImp(Context context){
        this.context=context;
        sessionManager=AppController.getInstance().getSessionManager();
    }

    @Override
    public void callTermsWebview(String slug, final CallBack<ResponseBody> webviewResCallback) {
        Call<ResponseBody> webviewResponseCall= AppController.getInstance().getApiManager().
                callCms(sessionManager.getStringKey("lang"), slug);
        webviewResponseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody res=response.body();
                // A successful status with a body goes to success. A failure status or a missing
                // body goes to responseFailure, whose argument may then be null.
                if (response.isSuccessful()&&res!=null){
                    webviewResCallback.success(res);
                }else {
                    webviewResCallback.responseFailure(res);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors and other failures of the call itself land in connectionFailure.
                webviewResCallback.connectionFailure(t);
            }
        });
    }
}
