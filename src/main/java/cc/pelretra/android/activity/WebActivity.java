/*
 * Web page screen. It sets the title text from the TITLE extra, loads the WEB_URL extra into the
 * WebView, and closes when the back button is pressed.
 */
package cc.pelretra.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.R;

/**
 * Shows the page at WEB_URL under the title TITLE.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra keys, both read once in onCreate.
	 */
	public static final String TITLE = "TITLE";
	public static final String WEB_URL = "WEB_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra(TITLE));
		((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra(WEB_URL));
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
