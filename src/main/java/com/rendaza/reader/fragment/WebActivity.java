/*
 * Shows one article page in a WebView, loading the URL given in the "path" extra and following
 * links inside the same view. A non-cancelable progress dialog appears at start and a delayed task
 * dismisses it after one second, whether or not the page has loaded. The back key and a rightward
 * swipe of more than 200 pixels both return to the existing MainActivity with a slide animation
 * and finish this screen.
 */
package com.rendaza.reader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendaza.reader.R;

/**
 * 文章展示界面
 * 
 * 
 */
public class WebActivity extends Activity implements View.OnTouchListener {

	private WebView mWebView;
	private String path;
	private float xDown;
	private float xUp;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// The dismissal is only scheduled here, so the dialog stays up for one second whatever the
		// page load does.
		showProgressDialog();
		closeProgressDialog();

		setContentView(R.layout.web_activity);
		// Requires the launching Intent to carry extras with a "path" string; getExtras() returns
		// null when an Intent has no extras.
		path = this.getIntent().getExtras().getString("path");
		mWebView = (WebView) findViewById(R.id.mwebview);
		setWebView();
		mWebView.setOnTouchListener(this);
		mWebView.loadUrl(path);
	}

	@Override
	protected void onDestroy() {
		// closed within the first second, the dialog goes with the page
		pd.dismiss();
		super.onDestroy();
	}

	private void closeProgressDialog() {
		
		  Handler handler = new Handler();
		  handler.postDelayed(new Runnable() {
			    public void run() {
		        pd.dismiss();
		    }
			}, 1000);
	}

	private void showProgressDialog() {
		pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		pd.setTitle(getResources().getString(R.string.title_hint));
		pd.setCancelable(false);
		pd.setMessage(getResources().getString(R.string.system_hint_content));
		pd.show();
	}

	private void setWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// A wide viewport with overview mode fits the page width to the screen, and SINGLE_COLUMN
		// reflows the text to that width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			xUp = event.getRawX();
			// Only horizontal raw screen distance counts: pressing at x=100 and lifting at x=350
			// gives 250 > 200 and leaves the page, while leftward or shorter moves do nothing.
			if (xUp - xDown > 200) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				finish();
			}
			break;
		default:
			break;
		}
		// Returning false lets the WebView still receive the touch, so scrolling and link taps
		// keep working.
		return false;
	}

}
