/*
 * Background service that polls the server for a push message and shows it as a notification.
 * onCreate builds one shared Notification and starts a MessageThread. That thread repeatedly
 * fetches the "androidpush" endpoint through getServerMessage, which stores the result in the
 * pushInfo field. A push is shown only when its push_id exceeds the last id saved under "pushID",
 * and that id is then saved so the push is not repeated. onDestroy stops the loop by clearing the
 * flag and interrupting the sleeping thread.
 */
package com.rendaza.reader.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.rendaza.reader.R;
import com.rendaza.reader.domain.PushInfo;
import com.rendaza.reader.fragment.Splash;
import com.rendaza.reader.fragment.WebActivity;
import com.rendaza.reader.utils.IpUtil;
import com.rendaza.reader.utils.NetgetUtil;

import org.json.JSONObject;

public class MessageService extends Service {


	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	private PushInfo pushInfo;
	private String message;
	private SharedPreferences sp;
	private int messageNotificationID = 1000;
	private SharedPreferences.Editor edit;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		// The editor is created once here and reused by the polling thread for every commit.
		sp = getSharedPreferences("pushID", MODE_PRIVATE);
		edit = sp.edit();
		// One Notification object is reused for every push; each post replaces its event info and
		// is posted under a new id.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.icon;
		messageNotification.tickerText = this.getResources().getString(R.string.push_message_hint);
		messageNotification.defaults |= Notification.DEFAULT_SOUND;
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
		messageNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// The interrupt wakes the thread from sleep, and the cleared flag then ends the loop.
		messageThread.isRunning = false;
		messageThread.interrupt();
		super.onDestroy();
	}
	/**
	 * From the web page to get data
	 * */
	public PushInfo getServerMessage(String pathUrl,String requestString) {
		JSONObject json = null;
		try {
			// Network errors are swallowed, leaving json null.
			json = NetgetUtil.httpcnGet(pathUrl,requestString);
		} catch (Exception e) {
		}
		if (json!=null) {
			try {
				message = json.getString("push");
				pushInfo = JSON.parseObject(message, PushInfo.class);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// On any failure, pushInfo keeps its previous value, so the loop sees the last push again;
		// the saved pushID check keeps it from being shown twice.
		return pushInfo;

	}

	@SuppressWarnings("deprecation")
	class MessageThread extends Thread{
		public volatile boolean isRunning = true;
		@Override
		public void run() {
			while (isRunning) {
				try {
					// Each pass waits 10 s before and 5 s after the request, so polls come roughly
					// every 15 s plus request time.
					Thread.sleep(10000);
					String pathString = IpUtil.path+"androidpush";
					getServerMessage(pathString, "");
					Thread.sleep(5000);
					if (pushInfo!=null) {
						// With nothing saved the last id is 0. For example, a saved 4 with push_id
						// 4 shows nothing, while push_id 5 is shown and becomes the saved id.
						int id = sp.getInt("pushID", 0);
						int push_id = pushInfo.getPush_id();
						if (pushInfo==null || id>=push_id) {
							// nothing new to show
						}else if (!(pushInfo==null ||pushInfo.getArticle_html()==null 
								||pushInfo.getArticle_html().equals(""))) {		//推送的有文件
							//Click notification bar really enter this page
							messageIntent = new Intent(MessageService.this, WebActivity.class);
						    // A push with a non-empty article_html opens WebActivity at that path;
						    // any other new push opens Splash.
						    messageIntent.putExtra("path", pushInfo.getArticle_html());
							// one request code per notice, so each notice keeps its own article
							messagePendingIntent = PendingIntent.getActivity(MessageService.this, messageNotificationID,  
									messageIntent , PendingIntent.FLAG_UPDATE_CURRENT); 
							messageNotification.setLatestEventInfo(MessageService.this,  
							MessageService.this.getResources().getString(R.string.push_message_title),  
							pushInfo.getPush_des(), messagePendingIntent); 
							
							//the message notification bar
							messageNotificationManager.notify(messageNotificationID, messageNotification); 
							// Incrementing the id keeps earlier notices in the bar instead of
							// replacing them.
							messageNotificationID++; 
							 
							edit.putInt("pushID", pushInfo.getPush_id());
							edit.commit();
						}else if(!(pushInfo==null ||id>=push_id)){
							//she tui song mei you wen jian
							messageIntent = new Intent(MessageService.this, Splash.class);
							messagePendingIntent = PendingIntent.getActivity(MessageService.this, 0,  
									messageIntent , 0); 
							messageNotification.setLatestEventInfo(MessageService.this,  
							MessageService.this.getResources().getString(R.string.push_message_title),  
							pushInfo.getPush_des(), messagePendingIntent); 
							messageNotificationManager.notify(messageNotificationID, messageNotification); 
							messageNotificationID++; 
							 
							edit.putInt("pushID", pushInfo.getPush_id());
							edit.commit();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
}
