package com.fenrelin.about;

import com.fenrelin.about.model.AboutModel;
import com.fenrelin.utils.CallBack;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * presenter of the about screen
 */
public class AboutPresenter implements AboutContract.Presenter{

    private AboutContract.View view;

    private AboutModel model;

    private String headermsg, fbshare, instaShare;

    /**
     * The constructor registers itself with the view, so creating it is enough to wire the pair.
     */
    public AboutPresenter(AboutModel model, AboutContract.View view
            , String headermsg, String fbshare, String instaShare){
        this.view=view;
        this.model=model;
        this.headermsg=headermsg;
        this.fbshare=fbshare;
        this.instaShare=instaShare;

        this.view.setPresenter(this);
    }
    @Override
    public void start() {
        // These values come only from the constructor, so every resume shows the same text.
        view.showValues(headermsg, fbshare, instaShare);
    }


    /**
     * loads the cms page for the given slug and passes it on to the webview screen
     * @param slug - slug specified for webview
     * @param loadType - type passed on to the webview screen
     */
    @Override
    public void loadWebview(final String slug, final int loadType) {
        view.showDismissProgress(true);
        // Every callback branch dismisses the progress first, so the dialog is closed whichever
        // way the request ends.
        model.callTermsWebview(slug, new CallBack<ResponseBody>() {
            @Override
            public void success(ResponseBody responseBody) {
                view.showDismissProgress(false);
                try {
                    // string() reads the whole body. On IOException the user sees nothing, and the
                    // progress is already gone.
                    view.webviewResponse(responseBody.string(),loadType);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void responseFailure(ResponseBody errorBody) {
                view.showDismissProgress(false);
                // 503 marks a non-successful reply and 400 a request that got no reply. Both pass
                // an empty message.
                view.showMesage(503, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(400, "");
            }
        });
    }


}
