/*
 * Shows either an HTML string or a URL in a WebView, chosen from the starting intent, under a
 * title from the "title" extra.
 */
package com.evratec.guanhubao;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (extra "url": http or file:///android_asset/www/*.html) or an HTML text
 * (extra "content") under the title of extra "title".
 */
public class WebViewActivity extends BaseActivity {

    WebView web_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        String title = getIntent().getStringExtra("title");
        common_title_tv.setText(title == null ? "" : title);
        web_view = (WebView) findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view instead of in a browser.
        web_view.setWebViewClient(new WebViewClient());
        String content = getIntent().getStringExtra("content");
        // A non-empty "content" takes precedence; "url" is read only when content is absent or
        // empty.
        if (!TextUtils.isEmpty(content)) {
            web_view.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            web_view.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is no
        // history left.
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
