/*
 * Logs a user into a remote course system and fetches their timetable. On view creation a
 * background thread downloads the captcha image through the shared httpClient and keeps its
 * JSESSIONID cookie in a field; pressing save starts ThreadOfLogin, which posts the credentials
 * with that cookie, loads the selected-course page and forwards its HTML to two other endpoints.
 * Each outcome travels back as a Message whose arg1 is 1, 2 or 3 to resultHandler on the main
 * looper, which dismisses the progress dialog, stores data through userInformation on success and
 * closes the activity. The captcha must be fetched before login so the session cookie exists.
 */
package com.example.buaahelper.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.example.buaahelper.Information.userInformation;
import com.example.buaahelper.R;
import com.example.buaahelper.Tools.generalClass;
import com.example.buaahelper.Tools.toast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class masterLoginFragment extends Fragment{
	private EditText editTextOfAccount;
	private EditText editTextOfKey;
	private String urlOfImage = "http://gsmis.graduate.buaa.edu.cn/gsmis/Image.do";
	/**
	 * Session cookie captured while loading the captcha; while null, login requests go out without
	 * the explicit Cookie header.
	 */
	private Cookie JSESSIONID = null;
    private ImageView imageViewOfSecurityCode;
    private Button buttonOfSave;
    private EditText editTextOfSecurityCode;
    private View view;
    private NumberPicker numberPickerOfTerm;
    private Thread threadOfSecurityCode;
    private ProgressDialog dialog;
    private ThreadOfLogin threadoflogin;
    
    // 使用单实例
	private HttpClient httpClient = new DefaultHttpClient();
    
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// 获取相关视图控件
		view = inflater.inflate(R.layout.fragment_of_login_master, container, false);
		
		editTextOfAccount = (EditText) view.findViewById(R.id.id_edittext_account);
		editTextOfKey = (EditText) view.findViewById(R.id.id_edittext_key);
	    buttonOfSave = (Button) view.findViewById(R.id.id_button_save);
	    editTextOfSecurityCode = (EditText) view.findViewById(R.id.id_edittext_securitycode);
	    imageViewOfSecurityCode = (ImageView) view.findViewById(R.id.id_imageview_securitycode);
	    numberPickerOfTerm = (NumberPicker) view.findViewById(R.id.id_numberpicker_term);
	    numberPickerOfTerm.setDividerDrawable(new ColorDrawable(Color.argb(255, 113, 181, 194)));
	    
	    // Picker indexes 0 and 1 map to these two labels; the index, not the label, is what gets
	    // stored and later decides the request values.
	    String[] term = new String[] {"2014-2015  2","2015-2016  1"};        
		numberPickerOfTerm.setDisplayedValues(term);
		numberPickerOfTerm.setMinValue(0);
		numberPickerOfTerm.setMaxValue(term.length - 1);
		numberPickerOfTerm.setValue(1);
		numberPickerOfTerm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
        userInformation ui = new userInformation();
        String[] array = ui.getUserIdAndKeyOfJiaoWu();
        // Saved values are restored only when all three are present; the third is the stored
        // picker index and goes through Integer.valueOf, so it must be a decimal number string.
        if(array != null) { 
        	if(array[0] != null && array[1] != null && array[2] != null) {
			    editTextOfAccount.setText(array[0]);
			    editTextOfKey.setText(array[1]);
			    numberPickerOfTerm.setValue(Integer.valueOf(array[2]));
			}
        }
        
	    buttonOfSave.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String tempOfAccount =  editTextOfAccount.getText().toString();
				String tempOfKey = editTextOfKey.getText().toString();
				String tempOfSecurityCode = editTextOfSecurityCode.getText().toString();
				
				// Checks run in order, account and password first, then the captcha; only when all
				// three are non-empty is a login thread started.
				if(!tempOfAccount.isEmpty() && !tempOfKey.isEmpty()) {
					if(!tempOfSecurityCode.isEmpty()) {
						
						// 加载一个无进度条的dialog，旋转的小蓝色的图标
						dialog = new ProgressDialog(getActivity());
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setMessage("正在获取课表");
						// Not cancelable, so the screen stays blocked until resultHandler
						// dismisses the dialog for one of the result codes.
						dialog.setCancelable(false);
						dialog.setIndeterminate(false);
						dialog.show();

						threadoflogin = new ThreadOfLogin();
						threadoflogin.start();
					}
					else {
						
						// 显示“请输入验证码”toast
						toast.showToast(getActivity(), "请输入验证码");
					}
				}
				else {
					
					// 显示“请输入账号和密码”toast
					toast.showToast(getActivity(), "请输入账号和密码");
				}
			}
		});
        
        // 获取图片验证码
        getSecurityCodeImage();
		return view;
	}

	// 获取图形验证码，这里必须用子线程去网络里面获取图形验证码，不能放在主线程里面
	private void getSecurityCodeImage() {
		// returnBitMap runs on this thread; the bitmap, null on failure, reaches the main thread
		// in msg.obj.
		threadOfSecurityCode = new Thread() {
        	public void run() {
        		Message msg = Message.obtain();
        		msg.obj = returnBitMap();
        		
        		// 交给主线程显示验证码图片
        		Looper looper = Looper.getMainLooper();
        		Handler handler = new HandlerOfSecurityCode(looper);
        		handler.sendMessage(msg);
        	}
		};
		threadOfSecurityCode.start();
	}
	
	/**
	 * Uses the shared client, so its cookie store now holds the session the login must reuse. The
	 * first JSESSIONID found is kept; if none exists the field keeps its previous value. An
	 * IOException is logged and null is returned, which clears the image view.
	 */
	public Bitmap returnBitMap() {
		Bitmap bitmap = null;
		try {
			HttpGet get = new HttpGet(urlOfImage);
			HttpResponse response = httpClient.execute(get);
		    InputStream is = response.getEntity().getContent();
		    @SuppressWarnings("unchecked")
			List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
		    if (cookies.isEmpty()) {
		        System.out.println("Cookies为空");
		    } else {
		        for (int i = 0; i < cookies.size(); i++) {	
		            if (cookies.get(i).getName().equals("JSESSIONID")) {
		            	JSESSIONID = cookies.get(i);
		                break;
		            }
		        }
		    }
		    // Cookies are available once execute returns, so the scan above can run before the
		    // body is decoded.
		    bitmap = BitmapFactory.decodeStream(is);
		    is.close();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }	
		return bitmap;
	}
	
	@Override
	public void onDestroy() {
		// Interrupts background threads still running when the fragment goes; a result arriving
		// after the activity is gone is dropped by the getActivity check in resultHandler.
		if(threadOfSecurityCode != null) {
			if(threadOfSecurityCode.isAlive()) {
				threadOfSecurityCode.interrupt();
			}
		}
		if(threadoflogin != null) {
			if(threadoflogin.isAlive()) {
				threadoflogin.interrupt();
			}
		}
		super.onDestroy();
	}

	/**
	 * Field initializers run when the thread is constructed in onClick on the main thread, so
	 * account, password and captcha are captured at the moment save is pressed.
	 */
	class ThreadOfLogin extends Thread {
		// 账号，密码和验证码
        String tempOfAccount = editTextOfAccount.getText().toString();
		String tempOfKey = editTextOfKey.getText().toString();
		String tempOfSecurityCode = editTextOfSecurityCode.getText().toString();
		
		// urls
		private String netURL = "http://gsmis.graduate.buaa.edu.cn/gsmis/indexAction.do";
		private String netURL1 = "http://gsmis.graduate.buaa.edu.cn/gsmis/toModule.do?prefix=/py&page=/pySelectCourses.do?do=xsXuanKe";
		private String netURL2 = "http://gsmis.graduate.buaa.edu.cn/gsmis/py/pyYiXuanKeCheng.do";
		private String teurl="http://203.0.113.10:25612/getycla";
		private String teurl2="http://203.0.113.10:25612/getysc";
		public CookieManager cookieManager = null;
		
		// 字符串转换
		public String inputStreamToString_GBK (InputStream in) throws IOException {
		    // Decodes the whole reply as GBK and appends a newline after every line, including the
		    // last.
		    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"gbk"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null)
		        sb.append(line + "\n");
		    return sb.toString();
		}
		/**
		 * Same as the GBK reader, for the UTF-8 replies of the two forwarding endpoints.
		 */
		public String inputStreamToString_UTF8 (InputStream in) throws IOException {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null)
		        sb.append(line + "\n");
		    return sb.toString();
		}

		/**
		 * Result codes: 1 carries the course JSON string, 2 a wrong account or password, 3 a
		 * captcha error or network failure; the server-reported errors 2 and 3 also trigger a new
		 * captcha download for the retry.
		 */
		public void run() {
			try {
				// 核实账号，密码和验证码
				List <BasicNameValuePair> parameterList = new ArrayList <BasicNameValuePair>();
				parameterList.add(new BasicNameValuePair("id", tempOfAccount));
				parameterList.add(new BasicNameValuePair("password", tempOfKey));
				parameterList.add(new BasicNameValuePair("checkcode", tempOfSecurityCode));
				HttpEntity requestHttpEntity = new UrlEncodedFormEntity(parameterList);
				
				HttpPost httpPost = new HttpPost(netURL);		
				httpPost.setEntity(requestHttpEntity);
				// The captcha session cookie is set explicitly so the login request carries the
				// same session as the captcha request.
				if (JSESSIONID != null) httpPost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID.getValue());
				
				HttpResponse result;
				String temp;
				result = httpClient.execute(httpPost);
				temp = inputStreamToString_GBK(result.getEntity().getContent());
				
				// 如果核实结果返回的有错误信息，提示用户
				if(temp.contains("没有该用户或者密码错误")) {
					Message msg = Message.obtain();
					msg.arg1 = 2;
					msg.obj = "没有该用户或者密码错误";
					Looper looper = Looper.getMainLooper();
					Handler handler = new resultHandler(looper);
					handler.sendMessage(msg);
					
					// 重新获取验证码
					getSecurityCodeImage();				
				}
				else if(temp.contains("验证码输入错误")) {
					Message msg = Message.obtain();
					msg.arg1 = 3;
					msg.obj = "验证码输入错误";
					Looper looper = Looper.getMainLooper();
					Handler handler = new resultHandler(looper);
					handler.sendMessage(msg);
					
					// 重新获取验证码
					getSecurityCodeImage();				
				}
				else {
					// 获取选课页面
					HttpGet httpGet1 = new HttpGet(netURL1);
					// The selection page is requested and its body thrown away before the course
					// list is read.
					if (JSESSIONID != null) httpGet1.setHeader("Cookie", "JSESSIONID=" + JSESSIONID.getValue());
					result = httpClient.execute(httpGet1);	
					result.getEntity().consumeContent(); // 释放连接，才能用同一个httpClient发下一个请求
					
					// 获取已选课列表
					HttpGet httpGet = new HttpGet(netURL2);
					if (JSESSIONID != null) httpGet.setHeader("Cookie", "JSESSIONID=" + JSESSIONID.getValue());
					result = httpClient.execute(httpGet);
					temp = inputStreamToString_GBK(result.getEntity().getContent());
					String html = new String(temp.getBytes("UTF-8"));			
		
					// 获取课程数据,post数据
					List <BasicNameValuePair> lb = new ArrayList <BasicNameValuePair> ();
					
					// The same course-list HTML goes to two endpoints; the first reply becomes the
					// result message, the second is only stored.
					lb.add(new BasicNameValuePair("html", html));					
					// The picker is read here on the background thread: index 0 sends xq 2 and
					// index 1 sends xq 1, with the same year value for both.
					if(numberPickerOfTerm.getValue() == 0) {
						lb.add(new BasicNameValuePair("year", "2015"));
						lb.add(new BasicNameValuePair("xq", "2"));
					} else {
						lb.add(new BasicNameValuePair("year", "2015"));
						lb.add(new BasicNameValuePair("xq", "1"));
					}
					// de is characters 4 and 5 of the account, e.g. account AB12CD34 gives CD, so
					// the account needs at least six characters.
					lb.add(new BasicNameValuePair("de", tempOfAccount.substring(4, 6)));
					HttpPost httpPost1 = new HttpPost(teurl);
					HttpEntity requestHttpEntity1 = new UrlEncodedFormEntity(lb, "utf-8");
					httpPost1.setEntity(requestHttpEntity1);
					result = httpClient.execute(httpPost1);
					temp = inputStreamToString_UTF8(result.getEntity().getContent());
										
					// Get已选上的课
					List <BasicNameValuePair> lb2 = new ArrayList <BasicNameValuePair> ();
					HttpPost httpPost7 = new HttpPost(teurl2);
					lb2.add(new BasicNameValuePair("html", html));
					HttpEntity requestHttpEntity7 = new UrlEncodedFormEntity(lb2, "utf-8");
					httpPost7.setEntity(requestHttpEntity7);
					result = httpClient.execute(httpPost7);
					
					String temp7 = inputStreamToString_UTF8(result.getEntity().getContent());
					// The second reply is saved through setTempOfGrade only when it contains the
					// text success; otherwise nothing is stored and the flow continues.
					if(!temp7.isEmpty()) {
						if(temp7.contains("success")) {
							userInformation ui = new userInformation();
							ui.setTempOfGrade(temp7);
						}
					}
					
					Message msg = Message.obtain();
					msg.arg1 = 1;
					// msg.obj is the reply from the first forwarding endpoint, not the one just
					// checked.
					msg.obj = temp;
					Looper looper = Looper.getMainLooper();
					Handler handler = new resultHandler(looper);
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				// ClientProtocolException is also an IOException; both send code 3 with a network
				// message, which dismisses the dialog and clears the captcha field but fetches no
				// new captcha.
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.arg1 = 3;
				msg.obj = "获取课表失败，请检查网络";
				new resultHandler(Looper.getMainLooper()).sendMessage(msg);
		 	} catch (IOException e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.arg1 = 3;
				msg.obj = "获取课表失败，请检查网络";
				new resultHandler(Looper.getMainLooper()).sendMessage(msg);
			}
		}
	}

	private class HandlerOfSecurityCode extends Handler {

		public HandlerOfSecurityCode(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null bitmap from a failed fetch clears the image; the fetch thread is then
			// interrupted if it is still finishing after posting.
			imageViewOfSecurityCode.setImageBitmap((Bitmap) msg.obj);
			if(threadOfSecurityCode != null) {
				if(threadOfSecurityCode.isAlive()) {
					threadOfSecurityCode.interrupt();
				}
			}
		}
		
	};

	private class resultHandler extends Handler {
		
		public resultHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) { // 已离开登录页
				return;
			}
			switch(msg.arg1) {
			case 1:
				Gson gson1 = new Gson();
				generalClass.classOfReturn login_return = null;
				try {
					// A reply that is not valid JSON leaves login_return null and is handled as a
					// failure below.
					login_return = gson1.fromJson((String)msg.obj, generalClass.classOfReturn.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (login_return == null) { // 返回的不是课表数据
					dialog.dismiss();
					toast.showToast(getActivity(), "获取课表失败");
				}
				else if (login_return.state.equalsIgnoreCase("success")) {				
					if (login_return.data!=null) {
						toast.showToast(getActivity(), "课表获取成功~");
						
						userInformation ui = new userInformation();
						ui.setUserIdAndKeyOfJiaoWu(editTextOfAccount.getText().toString(), editTextOfKey.getText().toString(), Integer.toString(numberPickerOfTerm.getValue()));
						ui = new userInformation();
						ui.setTempOfClass((String)msg.obj);
						
						dialog.dismiss();
						getActivity().finish();	//退出当前页面
					}
					else {
						dialog.dismiss();
						toast.showToast(getActivity(), "亲，你的课表为空哦~");
					}
					getActivity().finish();	//退出当前页面
				}
				else {
					dialog.dismiss();
					// Any other state shows the server's message field and leaves the form open
					// for another try.
					toast.showToast(getActivity(), "message:"+login_return.message);
				}
				break;
			case 2:
				// A wrong account or password clears both the password and captcha fields; code 3
				// clears only the captcha.
				editTextOfKey.setText("");
				editTextOfSecurityCode.setText("");
				dialog.dismiss();
				toast.showToast(getActivity(), (String)msg.obj);
				break;
				
			case 3:
				editTextOfSecurityCode.setText("");
				dialog.dismiss();
				toast.showToast(getActivity(), (String)msg.obj);
				break;
			}
		}
	};
    
}
