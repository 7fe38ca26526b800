/*
 * Shows a single appeal passed in as a JSON string extra. The HTML message is rendered in a
 * WebView, and the real name and date go into text views. Both the back image and the title text
 * finish the activity. If parsing fails, the stack trace is printed and the views keep their
 * layout defaults.
 */
package com.example.buaahelper.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.buaahelper.R;

import org.json.JSONObject;

public class observeAppealActivity extends Activity {
	
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.activity_of_ob);
			View title = findViewById(R.id.id_titlebar);

			ImageView back = (ImageView)title.findViewById(R.id.id_image_backButton);
			TextView text = (TextView)title.findViewById(R.id.id_text_left);
			// This final local lets the anonymous listeners reach the activity.
			final Activity activity = this;
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					activity.finish();
				}
				
			});
			text.setText("Back");
			text.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					activity.finish();
				}
				
			});
			
			
			Intent intent = getIntent();
			// The extra is expected to hold JSON text with message, realname and datatime string
			// fields.
			String message = intent.getStringExtra("com.example.buaahelper.message");
			
			WebView webView = (WebView)this.findViewById(R.id.id_webview);
			TextView real = (TextView)this.findViewById(R.id.id_realname);
			TextView datatime = (TextView)this.findViewById(R.id.id_datatime);

			JSONObject json_Object;
			try {
				json_Object = new JSONObject(message);
				String HtmlStr = json_Object.getString("message");
				String name = json_Object.getString("realname");
				String originData = json_Object.getString("datatime");
				// Takes the first eight characters as year, month and day. For example, "20180315"
				// becomes "2018-03-15". A value shorter than eight characters throws, and the
				// catch below handles it before any view is filled.
				String data = originData.substring(0,4) + "-" +originData.substring(4,6) + "-" +originData.substring(6, 8);
				
				
				webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
				webView.getSettings().setDefaultFontSize(24);  
				// The charset given in the MIME type makes the UTF-8 HTML render correctly, and
				// the null encoding means the data is not base64.
				webView.loadData(HtmlStr, "text/html; charset=UTF-8", null);
				real.setText(name);
				real.setTextSize(20);
				datatime.setText(data);
				datatime.setTextSize(20);
				
			} catch (Exception e) {
				e.printStackTrace();
				try {
					throw e;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
			
			
		
		}
}
