/*
 * Contract for loading a CMS page by slug asynchronously into a callback.
 */
package com.fenrelin.about.model;

import com.fenrelin.utils.CallBack;

import okhttp3.ResponseBody;

public interface AboutModel {

    void callTermsWebview(String slug, CallBack<ResponseBody> webviewCallback);
}
