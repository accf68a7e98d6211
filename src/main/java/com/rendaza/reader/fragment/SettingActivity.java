/*
 * Settings screen with two actions: clearing the image loader's disk cache and toggling push
 * delivery. The push flag lives under key "ispush" in the private "cache" preferences and defaults
 * to true. That flag sets the slip switch's initial position and decides whether the service
 * behind the MY_SERVICE action is started or stopped. Both the back button and the hardware back
 * key return to MainActivity with a slide animation.
 */
package com.rendaza.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaza.reader.R;
import com.rendaza.reader.utils.MToast;
import com.rendaza.reader.widget.PushSlipButton;

/**
 * 设置Activity
 * 
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	private Button bt_back;
	private RelativeLayout rl_setting_clearcache;
	private ImageLoader imageLoader;
	private PushSlipButton slipswitch_push;
	private boolean isPush;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private RelativeLayout rl_setting_push;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_settings);

		initView();
	}

	private void initView() {
		imageLoader = ImageLoader.getInstance();

		sp = getSharedPreferences("cache", MODE_PRIVATE);
		edit = sp.edit();
		// With no stored value push counts as on, so a fresh install starts the service just
		// below.
		isPush = sp.getBoolean("ispush", true);

		if (isPush) {
			Intent intent = new Intent();
			intent.setAction("com.rendaza.reader.widget.action.MY_SERVICE");
			// Restricting the intent to this app's package keeps the action from resolving to
			// another app's service.
			intent.setPackage(getPackageName());
			startService(intent);
		}

		bt_back = (Button) findViewById(R.id.bt_back);

		rl_setting_clearcache = (RelativeLayout) findViewById(R.id.rl_setting_clearcache);
		rl_setting_push = (RelativeLayout) findViewById(R.id.rl_setting_push);
		rl_setting_clearcache.setOnClickListener(this);
		rl_setting_push.setOnClickListener(this);

		slipswitch_push = (PushSlipButton) findViewById(R.id.more_push_slipbutton);

		// The switch starts in the stored state, so what it shows matches whether the service was
		// started above.
		slipswitch_push.setImageResource(R.drawable.bkg_switch,
				R.drawable.bkg_switch, R.drawable.btn_slip, isPush);

		slipswitch_push.setOnSwitchListener(new PushSlipButton.OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				slipButtonEvent(isSwitchOn);
			}
		});

		bt_back.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP together with SINGLE_TOP brings back an existing MainActivity and drops
			// activities above it instead of stacking a new copy; finish then removes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			finish();
			break;
		case R.id.rl_setting_clearcache:
			// The cache is cleared before the dialog appears. The dialog only reports the result,
			// and its single button does nothing beyond closing it.
			imageLoader.clearDiscCache();
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(getResources().getString(R.string.congratulations))
					.setMessage(
							getResources().getString(R.string.clear_cache_hint))
					.setNegativeButton(
							getResources().getString(R.string.enter),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		case R.id.rl_setting_push:
			// Tapping the row flips the switch in code, then reads the new state back and applies
			// it through slipButtonEvent, the same path the switch's own listener uses.
			slipswitch_push.updateSwitchState(!slipswitch_push.getSwitchState());
			slipButtonEvent(slipswitch_push.getSwitchState());
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the service and the stored flag in step: on starts the service and writes true, off
	 * stops it and writes false. Each write is committed synchronously before a toast reports the
	 * result.
	 */
	private void slipButtonEvent(boolean isSwitchOn) {
		if (isSwitchOn) {
			Intent intent = new Intent();
			intent.setAction("com.rendaza.reader.widget.action.MY_SERVICE");
			intent.setPackage(getPackageName());
			startService(intent);
			edit.putBoolean("ispush", true);
			edit.commit();
			MToast.showMToast(
					SettingActivity.this,
					getResources().getString(
							R.string.push_item_true));
		} else {
			Intent intent = new Intent();
			intent.setAction("com.rendaza.reader.widget.action.MY_SERVICE");
			intent.setPackage(getPackageName());
			stopService(intent);
			edit.putBoolean("ispush", false);
			edit.commit();
			MToast.showMToast(
					SettingActivity.this,
					getResources().getString(
							R.string.push_item_false));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the back key is handled here. It behaves like the back button and returns true to
		// consume the event; every other key goes to the default handling.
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
}
