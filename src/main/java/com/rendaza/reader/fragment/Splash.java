/*
 * Launch screen that, when a network is available, checks the server for a newer version on a
 * plain thread while fetching the channel list through an AsyncTask. The version thread fills
 * updateInfo, keeps the screen up for at least two seconds and posts a result code to the Handler.
 * The Handler then either offers an update dialog or moves on to MainActivity. The channel list is
 * parsed with fastjson, Java-serialized, Base64-encoded and committed to the "cache" preferences
 * under "channel". Without a network, a dialog offers the system settings or proceeds to
 * MainActivity.
 */
package com.rendaza.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rendaza.reader.R;
import com.rendaza.reader.domain.LeftChannel;
import com.rendaza.reader.domain.UpdateInfo;
import com.rendaza.reader.utils.DownloadUtil;
import com.rendaza.reader.utils.IpUtil;
import com.rendaza.reader.utils.MToast;
import com.rendaza.reader.utils.NetgetUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动画面Activity
 * 
 */
public class Splash extends Activity {

	/**
	 * CheckVersionTask writes this object on its own thread. The main thread reads it only after
	 * the Handler receives PARSE_SUCCESS, which is sent after all three fields are set.
	 */
	private UpdateInfo updateInfo = new UpdateInfo();

	/**
	 * Message codes; handleMessage reacts only to PARSE_SUCCESS, SERVER_ERROR, SERVER_EXCEPTION
	 * and DOWNLOAD_ERROR.
	 */
	private static final int SERVER_EXCEPTION = 8;

	private static final int DOWNLOAD_ERROR = 6;
	private static final int PARSE_SUCCESS = 2;
	private static final int PARSE_ERROR = 1;
	private static final int SERVER_ERROR = 3;

	private ArrayList<LeftChannel> channelList;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	@SuppressWarnings("unused")
	private static final int URL_ERROR = 4;

	@SuppressWarnings("unused")
	private static final int NETWORK_ERROR = 5;

	private static final int DOWNLOAD_SUCCESS = 7;

	/**
	 * Created as a field during construction on the main thread, so it binds to the main looper
	 * and its cases may touch the UI. Background threads reach it through sendMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case PARSE_SUCCESS:
				// Versions are compared as floats of the version names. For example, installed
				// "1.2" against server "1.3" gives 1.2 < 1.3 and shows the dialog, while an equal
				// or older server version goes straight on. A name that is not a number makes
				// parseFloat throw NumberFormatException.
				if (Float.parseFloat(getAppVersion()) < Float
						.parseFloat(updateInfo.getVersion())) {
					showUpdateDialog();
				} else
					loadMainUI();
				break;

			case SERVER_ERROR:
				Toast.makeText(
						Splash.this,
						getResources().getString(
								R.string.more_download_server_error),
						Toast.LENGTH_SHORT).show();
				loadMainUI();
				break;

			case SERVER_EXCEPTION:
				loadMainUI();
				break;

			case DOWNLOAD_ERROR:
				Toast.makeText(
						Splash.this,
						getResources().getString(R.string.more_download_error),
						Toast.LENGTH_SHORT).show();
				loadMainUI();
				break;

			}
		}
	};

	private void loadMainUI() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		
		// The custom transition applies to the startActivity just above. finish then takes the
		// splash off the back stack, so pressing back in MainActivity does not return here.
		overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);
		
		finish();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		initView();
		String pathUrl = IpUtil.path + "channellist";
		// When CheckNetworkState returns false it has already shown the no-network dialog, and the
		// toast below appears alongside it; the dialog's buttons decide where the app goes next.
		if (CheckNetworkState()) {
			new Thread(new CheckVersionTask()).start();
			String requestString = "";
			requestChannels(pathUrl, requestString);
		} else
			MToast.showMToast(
					Splash.this,
					getResources().getString(
							R.string.more_update_off));
	}

	private void initView() {
		sp = getSharedPreferences("cache", MODE_PRIVATE);
		edit = sp.edit();
	}

	@SuppressLint("NewApi")
	protected void showUpdateDialog() {

		// The dialog is not cancelable, so a button must be chosen. "Next time" proceeds to
		// MainActivity. "Now" attempts the download only when external storage is mounted, then
		// finishes the splash in either case.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(getResources().getString(R.string.find_new_version)
				+ updateInfo.getVersion());
		builder.setMessage(getResources().getString(R.string.new_version));
		builder.setCancelable(false);
		builder.setPositiveButton(
				getResources().getString(R.string.has_next),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadMainUI();

					}
				});
		builder.setNegativeButton(getResources().getString(R.string.promotion_now),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {

							new Thread() {
								private Message msg = Message.obtain();

								public void run() {
									try {
										DownloadUtil.download(
												Splash.this,
												updateInfo.getPath(),
												getResources()
														.getString(
																R.string.download_update));
									} catch (Exception e) {
										// A download that throws marks the message DOWNLOAD_ERROR,
										// which makes the Handler show an error toast and open
										// MainActivity.
										msg.what = DOWNLOAD_ERROR;
									}
									handler.sendMessage(msg);
								}
							}.run();

						}
						finish();
					}
				});
		builder.show();

	}

	private void requestChannels(String pathUrl, String requestString) {
		new AsyncTask<String, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... params) {
				// Any request failure is printed and leaves json null, which onPostExecute treats
				// the same as no reply.
				JSONObject json = null;
				try {
					json = NetgetUtil.httpcnGet(pathUrl, requestString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				String channels = null;
				if (json != null) {
					try {
						// The channel list arrives as a JSON string under "channellist"; a missing
						// key throws, is caught, and leaves channels null.
						channels = json.getString("channellist");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The fastjson result is cast to ArrayList because putInSp serializes the list as
				// one object.
				channelList = (ArrayList<LeftChannel>) JSON.parseArray(
						channels, LeftChannel.class);
				// with no answer, the channels cached by the last good start stay
				if (channelList != null)
					putInSp(channelList);
			}

		}.execute(requestString, pathUrl);
	}

	/**
	 * Java-serializes the list and stores it Base64-encoded, because SharedPreferences holds only
	 * strings and primitives. Whatever reads "channel" must decode the Base64 and deserialize into
	 * the same LeftChannel class. If LeftChannel is not Serializable, writeObject throws an
	 * IOException, which lands in the catch below.
	 */
	private void putInSp(ArrayList<LeftChannel> list) {
		try {
			// 创建字节输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// 创建对象输出流，并封装字节流
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			// 将对象写入字节流
			oos.writeObject(list);

			// 将字节流编码成base64的字符窜
			String base64 = new String(Base64.encode(baos.toByteArray(),
					Base64.DEFAULT));

			oos.close();

			edit.putString("channel", base64);
			edit.commit();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write still moves the app on to MainActivity.
			loadMainUI();
		}
	}

	/**
	 * 获取应用程序版本号。
	 * 
	 * @return 当前应用的版本号。
	 */
	private String getAppVersion() {
		// Falls back to an empty string when this package cannot be found.
		PackageManager pm = this.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packinfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Runs on a plain Thread started from onCreate. A null reply maps to SERVER_ERROR and a
	 * complete reply to PARSE_SUCCESS; any exception, including a missing key, maps to
	 * SERVER_EXCEPTION.
	 */
	private class CheckVersionTask implements Runnable {
		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			Message msg = Message.obtain();
			String pathUrl = IpUtil.path + "versiona";
			String requestString = "";
			try {
				JSONObject json = NetgetUtil.httpcnGet(pathUrl, requestString);
				if (json == null) {
					msg.what = SERVER_ERROR;
				} else {
					// This is set before the reads below, but an exception from any getString
					// replaces it with SERVER_EXCEPTION. PARSE_SUCCESS therefore survives only
					// once all three fields are filled.
					msg.what = PARSE_SUCCESS;
					updateInfo.setPath(json.getString("version_address"));
					updateInfo.setDescription(json.getString("version_des"));
					updateInfo.setVersion(json.getString("version_number"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = SERVER_EXCEPTION;
			}
			long endTime = System.currentTimeMillis();
			// The splash is padded to 2000 ms: a reply after 600 ms sleeps 1400 ms more, and a
			// reply slower than 2000 ms is sent at once.
			long dtime = endTime - startTime;
			// 启动画面至少显示2秒
			if (dtime < 2000) {
				try {
					Thread.sleep(2000 - dtime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.sendMessage(msg);

		}
	}

	/**
	 * 检查当前网络是否可用
	 */
	public boolean CheckNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// a device with no mobile radio, such as a Wi-Fi-only tablet, has no mobile network info
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// A radio that is connected or still connecting counts as online; the settings dialog is
		// shown only when neither radio is.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			flag = true;
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			flag = true;
		} else {
			showTips();
		}
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			flag = true;
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 没有可用网络的时候提示对话框
	 */
	@SuppressLint("NewApi")
	private void showTips() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getResources().getString(
				R.string.splashActivity_unnetwork_dialog_settitle));
		builder.setMessage(getResources().getString(
				R.string.splashActivity_unnetwork_dialog_setmessage));
		builder.setPositiveButton(
				getResources().getString(
						R.string.splashActivity_unnetwork_dialog_setyes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system settings and ends the splash, so the app does not
						// continue by itself when the user comes back.
						startActivityForResult(new Intent(
								Settings.ACTION_SETTINGS), 0);
						finish();
					}
				});
		builder.setNegativeButton(
				getResources().getString(
						R.string.splashActivity_unnetwork_dialog_setno),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						loadMainUI();
					}
				});
		// Consuming every key, back included, together with setCancelable(false), leaves the two
		// buttons as the only way out.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
