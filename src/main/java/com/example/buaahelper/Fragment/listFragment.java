/*
 * Shows a pull-to-refresh list of items fetched from a server. onCreateView applies the pull and
 * scroll flags and creates the backing list once. GetDataTask posts a request off the main thread,
 * parses the JSON reply into ListItem objects appended to mListItems, notifies the adapter and
 * resets the refresh indicators. setEnabled and setFile must be called before the view is created
 * and before a reply arrives, because the flags are read only in onCreateView and file picks the
 * parsing path.
 */
package com.example.buaahelper.Fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.buaahelper.R;
import com.example.buaahelper.Tools.ApealItem;
import com.example.buaahelper.Tools.ListItem;
import com.example.buaahelper.Tools.MyPost;
import com.example.buaahelper.Tools.NoticeItem;
import com.example.buaahelper.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class listFragment extends Fragment {
	protected PullToRefreshListView mPullListView;
	protected ArrayAdapter<ListItem> mAdapter;
	protected SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	protected LinkedList<ListItem> mListItems;
	protected ListView mListView;
	protected boolean mIsStart = true;
	protected int mCurIndex = 0;
	protected static final int mLoadDataCount = 100;
	protected static final String urlSu = "http://10.2.14.138:25612/getsu";
	protected static final String urlXinWen = "http://203.0.113.10:25619/getxinwenlist";
	protected static final String urlSuList = "http://10.2.14.138:25612/getsulist";
	protected boolean pullLoadEnabled = false;
	protected boolean pullRefreshEnabled = true;
	protected boolean scrollLoadEnabled = true;
	protected int curPageNo;
	protected String file;
	/**
	 * The flags are copied into the list view only in onCreateView, so calls made after the view
	 * exists take effect only when it is recreated.
	 */
	public void setEnabled(boolean ple, boolean pre, boolean sle) {
		pullLoadEnabled = ple;
		pullRefreshEnabled = pre;
		scrollLoadEnabled = sle;
	}
	
	/**
	 * file selects both the JSON layout and the item class in onPostExecute, where it is compared
	 * without a null check, so it must be set before a successful reply is parsed.
	 */
	public void setFile(String f) {
		file = f;
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_of_list, container, false);
		
		// pull common list view
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.id_pullListView);
		mPullListView.setPullRefreshEnabled(pullRefreshEnabled);
		mPullListView.setPullLoadEnabled(pullLoadEnabled);
		mPullListView.setScrollLoadEnabled(scrollLoadEnabled);
		mPullListView.setVerticalScrollBarEnabled(true);
		
		mCurIndex = mLoadDataCount;
		// The list is created only the first time, so items already loaded survive when the view
		// is recreated.
		if (mListItems == null) {
			mListItems = new LinkedList<ListItem>();
		}

		mListView = mPullListView.getRefreshableView();

		return view;
	}
	
	protected void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	
	protected String formatDateTime(long time) {
		// Zero means no time and yields an empty label instead of a formatted epoch.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	/**
	 * params[0] is the endpoint and params[1] an id; the result is an empty string when no request
	 * was sent.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {		
		    List <BasicNameValuePair> param = new ArrayList <BasicNameValuePair>();
		    
		    // The list endpoint gets fixed paging, page 1 with 100 entries; every other endpoint
		    // needs an id, and without one no request is made and the empty result is later shown
		    // as a failure.
		    if(params[0].equals(urlSuList)) {
		    	param.add(new BasicNameValuePair("pageNo", "1"));
		    	param.add(new BasicNameValuePair("pageSize", "100"));
		    } else {
			    if(params[1] == null) return "";
			    param.add(new BasicNameValuePair("id", params[1]));
		    }
		    return MyPost.postTo("/" + params[0], param);
		}
		
		@Override
		protected void onPostExecute(String result) {
			boolean hasMoreData = true;
			// Replies are parsed only while mIsStart is true; otherwise only the refresh state
			// below is reset.
			if(mIsStart) {
				if(result.equals("")) {
				  	Toast.makeText(listFragment.this.getActivity(), "Access Failed", Toast.LENGTH_LONG).show();						  	
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if(jsonObj.getString("state").equals("success")) {
						   	JSONArray jsonArray = jsonObj.getJSONArray("data");
						   	JSONArray arr;
						   	// Two reply shapes: for "getsu" the items are the first element of
						   	// data itself, otherwise they sit under data[0].data.
						   	if(!file.equals("getsu")) {
						   		arr = jsonArray.getJSONObject(0).getJSONArray("data");
						   	} else {
						   		arr = jsonArray.getJSONArray(0);
						   	}
						   	ListItem listItem;
						   	
						   	for(int i = 0; i < arr.length(); ++i) {
						   		JSONObject obj = arr.optJSONObject(i);
							   	
							   	if("getjiaowulist".equals(file)) listItem = new NoticeItem(obj);
							   	else listItem = new ApealItem(obj);
							   	// Parsing stops at the first item equal to the current head of the
							   	// list, so already-known items from a refresh end the loop; new
							   	// items are added at the tail.
							   	if(!mListItems.isEmpty() && mListItems.getFirst().equals(listItem)) break;
							   	mListItems.add(listItem);
							}
						} else {
						  	Toast.makeText(listFragment.this.getActivity(), "Access Failed", Toast.LENGTH_LONG).show();					
						}
					} catch (JSONException e) {
						// A malformed reply is only logged; items parsed before the error stay in
						// the list.
						e.printStackTrace();
					}
				}
			}
			// Both pull-down and pull-up indicators are completed because one task serves either
			// gesture, and more data is always reported as available.
			mAdapter.notifyDataSetChanged();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);	
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	
}
