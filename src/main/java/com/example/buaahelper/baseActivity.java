/*
 * Hosts the app's main screen: it swaps fragments in one content area as the four bottom tabs and
 * the nested "mine" sub-pages are picked, and it starts the notification service when it is not
 * already running. It also asks a server for a newer APK. A background thread posts the server's
 * reply to a handler bound to the main looper, which compares the offered version code with the
 * installed one and with any version the user chose to ignore. If the user accepts, a second
 * thread streams the APK to external storage and reports progress through another main-looper
 * handler, which finally opens the package installer. presentIndex records which page is shown and
 * drives back-button navigation.
 */
package com.example.buaahelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.buaahelper.Fragment.aboutUsFragment;
import com.example.buaahelper.Fragment.campusFragment;
import com.example.buaahelper.Fragment.feedbackFragment;
import com.example.buaahelper.Fragment.gatewayAuthenticationFragment;
import com.example.buaahelper.Fragment.mineFragment;
import com.example.buaahelper.Fragment.modifyFragment;
import com.example.buaahelper.Fragment.syllabusFragment;
import com.example.buaahelper.Fragment.userFragment;
import com.example.buaahelper.Information.userInformation;
import com.example.buaahelper.Service.NotificationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class baseActivity extends Activity implements View.OnClickListener, mineFragment.OnMineSelectedListener,
		userFragment.OnUserSelectedListener ,modifyFragment.OnModifySelectedListener,feedbackFragment.OnFeedbackSelectedListener,aboutUsFragment.OnAboutusSelectedListener {
	
	/**
	 * Set by checkVersionHandler from the server's "url" field before any download thread is
	 * started; down_file reads it.
	 */
	static String apkDownloadURL = "";
	/**
	 * Filled in onCreate with the external-storage download folder, ending in a slash so that path
	 * + filename forms a full file path.
	 */
	static String SAVEPATH = "";
	/**
	 * Replaced by down_file with the last segment of the download URL; downloadHandler then uses
	 * it to build the path for the toast and the installer intent.
	 */
	static String filename = "buaaHelper.apk";
	static final String checkVersionURL="http://203.0.113.10:25619/getbane";
	
	/**
	 * Both sizes are written by the download thread and read by downloadHandler on the main thread
	 * to draw progress.
	 */
	int fileSize;
	int downLoadFileSize;
	/**
	 * Volatile so that the cancel flag, set by the dialog button on the main thread, is seen by
	 * the read loop running on the download thread.
	 */
	volatile boolean downloadCanceled;
	
	/**
	 * Static handlers are replaced each time their thread starts; sendMsg and sendError use
	 * downloadhandler, so it must be assigned before down_file runs.
	 */
	private static Handler checkVersionHandler_2;  
	private static Handler sonToMainHandler;
	private static downloadHandler downloadhandler;
	
	final String STATUS_BAR_COVER_CLICK_ACTION = "status_bar_cover_click_action";

	private SharedPreferences versionSharedPreferences;
	private PostToServer postToServer = new PostToServer();
	private ProgressDialog mProgressDialog;

	private LinearLayout tabOfGatewayAuthentication;
	private LinearLayout tabOfMine;
	private LinearLayout tabOfSyllabus;
	private LinearLayout tabOfCampus;

	// Fragment
	private int presentIndex;
	/**
	 * Tab fragments are created lazily on first selection and kept, so going back to a tab reuses
	 * the same instance.
	 */
	private gatewayAuthenticationFragment contentOfGatewayAuthentication;
	private syllabusFragment contentOfSyllabus;
	private campusFragment contentOfNotice;
	private mineFragment contentOfMine;
	
	/**
	 * Sub-pages reached from the "mine" page and from the user page, also created on first use.
	 */
	private userFragment contentOfUser;
	private modifyFragment contentOfModify;
	private feedbackFragment contentOfFeedback;
	private aboutUsFragment contentOfAboutus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		
		// 初始化 userInformation
		new userInformation().initialize(getApplication());

		// Each tab is a LinearLayout whose clicks come back to onClick, which picks the page by
		// view id.
		tabOfGatewayAuthentication = (LinearLayout) findViewById(R.id.id_linearlayout_gateway);
		tabOfMine = (LinearLayout) findViewById(R.id.id_linearlayout_mine);
		tabOfSyllabus = (LinearLayout) findViewById(R.id.id_linearlayout_syllabus);
		tabOfCampus = (LinearLayout) findViewById(R.id.id_linearlayout_campus);

		tabOfGatewayAuthentication.setOnClickListener(this);
		tabOfMine.setOnClickListener(this);
		tabOfSyllabus.setOnClickListener(this);
		tabOfCampus.setOnClickListener(this);

		// Shows the gateway page and sets presentIndex to it, so a first click on that tab does
		// nothing.
		setDefaultFragment(); // 设置默认进入网关认证界面。
		
		// 启动消息推送Service
		if(!serviceIsWorking("com.example.buaahelper.Service.NotificationService")){
			// Only reached when serviceIsWorking finds no running service with this class name, so
			// a recreated activity does not send another start request.
			Intent intent = new Intent(this,NotificationService.class);
			intent.setAction("NotificationService");
			startService(intent);
		}
		
		// 获取或创建 版本信息保存文件
		versionSharedPreferences = getSharedPreferences("versionInfo",Context.MODE_PRIVATE);
		
		// The folder is created up front because down_file opens SAVEPATH + filename directly and
		// does not create directories.
		File extDir = Environment.getExternalStorageDirectory();
		SAVEPATH = extDir.getAbsolutePath()+"/buaaHelperAPK/";
		File targetFile = new File(SAVEPATH);
		if (!targetFile.exists()) {
			targetFile.mkdirs();
		}
		
		//判断是否有网络连接
		try {
			// 检测版本
			if(isWifiConnected(this)||isMobileConnected(this)){
				// The update check runs only when Wi-Fi or mobile data reports available; with no
				// network it is skipped silently.
				checkVersion();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getpackagemanager error", "NameNotFoundException");
			e.printStackTrace();
		}
	}

	/**
	 * Starts the check on a new thread, since Android does not allow network I/O on the main
	 * thread.
	 */
	private void checkVersion() throws PackageManager.NameNotFoundException {
		new checkVersionThread().start();
	}
	
	// 检测版本更新线程
	class checkVersionThread extends Thread {
		public void run() {  	
			try {  
				Looper.prepare();  
				Looper looper = Looper.getMainLooper();  
				// The handler is built on the main looper, so handleMessage, which builds dialogs,
				// runs on the UI thread even though the message is sent from this worker thread.
				checkVersionHandler_2 = new checkVersionHandler(looper);  
				
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
				// The POST body is a single form pair with an empty name and value.
				params.add(new BasicNameValuePair("", "")); 
				// uploadMessage returns an empty string when the status is not 200 or the request
				// throws.
				String result = postToServer.uploadMessage(params, checkVersionURL); 
				// The reply text travels to the handler in msg.obj.
				Message msg = checkVersionHandler_2.obtainMessage(1,1,1, result);
				msg.what = 1;
				checkVersionHandler_2.sendMessage(msg);  					 
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
		} 
	}
	// 检测版本更新handler
	class checkVersionHandler extends Handler {  

		public checkVersionHandler(Looper looper) {  
			super(looper);  
		}  
		/**
		 * Parses the JSON reply for version_name, version_code (a string parsed to int),
		 * updatedetail, update_date and url; a missing key makes getString throw JSONException,
		 * which is caught below, and no dialog is shown.
		 */
		public void handleMessage(Message msg) {  
			try {  
				String result = msg.obj.toString(); 
				if(result!=""){
					JSONObject resultJsonObject = new JSONObject(result);
					String Nversion_name = resultJsonObject.getString("version_name");
					int Nversion_code = Integer.parseInt(resultJsonObject.getString("version_code"));
					String NversionDiscription = resultJsonObject.getString("updatedetail");
					resultJsonObject.getString("update_date");
					// The relative "url" from the reply is joined to the server base to form the
					// download address.
					apkDownloadURL = "http://203.0.113.10:25619"+ resultJsonObject.getString("url");
					
					PackageManager packageManager = baseActivity.this.getPackageManager();  
					PackageInfo packageInfo;
					// The installed versionCode and versionName come from the package manager
					// entry for this app.
					packageInfo = packageManager.getPackageInfo(baseActivity.this.getPackageName(), 0);						 
					int version_code = packageInfo.versionCode;  
					String version_name = packageInfo.versionName; 
					
					// 获取 被忽略的最新版本名称;如果是第一次启动，那么获取的是现在版本信息。
					versionSharedPreferences.getString("versionNowName", version_name);
					
					// 获取 被忽略的最新版本代码;如果是第一次启动，那么获取的是现在版本信息。
					int OversionCode = versionSharedPreferences.getInt("versionNowCode", version_code);
					
					// 获取 被忽略的最新版本更新日期的毫秒数;如果是第一次启动，那么获取的是现在日期的毫秒数。
					Long versionUpdateDateMilis = versionSharedPreferences.getLong("versionUpdateDateMilis", System.currentTimeMillis());
					
					// 如果 两者版本代码都小，那肯定可以升级
					// 如果：被忽略 < 现 < 新 ，则显示 
					// 如果：被忽略 < 新 < 现 ，则忽略 
					
					if (NeedUpdate(Nversion_code, OversionCode, version_code, versionUpdateDateMilis)) {  
						// Example: installed code 5, server offers 7, nothing ignored yet (stored
						// code defaults to 5), so NeedUpdate returns true and this dialog appears.
						// If the user picks "ignore", 7 is stored, and the next check with 7
						// returns false. A later server code of 8 shows the dialog again.
						new AlertDialog.Builder(baseActivity.this)  
						.setIcon(R.drawable.ic_launcher)  
						.setTitle("更新提示")  
						.setMessage(getResources().getString(R.string.app_name)  
								+ " 有新版本" + Nversion_name+ ", \n "
								+ "更新内容:  " + NversionDiscription)  
						.setPositiveButton("立即更新 ",  
								new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog,  
									int which) {  									
								// The network is checked again at click time, since it may have
								// dropped since startup.
								if (isNetworkConnected(getApplicationContext())){  	
									baseActivity.this.mProgressDialog = new ProgressDialog(baseActivity.this); //进度条，在下载的时候实时更新进度，提高用户友好度  
									baseActivity.this.mProgressDialog.setIcon(R.drawable.ic_launcher);  
									baseActivity.this.mProgressDialog  
									.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
									baseActivity.this.mProgressDialog.setMessage("正在建立连接...");  
									baseActivity.this.mProgressDialog  
									.setCanceledOnTouchOutside(false);  
									// The dialog cannot be dismissed by touch or back, so only the
									// cancel button or the download handler closes it.
									baseActivity.this.mProgressDialog.setCancelable(false);  
									baseActivity.this.mProgressDialog.setButton("取消",  
											new DialogInterface.OnClickListener() {  
										public void onClick(DialogInterface dialog, int i) {  
											// Setting the flag stops the read loop after its
											// current read; down_file still closes the file and
											// sends message 2, which the handler then skips.
											downloadCanceled = true;
											dialog.dismiss();  
										}  
									});  
									baseActivity.this.mProgressDialog.show();  
									// Cleared before the thread starts, so a cancel from an
									// earlier attempt does not stop this download at once.
									downloadCanceled = false;
									new mprogressThread().start();   								  									
								} else {  
									new AlertDialog.Builder(baseActivity.this)  
									.setMessage("当前没有网络连接, 请稍后再试 ")  
									.setPositiveButton("确定",  
											new DialogInterface.OnClickListener() {  
										public void onClick(DialogInterface dialog, int which) {  
											dialog.dismiss();  
										}  
									}).show();  
								}  
							}  
						})  
						.setNegativeButton("忽略此版本",  
								new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int whichButton) {  
								dialog.dismiss();  
								// Stores the offered name, code and the current time as the
								// ignored version, which the handler's next check reads as the
								// stored defaults.
								SharedPreferences.Editor editor = versionSharedPreferences.edit();  
								editor.putString("versionNowName", Nversion_name);  
								editor.putInt("versionNowCode", Nversion_code);  
								editor.putLong("versionUpdateDateMilis", System.currentTimeMillis());  
								editor.commit();  
								}  
						}).show();  
					}				 			
				}
				super.handleMessage(msg);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("getpackagemanager error", "NameNotFoundException");
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e("检查更新返回的json解析错误", "检查更新返回的json解析错误");
				e.printStackTrace();
			}  
		}  
	}

	/** 
	 * 是否需要更新
	 */  
	private boolean NeedUpdate(int NversionCode, int OversionCode, int versionCode, long LastUpdateTime) { 
		// Returns true only when the server's code is greater than both the installed code and the
		// stored ignored code; equal codes never trigger an update.
		if (versionCode<NversionCode)   {
			if(OversionCode<NversionCode){
				return true;
			}			
		}
		return false;
	}
    
    /**
     * 下载apk
     **/
    private void down_file(String url, String path) throws IOException{  
    	// Example: ".../files/app.apk" gives "app.apk"; a URL ending in "/" gives an empty name.
    	filename = url.substring(url.lastIndexOf("/") + 1);
        URL myURL = new URL(url);    
        URLConnection conn = myURL.openConnection();    
        conn.connect();    
        InputStream is = conn.getInputStream();    
        this.fileSize = conn.getContentLength();//根据响应获取文件大小    
        // This guarantees fileSize > 0 before message 0 is sent, so the percentage division in
        // downloadHandler never divides by zero. The RuntimeException reaches the outer catch in
        // mprogressThread, which reports it through sendError.
        if (this.fileSize <= 0) throw new RuntimeException("无法获知文件大小 ");    
        if (is == null) throw new RuntimeException("网络输入流为空");   
        FileOutputStream fos = new FileOutputStream(path + filename);    
        byte[] buf = new byte[1024];    
        downLoadFileSize = 0;    
        // Message 0 tells the handler to set the dialog's maximum before any progress arrives.
        sendMsg(0);    
        // Reads 1 KB chunks until the end of the stream (-1) or until the user cancels, sending a
        // progress message after each chunk.
        while (!downloadCanceled) {    
            int numread = is.read(buf);    
            if (numread == -1){    
                break;    
            }    
            fos.write(buf, 0, numread);    
            downLoadFileSize += numread;    
            //下载进度 
            sendMsg(1);
        }    
        fos.close();
        // Sent both after a full download and after a cancel; the handler tells the two apart by
        // downloadCanceled.
        sendMsg(2);    
        try {    
            is.close();    
        } catch (Exception ex) {    
            Log.e("tag", "error: " + ex.getMessage(), ex);    
        }    
    }
    
    /**
     * Message codes understood by downloadHandler: 0 start, 1 progress, 2 finished, -1 error.
     */
    private void sendMsg(int flag) 
	{
		Message msg = new Message();
		msg.what = flag;
		downloadhandler.sendMessage(msg);
	}
    
    /**
     * The error text travels in the message's data bundle under the key "error", where case -1 of
     * downloadHandler reads it.
     */
    private void sendError(Exception e) 
	{
		Message msg = downloadhandler.obtainMessage(-1);
		msg.getData().putString("error", "下载失败: " + e.getMessage());
		downloadhandler.sendMessage(msg);
	}
    
    class mprogressThread extends Thread { 
    	public void run() {  	
            try {  
		        Looper.prepare();  
		        Looper looper = Looper.getMainLooper();  
		        // Assigned before down_file because sendMsg and sendError post through this
		        // handler.
		        downloadhandler = new downloadHandler(looper);  
		        
				    try {  
				        down_file(apkDownloadURL,SAVEPATH);  
				    } catch (ClientProtocolException e) {  
				        e.printStackTrace();  
				        sendError(e);
				    } catch (IOException e) {  
				        e.printStackTrace();  
				        sendError(e);
				    }  
					 
            } catch (Exception e) {  
                // Catches what the inner clauses do not, such as the RuntimeExceptions from
                // down_file for an unknown size or a null stream.
                e.printStackTrace();  
                sendError(e);
            }  
    	}
    }
    class downloadHandler extends Handler {  

        public downloadHandler(Looper looper) {  
            super(looper);  
        }
    	
		/**
		 * Runs on the main thread because the handler was built on the main looper, so it may
		 * touch the progress dialog.
		 */
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) // 工具类检测此线程是否被中断线程。
			{
				switch (msg.what) {
				// Case 0 has no break and falls into case 1, so the first message sets the maximum
				// and then shows 0%.
				case 0:
					mProgressDialog.setMax(fileSize);
				case 1:
					mProgressDialog.setProgress(downLoadFileSize);
					// Example: 512000 of 2048000 bytes read gives 512000 * 100 / 2048000 = 25,
					// shown as "已完成: 25%".
					int result = downLoadFileSize * 100 / fileSize;
					mProgressDialog.setMessage("已完成: " + result + "%");
					break;
				case 2:
					mProgressDialog.dismiss(); // 结束掉进度条对话框
					// The dialog is closed either way, but a canceled download gets no toast and
					// no installer.
					if (downloadCanceled) break;
					Toast.makeText(getApplicationContext(),
							"文件下载完成, 目录: " + SAVEPATH + filename,
							Toast.LENGTH_LONG).show();
					// Opens the saved file with the APK MIME type so the system package installer
					// handles it.
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					intent.setDataAndType(Uri.fromFile(new File(SAVEPATH + filename)),"application/vnd.android.package-archive");  
					startActivity(intent);
					break;
				case -1:
					mProgressDialog.dismiss();
					String error = msg.getData().getString("error");
					Toast.makeText(getApplicationContext(), error,
							Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		}
    }
	
	/**
	 * 判断网络连接是否已开
	 * true 已打开 false 未打开
	 * */
	public static boolean isNetworkConnected(Context context){
		// Returns false for a null context or when there is no active network; otherwise it
		// reports whether that network is available.
		if (context != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null){
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	 /**
     * 判断wifi 是否打开
     */
    public static boolean isWifiConnected(Context context) {
       // Same pattern as isNetworkConnected, but it asks specifically about the Wi-Fi network
       // type.
       if (context != null) {
           ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                   .getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                   .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
           if (mWiFiNetworkInfo != null) {
               return mWiFiNetworkInfo.isAvailable();
           }
       }
       return false;
    }
    /**
     * 判断移动数据是否打开
     */
    public boolean isMobileConnected(Context context) {
       // Same as isWifiConnected, but for the mobile data network; unlike the others it is an
       // instance method.
       if (context != null) {
           ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                   .getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo mMobileNetworkInfo = mConnectivityManager
                   .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
           if (mMobileNetworkInfo != null) {
               return mMobileNetworkInfo.isAvailable();
           }
       }
       return false;
    }
	
	/**
	 * 判断Service是否正在运行
	 * true 已打开 false 未打开
	 * */
	private boolean serviceIsWorking(String classNameString){
		ActivityManager mActivityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 30 running services and matches on the full class name, so the
		// caller must pass the fully qualified name.
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(30);
		for (int i = 0; i < mServiceList.size(); i++) {
			if (mServiceList.get(i).service.getClassName().toString().equals(classNameString)) {
				return true;
			}
		}
		return false;
	}
	
	// 设置默认界面
	private void setDefaultFragment() {
		// Uses replace rather than add, so whatever occupies the content area is swapped out.
		FragmentManager fm_content = getFragmentManager();
		FragmentTransaction transaction_content = fm_content.beginTransaction();
		
		contentOfGatewayAuthentication = new gatewayAuthenticationFragment();
		transaction_content.replace(R.id.id_content, contentOfGatewayAuthentication);
		transaction_content.commit();
		presentIndex = R.id.id_linearlayout_gateway;
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm_content = this.getFragmentManager();
		FragmentTransaction transaction_content = fm_content
				.beginTransaction();
		// Each tab replaces the content only when it is not already the current page; a repeat
		// click or an unknown id commits an empty transaction.
		switch (v.getId()) {
		case R.id.id_linearlayout_gateway:
			if (presentIndex != R.id.id_linearlayout_gateway) {
				presentIndex = R.id.id_linearlayout_gateway;
				if (contentOfGatewayAuthentication == null) {
					contentOfGatewayAuthentication = new gatewayAuthenticationFragment();
				}
				transaction_content.replace(R.id.id_content,
						contentOfGatewayAuthentication);
			}
			break;
		case R.id.id_linearlayout_syllabus:
			if (presentIndex != R.id.id_linearlayout_syllabus) {
				presentIndex = R.id.id_linearlayout_syllabus;
				if (contentOfSyllabus == null) {
					contentOfSyllabus = new syllabusFragment();
				}
				transaction_content.replace(R.id.id_content, contentOfSyllabus);
			}
			break;
		case R.id.id_linearlayout_campus:
			if (presentIndex != R.id.id_linearlayout_campus) {
				presentIndex = R.id.id_linearlayout_campus;
				if (contentOfNotice == null) {
					contentOfNotice = new campusFragment();
				}
				transaction_content.replace(R.id.id_content, contentOfNotice);
			}
			break;
		case R.id.id_linearlayout_mine:
			if (presentIndex != R.id.id_linearlayout_mine) {
				presentIndex = R.id.id_linearlayout_mine;
				if (contentOfMine == null) {
					contentOfMine = new mineFragment();
				}
				transaction_content.replace(R.id.id_content, contentOfMine);
			}
			break;
		default:
			break;
		}
		transaction_content.commit();
		
	}
	
	// 监听各内部fragment的点击事件
	@Override
	public void onMineSelected(int id) {
		// presentIndex is set to the id of the user, feedback or about-us layout, which
		// onBackPressed uses to choose the page to return to. An unrecognized id replaces nothing.
		FragmentManager fm_content = this.getFragmentManager();
		FragmentTransaction transaction_content = fm_content
				.beginTransaction();
		switch(id){
		case R.id.id_row_me:
			presentIndex = R.id.id_linearlayout_user;
			if (contentOfUser == null) {
				contentOfUser = new userFragment();
			}
			transaction_content.replace(R.id.id_content, contentOfUser);
			break;
		case R.id.id_feedback:
			presentIndex = R.id.id_linearlayout_feedback;
			if (contentOfFeedback == null) {
				contentOfFeedback = new feedbackFragment();
			}
			transaction_content.replace(R.id.id_content, contentOfFeedback);
			break;
		case R.id.id_aboutus:
			presentIndex = R.id.id_linearlayout_aboutus;
			if (contentOfAboutus == null) {
				contentOfAboutus = new aboutUsFragment();
			}
			transaction_content.replace(R.id.id_content, contentOfAboutus);
			break;
		}		
		transaction_content.commit();		
	}
	
	@Override
	public void onUserSelected(int id) {
		// Each of the four profile fields opens a new modifyFragment from newInstance carrying
		// that field's id. The back-button id returns to the "mine" page, and any other id always
		// builds a fresh userFragment.
		FragmentManager fm_content = this.getFragmentManager();
		FragmentTransaction transaction_content = fm_content
				.beginTransaction();
		switch(id){
		case R.id.id_autograph:
			presentIndex = R.id.id_linearlayout_modify;
			if (contentOfModify == null) {
				contentOfModify = new modifyFragment();
			}
			transaction_content.replace(R.id.id_content, modifyFragment.newInstance(R.id.id_autograph));
			break;
		case R.id.id_college:
			presentIndex = R.id.id_linearlayout_modify;
			if (contentOfModify == null) {
				contentOfModify = new modifyFragment();
			}
			transaction_content.replace(R.id.id_content, modifyFragment.newInstance(R.id.id_college));
			break;
		case R.id.id_name:
			presentIndex = R.id.id_linearlayout_modify;
			if (contentOfModify == null) {
				contentOfModify = new modifyFragment();
			}
			transaction_content.replace(R.id.id_content, modifyFragment.newInstance(R.id.id_name));
			break;
		case R.id.id_timeofenrollment:
			presentIndex = R.id.id_linearlayout_modify;
			if (contentOfModify == null) {
				contentOfModify = new modifyFragment();
			}
			transaction_content.replace(R.id.id_content, modifyFragment.newInstance(R.id.id_timeofenrollment));
			break;
		case R.id.id_image_backButton:
			presentIndex = R.id.id_linearlayout_mine;
			if (contentOfMine == null) {
				contentOfMine = new mineFragment();
			}
			transaction_content.replace(R.id.id_content, contentOfMine);
			break;
		
		default:
			presentIndex = R.id.id_linearlayout_user;
			contentOfUser = new userFragment();
			transaction_content.replace(R.id.id_content, contentOfUser);
			break;
		}		
		
		transaction_content.commit();		
	}
	
	/**
	 * Called when the modify page finishes or back is pressed there; it returns to the cached user
	 * page.
	 */
	@Override
	public void onModifySelected() {
		presentIndex = R.id.id_linearlayout_user;
		if (contentOfUser == null) {
			contentOfUser = new userFragment();
		}
		FragmentTransaction transaction_content = this.getFragmentManager().beginTransaction();
		transaction_content.replace(R.id.id_content, contentOfUser);
		transaction_content.commit();	
	}

	/**
	 * Returns from the feedback page to the "mine" page; onBackPressed also uses it for the
	 * about-us page.
	 */
	@Override
	public void onFeedbackSelected() {
		presentIndex = R.id.id_linearlayout_mine;
		if (contentOfMine == null) {
			contentOfMine = new mineFragment();
		}
		FragmentTransaction transaction_content = this.getFragmentManager().beginTransaction();
		transaction_content.replace(R.id.id_content, contentOfMine);
		transaction_content.commit();
	}

	/**
	 * Same return to the "mine" page as onFeedbackSelected, triggered from the about-us page.
	 */
	@Override
	public void onAboutusSelected() {
		presentIndex = R.id.id_linearlayout_mine;
		if (contentOfMine == null) {
			contentOfMine = new mineFragment();
		}
		FragmentTransaction transaction_content = this.getFragmentManager().beginTransaction();
		transaction_content.replace(R.id.id_content, contentOfMine);
		transaction_content.commit();
	}

	
	
	@Override
	public void onBackPressed() {
		// Back steps up one level: modify goes to user, user goes to mine, and feedback or
		// about-us goes to mine. A tab page falls through to the default behaviour, which finishes
		// the activity.
		if (presentIndex == R.id.id_linearlayout_modify) {
			onModifySelected();
		} else if (presentIndex == R.id.id_linearlayout_user) {
			onUserSelected(R.id.id_image_backButton);
		} else if(presentIndex == R.id.id_linearlayout_feedback||presentIndex == R.id.id_linearlayout_aboutus){
			onFeedbackSelected();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Thin wrappers over the Apache HTTP client. Each call builds its own client and returns the
	 * response body as a UTF-8 string, or an empty string on failure.
	 */
	public class PostToServer {  
		
		/**
		 * The list's pairs are form-encoded in UTF-8. The body is returned only for status 200;
		 * any other status or any exception yields "". The connection manager is shut down only
		 * when execute completes without throwing.
		 */
		public String uploadMessage(List msg,String servletName){  
			String strResult = "";					 
            HttpPost httprequest = new HttpPost(servletName);  
            
            try {                	                 	
            	httprequest.setEntity(new UrlEncodedFormEntity(msg, HTTP.UTF_8)); 
            	DefaultHttpClient httpClient = new DefaultHttpClient();
            	HttpResponse httpResponse = httpClient.execute(httprequest);                
                if (httpResponse.getStatusLine().getStatusCode() == 200) { 
                	strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
                }	                
                httpClient.getConnectionManager().shutdown();
                   
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
            return strResult;  
        }  
		/**
		 * GET counterpart with no body; it follows the same rule of returning the 200 body or "".
		 */
		public String uploadMessage_get(String servletName){  
			String strResult = "";					 
            HttpGet httprequest = new HttpGet(servletName);  
            
            try {  			 	
            	                	
            	HttpResponse httpResponse = new DefaultHttpClient().execute(httprequest);                
                if (httpResponse.getStatusLine().getStatusCode() == 200) { 
                	strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
                }	                
                   
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
            return strResult;  
        }        
    }  	
}
