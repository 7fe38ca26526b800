/*
 * Shows a pull-to-refresh list of news groups fetched from a server. Each server entry becomes a
 * NoticeItem whose JSON holds a publish time, three titles, three article links and three image
 * paths. The adapter draws one card per entry, and tapping one of its three rows opens
 * observeInformActivity with that row's link. Pulling down or up runs GetDataTask, which posts a
 * page number to the endpoint, appends entries not already held to the inherited mListItems, and
 * resets the pull indicators. Images not already on the item are downloaded per view by getBitmap.
 */
package com.example.buaahelper.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.buaahelper.Activity.observeInformActivity;
import com.example.buaahelper.R;
import com.example.buaahelper.Tools.ListItem;
import com.example.buaahelper.Tools.MyPost;
import com.example.buaahelper.Tools.NoticeItem;
import com.example.buaahelper.pullrefresh.PullToRefreshBase;
import com.example.buaahelper.pullrefresh.PullToRefreshBase.OnRefreshListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class newsListFragment extends listFragment {
	public newsListFragment(){
		
		file = "http://203.0.113.10:25619/getxinwenlist";
		
		this.setEnabled(false, true, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		mListView.setDivider(null);

		mPullListView.setVerticalScrollBarEnabled(false);
	
		// Rows are inflated afresh on every call instead of reusing convertView. The cast below
		// requires every item to be a NoticeItem, which holds for items added by GetDataTask.
		mAdapter = new ArrayAdapter<ListItem>(this.getActivity(),android.R.layout.simple_list_item_1, mListItems){
			
			@SuppressLint("ResourceAsColor") @Override
			public View getView(int position, View convertView, ViewGroup parent) {
					ListItem listItem = getItem(position);
					NoticeItem informItem = (NoticeItem)(getItem(position));
					LayoutInflater inflater =  newsListFragment.this.getActivity().getLayoutInflater();
					// Returned only if getJsonObject throws. Once the news layout is inflated, a
					// later JSON error returns that layout partly filled.
					View view = inflater.inflate(android.R.layout.simple_list_item_1,  null);
					try{
							JSONObject jsonObject = listItem.getJsonObject();
							view = inflater.inflate(R.layout.model_of_news, null);
							
							TextView timeTextView = (TextView) view.findViewById(R.id.id_timeOfNews);
							timeTextView.setText(jsonObject.getString("pub"));
							timeTextView.setBackgroundResource(R.drawable.corner_view);
							
							// Read once here and captured by the three listeners, so each tap
							// opens the link of its own row.
							String url1 = jsonObject.getString("url1");
							String url2 = jsonObject.getString("url2");
							String url3 = jsonObject.getString("url3");
							
							RelativeLayout news1 = (RelativeLayout)view.findViewById(R.id.id_news_titlerow);
							RelativeLayout news2 = (RelativeLayout)view.findViewById(R.id.id_news_row2);
							RelativeLayout news3 = (RelativeLayout)view.findViewById(R.id.id_news_row3);
							
							news1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(newsListFragment.this.getActivity(),observeInformActivity.class);
									// observeInformActivity reads the link under this extra key.
									intent.putExtra("com.example.Fragment.newsListFragment", url1);
									startActivity(intent);
								}
							});
							
							news2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(newsListFragment.this.getActivity(),observeInformActivity.class);
									intent.putExtra("com.example.Fragment.newsListFragment", url2);
									startActivity(intent);
								}
							});
							
							news3.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(newsListFragment.this.getActivity(),observeInformActivity.class);
									intent.putExtra("com.example.Fragment.newsListFragment", url3);
									startActivity(intent);
								}
							});
							
							TextView title1TextView = (TextView) news1.findViewById(R.id.id_title_news1);
							// Alpha 127 of 255 gives roughly half-transparent black behind the
							// first title.
							title1TextView.setBackgroundColor(Color.argb(127, 0, 0, 0));
							
							ImageView image1ImageView = (ImageView) news1.findViewById(R.id.id_image_news1);
							TextView title2TextView = (TextView) news2.findViewById(R.id.id_title_news2);
							ImageView image2ImageView = (ImageView) news2.findViewById(R.id.id_image_news2);
							TextView title3TextView = (TextView) news3.findViewById(R.id.id_title_news3);
							ImageView image3ImageView = (ImageView) news3.findViewById(R.id.id_image_news3);
							
							title1TextView.setText(jsonObject.getString("title1"));
							title2TextView.setText(jsonObject.getString("title2"));
							title3TextView.setText(jsonObject.getString("title3"));
							
							// Only image1 is checked. When it is set, all three cached bitmaps are
							// used, including any that are null; otherwise each image path is
							// downloaded into its view.
							if(informItem.getImage1() != null){
								image1ImageView.setImageBitmap(informItem.getImage1());
								image2ImageView.setImageBitmap(informItem.getImage2());
								image3ImageView.setImageBitmap(informItem.getImage3());
			            	}else{
			            		new getBitmap(image1ImageView).execute(jsonObject.getString("pi1"));
			            		new getBitmap(image2ImageView).execute(jsonObject.getString("pi2"));
			            		new getBitmap(image3ImageView).execute(jsonObject.getString("pi3"));
			            	}
				
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					return view;
			}
		
		};
		
		mListView.setAdapter(mAdapter);
		
		mPullListView  
        .setOnRefreshListener(new OnRefreshListener<ListView>() {  
            @Override  
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {  
                // GetDataTask reads mIsStart on both threads, to choose the page and to decide
                // whether to scroll afterwards, so it must be set before execute.
                mIsStart = true;  
                new GetDataTask().execute("http://203.0.113.10:25619/getxinwenlist");  
            }  
  
            @Override  
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {  
                mIsStart = false;  
                new GetDataTask().execute("http://203.0.113.10:25619/getxinwenlist");  
            }  
        }); 
		
		this.setLastUpdateTime();
        mPullListView.doPullRefreshing(true, 500);
		
		return view;
	}
	
	private class GetDataTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
        	List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            
            // A refresh asks for page 1; a load-more asks for the page after those already held,
            // assuming 5 items a page, e.g. 12 items gives page 3.
            if(mIsStart){
        		param.add(new BasicNameValuePair("pageNo", "1"));
        	}else{
        		int x = mListItems.size()/5+1;
        		param.add(new BasicNameValuePair("pageNo", "" + x));
        	}
            
            // Returns the raw response text, which onPostExecute parses on the UI thread.
            return MyPost.postTo(params[0], param);
        }

        @Override
        protected void onPostExecute(String result) {
        	try{
    			JSONObject jsonObject = new JSONObject(result);
    			if(jsonObject.getString("state").equals("success")){
    				
    				// Expects a response shaped {"state":"success","data":[{"data":[...]}]}; only
    				// the first element of the outer data array is read.
    				JSONArray jsonArray = jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("data");
    				
    				// Both branches append the same way: an entry is added at the end only if no
    				// held item equals it, so a refresh neither reorders nor drops items. For
    				// example, holding 10 items, a page of 5 with 2 already held grows the list to
    				// 13.
    				if(mIsStart){
    		        	for(int i=0; i<jsonArray.length(); ++i){
    		        		JSONObject obj = jsonArray.optJSONObject(i);
    		        		ListItem listItem = new NoticeItem(obj);
    		        		int j;
    		        		for(j=0;j<mListItems.size();++j){
    		        			if(listItem.equals(mListItems.get(j))) break;
    		        		}
    		        		if(j==mListItems.size()) mListItems.add(listItem);
    		        	}	
    		        }else{
    		        	for(int i=0; i<jsonArray.length(); ++i){
    		        		JSONObject obj = jsonArray.optJSONObject(i);
    		        		ListItem listItem = new NoticeItem(obj);
    		        		int j;
    		        		for(j=0;j<mListItems.size();++j){
    		        			if(listItem.equals(mListItems.get(j))) break;
    		        		}
    		        		if(j==mListItems.size()) mListItems.add(listItem);
    		        	}	
    		        }
    			}
    			
        	}catch (Exception e) {
        		// A failed post, bad JSON or a state other than success leaves the list unchanged,
        		// and the steps below still run, so the indicators are cleared.
        		e.printStackTrace();
			}
            
        	mAdapter.notifyDataSetChanged();
        	
        	// After a load-more, the list jumps to its last row.
        	if(!mIsStart){
        		mListView  
                .setSelection(mListView .getCount() - 1); 
        	}
        	
            // Both completion calls run whichever pull started the task, so either indicator is
            // reset.
            mPullListView.onPullDownRefreshComplete(); 
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(true); 

            setLastUpdateTime();                     

            super.onPostExecute(result);
        }
    }
	
	private class getBitmap extends AsyncTask<String, Void, Bitmap> {

		
		/**
		 * The view the downloaded bitmap is set on.
		 */
		private  ImageView imageView;
		
	    public  getBitmap(ImageView _imageView) {
	    	imageView = _imageView;
		}
		@Override
	    protected Bitmap doInBackground(String... params) {
	    	String server = "http://203.0.113.10:25619";
            Bitmap bitmap = null;
		   try{
		       // The image path from the JSON is appended directly to the server root, so it must
		       // begin with a slash to form a valid URL.
		       URL myFileUrl = new URL( server + params[0]);
		       InputStream is = myFileUrl.openStream();

		       bitmap = BitmapFactory.decodeStream(is);

		       is.close();
		   }
		   catch(Exception e){
				e.printStackTrace();
		   }
		   // null when the download or the decode fails.
		   return bitmap;
	    }
	    
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	// Runs on the UI thread; a null bitmap clears the image.
	    	imageView.setImageBitmap(bitmap);
	    	
	    };
	   
	}
}
