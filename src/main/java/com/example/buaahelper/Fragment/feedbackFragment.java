/*
 * Builds a feedback screen with two text fields, a send button and a back button. Pressing send
 * starts a worker thread that posts the feedback and contact text as a UTF-8 form to a fixed
 * server path. The reply body is compared with "success", and the outcome goes as message code 1,
 * 0 or 2 to a handler bound to the main looper, which shows a toast and clears the fields on
 * success. The back button hides the keyboard and notifies the hosting activity, which must
 * implement the listener interface checked in onAttach.
 */
package com.example.buaahelper.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.buaahelper.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class feedbackFragment extends Fragment implements View.OnClickListener{
	private OnFeedbackSelectedListener mCallback;
	private TextView textViewOfLeft;
	private EditText editText_contact;
	private EditText editText_feedback;
	private View includeOfButton;
	private View buttonOfBack;
	private PostToServer postToServer;
	static final String feedbackURL = "http://203.0.113.10:25612/getfankui";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_of_feedback, container, false);
		textViewOfLeft = (TextView) view.findViewById(R.id.id_text_left);
		textViewOfLeft.setText("问题反馈");
		textViewOfLeft.setVisibility(View.VISIBLE);
		editText_contact = (EditText) view.findViewById(R.id.editText_contact);
		editText_feedback = (EditText) view.findViewById(R.id.editText_feedback);
		// The send button is looked up inside the included layout with id id_send, so its id is
		// button1 within that include.
		includeOfButton = view.findViewById(R.id.id_send).findViewById(R.id.button1);
		includeOfButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Android does not allow network calls on the main thread, so each click runs the
				// post on a new thread; repeated clicks start separate posts.
				new Thread(runnable).start();
				
			}
		});
		buttonOfBack = view.findViewById(R.id.id_titlebar).findViewById(R.id.id_image_backButton);
		buttonOfBack.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View arg0) {
		// Uses the clicked view's window token to close the soft keyboard before the host is told
		// to leave this screen.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
		mCallback.onFeedbackSelected();
	}
	public interface OnFeedbackSelectedListener {
		public void onFeedbackSelected();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time, with a
			// message naming the activity.
			mCallback = (OnFeedbackSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFeddbackSelectedListener");
		}
	}
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			Looper.prepare();// 声明一个Looper对象并初始化
			Looper looper = Looper.getMainLooper(); // 获取主线程的Looper对象
			// Because the handler is built on the main looper, handleMessage runs on the UI thread
			// even though messages are sent from this worker thread.
			Handler handler = new myhandler(looper);// 声明一个handler,并把Looper对象关联上
			
			// 传送的数据
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The server receives the feedback under "content" and the contact text under
			// "address".
			params.add(new BasicNameValuePair("content", editText_feedback
					.getText().toString()));
			params.add(new BasicNameValuePair("address", editText_contact
					.getText().toString()));
			postToServer = new PostToServer();
			try {
				// A non-200 status leaves the reply as "", which does not equal "success" and so
				// sends code 0; any thrown exception sends code 2 instead.
				if (postToServer.uploadMessage(params, feedbackURL).equals("success")) {
					handler.sendMessage(handler.obtainMessage(1));
				} else
					handler.sendMessage(handler.obtainMessage(0));
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(2));
			}

			
		}
	};
		public class PostToServer {
		
		
		public String uploadMessage(List params, String urlpath) throws Exception {
			String strResult = "";
			HttpPost httpRequest = new HttpPost(urlpath);

			try {
				httpRequest
						.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 取得HttpResponse
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient
						.execute(httpRequest);
				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出回应字串
					strResult = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
				}
				// Releases the client's connections once the reply has been read.
				httpClient.getConnectionManager().shutdown();

			} catch (Exception e) {
				e.printStackTrace();
				// Rethrown after logging so the caller can report code 2.
				throw e;
			}

			return strResult;
		}
	}
		class myhandler extends Handler{
				//带参数的构造函数
		public myhandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The reply may come after the user has left this screen.
			if (getActivity() == null)
				return;

			// Code 1 clears both fields for the next message; 0 means the server replied without
			// "success", and every other code is shown as a network error.
			if(msg.what==1){
				Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
				editText_contact.setText("");
				editText_feedback.setText("");
			}

			else if(msg.what==0)
				Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();

		}

}
	}
