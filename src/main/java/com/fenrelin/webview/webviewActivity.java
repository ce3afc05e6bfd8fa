/*
 * Shows a block of HTML passed in the launching intent under a title chosen by an int code, with a
 * back button that closes the screen. startActivity packs the two extras that onCreate reads back,
 * so the keys "webviewResponse" and "title" must match on both sides.
 */
package com.fenrelin.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.FontTextView;

public class webviewActivity extends BaseActivity {

    private WebView webview;
    private String strwebviewResponse;
    private FontTextView headerTxtview;
    private ImageView backImg;
    private int header;

    /**
     * termsData is HTML, not a URL. header TERMS_WEBVIEW picks the terms title, and any other value
     * picks the policy title.
     */
    public static void startActivity(Activity activity, String termsData, int header) {
        Intent intent = new Intent(activity, webviewActivity.class);
        intent.putExtra("webviewResponse", termsData);
        intent.putExtra("title", header);
        ViewUtils.startActivityWithAnimation(intent, activity);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);

        backImg = findViewById(R.id.iv_back);
        webview = findViewById(R.id.webview);
        headerTxtview = findViewById(R.id.headerTxt);

        // A missing extra also falls back to TERMS_WEBVIEW, so it shows the terms title.
        if (getIntent().getIntExtra("title", Constants.TERMS_WEBVIEW) == Constants.TERMS_WEBVIEW) {
            headerTxtview.setText(getString(R.string.termcond));
        } else {
            headerTxtview.setText(getString(R.string.policy));
        }


        strwebviewResponse = getIntent().getStringExtra("webviewResponse");
        // Relative references in the HTML resolve against the app's bundled assets folder; the
        // content is declared as UTF-8 HTML and no history URL is given.
        webview.loadDataWithBaseURL("file:///android_asset/", strwebviewResponse, "text/html", "UTF-8", null);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same path as the system back key, so whatever BaseActivity does on
                // back also happens here.
                onBackPressed();
            }
        });

    }
}
