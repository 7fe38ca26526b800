/*
 * Opens a news page whose URL arrives as an intent extra, showing it in a WebView with JavaScript
 * and zoom enabled. A custom WebViewClient keeps link clicks inside the same view. Both the back
 * image and the title text finish the activity.
 */
package com.example.buaahelper.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.buaahelper.R;

public class observeInformActivity extends Activity {
	private WebView contentWebView;
	private WebView comWebView;
	private ImageView backImage;
	private TextView backText;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_of_informdetails);
		contentWebView = (WebView)this.findViewById(R.id.id_webview_content);
		View title = this.findViewById(R.id.id_titlebar);
		backImage = (ImageView) title.findViewById(R.id.id_image_backButton);
		backText = (TextView) title.findViewById(R.id.id_text_left);
		backText.setText("返回");
		Intent intent = this.getIntent();
		// The sender must put the URL under exactly this key, or url is null.
		String url=intent.getStringExtra("com.example.Fragment.newsListFragment");
		backImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
			
		});
		backText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
			
		});
		// Wide viewport together with overview mode makes pages fit the screen width,
		// single-column layout reflows text, and the three file settings turn off file access.
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false); //设置不可访问文件   
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Built-in zoom with the on-screen controls hidden allows pinch zoom only.
        webSettings.setBuiltInZoomControls(true); //设置支持缩放   
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
        webSettings.setLoadWithOverviewMode(true);
		
		// The WebViewClient loads each clicked link into this same view and returns true, so
		// navigation stays inside the activity and does not hand the link to another app.
		contentWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return true;
			}
		});
		
		contentWebView.loadUrl(url);
		// Gives the WebView focus so that it receives key input.
		contentWebView.requestFocus();
	}
}
