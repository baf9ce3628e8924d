package com.weltaza.astro.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.BaseAppCompatActivity;

/**
 * Shows the help desk's FAQ pages in a web view; links stay inside it.
 */
public class FAQWebViewActivity extends BaseAppCompatActivity {

	static final String FAQ_URL = "https://helpdesk.example/hc";

	public static void launch(Context context) {
		context.startActivity(new Intent(context, FAQWebViewActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(FAQ_URL);
	}
}
