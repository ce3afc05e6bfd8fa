package com.fenrelin.about;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;

/*
about screen of the app
 */
public interface AboutContract {

    interface Presenter extends BasePresenter {

        /**
         * loadUsing is not interpreted here; it is handed back unchanged to webviewResponse.
         */
        void loadWebview(String slug, int loadUsing);
    }

    //Define the methods to be implemented in the view

interface View extends BaseView<Presenter>{

    void showDismissProgress( boolean flag);

    /**
     * Implementations may ignore errorCode; the about view shows only errorMsg.
     */
    void showMesage(int errorCode, String errorMsg);

    void webviewResponse(String response, int loadUsing);

    void showValues(String aboutheader, String fbshare, String instaShare);
}
}
