/*
 * Runs a started service that posts a notification with login and logout buttons for a network
 * gateway. Button taps send broadcasts whose "intent_name" extra chooses login or logout; each
 * choice collapses the status bar and starts a new worker thread. The threads read the stored
 * username and password, check that Wi-Fi is on, call the gateway over HTTP through PostToServer,
 * and pass the outcome to a handler bound to the main looper, which shows toasts. The broadcast
 * receiver registered while building the notification is unregistered in onDestroy.
 */
package com.example.buaahelper.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.buaahelper.R;
import com.example.buaahelper.baseActivity;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/*
 * 通知栏中的通知Service
 */
public class NotificationService extends Service {

	/**
	 * Both button intents and the receiver's filter share this one action, so the receiver can
	 * tell the buttons apart only by the "intent_name" extra.
	 */
	final String STATUS_BAR_COVER_CLICK_ACTION = "status_bar_cover_click_action";
	/**
	 * Assigned in onCreate and read only by the worker threads, which start after later button
	 * clicks.
	 */
	private  SharedPreferences sharedPreferences;

	/**
	 * Built once in the constructor and reused by every login and logout thread.
	 */
	private PostToServer postToServer;
	private MD5_P2S mdP2s;

	private static Handler sonToMainHandler;
	/**
	 * Created in showButtonNotify, which onCreate calls once, and unregistered in onDestroy, so
	 * there is one unregister for each registration.
	 */
	private BroadcastReceiver onclickReceiver;

	public NotificationService() {
		postToServer = new PostToServer();
		mdP2s = new MD5_P2S();
	}


	/**
	 * The login thread POSTs a form to this address.
	 */
	static final String gateWayURL_login  = "http://203.0.113.10/cgi-bin/do_login";  //登陆
	/**
	 * The logout thread fetches this address with a GET that carries no parameters.
	 */
	static final String gateWayURL_logout = "http://203.0.113.10/cgi-bin/do_logout";	//注销


	@Override
	public IBinder onBind(Intent arg0) {

		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// This runs before sharedPreferences is assigned. That order works because the preferences
		// are read only by threads that button clicks start later.
		showButtonNotify();
		sharedPreferences = getSharedPreferences("gateWayAccount", Context.MODE_PRIVATE);  //初始化存储账号等信息的sharedPreference
		Log.e("Nservice", "Notification Service is Created !");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("Nservice", "Notification service is started !");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onclickReceiver);
		Log.e("Nservice", "Notification service is destroyed !");
	}

	/*****************************************Button Click****************************************/

	/**
	 * 设置通知栏控制
	 */
	public void showButtonNotify() {
		// 注册通知栏按钮广播
		onclickReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				// A literal's equals returns false for a null extra, so a broadcast without
				// "intent_name" matches neither branch and is ignored.
				if ("btn_login".equals(intent.getCharSequenceExtra("intent_name"))) {  //登陆
					btnLoginFromNotification();
				} else if ("btn_logout".equals(intent
						.getCharSequenceExtra("intent_name"))) {							//注销
					btnLogoutFromNotification();
				}
			}
		};

		// 对应res/layout/gateway_auth_notification.xml
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.gateway_auth_notification);

		// 控制通知栏按钮监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STATUS_BAR_COVER_CLICK_ACTION);
		// From API 33 on, the receiver must state whether it is exported. RECEIVER_NOT_EXPORTED
		// limits it to this app's own broadcasts, which are what the PendingIntents below send.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {  // 只收本应用发出的广播
			registerReceiver(onclickReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onclickReceiver, intentFilter); //注册相关
		}
		// 登陆
		Intent intent = new Intent(STATUS_BAR_COVER_CLICK_ACTION);
		intent.putExtra("intent_name", "btn_login");

		// The two intents differ only in their extras, and extras are ignored when PendingIntents
		// are matched. With one shared request code, FLAG_UPDATE_CURRENT would overwrite the login
		// extra with "btn_logout"; request codes 1 and 2 keep the buttons separate.
		PendingIntent pendingIntent_login = PendingIntent.getBroadcast(this, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_login_notification,
				pendingIntent_login);
		// 注销
		Intent intent_next = new Intent(STATUS_BAR_COVER_CLICK_ACTION);

		intent_next.putExtra("intent_name", "btn_logout");
		PendingIntent pendingIntent_logout = PendingIntent.getBroadcast(this,
				2, intent_next, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_logout_notification,
				pendingIntent_logout);

		/********上面的操作可以看作，设置了两个广播到系统，当本应用的通知栏点击操作时，会发送广播给BroadcastReceiver中的onReceive，将相应的事件完成*****/
		Intent intent_main = new Intent();
		intent_main.setClass(this, baseActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK, so a tap on the body opens the main
		// screen in a fresh task.
		intent_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent intentcontent = PendingIntent.getActivity(this, 0,
				intent_main, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder mBuilder; //用来创建通知的Builder

		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setOngoing(false);
		mBuilder.setAutoCancel(false);
		mBuilder.setContent(mRemoteViews);//更新通知栏的内容mRemoteViews.
		mBuilder.setTicker(getResources().getString(R.string.app_name) + " is in Service");//系统更新时的提示信息.
		mBuilder.setSmallIcon(R.drawable.icon);//设置图标

		Notification notify = mBuilder.build();
		// Plain assignment replaces any defaults the builder set, leaving only the sound.
		notify.defaults = Notification.DEFAULT_SOUND;//使用默认提示音

		// Plain assignment also replaces every flag the builder set, so the only flag kept is
		// FLAG_NO_CLEAR.
		notify.flags = Notification.FLAG_NO_CLEAR;  // 不可滑动清除
		notify.contentIntent = intentcontent;//点击通知栏内容时打开主界面

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// ID 0 is fixed, so posting again replaces this notification rather than adding a second
		// one.
		mNotificationManager.notify(0, notify);
	}

	/**
	 * 通知栏按钮点击方法
	 */
	public void btnLoginFromNotification() {  //通知栏点击登录
		collapseStatusBar(this);  //关闭通知栏
		gateWayLoginThread loginThread = new gateWayLoginThread();
		// The network call has to run off the main thread. Each click starts a new thread, so
		// rapid clicks run their requests at the same time.
		loginThread.start();
	}

	public void btnLogoutFromNotification() {  //通知栏点击注销
		collapseStatusBar(this);  //关闭通知栏
		gateWayLogoutThread logoutThread = new gateWayLogoutThread();
		logoutThread.start();
	}

	/**
	 * 收起通知栏
	 *
	 * @param context
	 */
	private void collapseStatusBar(Context context) {
		// The status bar service is reached by reflection. Any failure here is caught and printed,
		// so the click still goes on to start its thread.
		try {
			Object statusBarService = context.getSystemService("statusbar");
			@SuppressWarnings("rawtypes")
			Class statusBarManager = statusBarService.getClass();
			Method collapse;
			// On API 16 and below the method is "collapse"; later releases use "collapsePanels",
			// looked up with getDeclaredMethod on the concrete class.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				collapse = statusBarManager.getMethod("collapse");
			} else {
				collapse = statusBarManager.getDeclaredMethod("collapsePanels");
			}
			collapse.invoke(statusBarService);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/***********************************
	 * MD5加密工具
	 ************************************/

	public class MD5_P2S {
		/**
		 * Null or empty input returns null. Otherwise the result is the 16 middle characters of
		 * the 32-character hex digest: substring(8, 24) keeps hex positions 8 to 23, which are
		 * digest bytes 4 to 11. getBytes uses the platform default charset.
		 */
		public String MD5(String src) {
			if (src != null && src.length() != 0) {
				String shash;
				try {
					MessageDigest md = MessageDigest.getInstance("MD5");
					md.update(src.getBytes());
					byte[] digest = md.digest();
					StringBuffer buf = new StringBuffer("");
					for (int i = 0; i < digest.length; i++) {
						// Java bytes are signed, so a byte of -1 becomes 255. Values under 16 get
						// a leading "0", for example 10 becomes "0a", so every byte gives exactly
						// two hex digits.
						int b = digest[i];
						if (b < 0)
							b += 256;
						if (b < 16)
							buf.append("0");
						buf.append(Integer.toHexString(b));
					}
					shash = buf.toString();

					return shash.substring(8, 24);

				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}


	/**************************************
	 * 与Server交互类
	 **************************************/

	public class PostToServer {
		/**
		 * The list must hold NameValuePair elements, because the cast is unchecked. The method
		 * returns the body only on status 200. Any other status, or any exception, returns "", so
		 * callers cannot tell a network failure from a rejected request.
		 */
		public String uploadMessage(List<?> Arraylist, String url) {
			String strResult = "";

			HttpPost httprequest = new HttpPost(url);
			// DefaultHttpClient Class implements HttpClient

			try {
				httprequest.setEntity(new UrlEncodedFormEntity(
						(List<? extends NameValuePair>) Arraylist, "UTF-8"));

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient
						.execute(httprequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity(),
							HTTP.UTF_8); // 获取到response的body content
				}
				httpClient.getConnectionManager().shutdown();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return strResult;
		}

		/**
		 * Follows the same contract as uploadMessage, but sends a GET with no body.
		 */
		public String uploadMessage_get(String url) {
			String strResult = "";

			HttpGet httprequest = new HttpGet(url);
			// DefaultHttpClient Class implements HttpClient

			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient
						.execute(httprequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity(),
							HTTP.UTF_8); // 获取到response的body content
				}
				httpClient.getConnectionManager().shutdown();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return strResult;
		}
	}



	/****************************************Thread****************************************/
	/**
	 * 登陆网关的线程
	 */
	class gateWayLoginThread extends Thread {
		@Override
		public void run() {

			Looper.prepare();
			Looper loo = Looper.getMainLooper();
			// The handler is bound to the main looper, so handleMessage runs on the UI thread,
			// where Toast and startActivity can be called.
			Handler myhandler= new myhandler(loo);

			// A missing key yields "", which the emptiness check below catches.
			String username = sharedPreferences.getString("username", "").toString();
			String psd = sharedPreferences.getString("password", "").toString();

			if (username.isEmpty()||psd.isEmpty()) {
				// what 0 carries readable text; myhandler shows it and then opens the main screen.
				Message msg = myhandler.obtainMessage(0, "请检查您的用户名和密码填写!");
				msg.what = 0;
				myhandler.sendMessage(msg);
				return;
			}


			WifiManager wifiManager_login = (WifiManager) getSystemService(WIFI_SERVICE);
			if (wifiManager_login != null) {
				// 检查WIFI状态
				if (wifiManager_login.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

					// 拼接post数据
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// The username is lowercased and the password is sent as the 16-character MD5
					// slice, not as the plain text.
					params.add(new BasicNameValuePair("username", username.toLowerCase()));
					params.add(new BasicNameValuePair("password", mdP2s.MD5(psd)));
					params.add(new BasicNameValuePair("drop", "0"));
					params.add(new BasicNameValuePair("type", "1"));
					params.add(new BasicNameValuePair("n", "100"));

					// 执行post操作
					String requst_String = postToServer.uploadMessage(params,
							gateWayURL_login);
					// what 1 carries the response body, which is empty on failure; myhandler does
					// not read arg1 or arg2.
					Message msg = myhandler.obtainMessage(1, 1, 1,
							requst_String);
					msg.what = 1;
					myhandler.sendMessage(msg);


				} else {
					// obtainMessage(what, obj) already sets what to 0, so it is not set again
					// here.
					Message msg = myhandler.obtainMessage(0, "登陆失败,请检查WIFI开关 !");
					myhandler.sendMessage(msg);
				}
			} else {
				Message msg = myhandler.obtainMessage(0, "登陆失败, 获取WIFI状态失败 !");
				myhandler.sendMessage(msg);
			}

		}

	}

	/**
	 * 注销网关的线程
	 */
	class gateWayLogoutThread extends Thread {
		@Override
		public void run() {

			Looper.prepare();
			Looper loo = Looper.getMainLooper();
			Handler logouthandler = new logoutHandler(loo);

			String username = sharedPreferences.getString("username", "").toString();
			String psd = sharedPreferences.getString("password", "").toString();

			// Both credentials must be present, yet the logout request itself sends neither of
			// them.
			if (!(username.isEmpty()||psd.isEmpty())) {
				// Obtain an instance of the WiFi service.
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// 检查WIFI状态
				if (wifiManager != null) {
					if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

						// 发送GET请求
						String requst_String = postToServer.uploadMessage_get(gateWayURL_logout);
						Message msg = logouthandler.obtainMessage(1, 1, 1, requst_String);
						msg.what = 1;
						logouthandler.sendMessage(msg);

					} else {
						Message msg = logouthandler.obtainMessage(0, "注销失败,请检查WIFI状态");
						logouthandler.sendMessage(msg);
					}

				} else {
					Message msg = logouthandler.obtainMessage(0, "注销失败,获取WIFI状态失败");
					logouthandler.sendMessage(msg);
				}
			} else {
				Message msg = logouthandler.obtainMessage(0, "用户名和密码不可为空 !");
				msg.what = 0;
				logouthandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 接收消息处理
	 */
	class myhandler extends Handler {

		public myhandler(Looper looper) {

			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every what-0 message from the login thread, whether about credentials or Wi-Fi,
			// shows a toast and reopens the main screen.
			if (msg.what == 0) {
				Toast.makeText(NotificationService.this.getApplicationContext(),
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				//跳转到主界面
				Intent dialogIntent = new Intent(getBaseContext(),
						baseActivity.class);
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getApplication().startActivity(dialogIntent);
			} else if (msg.what == 1) {
				String result  = msg.obj.toString();
				// An empty body means uploadMessage got a non-200 status or hit an exception.
				if (!result.isEmpty()) {

					// Any body that does not contain "error", in any letter case, counts as
					// success. For example, "flux_error" contains ERROR, so it goes to the else
					// branch.
					if (result.toUpperCase().indexOf(
							"error".toUpperCase()) == -1) {
						Toast.makeText(NotificationService.this.getApplicationContext(),
								"登陆成功 !", Toast.LENGTH_LONG).show();

					} else {
						String error_infoString;
						error_infoString = msg.obj.toString();

						// Only these exact codes are translated; any other body containing "error"
						// is shown as it stands.
						if (msg.obj.toString().equals("flux_error")) {
							error_infoString = "账号流量超限";
						} else if (msg.obj.toString().equals("username_error")) {
							error_infoString = "用户名错误";
						} else if (msg.obj.toString().equals("password_error")) {
							error_infoString = "密码错误";
						} else if (msg.obj.toString()
								.equals("ip_exist_error")) {
							error_infoString = "登陆失败,ip已存在";
						}
						Toast.makeText(NotificationService.this.getApplicationContext(),
								error_infoString, Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(
							NotificationService.this.getApplicationContext(),
							"登录失败，请检查无线网络", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	class logoutHandler extends Handler {

		public logoutHandler(Looper looper) {

			super(looper);

		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Unlike login, a logout what-0 message only shows a toast and does not open the main
			// screen.
			if (msg.what == 0) {
				Toast.makeText(NotificationService.this.getApplicationContext(),
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				String result = msg.obj.toString();
				if (result.isEmpty()) {
					Toast.makeText(NotificationService.this.getApplicationContext(),
							"注销失败，请检查无线网络", Toast.LENGTH_LONG).show();
				} else {
					// Any non-empty body counts as success and is shown with spaces and a suffix
					// around it.
					Toast.makeText(NotificationService.this.getApplicationContext(),
							" " + result + " 注销成功 ", Toast.LENGTH_LONG)
							.show();
				}
			}

		}
	}
}
