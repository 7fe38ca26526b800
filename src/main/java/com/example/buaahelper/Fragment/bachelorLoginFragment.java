/*
 * Signs a student in through the single sign-on page, then fetches the timetable and grades for
 * the chosen term from the academic system. The save button starts ThreadOfLogin_Bachelor, which
 * reads the login page and sends its HTML to a parsing service to get the lt and execution tokens.
 * It then posts the credentials with those tokens and reuses the session cookies to query the
 * timetable and grades, and another service parses each one. The thread reports back to the main
 * thread through msgHandler with code 1 for progress, 2 for success and 3 for failure. On success
 * the handler saves the account and timetable and then closes the activity.
 */
package com.example.buaahelper.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.example.buaahelper.Information.userInformation;
import com.example.buaahelper.R;
import com.example.buaahelper.Tools.toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class bachelorLoginFragment extends Fragment{

	private View view;//当前View
	private String username;//教务的用户名
	private String password;//教务的密码
	private Button buttonOfSave;//保存按钮
	private EditText editTextOfAccount;//账户的编辑框
	private EditText editTextOfKey;//密码的编辑框
	private NumberPicker numberPickerOfTerm;//学年学期的numberpicker
	private ProgressDialog dialog;//进度条
	private ThreadOfLogin_Bachelor threadoflogin_bachelor;//登陆教务系统的线程
	/**
	 * One client is shared by every request of a thread and by every thread this fragment starts,
	 * so its cookie store carries session cookies from one request to the next.
	 */
	private HttpClient httpClient=new DefaultHttpClient();//httpClient客户端
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_of_login_bachelor, container, false);
		
		editTextOfAccount=(EditText)view.findViewById(R.id.id_edittext_account);
		editTextOfKey=(EditText)view.findViewById(R.id.id_edittext_key);
		buttonOfSave=(Button)view.findViewById(R.id.id_button_save);
		numberPickerOfTerm=(NumberPicker)view.findViewById(R.id.id_numberpicker_term);
		
		//初始化学年学期的显示
		final String[] term=new String[]{"2014-2015  2","2015-2016  1"};
		// The displayed labels are indexed by the picker value, so the min of 0 and max of
		// length-1 must match the array; a value of 1 selects the second term by default.
		numberPickerOfTerm.setDisplayedValues(term);//设置值
		numberPickerOfTerm.setMinValue(0);
		numberPickerOfTerm.setMaxValue(term.length-1);
		numberPickerOfTerm.setValue(1);
		// Blocking focus on the child views stops the user typing into the picker, so only
		// scrolling changes the term.
		numberPickerOfTerm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//不改变值
		
		//控件的初始化,通过获取存档
		userInformation userinformation=new userInformation();
		// The saved record is account, password and term index, and all three must be non-null
		// before any of them is restored.
		String[] tempIdAndKeyOfJiaoWu=userinformation.getUserIdAndKeyOfJiaoWu();
		if(tempIdAndKeyOfJiaoWu!=null&&tempIdAndKeyOfJiaoWu[0]!=null&&tempIdAndKeyOfJiaoWu[1]!=null&&tempIdAndKeyOfJiaoWu[2]!=null){
			editTextOfAccount.setText(tempIdAndKeyOfJiaoWu[0]);//设置学号
			editTextOfKey.setText(tempIdAndKeyOfJiaoWu[1]);//设置密码
			// The handler saves the index with Integer.toString, and this parses it back; a
			// non-numeric value would throw NumberFormatException.
			numberPickerOfTerm.setValue(Integer.valueOf(tempIdAndKeyOfJiaoWu[2]));//设置学年
		}
		
		//保存按钮的监听事件
		buttonOfSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username=editTextOfAccount.getText().toString();//获取学号
				password=editTextOfKey.getText().toString();//获取密码
				// If either field is empty, a toast is shown and no thread or dialog is started.
				if(!username.isEmpty()&&!password.isEmpty()){
					dialog=new ProgressDialog(getActivity());//设置进度条
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage("正在获取课表");
					// The dialog can't be cancelled, so it stays until the handler dismisses it on
					// code 2 or 3.
					dialog.setCancelable(false);
					dialog.setIndeterminate(false);
					dialog.show();
					// Each click makes a new thread, and only the latest one is kept for onDestroy
					// to interrupt.
					threadoflogin_bachelor=new ThreadOfLogin_Bachelor();//开启线程
					threadoflogin_bachelor.start();
				}else {
					toast.showToast(getActivity(), "请输入账号和密码");
				}
			}
		});
		
		return view;
	}
	
	//用于线程间传递消息
	class msgHandler extends Handler
	{
		/**
		 * The thread passes the main looper, so handleMessage runs on the UI thread where views
		 * may be touched.
		 */
		public msgHandler(Looper looper){
			super(looper);
		}
		public void handleMessage(Message m){
			super.handleMessage(m);
			// A message can arrive after the fragment has left its activity, and returning here
			// keeps the handler from using a null activity.
			if(getActivity()==null){//已离开登录页
				return;
			}
			if(m.what==1){//进度的信息
				dialog.setMessage((String)m.obj);
			}
			// For code 2, obj is the timetable reply from the parsing service.
			if(m.what==2){//登陆成功的信息
				toast.showToast(getActivity(), "获取课表成功");
				String tempOfAccount=editTextOfAccount.getText().toString();
				String tempOfKey=editTextOfKey.getText().toString();
				//存档通过这个说明学号和密码都是真的，同时保存学年
				if(tempOfAccount!=null&&tempOfKey!=null){
					userInformation userinformation=new userInformation();
					// The term index is stored as a string and read back in onCreateView to
					// restore the picker.
					userinformation.setUserIdAndKeyOfJiaoWu(tempOfAccount, tempOfKey,Integer.toString(numberPickerOfTerm.getValue()));
				}
				userInformation userinformation=new userInformation();
				userinformation.setTempOfClass((String)m.obj);
				dialog.dismiss();
				// Finishing the host activity returns the user to the previous screen with the
				// timetable already stored.
				getActivity().finish();
			}
			if(m.what==3){//登陆失败的信息
				dialog.dismiss();
				toast.showToast(getActivity(), (String)m.obj);
				// On failure only the password is cleared, so the account can be reused for the
				// next try.
				editTextOfKey.setText("");//清空密码的编辑框
			}
		}
	}
	
	//登陆教务系统的线程
	class ThreadOfLogin_Bachelor extends Thread{
		/**
		 * This is the term code sent to the academic system, set from the picker at the start of
		 * run.
		 */
		private String xnxq;
		private String netURL = "https://sso.buaa.edu.cn/login";//统一认证的登录页
		private String netURL1= "https://sso.buaa.edu.cn/login";//登陆网址
		private String netURL2= "http://10.200.21.61:7001/ieas2.1/welcome";//提交服务器的网址
		private String netURL3= "http://10.200.21.61:7001/ieas2.1/kbcx/queryGrkb";//获取课表的网址
		private String netURL3_grade= "http://10.200.21.61:7001/ieas2.1/cjcx/queryQmcj";//获取成绩的网址
		private String teurl= "http://203.0.113.84:25612/getima";//解析统一认证存根的服务
		private String teurl1="http://203.0.113.84:25612/getcla";//解析课表的服务
		private String teurl1_grade="http://203.0.113.84:25612/getsc";//解析成绩的服务
		/**
		 * The JSESSIONID and route cookies from the login page are sent back with the credential
		 * post.
		 */
		private Cookie JSESSIONIDty=null;//获取的第一次的JSESSION
		private Cookie routety=null;//获取route
		/**
		 * This is the session cookie from the academic system's welcome page, used for the
		 * timetable and grade queries.
		 */
		private Cookie JSESSIONIDj=null;//提交服务器的JSESSION
		
		//将输入流变为字符串GBK编码方式
		private String inputStreamToString_GBK(InputStream in) throws IOException
		{
			String temp;
			String Result="";
			// The text is decoded as GBK; otherwise this works like the UTF-8 reader below.
			BufferedReader br=new BufferedReader(new InputStreamReader(in,"gbk"),8);
			while((temp=br.readLine())!=null){
				Result=Result+temp+"\n";
			}
			return Result;
		}
		
		//将输入流变为字符串UTF8编码方式
		private String inputStreamToString_UTF8(InputStream in) throws IOException
		{
			String temp;
			String Result="";
			// The reader uses an 8-char buffer. Each line is joined with "\n", so the result
			// always ends with a newline, even if the body didn't.
			BufferedReader br=new BufferedReader(new InputStreamReader(in,"utf-8"),8);							
			while((temp=br.readLine())!=null){
				Result=Result+temp+"\n";
			}
			return Result;
		}
		
		@Override
		public void run() {
			
			// Picker index 0 gives "2014-20152" and index 1 gives "2015-20161": the year range
			// with the term number appended and no spaces, unlike the displayed label.
			if(numberPickerOfTerm.getValue()==0){
				xnxq="2014-20152";
			}else{
				xnxq="2015-20161";
			}
			
			try {
				Looper looper=Looper.getMainLooper();//获取主线程的looper
				Message m;
				
				//访问统一认证的登录页
				m=Message.obtain();
				m.what=1;
				m.obj="正在准备进行统一认证";
				new msgHandler(looper).sendMessage(m);//用于线程中传递消息
				HttpGet get=new HttpGet(netURL);
				// Reading the whole body releases the connection, so the same client can send the
				// next request.
				HttpResponse response=httpClient.execute(get);
				InputStream in=response.getEntity().getContent();
				String result=inputStreamToString_UTF8(in);//获取string
				
				//获取cookie
				List<Cookie> cookies=((AbstractHttpClient)httpClient).getCookieStore().getCookies();
				// If no cookies were set, both cookie fields stay null and the credential post is
				// sent without Cookie headers.
				if(cookies.isEmpty()){//cookies为空先不处理
					System.out.println("Cookies为空");
				}else {
					for(int i=0;i<cookies.size();i++){
						if(cookies.get(i).getName().equals("JSESSIONID")){
							JSESSIONIDty=cookies.get(i);
						}else {
							if(cookies.get(i).getName().equals("route")){
								routety=cookies.get(i);
							}
						}
					}
				}
				
				//处理统一认证服务的存根
				m=Message.obtain();
				m.what=1;
				m.obj="正在解析统一认证的存根";
				new msgHandler(looper).sendMessage(m);//用于线程中传递消息
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				// The whole login page HTML goes to the parsing service as one form field named
				// content.
				params.add(new BasicNameValuePair("content", result));
				HttpEntity requestHttpEntity=new UrlEncodedFormEntity(params,"utf-8");
				HttpPost httpPost=new HttpPost(teurl);
				httpPost.setEntity(requestHttpEntity);
				response=httpClient.execute(httpPost);
				in=response.getEntity().getContent();
				String resultJson=inputStreamToString_UTF8(in);//获取json
				
				//开始进行登陆，逻辑是进行第一次登陆并且将获取的cookie得到JSESSION存放在第一次请求头的cookie中
				m=Message.obtain();
				m.what=1;
				m.obj="正在进行统一认证";
				new msgHandler(looper).sendMessage(m);//用于线程中传递消息
				// The reply must be a JSON object with lt and execution. A missing key throws
				// JSONException, which is reported as code 3.
				JSONObject js=(JSONObject)new JSONTokener(resultJson).nextValue();
				String lt=js.getString("lt");
				String execution=js.getString("execution");
				List<NameValuePair> params2=new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("username", username));
				params2.add(new BasicNameValuePair("password", password));
				params2.add(new BasicNameValuePair("lt", lt));
				params2.add(new BasicNameValuePair("execution", execution));
				params2.add(new BasicNameValuePair("_eventId", "submit"));
				params2.add(new BasicNameValuePair("submit", "登录"));
				HttpEntity requestHttpEntity2=new UrlEncodedFormEntity(params2,"utf-8");
				HttpPost httpPost2=new HttpPost(netURL1);
				//设置头的Cookie字段
				if(JSESSIONIDty!=null) httpPost2.addHeader("Cookie","JSESSIONID="+JSESSIONIDty.getValue());
				if(routety!=null) httpPost2.addHeader("Cookie", "route="+routety.getValue());
				httpPost2.setEntity(requestHttpEntity2);
				response=httpClient.execute(httpPost2);
				in=response.getEntity().getContent();
				String result2=inputStreamToString_UTF8(in);//获取post返回的实体内容
				
				//认证之后返回的网页内容与输入的用户名和密码有关，如果密码错误会需要重新输入密码
				int flag_success=0;
				// Success is detected only by the "success_phone" marker in the returned page; any
				// other page counts as wrong credentials.
				if(result2.contains("\"success_phone\"")){//登陆成功
					m=Message.obtain();
					m.what=1;
					m.obj="正在教务登录";
					new msgHandler(looper).sendMessage(m);//用于线程中传递消息
				}else {//登陆失败
					m=Message.obtain();
					m.what=3;
					m.obj="连接统一认证错误（请检查用户名和密码）";
					new msgHandler(looper).sendMessage(m);//用于线程中传递消息
					// Flag 1 skips every later request, and the handler has already been told
					// about the failure with code 3.
					flag_success=1;//登陆失败
				}
				
				//可用状态登陆服务器
				if(flag_success==0){
					//进行第一次登陆服务器
					HttpGet get3=new HttpGet(netURL2);
					if(JSESSIONIDty!=null) get3.addHeader("Cookie", "JSESSIONID="+JSESSIONIDty.getValue());
					if(routety!=null) get3.addHeader("Cookie", "route="+routety.getValue());
					response=httpClient.execute(get3);
					in=response.getEntity().getContent();
					in.close();//释放连接，才能用同一个httpClient发下一个请求
					
					//获取新的JSESSIONID
					List<Cookie> Cookies=((AbstractHttpClient) httpClient).getCookieStore().getCookies();
					if(cookies.isEmpty()){
						System.out.println("Cookies为空");
					}else{
						for(int i=0;i<Cookies.size();i++){
							if(Cookies.get(i).getName().equals("JSESSIONID")){
								JSESSIONIDj=Cookies.get(i);
							}
						}
					}
					
					//获取课表的html网页
					m=Message.obtain();
					m.what=1;
					m.obj="正在进行课程的获取";
					new msgHandler(looper).sendMessage(m);//用于线程中传递消息
					List<NameValuePair> params4=new ArrayList<NameValuePair>();
					params4.add(new BasicNameValuePair("xnxq", xnxq));
					// No charset is given here; the term code is plain ASCII, so the default form
					// encoding carries it unchanged.
					HttpEntity requestHttpEntity4=new UrlEncodedFormEntity(params4);
					HttpPost httpPost4=new HttpPost(netURL3);
					//设置头的Cookie字段
					if(JSESSIONIDj!=null) httpPost4.setHeader("Cookie","JSESSIONID="+JSESSIONIDj.getValue());
					httpPost4.setEntity(requestHttpEntity4);
					response=httpClient.execute(httpPost4);
					in=response.getEntity().getContent();
					String result4=inputStreamToString_UTF8(in);//获取post返回的实体内容
					result=result4;
					
					//解析课程的html存根
					m=Message.obtain();
					m.what=1;
					m.obj="正在进行课程的解析";
					new msgHandler(looper).sendMessage(m);//用于线程中传递消息
					List<NameValuePair> params5=new ArrayList<NameValuePair>();
					params5.add(new BasicNameValuePair("content", result));
					HttpEntity requestHttpEntity5=new UrlEncodedFormEntity(params5,"utf-8");
					HttpPost httpPost5=new HttpPost(teurl1);
					httpPost5.setEntity(requestHttpEntity5);
					response=httpClient.execute(httpPost5);
					in=response.getEntity().getContent();
					String result5=inputStreamToString_UTF8(in);
					
					
					
				// 获取成绩的html网页
				
				
				List<NameValuePair> params4_grade = new ArrayList<NameValuePair>();
				// The grade query asks for page 1 with a page size of 600 and leaves the other
				// filters empty.
				params4_grade.add(new BasicNameValuePair("pageXnxq", xnxq));
				params4_grade.add(new BasicNameValuePair("pjsfkf", ""));
				params4_grade.add(new BasicNameValuePair("pageBkcxbj", ""));
				params4_grade.add(new BasicNameValuePair("pageCount", "5"));
				params4_grade.add(new BasicNameValuePair("pageKcmc", ""));
				params4_grade.add(new BasicNameValuePair("pageNo", "1"));
				params4_grade.add(new BasicNameValuePair("pageSfjg", ""));
				params4_grade.add(new BasicNameValuePair("pageSize", "600"));
				
				HttpEntity requestHttpEntity4_grade = new UrlEncodedFormEntity(params4_grade);
				HttpPost httpPost4_grade = new HttpPost(netURL3_grade);
				// 设置头的Cookie字段
				if (JSESSIONIDj != null) httpPost4_grade.setHeader("Cookie", "JSESSIONID=" + JSESSIONIDj.getValue());
				httpPost4_grade.setEntity(requestHttpEntity4_grade);
				response = httpClient.execute(httpPost4_grade);
				in = response.getEntity().getContent();
				String result4_grade = inputStreamToString_UTF8(in);// 获取post返回的实体内容
				result = result4_grade;

				// 解析成绩的html存根
				List<NameValuePair> params5_grade = new ArrayList<NameValuePair>();
				params5_grade.add(new BasicNameValuePair("content", result));
				HttpEntity requestHttpEntity5_grade = new UrlEncodedFormEntity(params5_grade, "utf-8");
				HttpPost httpPost5_grade = new HttpPost(teurl1_grade);
				httpPost5_grade.setEntity(requestHttpEntity5_grade);
				response = httpClient.execute(httpPost5_grade);
				in = response.getEntity().getContent();
				String result5_grade = inputStreamToString_UTF8(in);

				// Grades are stored only when the parser reply is non-empty and contains
				// "success"; otherwise nothing is saved, but code 2 is still sent.
				if (!result5_grade.isEmpty() && result5_grade.contains("success")) {

					userInformation userinformation = new userInformation();
					userinformation.setTempOfGrade(result5_grade);
				}

				
					
					// Code 2 carries the parsed timetable, not the grades, and the handler saves
					// it before closing the activity.
					m=Message.obtain();
					m.what=2;
					m.obj=result5;
					new msgHandler(looper).sendMessage(m);//用于线程中传递消息
				
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Protocol and I/O errors both show a network message, so the user sees the same
				// text for either.
				new msgHandler(Looper.getMainLooper()).obtainMessage(3, "获取课表失败，请检查网络").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				new msgHandler(Looper.getMainLooper()).obtainMessage(3, "获取课表失败，请检查网络").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON error means the token reply could not be read, and it is reported without
				// the network hint.
				new msgHandler(Looper.getMainLooper()).obtainMessage(3, "获取课表失败").sendToTarget();
			}
			
		}
		
	}

	@Override
	public void onDestroy() {
		// run never checks the interrupted flag, so the thread may keep going; the handler's
		// getActivity check covers messages that arrive after the fragment is gone.
		if(threadoflogin_bachelor!=null&&threadoflogin_bachelor.isAlive()){
			threadoflogin_bachelor.interrupt();//中断
		}
		super.onDestroy();
	}
	
}
