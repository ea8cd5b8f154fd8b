/*
 * Shows a product's description page in a WebView, loading Urls.GOODS_DESC with the GOODS_ID extra
 * as the goods_id query parameter and using the GOODS_NAME extra as the title when present. A
 * progress view covers the page until the chrome client reports full progress, then it is hidden.
 * The back button closes the screen.
 */
package cc.pelretra.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.R;
import cc.pelretra.android.config.Urls;

import com.umeng.analytics.MobclickAgent;

public class GoodsDescActivity extends BaseActivity implements View.OnClickListener{
	public static final String GOODS_ID = "GOODS_ID";
	public static final String GOODS_NAME = "GOODS_NAME";
	
	private TextView titletv;
	private View backBtn;
	
	private WebView webView;
	private View progess_view;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_desc);
		
		progess_view = this.findViewById(R.id.progess_view);
		titletv = (TextView) this.findViewById(R.id.title_tv);
		webView = (WebView) this.findViewById(R.id.web_view);
		webView.setWebChromeClient(new ProgressChromeClient());
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);// 设置支持javascript脚本
        ws.setSupportZoom(true);// 支持缩放
        // Single-column layout, wide viewport and built-in zoom controls fit the description page
        // to the screen while still allowing zoom.
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
		
		backBtn = this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		String goodsId = this.getIntent().getStringExtra(GOODS_ID);
		// A goods id "42" gives GOODS_DESC + "?goods_id=42"; a missing extra is joined in as the
		// text "null".
		String url = Urls.GOODS_DESC + "?goods_id=" + goodsId;
		webView.loadUrl(url);
		
		String goodsName = this.getIntent().getStringExtra(GOODS_NAME);
		// Without a name the title keeps its text from the layout.
		if (goodsName!=null) {
			titletv.setText(goodsName);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}		
	}
	
	private class ProgressChromeClient extends WebChromeClient{
		  @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress hides the view, and nothing in this class shows it again for
                // later page loads.
                if (newProgress == 100) {
             	   progess_view.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
	}

}
